/*
 * Starts the application. It sets the HTTP user agent, clears any installed security manager and
 * picks a class loader by Java major version. It then creates MainApplet reflectively, fills its
 * public UIScale and ProgramArgs fields, and runs it on the Swing event thread. Before Java 9 the
 * loader is ImageResizer, whose constructor derives the UI scale from the screen resolution and
 * whose getResource returns enlarged copies of image resources.
 */
package com.fenrerix.trackgw;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

public class Bootstrap
{
	public static float UIScale = 1.0f;

	public static void main(String[] args)
	{
		System.setProperty("http.agent", "Mozilla/5.0");

		// From Java 24 on, setting any security manager throws, even null; none is set there.
		if (System.getSecurityManager() != null)
			System.setSecurityManager(null);

		ClassLoader loader;
		String[] spl = System.getProperty("java.version").split("\\.");
		// The first dotted part is 1 on old strings such as "1.8.0_202" and the real major from 9
		// on, so "11.0.2" gives 11.
		int vmajor = Integer.parseInt(spl[0]);
		if(vmajor < 9)
		{
			loader = new ImageResizer();
		}
		else
		{
			loader = Bootstrap.class.getClassLoader();
		}

		// run the main application on the event thread
		try
		{
			Class<?> clazz = loader.loadClass("com.fenrerix.trackgw.MainApplet");
			Object mainApplet = clazz.newInstance();
			// When ImageResizer was chosen, its constructor has already set UIScale; otherwise it
			// stays 1.0.
			clazz.getField("UIScale").set(mainApplet, UIScale);
			clazz.getField("ProgramArgs").set(mainApplet, args);
			// Blocks main until the applet's run returns; the cast requires MainApplet to
			// implement Runnable.
			SwingUtilities.invokeAndWait((Runnable) mainApplet);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static class ImageResizer extends URLClassLoader
	{
		public static BufferedImage toBufferedImage(Image img)
		{
			if(img instanceof BufferedImage)
			{
				return (BufferedImage) img;
			}
			BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D bGr = bimage.createGraphics();
			bGr.drawImage(img, 0, 0, null);
			bGr.dispose();
			return bimage;
		}

		private Map<String, URL> resourceCache = new HashMap<String, URL>();
		private float scale;
		private File cacheDir;

		public URL getResource(String resourceName)
		{
			URL url = super.getResource(resourceName);
			if(url == null)
				return url;
			if(cacheDir != null
					&& (resourceName.startsWith("com/fenrerix/trackgw/images") || resourceName
							.startsWith("com/fenrerix/common/beans")))
			{
				URL cURL = resourceCache.get(resourceName);
				if(cURL != null)
					return cURL;
				try
				{
					Image img = ImageIO.read(url);
					Image scaled = img.getScaledInstance((int) (scale * img.getWidth(null)),
							(int) (scale * img.getHeight(null)), Image.SCALE_SMOOTH);

					BufferedImage bimg = toBufferedImage(scaled);
					// The temp file prefix is the resource path without its extension and with
					// slashes replaced, such as "com_fenrerix_trackgw_images_foo", and
					// createTempFile adds a unique suffix.
					File of = File.createTempFile(resourceName.substring(0, resourceName.lastIndexOf('.')).replace('/', '_'), ".png",
							cacheDir);
					of.createNewFile();
					ImageIO.write(bimg, "png", of);
					url = of.toURI().toURL();
					resourceCache.put(resourceName, url);
				}
				catch(Exception ex)
				{
					// ignore, return original URL
				}
			}
			return url;
		}

		public ImageResizer()
		{
			// With a null parent, this loader defines the application classes itself, so their
			// resource lookups reach the getResource override; the cast only holds for the
			// application loader before Java 9.
			super(((URLClassLoader) Bootstrap.class.getClassLoader()).getURLs(), null);

			Toolkit toolkit = Toolkit.getDefaultToolkit();
			int sres = toolkit.getScreenResolution();
			// Scale is relative to 96 dpi and never below 1: at 144 dpi it is 1.5, so a 16x16
			// image becomes 24x24.
			scale = sres / 96f;
			if(scale < 1)
				scale = 1;
			Bootstrap.UIScale = scale;
			System.out.println("UI Scale:" + scale + " (sres:" + sres + ")");

			try
			{
				cacheDir = new File(System.getProperty("java.io.tmpdir", null), "ntgw_cache");
				if(!cacheDir.exists() && !cacheDir.mkdir())
				{
					throw new IOException("Failed to create temporary directory " + cacheDir);
				}
				cacheDir.deleteOnExit();
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

}
