/*
 * Paints a map marker as an icon with its name in a rounded, tooltip-colored bubble above it. The
 * class is a JLabel used as a text stamp: render sets the text, sizes the label to its preferred
 * size and paints it into a translated copy of the map's Graphics. getShape reports the icon's box
 * relative to the anchor.
 */
package com.fenrerix.trackgw.map.engines;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;

public class MarkerNameRenderer extends JLabel implements MapMarkerRenderer, MouseListener {
	private static final long serialVersionUID = 1L;
	public Icon icon = null;
	private Color ttcol  = new Color(	255, 247, 200);
	private Color ttborder = new Color(	76,  79,  83);
	private int cx, cy;	
	/**
	 * cx and cy give how far left of and above the anchor the icon's top-left corner sits.
	 */
	public MarkerNameRenderer( Icon icon, int cx, int cy) {
		this.icon = icon;
		this.cx = cx;
		this.cy = cy; 
		addMouseListener(this); 
	}
	
	public MarkerNameRenderer() {
		this(ImageLoader.createImageIcon("markers/iconr.png"), (int)(10.f * MyLAF.fscale), (int)(34.f * MyLAF.fscale));
	}
	@Override
	public void render(Component c, Graphics g, Point p, MapMarker mapMarker) {
		Graphics2D g2 = (Graphics2D)g;		
		
		if (mapMarker == null) return;
		// The bubble's bottom sits myCy above the anchor: 2 without an icon, cy + 2 with one, so
		// it clears the icon's top by 2 pixels.
		int myCy = 2;
		if (icon != null) {			
			icon.paintIcon(c, g, p.x - cx, p.y - cy);
			myCy += cy; 
		}
		
		Object o = mapMarker.getDesc();
		// A MarkerNameDesc contributes its label; any desc that is not a non-empty String after
		// this step draws only the icon.
		if (o instanceof MarkerNameRenderer.MarkerNameDesc) o = ((MarkerNameRenderer.MarkerNameDesc)o).label;
		
		if (o instanceof String && ((String)o).length() > 0) {
			String strname = (String)o;	
			setText(strname);
			
			Dimension d = getPreferredSize();
			final int width = d.width;
			final int height = d.height;
		
			// tooltip-like bubble above the marker, then the label painted into it
			Graphics2D g2sec = (Graphics2D)g2.create();
			g2sec.setColor(ttcol);
			// Example: a 40x16 label at anchor (100,200) with cy 34 gives myCy 36 and a 47x23 box
			// at (77,141), with the text starting at (80,144).
			g2sec.fillRoundRect(p.x - width/2 - 3, p.y- myCy - height - 7, width+7, height+7, 7, 7);
			g2sec.setColor(ttborder); 
			g2sec.drawRoundRect(p.x - width/2 - 3, p.y- myCy - height - 7, width+7, height+7, 7, 7);
			g2sec.translate( p.x + -width/2, p.y - myCy - height - 4);
			// paintComponent lays the text out within the component's current size, so that size
			// must match the measured one first.
			setSize(d);
			paintComponent(g2sec);
			g2sec.dispose();
		}
		  
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			System.out.println("Right click on annotation");	
		}
		
	} 

	@Override
	public void mousePressed(MouseEvent e) { 
		
	}

	@Override
	public void mouseReleased(MouseEvent e) { 
	}

	@Override
	public void mouseEntered(MouseEvent e) { 
		
	}

	@Override
	public void mouseExited(MouseEvent e) { 

	}

	@Override
	public Rectangle getShape() {
		if (icon == null) return new Rectangle( -cx, -cy, 0, 0);
		return new Rectangle( -cx, -cy, icon.getIconWidth(), icon.getIconHeight());
	}

	public static class MarkerNameDesc {
		public String label;
		public boolean clickable;
	}
}
