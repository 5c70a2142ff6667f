package com.fenrerix.neotrack.client.json;

import com.fenrerix.neotrack.dto.LoginResult;

/**
 * Answer of TrackWS.login: the session is given even when result tells of a failure.
 */
public class WsLoginResult {
	public WsSession session;
	public LoginResult result;
}
