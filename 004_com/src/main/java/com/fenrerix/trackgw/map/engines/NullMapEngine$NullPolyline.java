package com.fenrerix.trackgw.map.engines;

import com.fenrerix.trackgw.map.MapPolyline;
import com.fenrerix.trackgw.map.MapPolyline$MPoint;

/**
 * Polyline that is never drawn. The engine argument is not stored, and delete runs only the
 * MapPolyline behaviour.
 */
public class NullMapEngine$NullPolyline extends MapPolyline {
	public NullMapEngine$NullPolyline(NullMapEngine engine, MapPolyline$MPoint[] coords, int color, String onMouseOver, int thickness) {
		super(coords, color, onMouseOver, thickness);
	}

	@Override
	public void delete() {
		super.delete();
	}
}
