/*
 * Draws a round gauge of a ratio: a green disc with a red sector covering ratio times 360 degrees,
 * which turns fully red and blinks once the ratio reaches 1. setRatio drives the drawing and owns
 * the one-second blink timer, whose action flips the show flag that paintComponent checks.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.TrackGW;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.Timer;

public class PieChart extends JComponent {
	private static final long serialVersionUID = 1L;

	double ratio;

	private Timer blink;

	public double getRatio() {
		return ratio;
	}

	boolean show = true;

	public void setRatio(double ratio) {
		// Stopping the old timer first keeps at most one blink timer running when the ratio is set
		// again.
		if (blink != null) {
			blink.stop();
		}

		this.ratio = ratio;

		if(ratio >= 1.0) {
			blink = new Timer(1000, blinkPie);
			blink.start();
			TrackGW.Action.Alert("Sample Tracking System", ModuleTable.pointMessage);
		}
		// Resetting show keeps the pie visible if the blink stopped in its hidden phase.
		show = true;
		repaint();
	}

	static Color fillColor = new Color(226, 21, 50);
	static Color freeColor = new Color(38, 209, 20);

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (show) {
			drawPie((Graphics2D) g, getBounds());
		}
	}

	public void drawPie(Graphics2D g, Rectangle area) {
		// For example, ratio 0.25 gives r = 90, a red quarter sector that starts at three o'clock
		// and runs counterclockwise.
		int r = (int) (ratio * 360);
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g.setColor((r>=360) ? fillColor : freeColor);
		g.fillOval(0, 0, area.width, area.height);

		if(r > 0 && r < 360) {
			g.setColor(fillColor);
			g.fillArc(0, 0, area.width, area.height, 0, r);
		}
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension((int)(25*MyLAF.fscale), (int)(25*MyLAF.fscale));
	}
	@Override
	public Dimension getMinimumSize() {
		return new Dimension((int)(25*MyLAF.fscale), (int)(25*MyLAF.fscale));
	}

	Action blinkPie = new AbstractAction () {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent evt) {
			show = !show;
			repaint();
		}
	};

}
