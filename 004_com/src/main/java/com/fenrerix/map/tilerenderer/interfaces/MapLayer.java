package com.fenrerix.map.tilerenderer.interfaces;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Set;

/**
 * A layer painted by the viewer over the tiles and shapes, below the markers.
 */
public interface MapLayer {

	/**
	 * @param g            Graphics of the viewer
	 * @param visibleTiles Indexes (x, y) of the tiles shown at this zoom
	 * @param zoom         The viewer's zoom
	 */
	public void paint(Graphics g, Set<Point> visibleTiles, int zoom);
}
