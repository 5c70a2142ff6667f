package com.fenrerix.trackgw;

/**
 * A named event listener receives notifications in form of named events  
 */
public interface NamedEventListener {
	/** Handle a named event */
	public void handleEvent(String name, Object[] params);
	
}
