/*
 * A serializable holder of login credentials, the server and checked item names; toString shows
 * user@server without the password.
 */
package com.fenrerix.trackgw;

import java.io.Serializable;
import java.util.Set;

public class LoginInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String user;
	public String password;
	public String server;
	public Set<String> checkedItems;

	public String toString()
	{
		return user + "@" + server;
	}
}
