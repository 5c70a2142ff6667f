/*
 * Storable entry for a userId, id-indexed, with pass, client ip and serverIp, date, success flag,
 * application, version, failure code and reason, user level, and indexed userAncestors.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.util.Date;
import java.util.List;

public class UserLog extends DBStorable
{
   @DBIndex(id=true)
   public String userId;

   public String pass;

   public String ip;

   public Date date;

   public boolean success;

   public String application;

   public String version;

   public int failureCode;

   public String failureReason;

   public String serverIp;

   @DBIndex
   public List<String> userAncestors;
   
   public int userLevel;

   private static final long serialVersionUID = 1L;
}
