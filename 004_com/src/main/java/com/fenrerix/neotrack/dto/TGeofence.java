/*
 * Item subtype that adds a geometry definition string to TItem.
 */
package com.fenrerix.neotrack.dto;

public class TGeofence extends TItem {
	private static final long serialVersionUID = 1L;
	
	public String definition;	/* geometry descriptor */
}
