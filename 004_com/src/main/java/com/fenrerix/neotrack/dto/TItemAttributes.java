/*
 * Stored record whose only own field is a string-to-string attribute map.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBStorable;

import java.util.Map;

public class TItemAttributes extends DBStorable {
	private static final long serialVersionUID = 1L;
	
	public Map<String, String> attributes;

}
