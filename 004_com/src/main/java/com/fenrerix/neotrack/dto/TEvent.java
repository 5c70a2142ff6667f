/*
 * Serializable event: a source, an event name and an argument array.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class TEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	public String source;
	public String event;
	public String[] arguments;
}
