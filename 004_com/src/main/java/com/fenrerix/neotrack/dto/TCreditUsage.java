/*
 * Stored record of one charge or change against a SIM and a credit. Both simId and creditId are
 * marked id in DBIndex. Each record has a time, an operation code, a unit cost, a volume, notes
 * and flag bits.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;

/*
 * NEOTRACK Persistent data model
 */
public class TCreditUsage extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	public Date time;
	@DBIndex(id=true) public String simId;
	@DBIndex(id=true) public String creditId;
	/**
	 * Holds one of the OP_ codes 0 to 13. OP_COUNT, which is 14, is the number of codes, so it can
	 * size an array indexed by operation.
	 */
	public int operation;
	public static final int OP_UNSPECIFIED = 0;
	public static final int OP_DATA = 1;
	public static final int OP_DATA_ROAMING = 2;
	public static final int OP_SMS = 3;
	public static final int OP_SMS_ROAMING = 4;
	public static final int OP_SIM_CHANGE = 5;
	public static final int OP_LOC_REQUEST = 6;
	public static final int OP_DATA_ROAMING_Z1 = 7;
	public static final int OP_DATA_ROAMING_Z2 = 8;
	public static final int OP_DATA_ROAMING_Z3 = 9;
	public static final int OP_CREDIT = 10;
	public static final int OP_SMS_ROAMING_Z1 = 11;
	public static final int OP_SMS_ROAMING_Z2 = 12;
	public static final int OP_SMS_ROAMING_Z3 = 13;
	public static final int OP_COUNT = 14;

	public int unitCost;
	public int volume;
	public String notes;
	
	/**
	 * The FLAG_ values are distinct bits, so flags can hold several of them at once; for example,
	 * FLAG_EXTRA|FLAG_REFUND gives 5.
	 */
	public static final int FLAG_EXTRA = 1;
	public static final int FLAG_REGU = 2;
	public static final int FLAG_REFUND = 4;
	public int flags;
}
