/*
 * A collectible coin that spins through six frames and is pulled toward the player while the
 * magnet power-up is active. On first contact with the player it plays a sound, awards score and
 * bursts into five small coins that scatter. The burst pieces are an inner class that reads the
 * outer coin's position, delta and miniAlpha, so update() must store delta before moving them.
 * After collection the burst stays opaque for 0.3 seconds, then fades at 3 alpha per second, and
 * the coin deactivates when alpha reaches zero.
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

public class Coin extends DynamicObject
{

	float 		speed;
	float 		yAcc;
	float 		coinT;
	int 		coinF;
	float 		delta;
	float 		miniT;
	/**
	 * Once set it is never cleared, so a coin that started homing keeps homing after the power-up
	 * ends.
	 */
	boolean 	magnet = false;
	Circle 		bounds = new Circle();

	protected static final float COIN_CD = 0.08f;
	
	Array<MiniCoin> coinEffect = new Array<MiniCoin>();
	boolean collected;
    float miniAlpha;
	public Coin(Game g, float x, float y)
	{
		super(g);
		bounds.set(x, y, 20);		
		active = true;
		miniAlpha = 1;		
	}

	@Override
	public void update( float delta )
	{
		this.delta = delta;
		updateAnimation();	
				
		// collected stops the score and burst from repeating on later frames while the player
		// still overlaps the coin.
		if(Intersector.overlaps(bounds, g.player.boundingBox) && !collected)
		{				
			for(int i=0;i<5;i++)
			coinEffect.add(new MiniCoin());
			
			collected=true;
			
			g.playSound(a.coinS, 1);
			
			// Score is 100 plus 100 times the coin value for the unlocked coin upgrade level, e.g.
			// a value of 0.5 gives 150.
			g.addScore( bounds.x, bounds.y, (int) (g.m.menu.coinValue[g.m.menu.itemUnlock[Menu.COIN]]*100) + 100);
		}		

		if(collected)
		{
			miniT+=delta;				
			
			// Alpha falls from 1 to 0 in about a third of a second once the 0.3-second hold has
			// passed.
			if(miniT>0.3f)
			{
				miniAlpha -= 3 * delta;
							
				if(miniAlpha < 0)
				{
					miniAlpha = 0;
					coinEffect.clear();
					active = false;	
				}
			}
		}
		
		Iterator<MiniCoin> iter = coinEffect.iterator();
		
		while( iter.hasNext() )
		{	
			MiniCoin e = iter.next();
			e.update();			
		}
	}

	void updateAnimation()
	{
		coinT+=delta;
		// Advances one frame every 0.08 seconds, cycling frames 0 to 5.
		if(coinT > COIN_CD)
		{
			coinT=0;		
			coinF++;
			if(coinF > 5)
				coinF=0;
		}
		
		// Homing only starts for a coin well inside the view, 50 units in from the sides and 20
		// from top and bottom, so coins off screen are not pulled in.
		if(g.player.powerUpMagnetT > 0 && !magnet && !outCam() )
		 magnet=true;

		if(magnet)
		{
			// speed grows by one per second of homing from zero, so the pull accelerates: after
			// 0.5 seconds the coin moves at 200 units per second.
			speed+=delta;
			// The heading runs from the coin position offset by half the radius to the centre of
			// the player box.
			float angleToPlayer = MathUtils.atan2(g.player.boundingBox.y + g.player.boundingBox.height/2 - (bounds.y + bounds.radius/2), 
					g.player.boundingBox.x + g.player.boundingBox.width/2 - (bounds.x+bounds.radius/2));
				bounds.x += MathUtils.cos( angleToPlayer ) * delta * 400 * speed;
				bounds.y += MathUtils.sin( angleToPlayer ) * delta * 400 * speed;		
		}		
    }

	private boolean outCam()
	{		
		return bounds.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth/2 + 50 ||
			bounds.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth/2 - 50 ||
			bounds.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight/2 -20 ||
			bounds.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight/2 + 20;
	}

	@Override
	public void draw()
	{		
		// Once collected, only the burst pieces are drawn.
		if(!collected)
		b.draw( a.coinR[ coinF ], 
				bounds.x - a.getTextureWidth(a.coinR[ coinF ])/2, 
				bounds.y - a.getTextureHeight(a.coinR[ coinF ])/2 );
		
		Iterator<MiniCoin> iter = coinEffect.iterator();
		
		while( iter.hasNext() )
		{
			MiniCoin e = iter.next();
			e.draw();			
		}
	}
	
	@Override
	public void drawDebug()
	{
		debug.circle( bounds.x, bounds.y, bounds.radius );
	}
	
	class MiniCoin
	{
		/**
		 * Each piece starts at the coin's position with a random heading in degrees, a speed of
		 * 100 to 150 and a scale of 0.3 to 0.6.
		 */
		float angle = MathUtils.random(360), speed = MathUtils.random( 100, 150 ), size =  MathUtils.random( 0.3f, 0.6f ), posX = bounds.x, posY = bounds.y;
		
		void update()
		{
			posX += MathUtils.cosDeg( angle ) * speed *  Coin.this.delta;
			posY += MathUtils.sinDeg( angle ) * speed *  Coin.this.delta;			
		}
		
		void draw()
		{		
			// All pieces share the coin's miniAlpha, so they fade together.
			Coin.this.b.setColor(1,1,1,miniAlpha);
			
			Coin.this.b.draw( a.coinR[ 0 ], 
					posX - a.getTextureWidth(a.coinR[ 0 ])/2, 
					posY - a.getTextureHeight(a.coinR[ 0 ])/2, 
					a.getTextureWidth(a.coinR[ 0 ])/2, 
					a.getTextureHeight(a.coinR[ 0 ])/2,
					a.getTextureWidth(a.coinR[ 0 ]),
					a.getTextureHeight(a.coinR[ 0 ]),					
					size, 
					size, 
					0);
			
			Coin.this.b.setColor(1,1,1,1);
		}		
	}
}
