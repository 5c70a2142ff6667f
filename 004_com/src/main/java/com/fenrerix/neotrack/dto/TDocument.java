/*
 * Cacheable stored document found by an indexed key, with a content string and an attribute map.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBCacheable;
import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.util.Map;

/*
 * NEOTRACK Persistent data model
 */
@DBCacheable
public class TDocument extends DBStorable {
	private static final long serialVersionUID = 1L;

	@DBIndex public String key;
	public String content;
	public Map<String, String> attributes;
}
