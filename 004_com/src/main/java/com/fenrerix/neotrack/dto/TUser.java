/*
 * Extends TItem with password and passcode, email, a numeric level, flag bits, login-tracking
 * fields and a settings map. levelName is marked DBTransient.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBTransient;

import java.util.Date;
import java.util.Map;

public class TUser extends TItem
{
   private static final long serialVersionUID = 1L;
   public String password;
   public String passcode;
   public String email;
   public int level;
   /**
    * Levels run from 100 down to 0 in steps of 20, so a higher number ranks above a lower one.
    */
   public static final int LEVEL_SUPER=100;
   public static final int LEVEL_ADMIN=80;
   public static final int LEVEL_MANAGER=60;
   public static final int LEVEL_OPERATOR=40;
   public static final int LEVEL_USER=20;
   public static final int LEVEL_VIEWER=0;

   /**
    * The flag constants are separate bits and combine with OR, e.g. 0x1|0x4 = 0x5 sets both no
    * delete and no export.
    */
   public int flags;
   /**
    * No delete for that user ever
    */
   public static final int FLAG_NODELETE=0x1;
   /**
    * No support from that user
    */
   public static final int FLAG_NOSUPPORT=0x2;
   /**
    * No export for that user
    */
   public static final int FLAG_NOEXPORT=0x4;
   
   public char map;
   public String fromip;
   public String lang;
   public int failureCount;
   public Date blockDate;
   public Date lastLogin;
   public int typicalConnectInterval;
   public Map<String, String> settings;
   
   @DBTransient
   public String levelName;
}
