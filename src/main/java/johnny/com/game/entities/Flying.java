/*
 * Builds a patrolling enemy from a rectangle map object: a Spine skeleton looping the "fly"
 * animation, a 50x40 box at the rectangle's bottom left, and patrol limits and a speed taken from
 * the map. Each update runs the inherited update, then updateVelocity and moveHorizontal only
 * while flying is false, and advances the animation every frame. draw places the skeleton from the
 * box and applies the inherited rotation to its root bone.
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

/**
 * The fly: patrols across its map rectangle at the rectangle's bottom, easing at both ends.
 */
public class Flying extends HorizontalEnemy
{
	float WIDTH = 50, HEIGHT = 40;
	Skeleton skel;
	AnimationState state;
	
	public Flying(Game g, MapObject object)
	{
		super(g, object);
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		skel = new Skeleton(a.birdData);
		state = new AnimationState(new AnimationStateData(a.birdData));
		state.setAnimation(0, "fly", true);
		
		startPoint = r.x;
		// Subtracting WIDTH keeps the box's right edge inside the rectangle. A rectangle at x 100
		// that is 300 wide gives an end of 350, so the box spans 350 to 400.
		endPoint = r.x + r.width - WIDTH;
		
		boundingBox.set(r.x, r.y, WIDTH, HEIGHT);
		// The map object must carry a numeric "speed" property, or parseFloat throws. A speed of
		// "60" on level 3 gives 61 to 71 after the jitter and the 2-per-level bonus.
		speed = Float.parseFloat(object.getProperties().get("speed", String.class)) + MathUtils.random(-5f, 5f) + g.level*2;
		if(speed > 200) speed = 200;
		
		moveRight = true;
		solid = true;
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		if(!flying)
		{
			updateVelocity();
			moveHorizontal();
		}
		state.update(delta);
	}
	
	@Override
	public void destroyed(float force, float sourceX)
	{
		super.destroyed(force, sourceX);
		g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 100);
		g.playSound(a.enemy_hitS, 1);
	}
	
	@Override
	public void draw()
	{
		skel.setX(boundingBox.x + boundingBox.width/2);
		skel.setY(boundingBox.y);
		skel.setFlipX(moveRight);
		if(rotation > 0)
			skel.findBone("root").setRotation(rotation);
		
		// The pose must be applied and the world transform updated before rendering, or the bones
		// are drawn in their previous pose.
		state.apply(skel);
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);
	}
	
	@Override
	public void drawDebug()
	{
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
