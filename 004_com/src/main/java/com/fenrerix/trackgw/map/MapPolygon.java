/*
 * Abstract polygon with a coordinate array, fill and line colours, and a line width. copy
 * recreates it on another engine through addPolygon using the current values.
 */
package com.fenrerix.trackgw.map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public abstract class MapPolygon extends MapObject {
	protected Double[] coords;
	protected String fillcolor;
	protected String linecolor;
	protected int linewidth;

	public MapPolygon(Double[] coords, String fillcolor, String linecolor, int linewidth) {
		setCoords(coords);
		setFillcolor(fillcolor);
		setLinecolor(linecolor);
		setLinewidth(linewidth);
	}

	/**
	 * Stores the caller's array reference, so later changes to that array show here and are passed
	 * on by copy.
	 */
	public void setCoords(Double[] coords) {
		this.coords = coords;
	}

	public Double[] getCoords() {
		return coords;
	}

	public void setFillcolor(String fillcolor) {
		this.fillcolor = fillcolor;
	}

	public String getFillcolor() {
		return fillcolor;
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
	 * Hands the same coords array and the current styling to the engine.
	 */
	@Override
	public MapObject copy(MapEngine mapEngine) {
		return mapEngine.addPolygon(coords, fillcolor, linecolor, linewidth);
	}

}
