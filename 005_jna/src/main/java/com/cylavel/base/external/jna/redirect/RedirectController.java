/*
 * Exposes one argument-free native call whose body lives in native code.
 */
package com.cylavel.base.external.jna.redirect;

public class RedirectController {

	/**
	 * Calling this before a matching native library is linked throws UnsatisfiedLinkError.
	 */
	public static native void replaceCurrentRedirectSession();
}
