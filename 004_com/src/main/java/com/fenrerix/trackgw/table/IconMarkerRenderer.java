package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class IconMarkerRenderer implements MapMarkerRenderer {

	private Icon icon;
	private int offsetX, offsetY;
	// When set, a translucent circle is painted behind the icon
	private boolean background;

	public void setBackground(boolean background) { this.background = background; }
	
	/**
	 * Create icon renderer with the specified offset in the icon to match with positioned point.
	 * @param icon Icon to paint
	 * @param offsetX X offset in icon for the positioned point
	 * @param offsetY Y offset in icon for the positioned point
	 */
	public IconMarkerRenderer(Icon icon, int offsetX, int offsetY) {
		this.icon = icon;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Create icon renderer using by default an offset of [-10;-34] in icon pixel
	 * @param icon Icon to paint
	 */
	public IconMarkerRenderer(Icon icon) {
        // Default offset for displaying pin bottom point at right position by default
		this(icon, -10, -34);
	}
	
	@Override
	public void render(Component communicationLayer, Graphics g, Point p, MapMarker marker) {
		if (background) {
            Graphics2D g2 = (Graphics2D)g;
		    g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		    g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.3f));
	        // Relies on negative offsets. With the defaults -10/-34, min is -34 and r is -68, so
	        // the oval starts 68 pixels up and left of p and is 136 pixels wide and high.
	        int r = Math.min(offsetX, offsetY) << 1;
			g.setColor(Color.LIGHT_GRAY);
			g.fillOval(p.x + r, p.y + r, r * -2, r * -2);
			g.setColor(Color.GRAY);
			g.drawOval(p.x + r, p.y + r, r * -2, r * -2);
		    // Opacity goes back to full so that the icon itself is not painted translucent.
		    g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 1.0f));
		}
		icon.paintIcon(communicationLayer, g, p.x + offsetX, p.y + offsetY);
	}

	@Override
	public Rectangle getShape() {
		if (background) {
			// Shape for the background case, relative to the point. -34 * 1.41 truncates to -47,
			// which gives a 94 by 94 square at -47,-47.
			int r = (int) (Math.min(offsetX, offsetY) * 1.41);
			return new Rectangle(r, r, r * -2, r * -2);
		} else {
			// Without a background the shape is the icon's own bounds, shifted by the offsets.
			return new Rectangle(offsetX, offsetY, icon.getIconWidth(), icon.getIconHeight());
		}
	}
}
