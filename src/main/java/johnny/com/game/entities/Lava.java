package johnny.com.game.entities;

import com.badlogic.gdx.maps.MapObject;

import johnny.com.game.screens.Game;

/**
 * The fireball: leaps from the lava as the fish leaps from the water.
 */
public class Lava extends Piranha
{
	public Lava(Game g, MapObject object)
	{
		super(g, object);
		// HEIGHT here is the fish's field. jumpSpeed was already set from the rectangle in the
		// super constructor, so the leap height is unchanged.
		boundingBox.height = HEIGHT = 40;
	}
	
	@Override
	public void draw()
	{
		float w = a.getTextureWidth(a.fireballR), h = a.getTextureHeight(a.fireballR);
		// The region points up; it turns over on the way down.
		float rot = flying ? rotation : velocityY < 0 ? 180 : 0;
		b.draw(a.fireballR, boundingBox.x + WIDTH/2 - w/2, boundingBox.y + HEIGHT/2 - h/2, w/2, h/2, w, h, 1, 1, rot);
	}
}
