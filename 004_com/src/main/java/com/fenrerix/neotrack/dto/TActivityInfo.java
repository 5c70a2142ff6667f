/*
 * Cacheable stored record tied to one moduleId, the field marked id in DBIndex. It keeps the last
 * frame id and the last valid frame id with their times, a property map, and total and deleted
 * counts for frames and for media. It also keeps a sourceId.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBCacheable;
import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/*
 * NEOTRACK Persistent data model
 */
@DBCacheable
public class TActivityInfo extends DBStorable implements Serializable  {
	private static final long serialVersionUID = 1L;

	@DBIndex(id=true) public String moduleId;
	public String lastFrameId;
	public String lastValidFrameId;
	/**
	 * timestamp is indexed, but lastTimestamp and validTimestamp are not.
	 */
	@DBIndex public Date timestamp;
	public Date lastTimestamp;
	public Date validTimestamp;
	public Map<String, String> properties;
	public Date frameCountTimestamp;
	public int totalFrameCount;
	public int deletedFrameCount;
	public String sourceId;
	public int totalMediaCount;
	public int deletedMediaCount;
}
