/*
 * Stored record, through DBStorable, of one operation by a user on an item. It holds the user's
 * id, name, level and ancestor list, the item's id and name, an ip, and modUid and modSN values.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.List;

public class OperationLog extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userId;
	public String userName;
	public int userLevel;
	/**
	 * This list is the only field in the class with a DBIndex.
	 */
	@DBIndex
	public List<String> userAncestors;
	public String itemId;
	public String itemName;
	public String operation;
	public String ip;
	public String modUid;
	public String modSN;
}
