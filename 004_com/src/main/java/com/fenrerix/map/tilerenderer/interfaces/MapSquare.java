package com.fenrerix.map.tilerenderer.interfaces;

import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.Coordinate;

import java.awt.Graphics;

/**
 * A shape drawn by the viewer inside a geographic bounding box.
 */
public interface MapSquare {

	/**
	 * @return The north-west corner of the bounding box
	 */
	public Coordinate getTopLeft();

	/**
	 * @return The south-east corner of the bounding box
	 */
	public Coordinate getBottomRight();

	/**
	 * Paints the shape
	 * 
	 * @param g           Graphics of the viewer
	 * @param topLeft     The top left corner in viewer pixels
	 * @param bottomRight The bottom right corner in viewer pixels
	 */
	public void paint(Graphics g, LongPoint topLeft, LongPoint bottomRight);

	/**
	 * @return The painting order: lower values are painted first, under the others
	 */
	public int getZOrder();
}
