/*
 * Holds a one-character type, a subtype, a display name and an optional icon loaded from a picture
 * path.
 */
package com.fenrerix.trackgw.map;

import com.fenrerix.common.ImageLoader;

import javax.swing.Icon;

public class MapDescriptor {
	public char type;
	public String subType;
	public Icon icon;
	public String name;

	public MapDescriptor(char type, String subType, String pic, String name) {
		this.type = type;
		this.subType = subType;
		// A null path leaves icon null and skips the loader.
		this.icon = (pic == null) ? null : ImageLoader.createImageIcon(pic);
		this.name = name;
	}

	/**
	 * Returns only the name, which is what default Swing renderers show for an item.
	 */
	@Override
	public String toString() {
		return name;
	}
}
