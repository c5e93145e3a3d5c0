/*
 * Walking enemy that patrols its map rectangle and is knocked out in two hits. The constructor
 * picks a skin by level type and sets the patrol range and a randomised speed. update moves it
 * through moveHorizontal and advances the walk animation at a rate tied to how far it moved. Once
 * hit() has made it non-solid, update makes it fall until it leaves the level. draw syncs the
 * skeleton to the bounding box every frame.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import johnny.com.game.blueprints.HorizontalEnemy;
import johnny.com.game.screens.Game;
import johnny.com.game.values.Physics;

@SuppressWarnings("unused")
public class Turtle extends HorizontalEnemy {
	
	float WIDTH = 50,HEIGHT =45;
	Skeleton skel;
	AnimationState state;

	public Turtle(Game g, MapObject object) {
		super(g, object);
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		skel = new Skeleton(a.turtleData);
		
		if (g.levelType == Game.DESERT) {
			skel.setSkin("1");
		} else if (g.levelType == Game.GRASS) {
			skel.setSkin("0");
		} else if (g.levelType == Game.ICE) {
			skel.setSkin("3");
		} else if (g.levelType == Game.DUNGEON) {
			skel.setSkin("2");
		}
		
		skel.findBone("root").setScaleX(0.8f);
		skel.findBone("root").setScaleY(0.8f);
		skel.setSlotsToSetupPose();
		
		state = new AnimationState(new AnimationStateData(a.turtleData));
		state.setAnimation(0, "walk", true);
		
		
		startPoint = r.x;
		// WIDTH is subtracted so the box's right edge stays inside the rectangle. For x = 100 and
		// width = 300 the left edge ranges over 100..350.
		endPoint = r.x + r.width - WIDTH;
		
		boundingBox.set(r.x, r.y, WIDTH, HEIGHT);
		// For a speed property of 80 on level 3, speed is 80 ± 5 + 6, so 81..91. It is capped at
		// 200 below.
		speed = Float.parseFloat(object.getProperties().get("speed", String.class)) + MathUtils.random(-5f, 5f) + g.level*2;
		
		if (speed > 200) {
			speed = 200;
		}
		
		skel.setX(boundingBox.x + boundingBox.width/2);
		skel.setY(boundingBox.y);
		solid = true;
	}
	
	@Override
	public void hit() {
		g.playSound(a.enemy_hitS, 1);
		// The first hit stops the turtle, plays "hide" and scores 50. A hit while in the shell
		// makes it non-solid, pops it upward at 100 and scores 100, which starts the fall in
		// update.
		if (shell) {
			solid = false;
			velocityY = 100;
			g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height, 100);
		} else {
			speed = 0;
			state.setAnimation(0, "hide", false);
			shell = true;
			g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height, 50);
		}
	}
	
	public void update(float delta) {
		super.update(delta);
	    moveHorizontal();
		// Animation time scales with the distance moved this frame. When stopped it advances at
		// normal rate, so "hide" still plays.
		if (Math.abs(actualSpeed) > 0)
			state.update(Math.abs(actualSpeed)*delta * 1f);
		else
			state.update(delta);
		if (!solid && !flying) {
			  updateDeathAnimation();
		}
	}
	
	 public void updateDeathAnimation() {
		    // Gravity of 900 units per second squared, written as 60 times OBJ_GRAVITY.
		    velocityY -= delta*60*Physics.OBJ_GRAVITY;
		    boundingBox.y += velocityY * delta;
		    // Falling below y = -200 deactivates the turtle.
		    if (boundingBox.y  < -200)
		      active = false;
	  }


	public void destroyed(float force, float sourceX) {
		super.destroyed(force, sourceX);
		g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 100);
		g.playSound(a.enemy_hitS, 1);
	}

	public void draw() {
		skel.setX(boundingBox.x + boundingBox.width/2);
		skel.setY(boundingBox.y);
		// The skeleton is mirrored while moving right.
		skel.setFlipX(moveRight);
		
		if (rotation != 0) {
			System.out.println(rotation);
		}
		
		if (rotation > 0)
			skel.findBone("root").setRotation(rotation);
		
		state.apply(skel);
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);
	}
	
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

}
