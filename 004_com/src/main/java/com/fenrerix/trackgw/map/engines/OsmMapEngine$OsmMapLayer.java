package com.fenrerix.trackgw.map.engines;

import com.fenrerix.map.tilerenderer.interfaces.MapLayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Set;

/**
 * Adapter that hands the layer the engine's viewer along with the graphics, visible tiles and
 * zoom.
 */
public class OsmMapEngine$OsmMapLayer implements MapLayer {

	private com.fenrerix.trackgw.map.MapLayer layer;
	private OsmMapEngine engine;

	public OsmMapEngine$OsmMapLayer(OsmMapEngine engine, com.fenrerix.trackgw.map.MapLayer layer) {
		this.engine = engine;
		this.layer = layer;
	}

	public void paint(Graphics g, Set<Point> visibleRectangles, int zoom) {
		layer.paint(engine.map, g, visibleRectangles, zoom);
	}
	
}
