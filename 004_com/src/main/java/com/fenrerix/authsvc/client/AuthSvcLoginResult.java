/*
 * Holds the outcome of AuthSvc.login as public fields: failureCode carries one of the FAILURE_CODE
 * constants, and the result also has two ticket strings, a reason text and a string-to-string data
 * map.
 */
package com.fenrerix.authsvc.client;

import java.util.Map;

public class AuthSvcLoginResult {
	public String ticket;
    public String ticketKey;
	/**
	 * Compare this with the FAILURE_CODE constants below, which run from 0 for success to 11.
	 */
	public int failureCode;
	public static final int FAILURE_CODE_SUCCESS = 0;
	public static final int FAILURE_CODE_BAD_CREDENTIALS = 1;
	public static final int FAILURE_CODE_LAST_CHANCE = 2;
	public static final int FAILURE_CODE_BLOCKED_HOUR = 3;
	public static final int FAILURE_CODE_TOO_OFTEN = 4;
	public static final int FAILURE_CODE_BLOCKED = 5;
	public static final int FAILURE_CODE_LOCKED = 6;
	public static final int FAILURE_CODE_DUPLICATE = 7;
	public static final int FAILURE_CODE_SERVER_ERROR = 8;
	public static final int FAILURE_CODE_INVALID_USER = 9;
	public static final int FAILURE_CODE_INVALID_VERSION = 10;
	public static final int FAILURE_CODE_NO_SUCH_REALM = 11;
	public String failureReason;
	public Map<String, String> data;
}
