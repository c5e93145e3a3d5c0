/*
 * A shooting enemy built on the vertical base that drives a Spine skeleton and fires a CanonBall
 * on a timer. update builds up fireballAcc after the cooldown and starts the one-shot aim
 * animation past 1300. It also turns the head, torso and, while aiming, the hands toward the
 * player. The animation's fire event calls shootFireball, and an idle event returns to the looping
 * idle. shootFireball resets the charge and cooldown whether it fires or the canon is off screen.
 * The constructor reads angle and cooldown from the map object's properties and picks the skin
 * from the level type.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import johnny.com.game.blueprints.VerticalEnemy;
import johnny.com.game.screens.Game;

public class Canon extends VerticalEnemy
{
	static final int LEFT = 2, UP = 1, RIGHT = 0;
	float fireballAngle, WIDTH = 35, HEIGHT = 48, fireballRot, fireballAcc, cooldown, cooldownT;
	boolean aim, fireAnimationStarted, right;
	int color;
	
	Skeleton skel;
	AnimationStateData animData;
	AnimationState state;
	Bone head, handL, handR, torso;
	
	class StateListener extends AnimationState.AnimationStateAdapter
	{
		@Override
		public void start(AnimationState.TrackEntry entry) {}

		@Override
		public void complete(AnimationState.TrackEntry entry) {}

		@Override
		public void end(AnimationState.TrackEntry entry) {}

		@Override
		public void event(AnimationState.TrackEntry entry, Event event)
		{
			// A ball is spawned only while aim is still set, so a canon knocked out mid-animation,
			// whose destroyed clears aim, does not shoot.
			if(event.getData().getName().equals("fire") && aim)
			{
				shootFireball();
			}
			
			if(event.getData().getName().equals("idle"))
			{
				// An idle event brings back the looping idle animation and clears aim, so the
				// hands stop following the player.
				state.setAnimation(0, "idle", true);
				aim = false;
			}
		}
	}
	
	public Canon(Game g, MapObject mo)
	{
		super(g, mo);

		Rectangle r = ((RectangleMapObject)mo).getRectangle();
		// Centres the 35-wide box on the tile: with a tile width of 64 and r.x 128, x = 128 + 32 -
		// 17.5 = 142.5.
		boundingBox.set(r.x + (g.mapLayer.getTileWidth()/2f) - (WIDTH/2), r.y, WIDTH, HEIGHT);
		// Shot speed rises by 3 per level from 220 and is capped at 300 from level 27 on.
		speed = 220+(g.level*3);
		if(speed > 300) speed = 300;
		
		fireballAngle = Float.parseFloat(mo.getProperties().get("angle", String.class));
		// Map cooldown plus a random -0.2 to +0.4 s, minus 0.1 s per level, never below 1.2 s: a
		// map value of 3 at level 10 gives 1.8 to 2.4 s.
		cooldown = Float.parseFloat(mo.getProperties().get("cooldown", String.class)) + MathUtils.random(-0.2f, 0.4f) - (g.level*0.1f);
		if(cooldown < 1.2f) cooldown = 1.2f;
		
		// The index selects the skeleton skin and is passed on to each CanonBall; other level
		// types keep 0.
		if(g.levelType == Game.DESERT) color = 1;
		else if(g.levelType == Game.GRASS) color = 0;
		else if(g.levelType == Game.DUNGEON) color = 2;
		else if(g.levelType == Game.ICE) color = 3;
		
		skel = new Skeleton(a.shooterData);
		skel.setSkin(Integer.toString(color));
    	skel.setSlotsToSetupPose();
		
		skel.findBone("root").setScaleX(0.8f);
		skel.findBone("root").setScaleY(0.8f);
		
		skel.setX(boundingBox.x + (WIDTH/2));
		skel.setY(boundingBox.y);
		
		animData = new AnimationStateData(a.shooterData);
		// 0.1 s crossfades in both directions so switching between aim and idle does not snap.
		animData.setMix("aim", "idle", 0.1f);
		animData.setMix("idle", "aim", 0.1f);
		state = new AnimationState(animData);
		state.setAnimation(0, "idle", true);
		state.addListener(new StateListener());
		
		head = skel.findBone("head");
		handL = skel.findBone("handL");
		handR = skel.findBone("handR");
		torso = skel.findBone("torso");
	}
	
    public void update(float delta)
    {
    	super.update(delta);
    	this.delta = delta;
    	state.update(delta);
    	
    	if(!flying)
    	{  		
        	// ceil rounds the step up to a whole unit: speed 250 at delta 0.017 gives ceil(4.25) =
        	// 5.
        	actualSpeed = (moveUp ? 1 : -1) * MathUtils.ceil(speed * delta);		
        	
    		if(cooldownT > 0) cooldownT -= delta;
    		if(cooldownT <= 0)
    		{
    			// The charge rate grows 7% per level, capped at 2.5x: at level 0 fireballAcc
    			// passes 1300 after 2 s, and at level 10 (1.7x) after about 1.18 s.
    			float multi = 1+(g.level * 0.07f);
    			if(multi > 2.5f) multi = 2.5f;
    			fireballAcc += 650 * delta * multi;
    		}
    		
    		// fireAnimationStarted keeps the aim animation from restarting every frame while the
    		// charge stays above 1300; shootFireball clears it.
    		if(fireballAcc > 1300 && !fireAnimationStarted)
    		{
    			fireAnimationStarted = true;
    			aim = true;
    			state.setAnimation(0, "aim", false);
    		}
    		
    		checkPlayerCollision();
    	}
    	
    	// radians to degrees
    	float angle = (float) Math.atan2(g.player.boundingBox.y - boundingBox.y + 20,
    					g.player.boundingBox.x - boundingBox.x + (boundingBox.width/2)) * MathUtils.radiansToDegrees; 
    	
		// Angles past vertical are mirrored back into -90 to 90 and right is set so draw flips the
		// skeleton instead: 120 becomes 60, and -135 becomes -45.
		if(angle > 90)
		{
			angle = 90 - (angle - 90);
			right = true;
		}
		else if(angle < -90)
		{
			angle = (-90 - (angle + 90));
			right = true;
		}
		else right = false;
    	if(aim)
    	{
    		// Hands follow the full angle, the right hand slightly less (0.9x), and the ball's
    		// rotation copies it.
    		handL.setRotation(handL.getRotation() + angle);
    		handR.setRotation(handR.getRotation() + (0.9f*angle));
    		fireballRot = angle;
    	}
    	// Torso and head turn partly toward the player (10% and 50%) even when not aiming.
    	torso.setRotation(torso.getRotation() + (0.1f*angle));
    	head.setRotation(head.getRotation() + (0.5f*angle));
    	
		skel.updateWorldTransform();
    }
    
	void shootFireball()
	{
		// If the muzzle point is outside the camera view by more than a bullet's size, no ball is
		// made, but the charge and cooldown still reset.
		if(boundingBox.x + (WIDTH/2) < g.camHandler.getCam().position.x-(g.camHandler.getCam().viewportWidth/2) - a.getTextureWidth(a.bullet) ||
				boundingBox.x + (WIDTH/2) > g.camHandler.getCam().position.x+(g.camHandler.getCam().viewportWidth/2) + a.getTextureWidth(a.bullet) ||
				boundingBox.y + 20 + (a.getTextureHeight(a.bullet)/2f) > g.camHandler.getCam().position.y+(g.camHandler.getCam().viewportHeight/2) + a.getTextureHeight(a.bullet) ||
				boundingBox.y + 20 + (a.getTextureHeight(a.bullet)/2f) < g.camHandler.getCam().position.y-(g.camHandler.getCam().viewportHeight/2) - a.getTextureHeight(a.bullet))
		{
			fireballAcc = 0;
			fireAnimationStarted = false;
			cooldownT = cooldown; 
		}
		else
		{
			// A map angle of -1 means aim at the player: the angle from the player's skeleton to
			// the muzzle, plus 180 degrees, points from the muzzle at the player.
			if(fireballAngle == -1) g.objects.add(new CanonBall(g, boundingBox.x + (WIDTH/2), boundingBox.y + 15 + (a.getTextureHeight(a.bullet)/2f), speed, fireballRot, fireballAcc,
					(180 + MathUtils.radiansToDegrees*MathUtils.atan2((boundingBox.y + 15 + (a.getTextureHeight(a.bullet)/2f)) - g.player.skel.getY(), (boundingBox.x + (WIDTH/2)) - g.player.skel.getX())), color));
			else g.objects.add(new CanonBall(g, boundingBox.x + (WIDTH/2), boundingBox.y + 15 + (a.getTextureHeight(a.bullet)/2f), speed, fireballRot, fireballAcc, fireballAngle, color));
			g.playSound(a.fireballS, 1);
			fireballAcc = 0;
			cooldownT = cooldown;	
			fireAnimationStarted = false;
		}
	}
	
    public void destroyed(float up, float frompX)
    {
    	super.destroyed(up, frompX);
    	// Knocking out a canon scores 50 at its centre, and clearing aim stops a pending fire
    	// event from shooting.
    	g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 50);
    	g.playSound(a.enemy_hitS, 1);
    	aim = false;
    }
	
	public void draw()
	{	
    	skel.setFlipX(right);
    	
    	// The root bone only takes on the knock-out spin once rotation is positive.
    	if(rotation > 0) skel.findBone("root").setRotation(rotation);
    	
    	if(cooldownT <= 1 && !flying)
		{
			if(cooldownT > 0) b.setColor(1, 1, 1, 1-cooldownT);
			b.setColor(1, 1, 1, 1);
		}
    	// The skeleton is anchored at the bottom centre of the box before the animation is applied
    	// and rendered.
    	skel.setX(boundingBox.x + (WIDTH/2));
        skel.setY(boundingBox.y);
    	state.apply(skel);
    	g.m.renderer.draw(b, skel);
	}
	
	public void drawDebug()
	{
		// Outlines the collision box for debug drawing.
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
}
