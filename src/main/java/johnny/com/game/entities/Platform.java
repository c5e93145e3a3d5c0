/*
 * Moves a 140x35 platform back and forth at 100 units a second along its map rectangle. It moves
 * on x when the rectangle is at least as wide as it is tall, and on y otherwise. Each update steps
 * toward the current end, clamps to it and reverses. On horizontal platforms, setting movePlayer
 * makes the next update carry the player by the platform's step and then run the player's tile
 * check on the side it moved toward. The flag clears itself, so it must be set again each frame.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;

/**
 * A moving platform; the map rectangle is its path, travelled back and forth along its longer side.
 */
public class Platform extends DynamicObject
{
	public Rectangle boundingBox = new Rectangle();
	public boolean horizontal, moveUp, movePlayer;
	
	float WIDTH = 140, HEIGHT = 35, speed = 100;
	float start, end;
	boolean moveRight = true;
	TextureRegion[] texture;
	
	public Platform(Game g, MapObject object, TextureRegion[] texture)
	{
		super(g);
		this.texture = texture;
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		boundingBox.set(r.x, r.y, WIDTH, HEIGHT);
		horizontal = r.width >= r.height;
		moveUp = true;
		
		if(horizontal)
		{
			start = r.x;
			// The end keeps the far edge inside the rectangle: a rectangle at x 0 that is 500 wide
			// gives an end of 360.
			end = r.x + r.width - WIDTH;
		}
		else
		{
			start = r.y;
			end = r.y + r.height - HEIGHT;
		}
	}
	
	@Override
	public void update(float delta)
	{
		if(horizontal)
		{
			float oldX = boundingBox.x;
			boundingBox.x += (moveRight ? 1 : -1) * speed * delta;
			
			if(boundingBox.x >= end)
			{
				boundingBox.x = end;
				moveRight = false;
			}
			else if(boundingBox.x <= start)
			{
				boundingBox.x = start;
				moveRight = true;
			}
			
			if(movePlayer)
			{
				// The step is taken after clamping, so the player moves exactly as far as the
				// platform did. A zero step runs the left-side check.
				float step = boundingBox.x - oldX;
				g.player.boundingBox.x += step;
				if(step > 0) g.player.checkRightSideTileCollision();
				else g.player.checkLeftSideTileCollision();
				movePlayer = false;
			}
		}
		else
		{
			boundingBox.y += (moveUp ? 1 : -1) * speed * delta;
			
			if(boundingBox.y >= end)
			{
				boundingBox.y = end;
				moveUp = false;
			}
			else if(boundingBox.y <= start)
			{
				boundingBox.y = start;
				moveUp = true;
			}
		}
	}
	
	@Override
	public void draw()
	{
		// Four squares of HEIGHT each make up the 140-unit width.
		for(int i = 0; i < 4; i++)
			b.draw(texture[i], boundingBox.x + i*HEIGHT, boundingBox.y, HEIGHT, HEIGHT);
	}
	
	@Override
	public void drawDebug()
	{
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
