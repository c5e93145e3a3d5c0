/*
 * Places a 70x35 spring at its map rectangle's corner, whatever the rectangle's size; force is a
 * public launch value for other code to read. hit starts a 0.2 s timer, and while it runs draw
 * shows the sprung texture instead of the board.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;

/**
 * A spring that launches the player landing on it at force.
 */
public class Toast extends DynamicObject
{
	public Rectangle boundingBox = new Rectangle();
	public float force = 1000;
	
	float hitT;
	
	public Toast(Game g, MapObject object)
	{
		super(g);
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		boundingBox.set(r.x, r.y, 70, 35);
	}
	
	public void hit()
	{
		hitT = 0.2f;
	}
	
	@Override
	public void update(float delta)
	{
		if(hitT > 0) hitT -= delta;
	}
	
	@Override
	public void draw()
	{
		b.draw(hitT > 0 ? a.springR : a.springBoardR, boundingBox.x, boundingBox.y);
	}
	
	@Override
	public void drawDebug()
	{
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
