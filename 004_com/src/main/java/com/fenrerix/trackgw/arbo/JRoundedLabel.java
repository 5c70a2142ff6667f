/*
 * Draws a text label on a light-gray rounded rectangle. The label sits inside a GridBagLayout with
 * side insets equal to the corner radius, so the text stays clear of the curved edges. The fill is
 * painted before the child label, so the text appears on top.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.trackgw.Bootstrap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The JRoundedLabel class.
 */
public class JRoundedLabel extends JComponent {
	
    JLabel lbl;
    /**
     * Corner size scaled to the UI: with UIScale 1.5 this is Math.round(15.0) = 15, and at scale 1
     * it is 10.
     */
    public static final int ROUND = Math.round(10*Bootstrap.UIScale);
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new j rounded label.
     */
    public JRoundedLabel() {
        super();
        lbl = new JLabel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints cst = new GridBagConstraints();
        // Left and right insets of ROUND keep the text out of the rounded corners. Top and bottom
        // get none.
        cst.insets = new Insets(0,ROUND,0,ROUND);        
        setLayout(gbl);
        add(lbl,cst);
    }
    
    /**
     * Sets the text.
     * @param s the new text
     */
    public void setText(String s) {
        lbl.setText(s);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g; 
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.LIGHT_GRAY);
        int r2 = ROUND-1;
        // Fills one pixel inside the bounds. The arc diameter is twice ROUND-1, so ROUND 10 gives
        // r2 9 and an arc of 18.
        g2d.fillRoundRect(1,1, this.getWidth()-2,  this.getHeight()-2 , (r2)<<1, (r2)<<1);
        super.paintComponent(g);
    }
    
}
