// Stand-in for the decision-analysis host that loads the 006 Excel links plug-in (see README).
package com.dradalia.treeagepro.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Stand-in for the host's system helpers. Content types are registered by the plug-ins, each in a
 * class-path resource "content-types.properties" mapping a content type id to its file
 * extensions ("id=ext1,ext2").
 */
public class SystemUtils
{
	public static String[] getFileExtensions(String contentTypeId)
	{
		try
		{
			Enumeration<URL> urls = SystemUtils.class.getClassLoader().getResources("content-types.properties");
			while (urls.hasMoreElements())
			{
				Properties types = new Properties();
				try (InputStream in = urls.nextElement().openStream())
				{
					types.load(in);
				}
				String extensions = types.getProperty(contentTypeId);
				if (extensions != null)
				{
					return extensions.split(",");
				}
			}
		}
		catch (IOException e)
		{
			LoggingUtil.getLog().error("", e);
		}
		return new String[0];
	}
}
