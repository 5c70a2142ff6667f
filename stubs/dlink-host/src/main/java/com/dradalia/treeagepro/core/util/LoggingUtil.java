// Stand-in for the decision-analysis host that loads the 006 Excel links plug-in (see README).
package com.dradalia.treeagepro.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host's logging access.
 */
public class LoggingUtil
{
	public static Logger getLog()
	{
		return LoggerFactory.getLogger("host");
	}
}
