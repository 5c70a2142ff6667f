package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class TTicket extends DBStorable implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Code is the only indexed field here, so the indexed lookup for a ticket is by code.
    */
   @DBIndex
   public String code;

   public String action;

   /**
    * Date of expiration for that ticket
    */
   public Date expiration;

   /**
    * Indicates if this ticket has been used.
    */
   public char status;

   /**
    * Additional info, such as a trip identifier for a tracker or a user create ticket
    */
   public String itemId;

   /**
    * Unique Id of an issuer
    */
   public String issuerId;

   /**
    * last User Id that validated this ticket, may be with an error trying to log.
    */
   public String lastId;
   
   /**
    * last IP that validated this ticket, may be with an error trying to log.
    */
   public String lastIp;

   /**
    * Additional parameters for the ticket 
    */
   public Map<String,String> attributes;
}
