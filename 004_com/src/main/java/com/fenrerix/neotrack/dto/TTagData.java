/*
 * Serializable pair of an objectId and a string-to-string map named data.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;
import java.util.Map;

public class TTagData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
    public String objectId;
    public Map<String,String> data;
   
	}
