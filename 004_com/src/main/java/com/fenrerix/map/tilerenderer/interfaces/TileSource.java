package com.fenrerix.map.tilerenderer.interfaces;

/**
 * A source of map tiles: its name, zoom range and the URL of each tile.
 */
public interface TileSource {

	/**
	 * How a tile already held is checked again against the server.
	 */
	public enum TileUpdate {
		/** Asked again with the ETag of the held tile */
		IfNoneMatch
	}

	/**
	 * @return The name of the source; tiles are cached under it
	 */
	public String getName();

	public int getMaxZoom();

	public int getMinZoom();

	/**
	 * @return The URL of the tile at column tilex, row tiley of the given zoom
	 */
	public String getTileUrl(int zoom, int tilex, int tiley);

	/**
	 * @return The image type of the tiles, e.g. "png"
	 */
	public String getTileType();

	public TileUpdate getTileUpdate();

	/**
	 * @return A host (with an optional ":port") serving the same tiles, tried when the tile URL
	 *         fails, or null
	 */
	public String getBackupServers();
}
