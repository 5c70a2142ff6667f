package com.fenrerix.trackgw.map;

/**
 * One polyline vertex with its own colour, label and mark ratio.
 */
public class MapPolyline$MPoint {
	public double lat;
	public double lon;
	public String color;
	public String label;
	public float markRatio;
}
