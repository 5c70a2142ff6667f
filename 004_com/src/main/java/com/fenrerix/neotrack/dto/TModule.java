/*
 * Item subtype with a serial number, current and pending configuration ids, a SIM id and a
 * collector id.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;

/*
 * NEOTRACK Persistent data model
 */
public class TModule extends TItem {
	private static final long serialVersionUID = 1L;

	/**
	 * Index size 20 replaces the default of 255.
	 */
	@DBIndex(size=20) public String sn;
	public String currentConfigurationId;
	public String pendingConfigurationId;
	public String simId;
	@DBIndex(id=true) public String collectorId;
	
}
