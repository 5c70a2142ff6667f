/*
 * JSON archive holding items, configurations and frame lists keyed by string, plus the flag bits
 * defined here.
 */
package com.fenrerix.neotrack.dto;

import java.util.List;
import java.util.Map;

public class TJsonArchive {
	/**
	 * Each flag is a distinct power of two, so flags combine with OR; for example,
	 * FLAG_SUB_MODULES|FLAG_INC_CONFIGS gives 34.
	 */
	public final static int FLAG_SUB_ARCHIVES			= 1;
	public final static int FLAG_SUB_MODULES			= 2;
	public final static int FLAG_SUB_GENERIC			= 4;
	public final static int FLAG_EXC_FRAMES				= 16;
	public final static int FLAG_INC_CONFIGS			= 32;
	public final static int FLAG_IMP_ASARCHIVE			= 256;
	
	public List<TItem> items;
	public List<TConfiguration> confs;
	public Map<String, List<TDataFrame>> frames;
}
