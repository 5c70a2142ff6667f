/*
 * Serializable text triple: a permission string, a name and a description.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class PermissionDescription implements Serializable {
	private static final long serialVersionUID = 1L;

	public String permission;
	public String name;
	public String description;
}
