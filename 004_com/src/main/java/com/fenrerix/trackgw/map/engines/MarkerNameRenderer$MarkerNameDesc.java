package com.fenrerix.trackgw.map.engines;

/**
 * Marker description with a display text. MarkerNameRenderer shows only label.
 */
public class MarkerNameRenderer$MarkerNameDesc {
	public String label;
	public boolean clickable;
}
