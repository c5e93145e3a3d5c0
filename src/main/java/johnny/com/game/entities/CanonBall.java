/*
 * A projectile that flies on a fixed heading, kills the player on contact unless the invincibility
 * power-up is active, and fades out once it is 400 units from its spawn point. Each update either
 * moves it in a straight line with collision, range and fade checks, or, after destroyed() has
 * switched it into flight, drifts it by a fixed velocity while spinning its drawn angle. Leaving
 * the camera view plus one texture size deactivates it in either mode. The bounding circle's
 * centre is the one position used by movement, collision and drawing.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;

public class CanonBall extends DynamicObject
{           
  	Circle 	boundingCircle = new Circle();
  	/**
  	 * angle is in degrees and is both the travel heading and, in draw(), the sprite rotation;
  	 * flightVelX and flightVelY are only set by destroyed().
  	 */
  	float 	alpha,origX,origY,speed,rotation,rotationSpd,angle,flightVelX,flightVelY;  	
  	float 	delta;
  	int 	color;       	
  	boolean fadeOut,flying;
  	int 	direction;
    
	static final int RIGHT=0,UP=1,LEFT=2;
		
	public CanonBall(Game game, float posX, float posY, float speed, float rotation, float rotationSpd, float angle, int color)
	{
		super(game);
		
		this.speed = speed;
		this.rotation = rotation;
		this.rotationSpd = rotationSpd;
		this.angle = angle;
		this.color = color;
		
		this.alpha = 1;
		
		// The spawn point is pushed 20 units out along the heading, e.g. angle 90 at (100,50)
		// gives (100,70); origX/origY also anchor the 400-unit range check.
		origX = MathUtils.cosDeg(angle)*20 + posX;
		origY = MathUtils.sinDeg(angle)*20 + posY;	
		
		// The radius is a sixth of the bullet texture width, so collisions use a circle smaller
		// than the drawn sprite.
		boundingCircle.set(origX,origY,a.getTextureWidth(a.bullet)/6f);		
	}

	@Override
	public void update( float delta )
	{	
		this.delta = delta;
		
		// The angle only spins in flight, when move() no longer runs, so the straight-line heading
		// never changes.
		if(flying)
			angle += rotationSpd * delta;
		// Runs in both modes so a flung ball is also removed once it leaves the view.
		checkOutOfBounds();
		if(flying)		
			updateFlight();		
		else
		{
			move();
			checkPlayerCollision();
			checkDistanceTraveled();
			updateAlpha();		
		}		
	}

	/**
	 * There is no gravity here: the ball drifts at the constant velocity set by destroyed().
	 */
	void updateFlight()
	{
		boundingCircle.x += delta * flightVelX;
		boundingCircle.y += delta * flightVelY;	
	}
	
	private void updateAlpha()
	{
		if(fadeOut)
		{			
			// At 5 alpha per second the fade from 1 lasts about 0.2 seconds, after which the ball
			// deactivates.
			alpha -= delta*5f;			
			if(alpha < 0)
			{
				alpha=0;
				active=false;
			}
		}		
	}

	private void checkDistanceTraveled()
	{
		if(distance(boundingCircle.x, boundingCircle.y, origX, origY) > 400)
			fadeOut=true;
	}

	float distance(float x0, float y0, float x1, float y1)
	{
		return (float) Math.sqrt((x0-x1)*(x0-x1) + (y0-y1)*(y0-y1));
	}
	
	private void checkOutOfBounds()
	{
		float x = g.camHandler.getCam().position.x;
		float y = g.camHandler.getCam().position.y;
		float width = g.camHandler.getCam().viewportWidth;
		float height = g.camHandler.getCam().viewportHeight;
		float imgWidth = a.getTextureWidth(a.bullet);
		float imgHeight = a.getTextureHeight(a.bullet);
		
		if( boundingCircle.x < x-width/2f   -    imgWidth ||
			boundingCircle.x > x+width/2f   +    imgWidth ||
			boundingCircle.y > y+height/2f  +	 imgHeight ||
			boundingCircle.y < y-height/2f  -	 imgHeight )
			active = false;			
	}

	void move()
	{
		boundingCircle.x += MathUtils.cosDeg(angle) * speed * delta;
		boundingCircle.y += MathUtils.sinDeg(angle) * speed * delta;
	}
	
	protected void checkPlayerCollision()
	{
		// A fading ball can neither harm the player nor be knocked away.
		if(fadeOut) return;
		
		if( Intersector.overlaps(boundingCircle, g.player.boundingBox ) )
		{
			if (g.player.powerUpInvinsibleT > 0)
				destroyed(1f, g.player.skel.getX() );
			else
				g.player.died(false);				
		}
	}
	
	public void destroyed( float force, float sourceX )
	{		
		// Upward speed is 600 to 800 and horizontal 800 to 1000, both times force; the sign sends
		// the ball away from sourceX, so a ball at x 300 hit from x 250 flies right.
		flightVelY = (MathUtils.random( 200 ) + 600)*force;
		flightVelX = (boundingCircle.x > sourceX ?1:-1)*(MathUtils.random( 200 ) + 800)*force;
		flying = true;
	}
	
	@Override
	public void draw()
	{	
		// Alpha tints the batch for this sprite only; resetting it afterwards keeps later draws
		// opaque.
		b.setColor( 1, 1, 1, alpha );
		b.draw(a.bullet, 
			   boundingCircle.x - a.getTextureWidth( a.bullet ) /2f, 
			   boundingCircle.y - a.getTextureHeight(a.bullet)/2f, 
			   a.getTextureWidth( a.bullet ) /2f, 
			   a.getTextureHeight( a.bullet ) /2f, 
			   a.getTextureWidth( a.bullet ),  
			   a.getTextureHeight( a.bullet ), 
			   1,1,angle);
		
		b.setColor( 1, 1, 1, 1 );
	}
	
	@Override
	public void drawDebug()
	{
		debug.circle( boundingCircle.x, boundingCircle.y, boundingCircle.radius );	
	}
}
