/*
 * A coin popped from a box rises on a slowing velocity. Without magnet it falls back and fades out
 * once its velocity passes -30. With magnet, once velocity reaches zero it speeds toward the
 * player's centre instead. On contact it bursts into five small coin sprites, plays a sound and
 * adds score. It goes inactive after the fragments fade.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;
import johnny.com.game.screens.Menu;

public class BoxCoin extends DynamicObject
{
	/**
	 * velocity starts at 500 and drives the pop-up; speed grows by delta while homing, so it
	 * measures homing time.
	 */
	float posX, posY, coinT, alpha, velocity = 500, speed, miniT, miniAlpha, delta;
	int coinF; 
	boolean collected, magnet;
	
	class MiniBox
	{
		/**
		 * Each fragment gets a random heading of 0–360 degrees, a speed of 100–150 and a scale of
		 * 0.3–0.6 when it is created.
		 */
		float angle = MathUtils.random(360), speed = MathUtils.random(100, 150), size = MathUtils.random(0.3f, 0.6f), pX, pY;
		
		MiniBox(float pX, float pY)
		{
			this.pX = pX; this.pY = pY;
		}
		
		void update()
		{
			pX += MathUtils.cosDeg(angle)*speed*delta;
			pY += MathUtils.sinDeg(angle)*speed*delta;
		}
		
		void draw()
		{
			// All fragments share the outer miniAlpha and fade together; colour is reset to opaque
			// so later draws are unaffected.
			b.setColor(1, 1, 1, miniAlpha);
			b.draw(a.coinR[0], pX - (a.getTextureWidth(a.coinR[0])/2f), pY - (a.getTextureHeight(a.coinR[0])/2f),
					a.getTextureWidth(a.coinR[0])/2f, a.getTextureHeight(a.coinR[0])/2f, a.getTextureWidth(a.coinR[0]),
					a.getTextureHeight(a.coinR[0]), size, size, 0);
			b.setColor(1, 1, 1, 1);
		}
	}
	
	Array<MiniBox> coinEffect;
	
	public BoxCoin(Game g, float pX, float pY, boolean magnet)
	{
		super(g);
		posX = pX;
		posY = pY;
		drawOrder = -1;
		alpha = 1;
		this.magnet = magnet;
		coinEffect = new Array<MiniBox>();
		miniAlpha = 1;
	}
	
	public void update(float delta)
	{
		this.delta = delta;
		updateAnimation();
		
		if(magnet && velocity <= 0)
		{
			// Homing speed ramps up linearly: after 0.5 s of homing the coin moves 400*0.5 = 200
			// units per second.
			speed += delta;
			// atan2 of the offset from the coin to the player's box centre gives the heading in
			// radians.
			float angle = MathUtils.atan2((g.player.boundingBox.y + (g.player.boundingBox.height/2)) - posY, (g.player.boundingBox.x + (g.player.boundingBox.width/2)) - posX);
			posX += MathUtils.cos(angle) * delta * (400 * speed);
			posY += MathUtils.sin(angle) * delta * (400 * speed);	
			
			// collected makes the burst, sound and score happen once even while the circle keeps
			// overlapping; with 2 at itemUnlock[Menu.COIN] the score is 2*25+100 = 150.
			if(Intersector.overlaps(new Circle(posX, posY, 20), g.player.boundingBox) && !collected)
			{
				for(int i = 0; i < 5; i++) coinEffect.add(new MiniBox(posX, posY));
				collected = true;
				g.playSound(a.coinS, 1);
				g.addScore(posX, posY, g.m.menu.itemUnlock[Menu.COIN]*25 + 100);
			}
			
			if(collected)
			{
				miniT += delta;
				// Fragments stay fully visible for 0.3 s, then fade at 3 per second for about 0.33
				// s before the coin is removed.
				if(miniT > 0.3f)
				{
					miniAlpha -= 3*delta;
					if(miniAlpha < 0)
					{
						miniAlpha = 0;
						coinEffect.clear();
						active = false;
					}
				}
			}
			
			Iterator<MiniBox> iter = coinEffect.iterator();
			while(iter.hasNext()) iter.next().update();
		}
		else
		{
			posY += velocity * (delta);
			// Velocity drops by 1000 per second: from 500 it passes -30 after about 0.53 s, then
			// the 2-per-second fade ends the coin about 0.5 s later.
			velocity -= (40 * (delta*25));
			if(velocity < -30) 
			{
				alpha -= 2*delta;
				if(alpha < 0){ alpha = 0; active = false; }
			}
		}
	}

	void updateAnimation()
	{
		coinT += delta;
		// Six frames at 0.1 s each loop through coinR[0] to coinR[5].
		if(coinT > 0.1f)
		{
			coinT = 0;
			coinF++;
			if(coinF > 5) coinF = 0;
		}
	}
	
	public void draw()
	{
		// After collection only the fragments are drawn.
		if(!collected){
			b.setColor(1, 1, 1, alpha);
			b.draw(a.coinR[coinF], posX - (a.getTextureWidth(a.coinR[coinF])/2f), posY - (a.getTextureHeight(a.coinR[coinF])/2f));
			b.setColor(1, 1, 1, 1);
		}
		Iterator<MiniBox> iter = coinEffect.iterator();
		while(iter.hasNext()) iter.next().draw();
	}
	
	public void drawDebug()
	{
		
	}
	
}
