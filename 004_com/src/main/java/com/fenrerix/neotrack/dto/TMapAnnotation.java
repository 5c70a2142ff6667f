/*
 * Item subtype placing a marker at a latitude and longitude, with detail and definition strings.
 */
package com.fenrerix.neotrack.dto;

public class TMapAnnotation extends TItem {
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;
	public int marker;
	public String detail;
	public String definition;
}
