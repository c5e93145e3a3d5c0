/*
 * Abstract base for objects that change every frame: the constructor copies the Game's Assets,
 * SpriteBatch and ShapeRenderer references into fields and marks the object active, and subclasses
 * supply update, draw and drawDebug.
 */
package johnny.com.game.blueprints;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import johnny.com.game.screens.Game;
import johnny.com.game.utils.Assets;

public abstract class DynamicObject
{
	protected Assets a;
	protected Game g;
	public boolean active;
	protected SpriteBatch b;
	protected ShapeRenderer debug;
	public int drawOrder;
	
	public DynamicObject(Game g)
	{
		this.g = g;
		a = g.a;
		b = g.b;
		debug = g.debug;
		active = true;
	}

	public abstract void update(float delta);
	public abstract void draw();	
	public abstract void drawDebug();	
}
