package com.fenrerix.trackgw.map.engines;

import com.fenrerix.map.tilerenderer.interfaces.TileSource;
import com.fenrerix.map.tilerenderer.interfaces.TileSource$TileUpdate;

/**
 * Tile source built from a URL template. Its name is the template itself.
 */
public class OsmMapEngine$CustomTileSource implements TileSource {

	private String name;
	private String urlTemplate;

	public OsmMapEngine$CustomTileSource(String tileurl) {
		name = tileurl;
		urlTemplate = tileurl;
	}
	public String getName() {
		return name;
	}

	public int getMaxZoom() {
		// Zoom levels 0 through 18 are offered.
		return 18;
	}

	public int getMinZoom() {
		return 0;
	}

	/**
	 * Placeholders {x}, {y} and {z} are replaced with the tile column, row and zoom.
	 */
	public String getTileUrl(int zoom, int tilex, int tiley) {
		return urlTemplate.replace("{x}", String.valueOf(tilex)).replace("{y}", String.valueOf(tiley)).replace("{z}", String.valueOf(zoom));
	}

	public String toString() {
		return getName();
	}

	public String getTileType() {
		return "png";
	}

	public TileSource$TileUpdate getTileUpdate() {
		return TileSource$TileUpdate.IfNoneMatch;
	}

	public String getBackupServers() {
		return null;
	}
}
