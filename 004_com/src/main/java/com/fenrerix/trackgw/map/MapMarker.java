/*
 * Abstract point marker with an integer id, a position, a description of any type and a moveable
 * flag. A pluggable MapMarkerRenderer draws it. copy rebuilds it on another engine with the same
 * id, position, description, flag and renderer.
 */
package com.fenrerix.trackgw.map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public abstract class MapMarker extends MapObject {

	protected MapMarkerRenderer renderer;

	protected int id;

	protected Object desc;
	protected double lat;
	protected double lon;

	protected boolean moveable;

	/**
	 * id, lat and lon have no setters, so after construction move is the only way to change the
	 * position.
	 */
	public MapMarker(MapMarkerRenderer renderer, int id, double lat, double lon, Object desc, boolean moveable) {
		setRenderer(renderer);
		this.id = id;
		this.lat = lat;
		this.lon = lon;
		setDesc(desc);
		setMoveable(moveable);
	}

	@Override
	public String toString() {
		// Example: a moveable subclass Pin with id 5 at 1.0,2.0 and desc "x" gives MapMarker(Pin):
		// 5 @1.0,2.0 'x' M. A fixed marker shows - in place of M.
		return "MapMarker(" + getClass().getSimpleName() + "): " + id + " @" + lat + "," + lon + " '" + desc + "' " + ((moveable) ? "M" : "-");
	}

	public int getId() {
		return id;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public void setDesc(Object desc) {
		this.desc = desc;
	}

	public Object getDesc() {
		return desc;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public boolean isMoveable() {
		return moveable;
	}

	@Override
	public MapObject copy(MapEngine mapEngine) {
		return mapEngine.addMarker(id, lat, lon, desc, moveable, renderer);
	}

	/**
	 * Replaces position and description together; a null newDesc clears the description. It only
	 * assigns fields and tells no engine or listener.
	 */
	public void move(double newLat, double newLon, Object newDesc) {
		lat = newLat;
		lon = newLon;
		desc = newDesc;
	}
	
	public void setRenderer(MapMarkerRenderer renderer) {
		this.renderer = renderer;
	}
	
	public MapMarkerRenderer getRenderer() {
		return renderer;
	}
}
