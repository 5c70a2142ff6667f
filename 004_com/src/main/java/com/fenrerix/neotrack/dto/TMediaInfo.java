/*
 * Serializable trio of media frames named first, last and next.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class TMediaInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public TMediaFrame first;
	public TMediaFrame last;
	public TMediaFrame next;
}
