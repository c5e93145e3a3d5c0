/*
 * Base for ground enemies that patrol along x between startPoint and endPoint and fly off spinning
 * once knocked out. While flying, update advances the flight and deactivates the enemy once it is
 * more than 200 units past the camera view. Otherwise update computes this frame's signed
 * actualSpeed and tests overlap with the player. Subclasses then call moveHorizontal in the same
 * frame to apply that step. destroyed switches the enemy into flight, so later update calls take
 * the flight branch.
 */
package johnny.com.game.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.screens.Game;
import johnny.com.game.values.Physics;

public class HorizontalEnemy extends DynamicObject
{
	/**
	 * delta keeps the last frame time passed to update, so helpers that take no argument can scale
	 * by it.
	 */
	public float velocityY, endPoint, flightVelX, flightVelY, rotationSpd, rotation, speed, startPoint, actualSpeed, frameT, delta;
	public boolean shell, solid, flying, moveUp, moveRight;
	public int frame;	
	public Rectangle boundingBox = new Rectangle();
	String type;
	
	public HorizontalEnemy(Game g, MapObject mo)
	{
		super(g);
	}
	
	/**
	 * Horizontal distance from the box's left edge to pX, used by updateVelocity to ease near the
	 * patrol ends.
	 */
	public float dst(float pX)
	{
		return Math.abs(boundingBox.x - pX);
	}
	
	public void update(float delta)
	{
		this.delta = delta;
		
		if(flying)
		{
			updateFlight();
			checkOutOfBounds();
		}
		else
		{
			// Signed step for this frame: speed 120 at delta 0.016 gives +1.92 moving right or
			// -1.92 moving left.
			actualSpeed = (moveRight ? 1 : -1) * (speed * delta);		
			checkPlayerHorizontalCollision();
		}
	}
	
	public void updateDeathAnimation()
	{
    	// Gravity scaled to a 60 fps frame: at delta 1/60 this subtracts OBJ_GRAVITY (15) each frame.
    	velocityY -= Physics.OBJ_GRAVITY * (60f*delta);
    	boundingBox.y += (velocityY * delta);
    	// Once the box has fallen below y -200 the enemy is finished.
    	if(boundingBox.y < -200) active = false;
	}
	
	public void updateVelocity()
	{
		float multi = 1f;	
		// Within 35 units of an end the step shrinks in proportion but never below 40%: 14 units
		// from endPoint gives max(0.4, 14/35) = 0.4, and 28 units gives 0.8.
		float easeAt = 35;
		float endDst = dst(endPoint);
		float startDst = dst(startPoint);
		
		// endPoint is tested first, so when both ends are within 35 units only endPoint sets the
		// easing.
		if(endDst < easeAt)multi = Math.max(0.4f, endDst / easeAt);
		else if(startDst < easeAt)multi = Math.max(0.4f, startDst / easeAt);
			
		actualSpeed = (moveRight ? 1 : -1) * (delta * speed) * multi;	
	}
	
	public void hit()
	{
		
	}

	public void draw()
	{

	}
	
	public void drawDebug()
	{
	
	}
	
	public void moveHorizontal()
	{
		// Knocked-out enemies are moved by updateFlight instead.
		if(!flying)
		{
			if(moveRight)
			{
				boundingBox.x += actualSpeed;
				
				if(boundingBox.x >= endPoint)
				{
					// Clamping and reversing keeps the enemy inside the patrol range; actualSpeed
					// keeps its old sign until it is recomputed next frame.
					boundingBox.x = endPoint;
					moveRight = false;
				}
			}
			else
			{
				boundingBox.x += actualSpeed;
				
				if(boundingBox.x <= startPoint)
				{
					boundingBox.x = startPoint;
					moveRight = true;
				}
			}
		}
	}
	
	public void destroyed(float up, float frompX)
	{
		boolean right = false;
		// up scales the whole launch: with up 1, vertical speed is 600–800, horizontal speed
		// 800–1000 and spin 500–700.
		flightVelY = (MathUtils.random(200)+600)*up;
		// The enemy flies right when its centre is right of frompX, so it is thrown away from the
		// hitter.
		if(boundingBox.x + (boundingBox.width/2) > frompX) right = true;
		
		if(right) flightVelX = (MathUtils.random(200)+800)*up;
		else flightVelX = -(MathUtils.random(200)+800)*up;
	
		rotationSpd = (MathUtils.random(-100,100)+600)*up;	
		// Clearing solid stops later overlaps from harming the player, and flying sends update
		// into the flight branch.
		solid = false;
		flying = true;			
		drawOrder = 0;
	}
	
	void updateFlight()
	{
		flightVelY -= Physics.OBJ_GRAVITY * (60*delta);
		boundingBox.x += flightVelX * delta;
		boundingBox.y += flightVelY * delta;	
		drawOrder = 0;
		rotation += rotationSpd * delta;
	}
	
	private void checkOutOfBounds()
	{
		// With the camera at x 400 and a viewport width of 800, this deactivates the enemy below x
		// -200 or above x 1000.
		if(boundingBox.x < g.camHandler.getCam().position.x-(g.camHandler.getCam().viewportWidth/2) - 200 ||
			boundingBox.x > g.camHandler.getCam().position.x+(g.camHandler.getCam().viewportWidth/2) + 200 ||
			boundingBox.y > g.camHandler.getCam().position.y+(g.camHandler.getCam().viewportHeight/2) + 200 ||
			boundingBox.y < g.camHandler.getCam().position.y-(g.camHandler.getCam().viewportHeight/2) - 200)
		{
			active = false;
		}
	}
	
	public void checkPlayerHorizontalCollision()
	{	
		// Only solid enemies act on overlap: an invincible player (powerUpInvinsibleT above zero)
		// knocks the enemy away from the player's skeleton x, and otherwise the player dies.
		if(Intersector.overlaps(boundingBox, g.player.boundingBox))
		{
			if(solid)
			{
				if(g.player.powerUpInvinsibleT > 0)
				{
					destroyed(1, g.player.skel.getX());
				}
				else g.player.died(false);
			}				
		}
	}	
}
