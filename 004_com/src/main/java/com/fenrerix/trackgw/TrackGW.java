package com.fenrerix.trackgw;

import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.geoedit.GeoEdit;
import com.fenrerix.trackgw.table.ModuleTable;
import com.fenrerix.trackgw.users.UserEdit;

import java.util.Vector;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

/**
 * TrackGW provides a class where we can store user's context. All public fields are
 * Keep annotated so they  will no be touched during a minimization.
 * 
 *
 */
@Keep
@KeepPublicProtectedClassMembers
public class TrackGW {
	
	/**
	 * User's language
	 */
	public static String Lang = "";
	
	
	/**
	 * Server's protocol version
	 */
	public static String Version = "";
	
	/**
	 * Some interesting info available to modules via TrackGW 
	 */
	public static TrackGWInterface Action = null;
	
	
	public static TrackGWRequest Request = null;
	
	
	/**
	 * Modules made available to 
	 * create additional GUI stuff (windows, forms, etc...).
	 * 
	 * This is in contrast to Permissions fields which
	 * also covers server-side operations (setting, etc...)
	 */
	public static Vector<PanelModule>Modules = new Vector<PanelModule>();
	
	/**
	 * A list of functions availables to the user.
	 * Enclose each key in ":" : e.g. ":Support:Directory:Admin:"
	 */
	public static String Permissions;
	
	
	/**
	 * Window title.
	 */
	public static String titre = "NeoTrackGW";

	/**
	 * Option to show the 'Support' dialog on startup.
	 */
	public static boolean showSupportFirst = false;
	
	
	/**
	 * User-Agent response in request
	 */
	public static String UserAgent = "";
	
	/**
	 * Set to true to hide counters
	 */
	public static boolean hideCounters = false;

	/**
	 * Check if the user can do <action>
	 * 
	 * @param action
	 * @return
	 */
	public static boolean check(String action) {
		// Colons stop partial matches: "Admin" gives ":Admin:", which is not found in
		// ":SuperAdmin:". Permissions must begin and end with ':'.
		action = ":"+action+":";
		// Null before login and "" after logout both deny every action.
		if (Permissions==null) return false;
		return Permissions.contains(action);
	}
	
	/**
	 * User logs out. We carefully reset any place where data is
	 * stored so nothing is seen by the next user.
	 */
	public static void logout() {
		Lang        = "";
		Version     = "";
		// Reset to "" rather than null; check() denies either way.
		Permissions = "";
		Action      = null;
		//titre     not reset
		Modules     = new Vector<PanelModule>();
		Request     = null;
		
		// Module singletons are dropped after the static fields, so nothing built later picks up
		// the old user's context.
		Arbo.deleteInstance();
		ModuleTable.deleteInstance();
		GeoEdit.deleteInstance();
		UserEdit.deleteInstance();
	}
}
