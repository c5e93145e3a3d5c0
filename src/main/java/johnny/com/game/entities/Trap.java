/*
 * Enemy that sits in a map rectangle and moves up and down in a loop: it waits out a cooldown,
 * rises by travelDst, holds at the top, sinks back and waits again. The constructor reads
 * cooldown, timeUp and travelDst from the map object's properties. update sets the signed
 * per-frame step, advances the Spine animation and calls move, which runs the cycle on
 * boundingBox.y. draw then places the skeleton on the moved bounding box each frame.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import johnny.com.game.blueprints.VerticalEnemy;
import johnny.com.game.screens.Game;

public class Trap extends VerticalEnemy {

	float WIDTH = 40, HEIGHT = 120;
	float timeUp, cooldown, cooldownT ;
	Skeleton skel;
	AnimationState state;
	int level;
	boolean moving;
	float flipT;
	
	public Trap(Game g, MapObject object) {
		super(g, object);
		
		// The cast needs a rectangle map object; any other shape throws ClassCastException.
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		skel = new Skeleton(a.venusData);
		skel.findBone("root").setScaleX(0.9f);
		skel.findBone("root").setScaleY(0.9f);
		
		// A level type that matches none of these branches gets no skin from this code.
		if (g.levelType == Game.GRASS) {
			skel.setSkin("0");
		} else if (g.levelType == Game.DESERT) {
			skel.setSkin("2");
		} else if (g.levelType == Game.DUNGEON) {
			skel.setSkin("3");
		} else if (g.levelType == Game.ICE) {
			skel.setSkin("1");
		} 
		
		skel.setSlotsToSetupPose();
		state = new AnimationState(new AnimationStateData(a.venusData));
		state.setAnimation(0, "down", true);
		state.addListener(new TrapAnimationListener());
		
		skel.setX(r.x + g.mapLayer.getTileWidth()/2f);
		skel.setY(r.y);
		
		// The box is centred on the tile and sunk below it. With a 32-unit tile, y = r.y - (120 -
		// 32) - 5 = r.y - 93, so the top sits 27 units above r.y.
		boundingBox.set(r.x + g.mapLayer.getTileWidth()/2f - WIDTH/2, r.y - (HEIGHT - g.mapLayer.getTileHeight()) - 5, WIDTH, HEIGHT);
		
		speed = 60;
		
		// A missing property makes parseFloat throw. The random offset of up to one second either
		// way puts traps with equal settings out of step.
		cooldown = Float.parseFloat(object.getProperties().get("cooldown", String.class)) + MathUtils.random(-1f, 1f);
		timeUp = Float.parseFloat(object.getProperties().get("timeUp", String.class));
		
		startPoint = boundingBox.y;
		endPoint = Float.parseFloat(object.getProperties().get("travelDst", String.class)) + boundingBox.y;
		
		moveUp = true;
		cooldownT = cooldown;
		drawOrder = -1;
		
	}
    
	public void update(float delta) {
		super.update(delta);
		
		if (!flying) {
		    // The step is rounded up to whole units: delta 0.016 gives ceil(0.96) = 1, and delta
		    // 0.033 gives ceil(1.98) = 2. The sign follows moveUp.
		    actualSpeed = (moveUp ? 1 : -1) * MathUtils.ceil(speed * delta);
			state.update(delta);
			move();
			checkPlayerCollision();
		}
		
	}
	
	public void destroyed(float force, float sourceX) {
		super.destroyed(force, sourceX);
		g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 50);
		g.playSound(a.enemy_hitS, 1);
	}
	
	void move() {
		// While cooldownT is non-negative the trap waits. moving is cleared during the wait so the
		// next leg starts its animation exactly once.
		if (cooldownT >= 0) {
			cooldownT -= delta;
			moving = false;
		} else {
			if (moveUp) {
				boundingBox.y += actualSpeed;
				
				if (!moving) {
					state.setAnimation(0, "raise", false);
					moving = true;
				}
				
				// Clamping stops a rounded step from overshooting. The trap then holds at the top
				// for timeUp + 5 seconds before it descends.
				if (boundingBox.y >= endPoint) {
					boundingBox.y = endPoint;
			    	cooldownT = timeUp + 5;
			        moveUp = false;
				}
			} else {
				boundingBox.y += actualSpeed;
				if (!moving) {
					state.setAnimation(0, "set", false);
					moving = true;
				}
				
				if (boundingBox.y <= startPoint) {
					boundingBox.y = startPoint;
					// At the bottom the wait is cooldown + 2 seconds before the next rise.
					cooldownT = cooldown + 2;
					moveUp = true;
				}
			}
		}	
	}
	
	public void draw() {
		// Only positive rotations are applied to the root bone.
		if (rotation > 0) {
			skel.findBone("root").setRotation(rotation);
		}
		skel.setX(boundingBox.x + WIDTH/2);
		skel.setY(boundingBox.y - 10);
		state.apply(skel);
		skel.updateWorldTransform();    
		g.m.renderer.draw(b, skel);
	}
	
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
	class TrapAnimationListener extends AnimationState.AnimationStateAdapter {

		@Override
		public void event(AnimationState.TrackEntry entry, Event event) {
			// Named Spine events switch the track: "idle" loops the idle animation, and "down"
			// plays down once.
			if (event.getData().getName().equals("idle")) {
				state.setAnimation(0, "idle", true);
			}
			if (event.getData().getName().equals("down")) {
				state.setAnimation(0, "down", false);
			}
		}

		@Override
		public void complete(AnimationState.TrackEntry entry) {
			
		}

		@Override
		public void start(AnimationState.TrackEntry entry) {
			
		}

		@Override
		public void end(AnimationState.TrackEntry entry) {
			
			
		}
	}

}
