/*
 * Draws a base icon supplied by a TaggableIcon and paints small tag images over its corners
 * according to a bit mask read from the same source. The base icon and the tags are both fetched
 * again on every size query and every paint, so the drawing follows whatever the source returns at
 * that moment. The overlay images are loaded once for the class and shared by all instances, and
 * the composite always reports the base icon's size, so overlays never enlarge it.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.ImageLoader;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

// an icon with some tag overlays
public class TaggedIcon implements Icon {
	private static ImageIcon alertIcon = ImageLoader.createImageIcon("TagAlert.png");
	private static ImageIcon redAlertIcon = ImageLoader.createImageIcon("TagRedAlert.png");
	private static ImageIcon transferIcon = ImageLoader.createImageIcon("TagTransfer.png");
	private static ImageIcon noSmsIcon = ImageLoader.createImageIcon("TagNoSms.png");
	private static ImageIcon lockIcon = ImageLoader.createImageIcon("TagLocked.png");
	private static ImageIcon parkingIcon = ImageLoader.createImageIcon("TagParking.png");
	private static ImageIcon simClosedIcon = ImageLoader.createImageIcon("TagSimClosed.png");
	private static ImageIcon lora15Icon = ImageLoader.createImageIcon("TagLora15.png");
	private static ImageIcon lora30Icon = ImageLoader.createImageIcon("TagLora30.png");
	
	// TAGS
	public static int TAG_ALERT = 0x1;
	public static int TAG_RED_ALERT = 0x2;
	public static int TAG_TRANSFER = 0x4;
	public static int TAG_NO_SMS = 0x8;
	public static int TAG_LOCK = 0x10;
	public static int TAG_PARKING = 0x20;
	public static int TAG_SIMCLOSED = 0x40;
	public static int TAG_LORA_ALERT15 = 0x80;
	public static int TAG_LORA_ALERT30 = 0x100;
	
	/**
	 * Source of both the image and the tags; TaggedIcon keeps no copy of either, so the
	 * implementation decides what is drawn at each repaint.
	 */
	public interface TaggableIcon {
		/**
		 * return the base icon
		 */
		public Icon getBaseIcon();
		
		/**
		 * return the tag bits
		 */
		public int getTags();
	}
	
	private TaggableIcon taggable = null;

	public TaggedIcon(TaggableIcon taggable) {
		super();
		this.taggable = taggable;
	}
	
	private Icon getBaseIcon() {
		return taggable.getBaseIcon();
	}
	
	@Override
	public int getIconHeight() {		
		return getBaseIcon().getIconHeight();
	}

	@Override
	public int getIconWidth() {		
		return getBaseIcon().getIconWidth();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The base is painted first so that every overlay lands on top of it.
		getBaseIcon().paintIcon(c, g, x, y);

		int w = getIconWidth();
		int h = getIconHeight();
		
		// Each tag is a separate bit, so tags combine with |; for example TAG_ALERT|TAG_TRANSFER
		// is 0x5 and paints the alert overlay bottom-right and the transfer overlay top-right.
		// Tags that share a corner are drawn in the order tested, so a later one covers an earlier
		// one. With a 16x16 base at (0,0) and an 8x8 overlay, a bottom-right overlay is drawn at
		// (8,8).
		int tags = taggable.getTags();
		
		if ((tags & TAG_ALERT)!=0)
			alertIcon.paintIcon(c, g, x+w-alertIcon.getIconWidth(), y+h-alertIcon.getIconHeight());
		if ((tags & TAG_RED_ALERT)!=0)
			redAlertIcon.paintIcon(c, g, x+w-redAlertIcon.getIconWidth(), y+h-redAlertIcon.getIconHeight());
		if ((tags & TAG_TRANSFER)!=0)
			transferIcon.paintIcon(c, g, x+w-transferIcon.getIconWidth(), y);
		if ((tags & TAG_NO_SMS)!=0)
			noSmsIcon.paintIcon(c, g, x+w-noSmsIcon.getIconWidth(), y);
		if ((tags & TAG_LOCK)!=0)
			lockIcon.paintIcon(c, g, x+w-lockIcon.getIconWidth(), y);
		if ((tags & TAG_PARKING)!=0)
			parkingIcon.paintIcon(c, g, x, y+h-parkingIcon.getIconHeight());
		if ((tags & TAG_SIMCLOSED)!=0)
			simClosedIcon.paintIcon(c, g, x, y+h-simClosedIcon.getIconHeight());
		if ((tags & TAG_LORA_ALERT15)!=0)
			lora15Icon.paintIcon(c, g, x, y+h-lora15Icon.getIconHeight());
		if ((tags & TAG_LORA_ALERT30)!=0)
			lora30Icon.paintIcon(c, g, x, y+h-lora30Icon.getIconHeight());
	}

}
