/*
 * Shows a fixed user image with a lock overlay in its bottom-right corner while the given
 * ArboNodeUser has its locked flag set; the flag is read at each paint, so the icon needs no
 * rebuild when it changes.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.ImageLoader;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UserIcon implements Icon {
	private static ImageIcon userIcon = ImageLoader.createImageIcon("buste.png");
	private static ImageIcon lockIcon = ImageLoader.createImageIcon("TagLocked.png");

	private ArboNodeUser user = null;

	public UserIcon(ArboNodeUser user) {
		super();
		this.user = user;
	}
	
	private ImageIcon getBaseIcon() {
		return userIcon;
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
		getBaseIcon().paintIcon(c, g, x, y);

		int w = getIconWidth();
		int h = getIconHeight();
		
		// The lock is placed so its bottom-right edge meets the base image's.
		if (user.locked)
			lockIcon.paintIcon(c, g, x+w-lockIcon.getIconWidth(), y+h-lockIcon.getIconHeight());
	}

}
