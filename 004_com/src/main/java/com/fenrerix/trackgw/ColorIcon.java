/*
 * A fixed 16x16 icon that paints a 10x10 square in its current color, inset 3 pixels and outlined
 * in black; the color can be changed so one instance serves many paints.
 */
package com.fenrerix.trackgw;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ColorIcon implements Icon
{
	private Color color;

	public int getIconHeight()
	{
		return 16;
	}

	public int getIconWidth()
	{
		return 16;
	}

	public void paintIcon(Component cmp, Graphics graphics, int x, int y)
	{
		graphics.setColor(color);
		graphics.fillRect(x + 3, y + 3, 10, 10);
		graphics.setColor(Color.black);
		graphics.drawRect(x + 3, y + 3, 10, 10);
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}
}
