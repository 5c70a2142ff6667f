package com.fenrerix.map.tilerenderer;

import com.fenrerix.map.tilerenderer.interfaces.TileSource;

/**
 * The built-in tile sources.
 */
public class OsmTileSource {

	/**
	 * A source whose tiles lie at baseUrl/zoom/x/y.png, zoom 0 to 18.
	 */
	public static abstract class AbstractOsmTileSource implements TileSource {

		protected String name;
		protected String baseUrl;

		public AbstractOsmTileSource(String name, String baseUrl) {
			this.name = name;
			this.baseUrl = baseUrl;
		}

		public String getName() {
			return name;
		}

		public int getMaxZoom() {
			return 18;
		}

		public int getMinZoom() {
			return 0;
		}

		public String getTileUrl(int zoom, int tilex, int tiley) {
			return baseUrl + "/" + zoom + "/" + tilex + "/" + tiley + ".png";
		}

		public String getTileType() {
			return "png";
		}

		public TileUpdate getTileUpdate() {
			return TileUpdate.IfNoneMatch;
		}

		public String getBackupServers() {
			return null;
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	public static class Mapnik extends AbstractOsmTileSource {
		public Mapnik() {
			super("Mapnik", "https://tile.openstreetmap.org");
		}
	}

	public static class TilesAtHome extends AbstractOsmTileSource {
		public TilesAtHome() {
			super("TilesAtHome", "https://tah.openstreetmap.org/Tiles/tile");
		}
	}

	/**
	 * Bing road map. Bing names a tile by its quadkey: one digit per zoom level, from the top,
	 * giving the quadrant (bit 0 from x, bit 1 from y) the tile lies in.
	 */
	public static class BingMapsNormal extends AbstractOsmTileSource {
		private String suffix;

		public BingMapsNormal() {
			this("BingMapsNormal", "https://ecn.t0.tiles.virtualearth.net/tiles/r", ".png?g=1");
		}

		protected BingMapsNormal(String name, String baseUrl, String suffix) {
			super(name, baseUrl);
			this.suffix = suffix;
		}

		@Override
		public String getTileUrl(int zoom, int tilex, int tiley) {
			StringBuilder key = new StringBuilder(zoom);
			for (int i = zoom; i > 0; i--) {
				int mask = 1 << (i - 1);
				key.append((char) ('0' + ((tilex & mask) != 0 ? 1 : 0) + ((tiley & mask) != 0 ? 2 : 0)));
			}
			return baseUrl + key + suffix;
		}
	}

	/** Bing aerial imagery with labels */
	public static class BingMapsHybrid extends BingMapsNormal {
		public BingMapsHybrid() {
			super("BingMapsHybrid", "https://ecn.t0.tiles.virtualearth.net/tiles/h", ".jpeg?g=1");
		}
	}

	/** Google road map; the other Google kinds differ in their layer letters */
	public static class GoogleMapsNormal extends AbstractOsmTileSource {
		public GoogleMapsNormal() {
			this("GoogleMapsNormal", "https://mt0.google.com/vt/lyrs=m");
		}

		protected GoogleMapsNormal(String name, String baseUrl) {
			super(name, baseUrl);
		}

		@Override
		public String getTileUrl(int zoom, int tilex, int tiley) {
			return baseUrl + "&x=" + tilex + "&y=" + tiley + "&z=" + zoom;
		}
	}

	/** Google satellite imagery with roads and labels */
	public static class GoogleMapsHybrid extends GoogleMapsNormal {
		public GoogleMapsHybrid() {
			super("GoogleMapsHybrid", "https://mt0.google.com/vt/lyrs=y");
		}
	}

	/** Google terrain with roads and labels */
	public static class GoogleMapsTerrain extends GoogleMapsNormal {
		public GoogleMapsTerrain() {
			super("GoogleMapsTerrain", "https://mt0.google.com/vt/lyrs=p");
		}
	}
}
