/*
 * Painting hook that receives the map component, graphics, tile point set and tile size.
 */
package com.fenrerix.trackgw.map;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Set;

public interface MapLayer {
	public void paint(Component map, Graphics g, Set<Point> tiles, int tileSize);
}
