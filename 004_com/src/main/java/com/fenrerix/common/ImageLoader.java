package com.fenrerix.common;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * This class is used to load resources.
 */
public class ImageLoader {

	/**
	 * Default ImageLoader
	 */
	private static ImageLoader defaultLoader = null;

	/** Class which holds the Resource */
	private Class<?> resourceClass = null;

	/** Prefix of the resource */
	private String prefix = "";

	/** Cache which holds the resources */
	private Hashtable<String, ImageIcon> cache;

	/**
	 * Constructor
	 * 
	 * @param clz    Root class
	 * @param prefix Prefix
	 */
	public ImageLoader(Class<?> clz, String prefix) {
		resourceClass = clz;
		this.prefix = prefix;
		cache = new Hashtable<String, ImageIcon>();
		defaultLoader = this;
	}

	/**
	 * Create an ImageIcon
	 * 
	 * @param filename Filename of the resource
	 * @return ImageIcon
	 */
	public static ImageIcon createImageIcon(String filename) {
		return createImageIcon(null, filename);
	}

	/**
	 * Fetch the URL of the related ImageIcon
	 * 
	 * @param filename Filename of the resource
	 * @return URL
	 */
	public static String getImageIconUrl(String filename) {
		return getImageIconUrl(null, filename);
	}

	/**
	 * Fetch the URL of the related ImageIcon
	 * 
	 * @param loader   ImageLoader instance
	 * @param filename Filename of the resource
	 * @return URL
	 */
	public static String getImageIconUrl(ImageLoader loader, String filename) {
		if (loader == null) {
			loader = defaultLoader;
		}
		if (loader == null) {
			System.err.println("Couldn't find file: " + filename + " - No loader");
			return null;
		}
		return loader.makeImageIconUrl(filename);
	}

	/**
	 * Fetch the inputstream of the resource
	 * 
	 * @param filename Filename of the resource
	 * @return InputStream
	 */
	public static InputStream getImageIconStream(String filename) {
		return getImageIconStream(null, filename);
	}

	/**
	 * Fetch the inputstream of the resource
	 * 
	 * @param loader   ImageLoader instance
	 * @param filename Filename of the resource
	 * @return InputStream
	 */
	public static InputStream getImageIconStream(ImageLoader loader, String filename) {
		if (loader == null) {
			loader = defaultLoader;
		}
		if (loader == null) {
			System.err.println("Couldn't find file: " + filename + " - No loader");
			return null;
		}
		return loader.makeImageIconStream(filename);
	}

	/**
	 * Create a ImageIcon instance based on a filename
	 * 
	 * @param loader   ImageLoader instance
	 * @param filename Filename of the resource
	 * @return ImageIcon
	 */
	public static ImageIcon createImageIcon(ImageLoader loader, String filename) {
		if (loader == null) {
			loader = defaultLoader;
		}
		if (loader == null) {
			System.err.println("Couldn't find file: " + filename + " - No loader");
			return null;
		}
		return loader.loadImageIcon(filename);
	}

	/**
	 * Load the ImageIcon
	 * 
	 * @param filename Filename of the resource
	 * @return ImageIcon
	 */
	public ImageIcon loadImageIcon(String filename) {
		ImageIcon icon;
		if ((icon = cache.get(filename)) != null) {
			return icon;
		}
		URL imgURL;
		if ((imgURL = resourceClass.getResource(prefix + filename)) != null) {
			icon = new ImageIcon(imgURL);
			cache.put(filename, icon);
			return icon;
		} else {
			System.err.println("Couldn't find file: " + prefix + filename);
			return null;
		}
	}

	/**
	 * Make a URL to refer to this resource
	 * 
	 * @param filename Filename of the resource
	 * @return URL
	 */
	public String makeImageIconUrl(String filename) {
		URL imgURL;
		if ((imgURL = resourceClass.getResource(prefix + filename)) != null) {
			return imgURL.toExternalForm();
		}
		return null;
	}

	/**
	 * Make an InputStream to refer to this resource
	 * 
	 * @param filename Filename of the resource
	 * @return InputStream
	 */
	public InputStream makeImageIconStream(String filename) {
		return resourceClass.getResourceAsStream(prefix + filename);
	}
}
