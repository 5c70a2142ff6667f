package com.fenrerix.map.tilerenderer;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A geographic coordinate point as a latitude (y), longitude (x) pair.
 */
public class Coordinate implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the geographic location
	 */
	private transient Point2D.Double data;

	/**
	 * Constructs Coordinate with given latitude, longitude
	 * 
	 * @param lat The latitude
	 * @param lon The longitude
	 */
	public Coordinate(double lat, double lon) {
		// Point2D keeps x before y, so longitude goes into x and latitude into y, while the
		// constructor takes latitude first.
		data = new Point2D.Double(lon, lat);
	}

	/**
	 * The latitude of this Coordinate
	 * 
	 * @return The latitude of this Coordinate
	 */
	public double getLat() {
		return data.getY();
	}

	/**
	 * Set the latitude of this Coordinate
	 * 
	 * @param lat The (new) latitude of this Coordinate
	 */
	public void setLat(double lat) {
		data.y = lat;
	}

	/**
	 * The longitude of this Coordinate
	 * 
	 * @return The longitude of this Coordinate
	 */
	public double getLon() {
		return data.getX();
	}

	/**
	 * Set the longitude of this Coordinate
	 * 
	 * @param lon The (new) longitude of this Coordinate
	 */
	public void setLon(double lon) {
		data.x = lon;
	}
	
	/**
	 * data is transient, so its values are written here by hand as boxed Doubles, longitude then
	 * latitude; readObject must read them in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(data.getX());
		out.writeObject(data.getY());
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// No default field read happens, so the transient data is still null here and must be
		// created before assigning to it.
		data = new Point2D.Double();
		data.x = (Double) in.readObject();
		data.y = (Double) in.readObject();
	}
	
	@Override
	public String toString() {
		// Prints latitude first; for example, lat 52.5 and lon 13.4 give Coordinate[52.5, 13.4].
		return new StringBuilder("Coordinate[")
		.append(data.y).append(", ").append(data.x).append("]")
		.toString();
	}
}
