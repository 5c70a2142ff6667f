/*
 * Serializable reply that pairs a status code with a TCountedResource and a TDataBlock.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class CountedResourcePayload  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds one of the STS_ codes below, from 0 to 7. The default 0 equals STS_OK.
	 */
	public int status;
	
	public final static int STS_OK = 0;
	public final static int STS_ERROR = 1;
	public final static int STS_NOMORE = 2;
	public final static int STS_BADTYPE = 3;
	public final static int STS_NOAUTH = 4;
	public final static int STS_NOITEM = 5;
	public final static int STS_NOSUBS = 6;
	public final static int STS_PASTSUBS = 7;
	
	public TCountedResource resource;
	public TDataBlock data;
}
