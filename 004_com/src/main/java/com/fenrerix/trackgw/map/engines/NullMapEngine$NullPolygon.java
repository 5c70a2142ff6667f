package com.fenrerix.trackgw.map.engines;

import com.fenrerix.trackgw.map.MapPolygon;

/**
 * Polygon that is never drawn. delete runs only the MapPolygon behaviour.
 */
public class NullMapEngine$NullPolygon extends MapPolygon {
	public NullMapEngine$NullPolygon(NullMapEngine engine, Double[] coords, String onClick, String onMouseOver, int color) {
		super(coords, onClick, onMouseOver, color);
	}

	@Override
	public void delete() {
		super.delete();
	}
}
