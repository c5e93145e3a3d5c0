/*
 * Runs one player attack in one of two modes fixed at construction. A sword slice follows the
 * player, destroys every enemy its 80x70 box touches on each update, and disappears after 0.25 s
 * while fading out. A bullet moves along x at 700 units a second with a 20x20 box. Touching an
 * enemy or a blocked tile switches it to its explosion frames, and leaving the camera's horizontal
 * view deactivates it. hitEnemies does the overlap tests for both modes.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.blueprints.HorizontalEnemy;
import johnny.com.game.blueprints.VerticalEnemy;
import johnny.com.game.screens.Game;

/**
 * The player's bullet, flying straight at angle, or a sword slice in front of the player; both
 * destroy the enemies they touch.
 */
public class PlayerProjectile extends DynamicObject
{
	static final float SPEED = 700, SLICE_TIME = 0.25f;
	
	float posX, posY, angle, time, delta;
	boolean flipX, sword, exploded;
	int expF;
	Rectangle bounds = new Rectangle();
	
	public PlayerProjectile(Game g, float x, float y, float angle, boolean flipX, boolean sword)
	{
		super(g);
		this.angle = angle;
		this.flipX = flipX;
		this.sword = sword;
		// The bullet starts 20 units along the aim direction on x and 6 above y; at angle 180 it
		// starts 20 to the left.
		posX = x + MathUtils.cosDeg(angle) * 20;
		posY = y + 6;
	}
	
	@Override
	public void update(float delta)
	{
		this.delta = delta;
		time += delta;
		
		if(sword)
		{
			posX = g.player.boundingBox.x + g.player.boundingBox.width/2 + MathUtils.cosDeg(angle) * 40;
			posY = g.player.boundingBox.y + 27;
			bounds.set(posX - 40, posY - 35, 80, 70);
			hitEnemies();
			if(time > SLICE_TIME) active = false;
		}
		else if(exploded)
		{
			// Each explosion frame lasts 0.05 s. explode resets time so counting starts at frame
			// 0, and with N frames the explosion ends after N × 0.05 s.
			expF = (int)(time / 0.05f);
			if(expF >= a.expR.length) active = false;
		}
		else
		{
			posX += MathUtils.cosDeg(angle) * SPEED * delta;
			bounds.set(posX - 10, posY - 10, 20, 20);
			
			if(hitEnemies())
				explode();
			else if(g.th.tileContainsProperty(posX, posY, "blocked"))
			{
				explode();
				g.playSound(a.boomS, 1);
			}
			else if(posX < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth/2 ||
					posX > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth/2)
				active = false;
		}
	}
	
	void explode()
	{
		exploded = true;
		time = 0;
	}
	
	boolean hitEnemies()
	{
		boolean hit = false;
		for(DynamicObject o : g.objects)
		{
			// A bullet stops at the first enemy it destroys, while a slice keeps going and
			// destroys all it overlaps.
			if(hit && !sword) break;
			if(o instanceof HorizontalEnemy)
			{
				HorizontalEnemy e = (HorizontalEnemy) o;
				// Horizontal enemies must also be solid; the other kinds are tested only for
				// flying.
				if(e.solid && !e.flying && Intersector.overlaps(bounds, e.boundingBox))
				{
					e.destroyed(1, posX);
					hit = true;
				}
			}
			else if(o instanceof VerticalEnemy)
			{
				VerticalEnemy e = (VerticalEnemy) o;
				if(!e.flying && Intersector.overlaps(bounds, e.boundingBox))
				{
					e.destroyed(1, posX);
					hit = true;
				}
			}
			else if(o instanceof Evil)
			{
				Evil e = (Evil) o;
				if(!e.flying && Intersector.overlaps(bounds, e.boundingBox))
				{
					e.destroyed(1, posX);
					hit = true;
				}
			}
			else if(o instanceof CanonBall)
			{
				CanonBall e = (CanonBall) o;
				if(!e.flying && Intersector.overlaps(e.boundingCircle, bounds))
				{
					e.destroyed(1, posX);
					hit = true;
				}
			}
		}
		return hit;
	}
	
	@Override
	public void draw()
	{
		TextureRegion r = sword ? a.sliceR : exploded ? a.expR[expF] : a.ballR;
		float w = a.getTextureWidth(r), h = a.getTextureHeight(r);
		
		// The slice fades linearly, so 0.1 s in its alpha is 0.6, and max stops alpha going
		// negative. The color is reset after the draw so later sprites are not tinted.
		if(sword) b.setColor(1, 1, 1, Math.max(0, 1 - time / SLICE_TIME));
		b.draw(r, posX - w/2, posY - h/2, w/2, h/2, w, h, flipX ? -1 : 1, 1, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	@Override
	public void drawDebug()
	{
		debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
