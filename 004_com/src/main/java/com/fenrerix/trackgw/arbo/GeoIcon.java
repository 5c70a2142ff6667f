/*
 * Icon that draws a small picture of a geofence. For types 80 and 76 the outline is projected once
 * into pixel arrays by toxy, then filled green and outlined red; type 67 is drawn as a circle
 * filling the icon; any other type paints an image. When the component is disabled the two colours
 * switch to light and dark gray. The default size is scaled by MyLAF.fscale, and setIconSize
 * re-projects the outline for a new size.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.Geofence;
import com.fenrerix.trackgw.MainApplet;
import com.fenrerix.trackgw.MyLAF;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GeoIcon implements Icon {

    private Geofence geofence;

    /**
     * Flat coordinate array read as pairs: even positions are used as latitude, odd positions as
     * longitude.
     */
    private Double outline[];
    private int[] xPoints;
    private int[] yPoints;

	private int iconHeight;
	private int iconWidth = (int)(20 * MyLAF.fscale);
    private int iconSize;


    private static final Color RED_COLOR = new Color(255,0,0);
    private static final Color GREEN_COLOR = new Color(147, 218, 120);
    private static final Color DARK_GRAY = new Color(100, 100, 100);
    private static final Color LIGHT_GRAY = new Color(192, 192, 192);
    
    /**
     * The shape is centred on the midpoint of the bounds and scaled so the larger span fills
     * iconSize; longitude offsets are multiplied by the cosine of latitude, and y is negated
     * because screen y grows downward. Example: iconSize 20 and larger span 0.01 give scale 2000,
     * so a point 0.005 above the centre latitude maps to y = 10 - 10 = 0, the top edge.
     */
    public void toxy() {
        if (geofence.getType() == 80 || geofence.getType() == 76) {
            Double[] bbox = geofence.getBounds();
            double lat = ((bbox[0]+bbox[2])/2);
            double lon = ((bbox[1]+bbox[3])/2);
            double width = (bbox[2]-bbox[0]);
            double height = (bbox[3]-bbox[1])*Math.cos(Math.toRadians(lat));
            double scale = (double)iconSize/Math.max(width, height);
            xPoints = new int[outline.length/2];
            yPoints = new int[outline.length/2];
            for (int i = 0; i < outline.length/2; i++) {
                xPoints[i] = iconSize/2+(int)((outline[(i<<1)+1]-lon)*Math.cos(Math.toRadians(outline[i<<1]))*scale);
                yPoints[i] = iconSize/2-(int)((outline[i<<1]-lat)*scale);
            }
        }
    }
    
    public GeoIcon(Geofence f) {
    	// iconSize must be set before toxy runs, since the projection depends on it.
    	iconHeight = (int)(20 * MyLAF.fscale);
        iconSize = (int)(20 * MyLAF.fscale);
        geofence = f;
        outline = geofence.getOutline();
        toxy();
    }
 
    public void setIconSize(int width, int height) {
        this.iconWidth = width;
        this.iconHeight = height;
        // The projection size follows the width only; height affects only the circle shape and the
        // reported height.
        this.iconSize = width;
        toxy();
    }
    
    public int getIconHeight() {
        return iconHeight;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void paintIcon(Component comp, Graphics g, int x, int y) {
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setStroke(new BasicStroke(2f,
                                    BasicStroke.CAP_ROUND,
                                    BasicStroke.JOIN_ROUND));
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                 RenderingHints.VALUE_ANTIALIAS_ON);
        Double outline[] = geofence.getOutline();
        // The greyed colours are used when the component is disabled.
        boolean isSelected = !comp.isEnabled();

        g2.translate(x, y);

        g2.setColor(isSelected ? LIGHT_GRAY : GREEN_COLOR);

        if (geofence.getType() == 80 || geofence.getType() == 76) {
            // The point count is taken from a fresh getOutline call, while the arrays were built
            // from the outline read in the constructor.
            g2.fillPolygon(xPoints, yPoints, outline.length/2);
            g2.setColor(isSelected ? DARK_GRAY : RED_COLOR);
            g2.drawPolygon(xPoints, yPoints, outline.length/2);
        }
        else if (geofence.getType() == 67) {
            g2.fillArc(0, 0, getIconWidth(), getIconHeight(), 0, 360);
            g2.setColor(isSelected ? DARK_GRAY : RED_COLOR);
            g2.drawOval(0, 0, getIconWidth(), getIconHeight());
        }
        else {
        	// The image is painted through the original Graphics at x, y, not through the
        	// translated copy.
        	ImageIcon image = ImageLoader.createImageIcon(MainApplet.imgloader, "GeofenceEmpty.png");
        	image.paintIcon(comp, g, x, y);
        }
        g2.translate(-x, -y);
        g2.dispose();        
    }

}
