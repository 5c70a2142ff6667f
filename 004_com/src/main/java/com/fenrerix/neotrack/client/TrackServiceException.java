package com.fenrerix.neotrack.client;

/**
 * Failure reported by the tracking service. code 1: name in use, 3: CCID in use, 5: invalid
 * session (the client reconnects and retries).
 */
public class TrackServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public int code;

	public TrackServiceException() {
		super();
	}

	public TrackServiceException(String message) {
		super(message);
	}

	public int getCode() {
		return code;
	}
}
