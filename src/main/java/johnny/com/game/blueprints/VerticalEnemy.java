/*
 * Base for enemies that bounce vertically and fly off spinning when knocked out. update only runs
 * the knock-out flight and deactivates the enemy once it is more than 200 units outside the camera
 * view. Subclasses call moveGravity for bouncing and checkPlayerCollision for contact in their own
 * updates. Any overlap with the player counts; there is no solid flag to switch contact off.
 */
package johnny.com.game.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.screens.Game;
import johnny.com.game.values.Physics;

public class VerticalEnemy extends DynamicObject
{
	public float velocityY, endPoint, startPoint, frameT, speed, rotation, flightVelX, flightVelY, rotationSpd, jumpSpeed, delta;
	public boolean shell, flying, moveUp, affectedByGravity;
	/**
	 * actualSpeed is an int here, so per-frame steps are whole units.
	 */
	public int frame, actualSpeed;	
	public Rectangle boundingBox = new Rectangle();
	public boolean collidable = true;
	String type;
	
	public VerticalEnemy(Game g, MapObject mo)
	{
		super(g);
	}
	
	public void update(float delta)
	{
		this.delta = delta;
		
		if(flying)
		{
			updateFlight();
			checkOutOfBounds();
		}
	}
	
	public void destroyed(float up, float frompX)
	{
		boolean right = false;
		// With up 1 the launch is 600–800 upward, 800–1000 horizontally away from frompX, and the
		// spin is 500–700.
		flightVelY = (MathUtils.random(200)+600)*up;
		if(boundingBox.x + (boundingBox.width/2) > frompX) right = true;
		
		if(right) flightVelX = (MathUtils.random(200)+800)*up;
		else flightVelX = -(MathUtils.random(200)+800)*up;
		
		drawOrder = 0;
		rotationSpd = (MathUtils.random(-100,100)+600)*up;	
		flying = true;
	}
	
	public void draw()
	{
		
	}
	
	public void drawDebug()
	{
		
	}
	
	protected void moveGravity()
	{
		// Both the velocity change and the move use delta times four, so the bounce runs as if
		// time passed four times faster.
		velocityY -= (Physics.HIGH_VERT_GRAV * (delta*4));
		boundingBox.y += (velocityY * (delta*4));
		// On reaching startPoint the enemy snaps back to it and relaunches with jumpSpeed, so it
		// bounces endlessly with startPoint as the floor.
		if(boundingBox.y <= startPoint)
		{
			boundingBox.y = startPoint;
			velocityY = jumpSpeed;
		}
	}

	void updateFlight()
	{
		// Gravity is scaled to 60 fps like the horizontal base, then position and spin advance by
		// delta.
		flightVelY -= Physics.OBJ_GRAVITY * (60.0f*delta);
		boundingBox.x += flightVelX * delta;
		boundingBox.y += flightVelY * delta;	
		rotation += rotationSpd * delta;	
	}
	
	private void checkOutOfBounds()
	{
		if(boundingBox.x < g.camHandler.getCam().position.x-(g.camHandler.getCam().viewportWidth/2) - 200 ||
			boundingBox.x > g.camHandler.getCam().position.x+(g.camHandler.getCam().viewportWidth/2) + 200 ||
			boundingBox.y > g.camHandler.getCam().position.y+(g.camHandler.getCam().viewportHeight/2) + 200 ||
			boundingBox.y < g.camHandler.getCam().position.y-(g.camHandler.getCam().viewportHeight/2) - 200)
		{
			active = false;
		}
	}	
	
	protected void checkPlayerCollision()
	{
		// On overlap an invincible player knocks the enemy away from the player's skeleton x;
		// otherwise the player dies.
		if(Intersector.overlaps(boundingBox, g.player.boundingBox))
		{
			if(g.player.powerUpInvinsibleT > 0)
			{
				destroyed(1, g.player.skel.getX());
			}
			else g.player.died(false);
		}
	}
}
