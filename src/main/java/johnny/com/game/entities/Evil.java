/*
 * A ghost enemy kept inside a patrol area built from a map rectangle: its full width, from its y
 * down three tiles. While the player is inside that area it flies straight at them; otherwise it
 * glides back to the top corner on the player's side and, once within 3 units of a corner, only
 * turns to face the player. Touching the player kills them unless invincibility is active; then,
 * or on any call to destroyed(), it is flung away under gravity while spinning, and deactivates
 * 200 units outside the view. Its speed rises with level from 180, capped at 220.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;
import johnny.com.game.values.Physics;

public class Evil extends DynamicObject
{
	float speed;
	/**
	 * Bounds for the box's bottom-left corner: x from minX to maxX, y from minY up to maxY, which
	 * is also the rest height.
	 */
	float minX,maxX,minY,maxY;
	float WIDTH=45,HEIGHT=45;
	float flightVelX,flightVelY;
	float delta;
	float rotationSpd,rotation;
	
	float alpha;
	boolean flying;
	boolean ghost;
	boolean moveRight;

	Rectangle 		boundingBox = new Rectangle();
	Skeleton 		skel;
	AnimationState	state;	
		
	public Evil(Game game, MapObject object)
	{
		super(game);
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		
		boolean startLeftSide = Boolean.parseBoolean(object.getProperties().get("startLeftSide", String.class));
		
		skel = new Skeleton(a.ghostData);		
		state = new AnimationState(new AnimationStateData(a.ghostData));
		state.setAnimation(0, "idle", true);		
		
		skel.setX(boundingBox.x+boundingBox.width/2f);
		skel.setY(boundingBox.y+boundingBox.height/2f);
		skel.findBone("root").setScaleX( 0.8f );
		skel.findBone("root").setScaleY( 0.8f );
		
		minX = r.x;
		// maxX subtracts the box width so the whole box stays inside the rectangle.
		maxX = r.x + r.width - WIDTH;
		maxY = r.y;
		minY = maxY - game.mapLayer.getTileHeight() * 3;
		
		boundingBox.y = r.y;
		
		if(startLeftSide)
		{
			boundingBox.x = minX;
			moveRight=true;
		}
		else
		{
			boundingBox.x = maxX;
			moveRight=false;
		}
		
		boundingBox.setHeight( HEIGHT );
		boundingBox.setWidth( WIDTH );
		
		// Level 10 gives 200; level 20 or above reaches the 220 cap.
		speed  = game.level*2 + 180;

        if(speed > 220)
			speed = 220;
	}	
	
	void move()
	{
		float playerX = g.player.skel.getX();
		float playerY = g.player.skel.getY();

		float enemyCenterX = boundingBox.x + boundingBox.width/2;
		float enemyCenterY = boundingBox.y + boundingBox.height/2;
		
		// The ghost only moves while its box lies in the area; the clamps below keep it there.
		if( boundingBox.x >= minX && boundingBox.x <= maxX && boundingBox.y <= maxY && boundingBox.y >= minY )
		{			
			float dstToMinRest = distance( minX, maxY, boundingBox.x,  boundingBox.y );
			float dstToMaxRest = distance( maxX, maxY, boundingBox.x,  boundingBox.y );
						
			boolean chase;
			
			// chase while the player is inside the patrol area
			if( playerX > minX + boundingBox.width /2 && playerX < maxX + boundingBox.width /2 && playerY > minY && playerY < maxY )
				chase=true;
			else
				chase=false;
						
			if(chase)
			{
				// The chase aims the box centre at the player's skeleton position, and facing
				// follows the sign of the horizontal step.
				float angleToPlayer = MathUtils.atan2( playerY - enemyCenterY, playerX - enemyCenterX );
				float horizSpd      = MathUtils.cos(angleToPlayer) * delta * speed;
				boundingBox.x += horizSpd;
				boundingBox.y += MathUtils.sin(angleToPlayer) * delta * speed;

				moveRight = horizSpd > 0;
			}
			else
			if( dstToMinRest <= 3 || dstToMaxRest <= 3 )
			{
				// Within 3 units of a rest corner it stops moving and only updates its facing from
				// which side of its centre the player is on.
				if( playerX < boundingBox.x + boundingBox.width /2 )
					moveRight = true;
				else
					moveRight = false;				
			}			
			else if( playerX < boundingBox.x )
			{
				// Heads back to the left rest corner (minX, maxY) while the player is left of the
				// box.
				float angleToPlayer = MathUtils.atan2( maxY - boundingBox.y, minX - boundingBox.x );

				float ease=1;
				float ease2=40;
				// Within 40 units of the corner the step scales down linearly but never below 10%
				// of full speed, e.g. 20 units away moves at half speed.
				if( dstToMinRest < ease2 )
					ease = Math.max(0.1f,dstToMinRest/ease2);

				
				boundingBox.x += MathUtils.cos(angleToPlayer) * delta * speed * ease;
				boundingBox.y += MathUtils.sin(angleToPlayer) * delta * speed * ease;
			}
			else if( playerX > boundingBox.x + boundingBox.width /2 )
			{
				// Mirror case for the right rest corner; with the player between the box's left
				// edge and its centre neither branch applies and the box holds still.
				float angleToPlayer = MathUtils.atan2( maxY - boundingBox.y, maxX - boundingBox.x );
			
				float ease=1;
				float ease2=40;
				if( dstToMaxRest < ease2 )
					ease = Math.max(0.1f,dstToMaxRest/ease2);

				
				boundingBox.x += MathUtils.cos(angleToPlayer) * delta * speed * ease;
				boundingBox.y += MathUtils.sin(angleToPlayer) * delta * speed * ease;
			}			
			
			// Clamping removes overshoot, e.g. a chase step past maxX lands exactly on maxX.
			if( boundingBox.x > maxX )
				boundingBox.x = maxX;
			if( boundingBox.x < minX )
				boundingBox.x = minX;	
			if( boundingBox.y > maxY )
				boundingBox.y = maxY;
			if( boundingBox.y < minY )
				boundingBox.y = minY;
		}
	}
	
	boolean fairDistance(float dist)
	{
		return true;
	}
	
	public boolean anim( String name )
	{
		if( state.getCurrent( 0 ) != null)
			return state.getCurrent(0).getAnimation().getName().equals( name );
		else
			return false;
	}
	
	private void checkOutOfBounds()
	{
		if( boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth/2 -200 ||
			boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth/2 +200 ||
			boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight/2 +200 ||
			boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight/2 -200 )
			active=false;
	}
	
	void setAnimation(String animation)
	{
		if( !state.getCurrent( 0 ).getAnimation().getName().equals( animation ) )
			state.setAnimation(0, animation, true);
	}
	
	float distance(float x0, float y0, float x1, float y1)
	{
		return (float) Math.sqrt((x0-x1)*(x0-x1) + (y0-y1)*(y0-y1));
	}

	@Override
	public void update(float delta)
	{		
		this.delta=delta;
		state.update(delta);		
		if(flying)
		{
			updateFlight();
			checkOutOfBounds();
		}
		else
		{
			move();
			checkPlayerCollision();
		}
	}

	void updateFlight()
	{
		// Vertical velocity drops by Physics.OBJ_GRAVITY times 60 per second, giving a rising then
		// falling arc.
		flightVelY -= delta * 60 * Physics.OBJ_GRAVITY;
		boundingBox.x += delta * flightVelX;
		boundingBox.y += delta * flightVelY;		
		rotation += delta * rotationSpd;
	}
	
	void checkPlayerCollision()
	{
		// update() only calls this while not flying, so a flung ghost neither kills nor is
		// destroyed again here.
		if( Intersector.overlaps( boundingBox, g.player.boundingBox ) )
		{
			if (g.player.powerUpInvinsibleT > 0)
				destroyed(1f, g.player.skel.getX() );
			else
				g.player.died(false);				
		}
	}
	
	public void destroyed( float force, float sourceX )
	{		
		// Fling speeds are 600 to 800 up and 800 to 1000 sideways, times force, directed away from
		// sourceX as measured from the box centre; spin is 500 to 700 per second, also times
		// force.
		flightVelY = (MathUtils.random( 200 ) + 600)*force;
		flightVelX = (boundingBox.x + boundingBox.width /2 > sourceX ?1:-1)*(MathUtils.random( 200 ) + 800)*force;
		drawOrder=0;
		rotationSpd = (MathUtils.random(-100,100) + 600)*force;
		flying = true;
		// Awards 50 points at the box centre.
		g.addScore( boundingBox.x + boundingBox.width/2f, boundingBox.y + boundingBox.height/2f , 50 );
		g.playSound( a.enemy_hitS, 1f );
	}
	
	@Override
	public void draw()
	{	
		if(ghost)
			skel.setFlipX(!moveRight);		
		else
			skel.setFlipX(moveRight);
		
		skel.setX(boundingBox.x + boundingBox.width /2 -2);
		// The skeleton sits at the box's horizontal centre less 2 units and 10 units above its
		// bottom.
		skel.setY(boundingBox.y + 10);
		
		// The root bone is only rotated once a flung ghost has started spinning, so the rest pose
		// is left untouched.
		if(rotation > 0)
			skel.findBone("root").setRotation(rotation);
		
		state.apply(skel);
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug()
	{
		debug.rect( boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height );
	}
}
