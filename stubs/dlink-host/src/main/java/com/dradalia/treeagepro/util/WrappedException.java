// Stand-in for the decision-analysis host that loads the 006 Excel links plug-in (see README).
package com.dradalia.treeagepro.util;

/**
 * Stand-in for the host's unchecked wrapper of a failure's cause.
 */
public class WrappedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public WrappedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
