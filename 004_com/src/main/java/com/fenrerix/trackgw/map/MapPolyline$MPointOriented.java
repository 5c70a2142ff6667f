package com.fenrerix.trackgw.map;

/**
 * Vertex that also carries angle and extent. It can be used anywhere an MPoint is.
 */
public class MapPolyline$MPointOriented extends MapPolyline$MPoint {
	public double angle;
	public double extent;
}
