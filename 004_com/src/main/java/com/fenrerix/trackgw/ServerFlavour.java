package com.fenrerix.trackgw;

import com.fenrerix.neotrack.dto.TItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage server flavours
 * 
 *
 */
public class ServerFlavour {
	public static final String POINT_CORE = "FenreRix";
	public static final String GIC        = "GIC";
	
	private static Map<String, String>flavours=new HashMap<String, String>();

	/**
	 * Build activated flavours from a string in format "service1:node-id1,service2:node-id2[,...]"
	 * 
	 * @param featured
	 */
	public static void setup(String featured) {
		// Cleared first so each call replaces the previous set rather than adding to it.
		flavours.clear();
		if (featured==null) {
			// Null enables only FenreRix, with no node restriction.
			featured = POINT_CORE;
		}
		String cx[] = featured.split(",");
		for (String c:cx) {
			String s[] = c.split(":");
			// "GIC:42,FenreRix" gives GIC->"42" and FenreRix->"". Entries with two or more ':'
			// are dropped, and a repeated service keeps the last node.
			if (s.length==2) flavours.put(s[0],s[1]);
			if (s.length==1) flavours.put(s[0],"");
		}
	}	
	
	/**
	 * Check if <service> is in list with <node> as ancestor. Value <service> uses
	 * constants POINT_CORE or GIC, but could be any ad-hoc string.
	 * 
	 * @param service
	 * @param node
	 * @return
	 */
	public static boolean check(String service, TItem node) {
		String ancestor = flavours.get(service);
		if (ancestor==null) return false;
		// An empty node id matches any node without reading it, so node may be null here.
		if (ancestor.length()==0) return true;
		if (node.ancestors==null) return false;
		return node.ancestors.contains(ancestor);
	}
	
	/**
	 * Check if <service> is in list. Does not check if node is in service. It is
	 * a loose search that checks if service is in enabled list.
	 * 
	 * @param service
	 * @return
	 */
	public static boolean enabled(String service) {
		return flavours.containsKey(service);
	}
}
