package com.fenrerix.locservice.dto;

import java.io.Serializable;

/**
 * LocationLayer
 * Layer as set of geo object
 * @see LocationLayerData
 */
public class LocationLayer implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/** Unique layer code */
	public String code;
	/** Layer description */
	public String description;
	
	/** Layer readable name */
	public String name;

	/**
	 * Valid zoom levels for layer presenting
	 */
	public int[] zoomLevels;
	
	/**
	 * Geographical coordinates borders of layer's objects
	 */
	public double minlat;
	/**
	 * With minlat, these form the bounding box of the layer's objects: minlat/minlon is one corner
	 * and maxlat/maxlon the opposite.
	 */
	public double minlon;
	public double maxlat;
	public double maxlon;

}
