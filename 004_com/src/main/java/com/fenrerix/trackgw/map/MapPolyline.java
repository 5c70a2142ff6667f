/*
 * Abstract polyline made of MPoint vertices with a style, a line colour and a width. It also
 * carries an orientation flag that the constructor does not set. copy recreates it through
 * addPolyline and then carries the orientation over.
 */
package com.fenrerix.trackgw.map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public abstract class MapPolyline extends MapObject {

	/**
	 * The style values are distinct bits; for example, ORIENTED_STYLE | POINT_STYLE gives 3.
	 */
	public static final int NORMAL_STYLE = 0x0000;
	public static final int ORIENTED_STYLE = 0x0001;
	public static final int POINT_STYLE = 0x0002;
	public static final int POINTMARK_STYLE = 0x0004;

	protected MapPolyline.MPoint[] coords;
	protected int style;
	protected String linecolor;
	protected int linewidth;

	/**
	 * Separate from the style bits. It defaults to false and is set only through setOriented.
	 */
	protected boolean oriented;

	/**
	 * style has no setter and is fixed here.
	 */
	public MapPolyline(MapPolyline.MPoint[] coords, int style, String linecolor, int linewidth) {
		setCoords(coords);
		setLinecolor(linecolor);
		setLinewidth(linewidth);
		this.style = style;
	}

	public boolean isOriented() {
		return oriented;
	}

	public void setOriented(boolean oriented) {
		this.oriented = oriented;
	}

	public void setCoords(MapPolyline.MPoint[] coords) {
		this.coords = coords;
	}

	public MapPolyline.MPoint[] getCoords() {
		return coords;
	}

	public void setLinecolor(String linecolor) {
		this.linecolor = linecolor;
	}

	public String getLinecolor() {
		return linecolor;
	}

	public void setLinewidth(int linewidth) {
		this.linewidth = linewidth;
	}

	public int getLinewidth() {
		return linewidth;
	}

	/**
	 * When the engine returns null, the null is passed back and no orientation is set.
	 */
	@Override
	public MapObject copy(MapEngine mapEngine) {
		MapPolyline pl = mapEngine.addPolyline(coords, style, linecolor, linewidth);
		if (pl != null) {
			pl.setOriented(isOriented());
		}
		return pl;
	}

	/**
	 * Per-vertex data: position, colour, label and a mark ratio.
	 */
	public static class MPoint {
		public double lat;
		public double lon;
		public String color;
		public String label;
		public float markRatio;
	}

	/**
	 * Vertex variant that adds angle and extent values.
	 */
	public static class MPointOriented extends MapPolyline.MPoint {
		public double angle;
		public double extent;
	}
}
