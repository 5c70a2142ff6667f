/*
 * Serializable holder pairing a slot number and a count with a tag's id, user, module, type, data,
 * and start and end dates.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;
import java.util.Date;

public class TTimelineTagInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
    public int slot;
    public Date start;
    public Date end;
    public int count;
    public String tagId;
    public String userId;
    public String moduleId;
    public String type;
    public String data;

   
	}
