/*
 * A treasure chest placed from a map rectangle and drawn as a Spine skeleton. The first time the
 * player's box overlaps it, it awards 500 points, plays a sound and switches from the looping idle
 * animation to a one-shot take animation; after that it only keeps animating.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.screens.Game;

public class Crate extends DynamicObject
{

	public boolean collected;
	int outfit;
	Rectangle boundingBox = new Rectangle();
	float WIDTH=60,HEIGHT=60;
	
	Skeleton skel;
	AnimationState	 state;
	
	public Crate(Game game, MapObject object)
	{	
		super( game );	
		
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		
		skel = new Skeleton(a.treasureData);		
		state = new AnimationState(new AnimationStateData(a.treasureData));
		state.setAnimation(0, "idle", true);
		
		// Centred on the tile horizontally; the y set here is replaced in every draw().
		skel.setX( r.x + game.mapLayer.getTileWidth() / 2f );
		skel.setY( r.y);
		
		// The 60x60 box is centred on the tile and reaches below the tile bottom by the extra
		// height plus 5, e.g. 10 units lower for a tile 55 units tall.
		boundingBox.set(r.x + game.mapLayer.getTileWidth()/2f - WIDTH/2, r.y - (HEIGHT - game.mapLayer.getTileHeight()) - 5, WIDTH, HEIGHT);
	}

	@Override
	public void update(float delta)
	{
		state.update( delta );
		
		checkPlayerCollision();		
	}	

	public void checkPlayerCollision()
	{
		if( Intersector.overlaps( boundingBox, g.player.boundingBox ) && !collected )
		{
			g.addScore( boundingBox.x + boundingBox.width /2, boundingBox.y + boundingBox.height, 500 );
			
			collected = true;
			state.setAnimation(0, "take", false);
			g.playSound(a.treasureS, 1);
		}
	}
	
	@Override
	public void draw()
	{
		// Keeps the skeleton 22 units above the box bottom.
		skel.setY(boundingBox.y+22);
		
		// The pose must be applied before the world transform is updated, or the renderer would
		// draw stale bone positions.
		state.apply(skel);
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);		
	}
	
	@Override
	public void drawDebug()
	{
		debug.rect( boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height );
	}
}
