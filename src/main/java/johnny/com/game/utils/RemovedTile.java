package johnny.com.game.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;

/**
 * A tile taken out of the world layer, kept so a restart can put it back.
 */
public class RemovedTile {
	/**
	 * Cell indices in the layer, not world coordinates.
	 */
	public int tileX, tileY;
	public TiledMapTile tile;

	public RemovedTile(int tileX, int tileY, TiledMapTile tile){
		this.tileX = tileX;
		this.tileY = tileY;
		this.tile = tile;
	}
}
