/*
 * Serializable alert about an item, with a severity code, a category code and alert text.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class TServiceAlert implements Serializable {
	private static final long serialVersionUID = 1L;

	public TItem item;
	/**
	 * The SEVERITY_ constants give 0 to 2, and the default 0 is SEVERITY_INFO.
	 */
	public int severity;
	public static final int SEVERITY_INFO = 0;
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_URGENT = 2;
	/**
	 * The CATEGORY_ constants give 0 to 3, and the default 0 is CATEGORY_GENERAL.
	 */
	public int category;
	public static final int CATEGORY_GENERAL = 0;
	public static final int CATEGORY_FINANCIAL = 1;
	public static final int CATEGORY_ANOMALY = 2;
	public static final int CATEGORY_EXPIRY = 3;
	public String alert;
}
