package com.fenrerix.locservice.dto;

import java.io.Serializable;

/**
 * LocationInfo
 * Data structure for presenting location info
 */
public class LocationInfo implements Serializable {

	/**
	 * The flags below are bits to combine with OR; for example, FLAG_NOADDRESS | FLAG_FORCE gives
	 * 0x81. Keep serialVersionUID at 1 so stored instances still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/*
	 * Bit flags for getLocation call
	 */
	/** No address must be filled in result */
	public static final int FLAG_NOADDRESS = 0x1;
	/** Force online location recognizing if possible */
	public static final int FLAG_FORCE = 0x80;

	/* CELL LOCATION */
	/** Latitude */
	public double lat;
	/** Longitude */
	public double lon;
	
	/** Mobile country code*/
	public int mcc;
	/** Mobile network code */
	public int mnc;
	/** Local area code */
	public int lac;
	/** Cell id */
	public int ci;
	/** Cell info */
	public String tainfo;
	
	/* SIGFOX LOCATION */
	public int sigfoxStation;
	
	/* BEACON LOCATION */
	public String bcninfo;
	
	/* ADDRESS INFO*/
	/** Building number */
	public String number;
	/** Street name */
	public String street;
	/** Country */
	public String country;
	/** Region/state/province */
	public String region;
	/** District */
	public String suburb;
	/** City */
	public String city;
	/** Full address */
	public String address;
	/** Zip (postal) code */
	public String zipcode;
	/** Precision or location inaccuracy */
	public int precision;
	/** Level of address detalisation (granularity) */
	public int level;
	/** BTS id */
	public int btsId;
	/** 
	 * Expected cells of each active GSM operator detected for location. 
	 **/
	public String talocs;
	/**
	 * Count of cells for all detected active GSM operators.
	 * @see #talocs
	 */
	public int tacount;
	/** IS LAC */
	public boolean isLac;
	/**
	 * Additional info
	 */
	public int az;
	
}
