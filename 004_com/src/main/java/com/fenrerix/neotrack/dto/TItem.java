/*
 * Cacheable base stored item that the other item types extend. It holds a name, a parent id marked
 * id in DBIndex, an order, an ancestor list and an attribute map. It also carries
 * DBIndexClassName.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBCacheable;
import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBIndexClassName;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/*
 * NEOTRACK Persistent data model
 */
@DBCacheable
@DBIndexClassName
public class TItem extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	@DBIndex public String name;
	@DBIndex(id=true) public String parentId;
	public int order;
	/**
	 * Both name and ancestors are indexed; the ancestor list is indexed like the user ancestors in
	 * OperationLog.
	 */
	@DBIndex public List<String> ancestors;
	public Map<String, String> attributes;
	
}
