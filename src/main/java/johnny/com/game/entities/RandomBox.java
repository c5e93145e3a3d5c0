/*
 * Places a 70x70 box from a map rectangle, and the box loops its animation until hit. hit is
 * accepted only once and only while the box rests. It marks the box depleted, spawns a PowerUp at
 * its center and bounces the box, and animate applies that bounce as a draw offset under a
 * constant pull. The nested PowerUp rises 70 units above its spawn point and passes its random
 * code to the player on touch.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;

/**
 * A box that releases one random power-up when hit from below.
 */
public class RandomBox extends DynamicObject
{
	public Rectangle boundingBox = new Rectangle();
	
	float 	frameCD,frameT,velocity;
	int     frame;
	boolean depleted;
	float 	delta;
	float 	offsetY;
	
	public RandomBox(Game game, MapObject object)
	{
		super(game);
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		boundingBox.set(r.x, r.y, 70, 70);
		// The box starts on the last frame with frameCD at 0, so the first update wraps it to
		// frame 0.
		frame = a.randomBoxR.length - 1;
	}
	
	@Override
	public void update(float delta)
	{
		this.delta=delta;
		
		animate();
		if(!depleted)
			updateFrame();
	}
	
	void updateFrame()
	{
		frameCD -= delta;
		if(frameCD<0)
		{
			frameT-=delta;
			if(frameT<0)
			{
				frame++;
				frameT=0.08f;
				// Reaching the last frame sets a 2 s hold. With N frames, frames 0 to N-2 show for
				// 0.08 s each and the last stays for about 2.08 s.
				if(frame==a.randomBoxR.length - 1)
				frameCD=2;
				if(frame > a.randomBoxR.length - 1)
				frame=0;
			}
		}
	}
	
	void animate()
	{
		offsetY += velocity * delta;
		// The pull is 1500 units/s², so a bounce of 200 rises about 13 units and lands after about
		// 0.27 s.
		velocity -= delta * 60 * 25;
		
		if(offsetY <0)
			offsetY=0;
	}
	
	public void hit()
	{
		// The offset check refuses a hit while the box is still bouncing.
		if(!depleted && offsetY <= 0)
		{
			depleted = true;
			g.objects.add(new PowerUp(g, boundingBox.x + boundingBox.width/2f, boundingBox.y + boundingBox.height/2f));
			g.playSound(a.power_hitS, 1);
			velocity = 200;
		}
	}
	
	@Override
	public void draw()
	{
		if(depleted)
			b.draw(a.randomBoxDepletedR, boundingBox.x, boundingBox.y + offsetY );
		else
			b.draw(a.randomBoxR[frame], boundingBox.x, boundingBox.y + offsetY );
	}
	
	@Override
	public void drawDebug()
	{
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
	static class PowerUp extends DynamicObject
	{
		/**
		 * random(1, 6) is inclusive; a 6 falls to the default case, health.
		 */
		int code = MathUtils.random(1, 6);
		float posX, posY, topY, glowRot;
		Rectangle bounds = new Rectangle();
		TextureRegion icon;
		
		PowerUp(Game g, float posX, float posY)
		{
			super(g);
			this.posX = posX;
			this.posY = posY;
			topY = posY + 70;
			
			switch(code)
			{
			case 1: icon = a.powerCannonR; break;
			case 2: icon = a.powerShieldR; break;
			case 3: icon = a.powerSpeedR; break;
			case 4: icon = a.powerMagnetR; break;
			case 5: icon = a.powerSwordR; break;
			default: icon = a.powerHealthR;
			}
		}
		
		@Override
		public void update(float delta)
		{
			// At 140 units a second the 70-unit rise takes 0.5 s, and pickup is checked during the
			// rise too.
			if(posY < topY)
				posY = Math.min(topY, posY + 140 * delta);
			glowRot += 90 * delta;
			
			bounds.set(posX - 25, posY - 25, 50, 50);
			if(Intersector.overlaps(bounds, g.player.boundingBox))
			{
				g.player.getPowerUp(code);
				active = false;
			}
		}
		
		@Override
		public void draw()
		{
			float w = a.getTextureWidth(a.powerGlowR), h = a.getTextureHeight(a.powerGlowR);
			b.draw(a.powerGlowR, posX - w/2f, posY - h/2f, w/2f, h/2f, w, h, 1, 1, glowRot);
			b.draw(icon, posX - a.getTextureWidth(icon)/2f, posY - a.getTextureHeight(icon)/2f);
		}
		
		@Override
		public void drawDebug()
		{
			debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}
}
