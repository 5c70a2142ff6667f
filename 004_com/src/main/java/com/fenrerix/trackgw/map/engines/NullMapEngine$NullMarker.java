package com.fenrerix.trackgw.map.engines;

import com.fenrerix.trackgw.map.MapMarker;

public class NullMapEngine$NullMarker extends MapMarker {
	public NullMapEngine$NullMarker(NullMapEngine engine, int instanceId, double lat, double lon, Object label, boolean clickable) {
		// Passes null as the engine. move does nothing, so the marker keeps its creation position.
		super(null, instanceId, lat, lon, label, clickable);
	}

	@Override
	public void delete() {
		super.delete();
	}

	public void move(double lat, double lon, String onMouseOver) {
	}	 
}
