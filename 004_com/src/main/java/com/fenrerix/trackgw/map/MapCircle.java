/*
 * Abstract map circle that holds a centre, a radius, fill and line colours, and a line width. The
 * constructor routes every value through the public setters, and copy asks a MapEngine to build an
 * equivalent circle from the current field values.
 */
package com.fenrerix.trackgw.map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public abstract class MapCircle extends MapObject {
	protected double lat;
	protected double lon;
	protected double rad;

	protected String fillcolor;
	protected String linecolor;
	protected int linewidth;

	/**
	 * The setters are public and not final, so a subclass that overrides one has it run here.
	 * MapObject's constructor has already added this object to the live list by then.
	 */
	public MapCircle(double latitude, double longitude, double radius, String fillcolor, String linecolor, int linewidth) {
		setLat(latitude);
		setLon(longitude);
		setRad(radius);

		setFillcolor(fillcolor);
		setLinecolor(linecolor);
		setLinewidth(linewidth);
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLat() {
		return lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLon() {
		return lon;
	}

	public void setFillcolor(String fillcolor) {
		this.fillcolor = fillcolor;
	}

	public String getFillcolor() {
		return fillcolor;
	}

	public void setLinecolor(String linecolor) {
		this.linecolor = linecolor;
	}

	public String getLinecolor() {
		return linecolor;
	}

	public void setLinewidth(int linewidth) {
		this.linewidth = linewidth;
	}

	public int getLinewidth() {
		return linewidth;
	}

	public void setRad(double rad) {
		this.rad = rad;
	}

	public double getRad() {
		return rad;
	}

	/**
	 * Passes the current field values, so setter changes made after construction carry over to the
	 * circle the engine creates.
	 */
	@Override
	public MapObject copy(MapEngine mapEngine) {
		return mapEngine.addCircle(lat, lon, rad, fillcolor, linecolor, linewidth);
	}

}
