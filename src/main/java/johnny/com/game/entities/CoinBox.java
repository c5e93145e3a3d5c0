/*
 * A coin block placed from a map rectangle that holds the number of coins given by its coins
 * property. Each hit() while it rests releases one BoxCoin, awards score and bounces the box up.
 * While the magnet power-up is active it also releases coins on a timer, but only while it is in
 * view. When the count reaches zero it is drawn with the depleted texture.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;
import johnny.com.game.screens.Menu;

public class CoinBox extends DynamicObject
{
	public Rectangle boundingBox = new Rectangle();
		
	float 	frameCD,frameT,velocity;
	int     frame = 5;
	
	boolean depleted;
	TextureRegion texture;
	int     value;
	float 	delta;
	float 	offsetY;	
	float   magnetD;

	public CoinBox(Game game, MapObject object)
	{
		super(game);
		
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		
		boundingBox.set(r.x, r.y, 70, 70);
		// The coins property is parsed from a string; a missing or non-numeric value throws here.
		value = Integer.parseInt(object.getProperties().get("coins",String.class));
	}
	
	@Override
	public void update(float delta)
	{
		this.delta=delta;
		
		animate();
		updateFrame();
		
		if(g.player.powerUpMagnetT > 0)
			magneted();
	}
	
	private boolean outCam()
	{		
		return boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth/2 + 50 ||
			boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth/2 - 50 ||
			boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight/2 -20 ||
			boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight/2 + 20;
	}

	/**
	 * Frame 5 is the resting frame: the shine steps through frames 0 to 5 at 0.08 seconds each
	 * and, on reaching 5, waits 2 seconds before the next cycle.
	 */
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
				if(frame==5)
				frameCD=2;				
				if(frame > 5)
				frame=0;
			}
		}
	}
	
	void animate()
	{
		// hit() sets velocity to 200 and gravity of 1500 per second squared pulls it back, giving
		// a rise of about 13 units; the offset is clamped at the resting height.
		offsetY += velocity * delta;
				
		velocity -= delta * 60 * 25;
		
		if(offsetY <0)
			offsetY=0;
	}

	public void hit()
	{
		// Only a resting box can be hit, so repeat hits during the bounce are ignored.
		if(value > 0 && offsetY <= 0)
		{		
			value--;
			if(value<=0)
				depleted=true;
			
			float mx = boundingBox.x + boundingBox.width / 2f;
			
			g.objects.add(new BoxCoin(g, mx, boundingBox.y + boundingBox.height/2f, false));
			
			g.addScore( mx, boundingBox.y + boundingBox.height + 40, (int) (g.m.menu.coinValue[g.m.menu.itemUnlock[Menu.COIN]]*100) + 100);
			
			g.playSound(a.coinBoxS, 1);
			
			velocity = 200;		
		}
	}
	
	public void magneted()
	{
		// Coins come out at most every 0.4 seconds; the timer resets only when a coin is released,
		// so a box out of view releases one as soon as it comes into view.
		if(magnetD < 0.4f && !depleted )
		{
			magnetD+=delta;
		}
		else
		{			
			if(value > 0 && !outCam())
			{
				value--;
				if(value<=0)
					depleted=true;
				
				float mx = boundingBox.x + boundingBox.width / 2f;
				
				// Unlike hit(), this path awards no score and no bounce, and passes true where
				// hit() passes false.
				g.objects.add(new BoxCoin(g, mx, boundingBox.y + boundingBox.height/2f, true));				
				magnetD = 0;					
			}
		}
	}
	
	@Override
	public void draw()
	{	
		if(depleted)
			b.draw(g.coinBoxDepletedR, boundingBox.x, boundingBox.y + offsetY );
		else
			b.draw(a.coinBoxR[frame], boundingBox.x, boundingBox.y + offsetY );						
	}

	@Override
	public void drawDebug()
	{

	}
}
