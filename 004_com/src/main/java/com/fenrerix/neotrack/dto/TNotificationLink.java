/*
 * Stored link between a user and an item for an event. It holds an indexed token, an update time,
 * a language code and an app id.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;

/*
 * NEOTRACK Persistent data model
 */
public class TNotificationLink extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both userId and itemId are marked id in DBIndex.
	 */
	@DBIndex(id=true) public String userId;
	@DBIndex(id=true) public String itemId;
	public String event;
	@DBIndex public String token;
	public Date updated;
	public String languageCode;
	public String appId;
}
