/*
 * Draws a compact marker: an optional icon above and left of the anchor, a small blue dot, and a
 * non-empty String description in a boxed label to the right. Sizes scale with MyLAF.fscale, and
 * getShape covers only the dot.
 */
package com.fenrerix.trackgw.map.engines;

import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;

public class SmallMarkerRenderer implements MapMarkerRenderer {
	public Icon icon = null;	
	private Font font;
	private Color fillColor = new Color(	255, 247, 200);
	private Color borderColor = new Color(	76,  79,  83);
	
	public SmallMarkerRenderer(Point pPoint, Icon icon) {
		this.icon = icon;
		font = new Font("SansSerif", Font.PLAIN, (int)(12.f * MyLAF.fscale));     	    	
	}
  	
	@Override
	public void render(Component c, Graphics g, Point p, MapMarker mapMarker) {		

		Graphics2D g2 = (Graphics2D)g;		
		if (mapMarker == null) return;
		if (icon != null) {			
			// The icon's bottom-right corner lands on the anchor.
			icon.paintIcon(c, g, p.x - icon.getIconWidth(),
					p.y - icon.getIconHeight());
		}
			
		g2.setColor(Color.BLUE); 
		// The 5x5 dot ends at the anchor, matching getShape's box (-5,-5,5,5).
		g2.fillOval(p.x-5, p.y-5, 5, 5);
		
		Object o = mapMarker.getDesc();
		if (o instanceof String && ((String)o).length() > 0) {
			String s = (String)o;	
			
			FontMetrics fontMetrics = g.getFontMetrics(this.font);
			 
			g2.setColor(borderColor);
			// At fscale 1 the border spans p.y-22 to p.y-5 and the fill, inset by one pixel,
			// p.y-21 to p.y-6; the text baseline sits at p.y-10.
			g2.drawRoundRect(p.x, p.y - (int)(22.f * MyLAF.fscale), fontMetrics.stringWidth(s) + 7, (int)(17.f * MyLAF.fscale), 1, 1);
			g2.setColor(fillColor); 
			g2.fillRoundRect(p.x + 1, p.y - (int)(21.f * MyLAF.fscale), fontMetrics.stringWidth(s) + 5, (int)(15.f * MyLAF.fscale), 1, 1);
			
			g2.setColor(Color.BLACK);
	    	g2.setFont(this.font);
			g2.drawString(s, p.x + 2, p.y - (int)(10.f * MyLAF.fscale));	
		}
		  
	}
 

	@Override
	public Rectangle getShape() {
		return new Rectangle( -5, -5, 5, 5);
	}

}
