/*
 * Stored message for a target, which is marked id in DBIndex. It holds a source, a type, arguments
 * and an expiration date.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;

public class TMessage extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	public String source;
	@DBIndex(id=true) public String target;
	public String type;
	public String[] arguments;
	public Date expiration;
}
