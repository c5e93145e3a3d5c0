package johnny.com.game.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

/**
 * Tile lookups on the level's world layer. Cells outside the map, empty cells and removed tiles
 * hold no property, and neither does a layer the map lacks.
 */
public class TiledHelper {
	TiledMapTileLayer mapLayer;

	public void setMapLayer(TiledMapTileLayer mapLayer){
		this.mapLayer = mapLayer;
	}

	public int getTileX(float x){
		// floor, not a cast, so x -10 with 70-wide tiles gives -1, not 0.
		return (int) Math.floor(x / mapLayer.getTileWidth());
	}

	public int getTileY(float y){
		return (int) Math.floor(y / mapLayer.getTileHeight());
	}

	/**
	 * Takes world coordinates.
	 */
	public boolean tileContainsProperty(float x, float y, String property){
		return tileContainsProperty(getTileX(x), getTileY(y), property);
	}

	public boolean tileContainsProperty(int tileX, int tileY, String property){
		return tileContainsProperty(mapLayer, tileX, tileY, property);
	}

	public boolean tileContainsProperty(TiledMapTileLayer layer, int tileX, int tileY, String property){
		// A null layer or a missing cell or tile reads as no property.
		TiledMapTileLayer.Cell cell = layer == null ? null : layer.getCell(tileX, tileY);
		return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
	}

	public String getTilePropertyValue(int tileX, int tileY, String property){
		// Unlike the lookups above, this assumes the cell and its tile exist; check with
		// tileContainsProperty first.
		return mapLayer.getCell(tileX, tileY).getTile().getProperties().get(property, String.class);
	}
}
