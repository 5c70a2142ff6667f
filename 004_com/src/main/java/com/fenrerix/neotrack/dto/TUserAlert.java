/*
 * Storable alert with an indexed target string, an item string, integer severity and category, and
 * the alert text.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;

public class TUserAlert extends DBStorable implements Serializable
{
	private static final long serialVersionUID = 1L;

    @DBIndex
    public String target;

    public String item;

    public int severity;

    public int category;
   
    public String alert;

}
