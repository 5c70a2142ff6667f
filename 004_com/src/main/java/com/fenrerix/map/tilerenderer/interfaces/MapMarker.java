package com.fenrerix.map.tilerenderer.interfaces;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A marker drawn by the viewer at a geographic position.
 */
public interface MapMarker {

	public double getLat();

	public double getLon();

	/**
	 * Paints the marker
	 * 
	 * @param g        Graphics of the viewer
	 * @param position The marker's position in viewer pixels
	 */
	public void paint(Graphics g, Point position);
}
