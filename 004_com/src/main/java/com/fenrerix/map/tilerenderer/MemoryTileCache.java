package com.fenrerix.map.tilerenderer;

import com.fenrerix.map.tilerenderer.interfaces.TileSource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tiles kept in memory, at most cacheSize of them; the least recently used tile goes first.
 */
public class MemoryTileCache {

	/** Largest number of tiles held, more than a large screen shows at once (a 4K screen about 190) */
	protected int cacheSize = 400;

	private final LinkedHashMap<String, Tile> tiles = new LinkedHashMap<String, Tile>(64, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Tile> eldest) {
			return size() > cacheSize;
		}
	};

	public synchronized Tile getTile(TileSource source, int x, int y, int zoom) {
		return tiles.get(Tile.getTileKey(source, x, y, zoom));
	}

	public synchronized void addTile(Tile tile) {
		tiles.put(tile.getKey(), tile);
	}
}
