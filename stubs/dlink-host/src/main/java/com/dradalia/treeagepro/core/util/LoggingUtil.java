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
