/*
 * Map annotation that adds scale, rotation, level and image.
 */
package com.fenrerix.neotrack.dto;

public class TMapPlan extends TMapAnnotation {
	private static final long serialVersionUID = 1L;

	public double scale;
	public double rotation;
	public int level;
	public String image;
}
