package com.fenrerix.locservice.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * LocationLayerData
 * Data structure for presenting layer object
 */
public class LocationLayerData implements Serializable {

	/**
	 * List and Map are not Serializable interfaces, so serializing this object works only if
	 * coordinates and extra hold serializable implementations and values.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Unique ID */
	public long id;
	
	/**
	 * Short alphanumeric reference in layer
	 */
	public String reference;
	
	/**
	 * Label instead of reference for verbal presenting
	 */
	public String label;

	/**
	 * Object geographical latitude
	 */
	public double latitude;
	/**
	 * Object geographical longitude
	 */
	public double longitude;
	
	/**
	 * Coordinates of complex area objects
	 * @see #latitude
	 * @see #longitude
	 */
	public List<Double> coordinates;
	
	/**
	 * Some related info
	 */	
	public Map<String, String> extra;
	
}
