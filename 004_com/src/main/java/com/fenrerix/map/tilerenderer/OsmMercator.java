package com.fenrerix.map.tilerenderer;

/**
 * Web Mercator projection between latitude/longitude and world pixels. At a zoom z, which may be
 * fractional, and a scale s the world is a square of 256 * s * 2^z pixels, with (0, 0) at the
 * north-west corner.
 */
public class OsmMercator {

	/** Side in pixels of one tile at scale 1 */
	public static final int TILE_SIZE = 256;

	/** Latitude of the world square's north edge; the south edge is its opposite */
	public static final double MAX_LAT = 85.05112877980659;

	/**
	 * @return The side of the world square in pixels
	 */
	public static double getWorldSize(float zoom, float scale) {
		return TILE_SIZE * scale * Math.pow(2.0, zoom);
	}

	public static double LonToX(double lon, float zoom, float scale) {
		return (lon + 180.0) / 360.0 * getWorldSize(zoom, scale);
	}

	/**
	 * Latitudes beyond MAX_LAT are taken as MAX_LAT, so the poles map to the world's edges.
	 */
	public static double LatToY(double lat, float zoom, float scale) {
		lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
		double sin = Math.sin(Math.toRadians(lat));
		double y = 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
		return y * getWorldSize(zoom, scale);
	}

	public static double XToLon(double x, float zoom, float scale) {
		return x / getWorldSize(zoom, scale) * 360.0 - 180.0;
	}

	/**
	 * Defined for any y: pixels beyond the world's edges give latitudes towards +/-90.
	 */
	public static double YToLat(double y, float zoom, float scale) {
		double n = Math.PI * (1.0 - 2.0 * y / getWorldSize(zoom, scale));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
}
