/*
 * Builds a leaping enemy centered in its map rectangle: a 40x50 box at the rectangle's bottom, a
 * jump speed sized to the rectangle's height, and one of three fish frame sets chosen at random.
 * Each update advances the frame every 0.15 s and, while flying is false, applies moveGravity and
 * then checkPlayerCollision. draw mirrors the frame vertically while it falls.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.blueprints.VerticalEnemy;
import johnny.com.game.screens.Game;
import johnny.com.game.values.Physics;

/**
 * The fish: leaps from the bottom of its map rectangle up to the top, again and again.
 */
public class Piranha extends VerticalEnemy
{
	float WIDTH = 40, HEIGHT = 50;
	TextureRegion[] frames;
	
	public Piranha(Game g, MapObject object)
	{
		super(g, object);
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		// This centers the box on x: a rectangle at x 200 that is 100 wide gives a box at 230.
		boundingBox.set(r.x + r.width/2 - WIDTH/2, r.y, WIDTH, HEIGHT);
		startPoint = r.y;
		// moveGravity pulls HIGH_VERT_GRAV a time unit, so this speed peaks at r.height above the start.
		jumpSpeed = (float) Math.sqrt(2 * Physics.HIGH_VERT_GRAV * r.height);
		
		// random(2) is inclusive, so 0, 1 and 2 each pick one set.
		int color = MathUtils.random(2);
		frames = color == 0 ? a.fishR : color == 1 ? a.fishRedR : a.fishTealR;
		drawOrder = -1;
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		
		frameT += delta;
		// frameT is reset to zero rather than reduced, so any time past 0.15 s is dropped.
		if(frameT > 0.15f)
		{
			frameT = 0;
			frame = (frame + 1) % frames.length;
		}
		
		if(!flying)
		{
			moveGravity();
			checkPlayerCollision();
		}
	}
	
	@Override
	public void destroyed(float force, float sourceX)
	{
		super.destroyed(force, sourceX);
		g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 50);
		g.playSound(a.enemy_hitS, 1);
	}
	
	@Override
	public void draw()
	{
		TextureRegion t = frames[frame];
		float w = a.getTextureWidth(t), h = a.getTextureHeight(t);
		b.draw(t, boundingBox.x + WIDTH/2 - w/2, boundingBox.y + HEIGHT/2 - h/2, w/2, h/2, w, h, 1,
				!flying && velocityY < 0 ? -1 : 1, rotation);
	}
	
	@Override
	public void drawDebug()
	{
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
