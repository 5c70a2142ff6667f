/*
 * Serializable pair of an item id and an event string.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class NotificationBinding implements Serializable {
	private static final long serialVersionUID = 1L;

	public String itemId;
	public String event;
}
