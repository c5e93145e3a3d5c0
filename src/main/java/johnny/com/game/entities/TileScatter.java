/*
 * Animates one piece of a broken tile. It gets a launch velocity from its place in the grid, then
 * falls under a 1500 units/s² pull while spinning. It fades out over one second and deactivates
 * once faded or below the camera's view.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;

/**
 * One 23x23 piece of a broken tile; pos 0-8 is its place in the 3x3 grid, from the bottom left.
 */
public class TileScatter extends DynamicObject
{
	static final float SIZE = 23;
	
	float posX, posY, velX, velY, rotation, rotationSpd, alpha = 1;
	TextureRegion piece;
	
	public TileScatter(Game g, int pos, float x, float y, TextureRegion[] pieces, float velScl)
	{
		super(g);
		piece = pieces[pos];
		posX = x;
		posY = y;
		
		// The column sets the sideways push and the row adds lift. pos 5 sits in column 2 and row
		// 1, giving about +250 sideways and 500 to 600 upward before velScl.
		velX = ((pos % 3 - 1) * 250 + MathUtils.random(-50f, 50f)) * velScl;
		velY = (400 + (pos / 3) * 100 + MathUtils.random(100f)) * velScl;
		rotationSpd = MathUtils.random(-400f, 400f) * velScl;
	}
	
	@Override
	public void update(float delta)
	{
		velY -= delta * 60 * 25;
		posX += velX * delta;
		posY += velY * delta;
		rotation += rotationSpd * delta;
		
		alpha -= delta;
		if(alpha <= 0 || posY < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight/2 - SIZE)
			active = false;
	}
	
	@Override
	public void draw()
	{
		b.setColor(1, 1, 1, Math.max(alpha, 0));
		b.draw(piece, posX, posY, SIZE/2, SIZE/2, SIZE, SIZE, 1, 1, rotation);
		b.setColor(1, 1, 1, 1);
	}
	
	@Override
	public void drawDebug()
	{
		
	}
}
