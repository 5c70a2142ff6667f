package com.fenrerix.locservice.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * LocStatisticsInfo
 * Data structure for presenting location statistical info
 */
public class LocStatisticsInfo implements Serializable {

	/**
	 * Kept at 1 so serialized instances stay readable after compatible field changes; changing it
	 * makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Source of the statistical data
	 */
	public String source;
	
	/**
	 * Alphanumeric code of statistic info
	 */
	public String type;
	
	/**
	 * Statistic data time
	 */
	public Date time;
	
	/**
	 * Object location (latitude)
	 */
	public double latitude;
	
	/**
	 * Object location (longitude)
	 */
	public double longitude;
	
	/**
	 * Any unstructured info, depends on statistical data type.
	 */
	public String content;
}
