/*
 * Map annotation that adds a mac string.
 */
package com.fenrerix.neotrack.dto;

public class TMapBeacon extends TMapAnnotation {
	private static final long serialVersionUID = 1L;

	public String mac;
}
