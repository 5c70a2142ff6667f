/*
 * Item subtype for a SIM card, with indexed imsi, ccid and credit id, and per-counter usage
 * arrays. It also holds billing dates, a state code, phone and line details, and item and virtual
 * item ids.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;

import java.util.Date;

/*
 * NEOTRACK Persistent data model
 */
public class TSimCard extends TItem  {
	private static final long serialVersionUID = 1L;

	@DBIndex public String imsi;
	@DBIndex public String ccid;
	@DBIndex(id=true) public String creditId;
	public String pukCode;
	/**
	 * Each of these arrays starts with CT_COUNT slots, which is nine, one for each CT_ index from
	 * 0 to 8; for example, usedUnits[CT_SMS_Z2] is usedUnits[7].
	 */
	public int[] usedUnits = new int[CT_COUNT];
	public int[] limitUnits = new int[CT_COUNT];
	public int[] volume = new int[CT_COUNT];
	public int[] reportUnits = new int[CT_COUNT];
	public Date[] timestamps = new Date[CT_COUNT];
	public Date billDate;
	public Date lastChecked;
	/**
	 * Holds a SIM_ state in its low byte and may carry higher bits such as SIM_VARIANT1.
	 */
	public int simState;
	public String phoneNumber;
	public String lineId;
	/**
	 * These two arrays start as null, unlike the others, and have no fixed length.
	 */
	public int[] volumeSteps = null;
	public int[] stepCosts = null;
	public int[] operationMap = new int[CT_COUNT];
	
	public static final int CT_UNSPECIFIED = 0;
	public static final int CT_DATA_Z0 = 1;
	public static final int CT_DATA_Z1 = 2;
	public static final int CT_DATA_Z2 = 3;
	public static final int CT_DATA_Z3 = 4;
	public static final int CT_SMS_Z0 = 5;
	public static final int CT_SMS_Z1 = 6;
	public static final int CT_SMS_Z2 = 7;
	public static final int CT_SMS_Z3 = 8;
	public static final int CT_COUNT = 9;
	
	public String itemId;
	public String virtualItemId;
	
	public static final int SIM_CLOSED = 0;
	public static final int SIM_TEST = 1;
	public static final int SIM_ACTIVE = 2;
	public static final int SIM_SUSPENDED = 3;
	public static final int SIM_CANCELED = 4;
	/**
	 * SIM_STATE_MASK keeps the low byte, so 0x102, which is SIM_VARIANT1 with SIM_ACTIVE, masks to
	 * 2, which is SIM_ACTIVE.
	 */
	public static final int SIM_VARIANT1 = 0x100;
	public static final int SIM_STATE_MASK = 0xff;
	
}
