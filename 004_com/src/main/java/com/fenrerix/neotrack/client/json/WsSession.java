package com.fenrerix.neotrack.client.json;

/**
 * Session handle that every TrackWS call after login carries.
 */
public class WsSession {
	public String sessionid;
}
