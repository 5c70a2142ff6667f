package com.fenrerix.trackgw.map;

/**
 * Callback passed to MapEngine.getAddress that receives the address text.
 */
public interface MapEngine$AddressResolutionHandler {
	public void handleAddress(String addr);
}
