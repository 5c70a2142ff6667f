/*
 * Storable, serializable tag spanning start to end for a moduleId and userId, with free-form data
 * and a type meant to hold one of the read, user or mark constants.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;

public class TTimelineTag extends DBStorable implements Serializable
{
	private static final long serialVersionUID = 1L;

    /**
     * The granularity is 6*3600*1000 = 21,600,000 ms, six hours, and both date indexes name
     * moduleId as required.
     */
    @DBIndex(granularity=6*3600*1000,requires="moduleId")
    public Date start;
    
    @DBIndex(granularity=6*3600*1000,requires="moduleId")
    public Date end;

    @DBIndex(id = true)
    public String moduleId;

    @DBIndex(id = true)
    public String userId;

    public String type;

    public static final String TYPE_READ = "read";
    public static final String TYPE_USER = "user";
    public static final String TYPE_MARK = "mark";
    
    public String data;

}
