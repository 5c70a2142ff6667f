/*
 * Serializable description of a group's permissions string, with its name, level, hidden flag and
 * description.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class PermissionsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String groupId;
	public String perms;
	public String name;
	public int level;
	public boolean hidden;
	public String description;
}
