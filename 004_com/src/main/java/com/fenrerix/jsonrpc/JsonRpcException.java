/*
 * Unchecked exception that the client throws for request, protocol and remote errors.
 */
package com.fenrerix.jsonrpc;

public class JsonRpcException extends RuntimeException {
	
  private static final long serialVersionUID = 1L;

	public JsonRpcException() {
		super();
	}
	
	public JsonRpcException(String msg) {
		super(msg);
	}

}
