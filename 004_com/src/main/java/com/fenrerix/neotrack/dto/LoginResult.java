/*
 * Serializable holder for a failure code and reason, a TUser, a root TGroup, the previous login
 * time and a permissions string.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;
import java.util.Date;

public class LoginResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public int failureCode;
	public String failureReason;
	public TUser user;
	public TGroup root;
	public Date previousLogin;
	public String permissions;

}
