/*
 * Serializable view of an item with extra attributes, a listable flag and counts keyed by type
 * name.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;
import java.util.Map;

public class TItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public TItem item;
	public Map<String, String> attributes;
	public boolean listable;
	public Map<String, Integer> typeCounts;
}
