package johnny.com.game.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.blueprints.VerticalEnemy;
import johnny.com.game.screens.Game;

/**
 * The fireball: leaps from the bottom of its map rectangle up to the top, again and again.
 */
public class Lava extends VerticalEnemy
{
	float WIDTH = 40, HEIGHT = 40;
	
	public Lava(Game g, MapObject object)
	{
		super(g, object);
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		boundingBox.set(r.x + r.width/2 - WIDTH/2, r.y, WIDTH, HEIGHT);
		startPoint = r.y;
		jumpSpeed = (float) Math.sqrt(2 * 30 * r.height);
		drawOrder = -1;
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		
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
		float w = a.getTextureWidth(a.fireballR), h = a.getTextureHeight(a.fireballR);
		// The region points up; it turns over on the way down.
		float rot = flying ? rotation : velocityY < 0 ? 180 : 0;
		b.draw(a.fireballR, boundingBox.x + WIDTH/2 - w/2, boundingBox.y + HEIGHT/2 - h/2, w/2, h/2, w, h, 1, 1, rot);
	}
	
	@Override
	public void drawDebug()
	{
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
