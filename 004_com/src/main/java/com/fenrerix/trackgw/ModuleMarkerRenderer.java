/*
 * Draws a map marker as a pin with an info bubble above it, for markers whose description is a
 * ModuleMarkerInfo. render first measures the bubble: it sums the widths of the type icon, action
 * icons, color swatch, label and speed text, takes the tallest of them as the first row's height,
 * and adds line2 as an optional second row. It then walks the same items in the same order to
 * paint them left to right. Sizes scale with MyLAF.fscale, and the shared colorIcon is recolored
 * on each call.
 */
package com.fenrerix.trackgw;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;
import com.fenrerix.trackgw.table.CellImageMap;
import com.fenrerix.trackgw.table.CellImageMap.ImageMapType;
import com.fenrerix.trackgw.table.CellImageMap.MappedContent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class ModuleMarkerRenderer implements MapMarkerRenderer
{
	public static class ModuleMarkerInfo
	{
		public String label;
		public Color col;
		public int speed;
		public String type;
		public String iconType;
		public String line2;
		public int action;
	}

	private Font font;
	private Color background = new Color(255, 247, 200);
	private Color border = new Color(76, 79, 83);
	private ColorIcon colorIcon = new ColorIcon();

	static private ImageIcon iconR = ImageLoader.createImageIcon("markers/iconr.png");
	static private ImageIcon iconB = ImageLoader.createImageIcon("markers/iconb.png");

	public ModuleMarkerRenderer()
	{
		font = new Font("SansSerif", Font.PLAIN, (int) (12 * MyLAF.fscale));
	}

	@Override
	public void render(Component component, Graphics graphics, Point screenPosition, MapMarker marker)
	{
		Graphics2D g2d = (Graphics2D) graphics;

		if(marker == null)
			return;

		if(!(marker.getDesc() instanceof ModuleMarkerInfo))
			return;

		ModuleMarkerInfo mmi = (ModuleMarkerInfo) marker.getDesc();
		FontMetrics fm = graphics.getFontMetrics(font);

		ImageIcon mi = iconR;
		// Marker id 0 gets the second pin image and all others the first; the pin is drawn 10
		// scaled pixels left of the point and 34 above it, and the bubble sits above the pin.
		if(marker.getId() == 0)
			mi = iconB;
		mi.paintIcon(component, graphics, screenPosition.x - (int) (10 * MyLAF.fscale), screenPosition.y
				- (int) (34 * MyLAF.fscale));

		ImageIcon icon = ModuleType.getIconForType(mmi.iconType);

		int width = 0;
		int height = 0;

		if(icon != null)
		{
			width += icon.getIconWidth();
			height += icon.getIconHeight();
		}

		if(height < fm.getHeight())
			height = fm.getHeight();

		MappedContent mcont = null;
		// A negative action means no action icons.
		if(mmi.action >= 0)
		{
			mcont = CellImageMap.getMapIcons(ImageMapType.ACTION, mmi.action, mmi.action + "", null);
		}
		if(mcont != null)
		{
			for(ImageIcon img : mcont.icons)
			{
				if(height < img.getIconHeight())
					height = img.getIconHeight();
				width += img.getIconWidth();
				width += 5;
			}
		}

		if(mmi.col != null)
		{
			if(height < colorIcon.getIconHeight())
				height = colorIcon.getIconHeight();
			width += colorIcon.getIconWidth();
			width += 5;
		}

		if(mmi.label != null)
		{
			width += fm.stringWidth(mmi.label);
			width += 5;
		}

		String speedstr = null;

		if(mmi.speed > 0)
		{
			// Speed shows only when it is positive; zero or a negative speed adds neither text nor
			// width.
			speedstr = mmi.speed + " km/h";
			width += fm.stringWidth(speedstr);
			width += 5;
		}

		int labelHeight = fm.getHeight();
		// height0 keeps the first row's height so that items and text are centred in it even after
		// line2 adds a row.
		int height0 = height;
		if(mmi.line2 != null)
		{
			width = Math.max(width, fm.stringWidth(mmi.line2));
			height += fm.getHeight();
		}

		// The box is 7 pixels wider than its content and centred on the point: a label 20 wide and
		// speed text 40 wide give width 70, so the box spans x-38 to x+39.
		int px = screenPosition.x - (7 + width) / 2;
		int py = screenPosition.y - (int) (34 * MyLAF.fscale) - height - 7;

		g2d.setColor(background);
		g2d.fillRoundRect(px, py, width + 7, height + 7, 7, 7);
		g2d.setColor(border);
		g2d.drawRoundRect(px, py, width + 7, height + 7, 7, 7);

		g2d.setFont(font);

		px += 3;
		py += 3;

		int szPx = px;

		// icon
		if(icon != null)
		{
			icon.paintIcon(component, graphics, px, py + (height0 - icon.getIconHeight()) / 2);
			px += icon.getIconWidth() + 5;
		}

		if(mcont != null)
		{
			for(ImageIcon img : mcont.icons)
			{
				if(mcont.bg != null)
				{
					g2d.setColor(mcont.bg);
					g2d.fillRect(px, py + (height0 - img.getIconHeight()) / 2, img.getIconWidth(), img.getIconHeight());
				}
				img.paintIcon(component, graphics, px, py + (height0 - img.getIconHeight()) / 2);
				px += img.getIconWidth() + 5;
			}
		}

		if(mmi.col != null)
		{
			colorIcon.setColor(mmi.col);
			colorIcon.paintIcon(component, graphics, px, py + (height0 - colorIcon.getIconHeight()) / 2);
			px += colorIcon.getIconWidth() + 5;
		}

		// The baseline centres the text in the first row: with height0 16 and a font height of 14,
		// the text sits 1 pixel lower, plus the ascent.
		int textY = py + (height0 - labelHeight) / 2 + fm.getAscent();

		if(mmi.label != null)
		{
			g2d.setColor(Color.BLACK);
			g2d.drawString(mmi.label, px, textY);
			px += fm.stringWidth(mmi.label) + 5;
		}

		if(speedstr != null)
		{
			g2d.setColor(Color.BLUE);
			g2d.drawString(speedstr, px, textY);
			px += fm.stringWidth(speedstr) + 5;
		}
		py += height0 + fm.getAscent();

		if(mmi.line2 != null)
		{
			g2d.setColor(Color.BLACK);
			// line2 is centred within the measured width, starting from the bubble's inner left
			// edge.
			px = szPx + (width - fm.stringWidth(mmi.line2)) / 2;
			g2d.drawString(mmi.line2, px, py);
		}

	}

	@Override
	public Rectangle getShape()
	{
		return new Rectangle(-5, -5, 5, 5);
	}
}
