/*
 * Builds a walking enemy from a rectangle map object with the same 50x40 box, patrol limits and
 * capped speed as Flying, animated by a looping "walk" skeleton. hit runs in two stages. The first
 * stops it, plays "hide" once and scores 50. The second clears solid, gives an upward velocity of
 * 100 and scores 100. update keeps calling moveHorizontal, and runs updateDeathAnimation once
 * solid is false while flying is not set.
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
 * The mouse: patrols its map rectangle like Turtle; a first stomp makes it hide, a second knocks
 * it off.
 */
public class Froggie extends HorizontalEnemy
{
	float WIDTH = 50, HEIGHT = 40;
	Skeleton skel;
	AnimationState state;
	
	public Froggie(Game g, MapObject object)
	{
		super(g, object);
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		skel = new Skeleton(a.crabData);
		state = new AnimationState(new AnimationStateData(a.crabData));
		state.setAnimation(0, "walk", true);
		
		startPoint = r.x;
		endPoint = r.x + r.width - WIDTH;
		
		boundingBox.set(r.x, r.y, WIDTH, HEIGHT);
		speed = Float.parseFloat(object.getProperties().get("speed", String.class)) + MathUtils.random(-5f, 5f) + g.level*2;
		if(speed > 200) speed = 200;
		
		solid = true;
	}
	
	@Override
	public void hit()
	{
		g.playSound(a.enemy_hitS, 1);
		// Only the first hit sets shell, so every later hit takes this branch. Both branches score
		// at the top center of the box.
		if(shell)
		{
			solid = false;
			velocityY = 100;
			g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height, 100);
		}
		else
		{
			speed = 0;
			state.setAnimation(0, "hide", false);
			shell = true;
			g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height, 50);
		}
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		// Unlike Flying, movement here is not skipped while flying is set, and there is no
		// updateVelocity call.
		moveHorizontal();
		state.update(delta);
		// solid is cleared only by the second hit here, so the death animation starts after that
		// hit.
		if(!solid && !flying)
			updateDeathAnimation();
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
