/*
 * Installs Nimbus as the Swing look and feel and, when the scale factor is not 1, enlarges the
 * default font, the table row height and the icon defaults by that factor. The factor is kept in
 * the static fscale: the constructor sets it, and the wrapper classes and updateSize read it each
 * time they run, so a later instance changes scaling for wrappers already installed. updateSize
 * scales a dialog once it has been sized.
 */
package com.fenrerix.trackgw;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.LookAndFeel;
import javax.swing.Painter;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/** 
 * Installs the Nimbus look and feel and resizes parts of the UI
 * (default font, table row height, icons) by a scale factor.
 */
public class MyLAF {
	/**
	 * Shared by all wrappers and updateSize, and read on every paint rather than captured when a
	 * wrapper is built.
	 */
	public static float fscale = 1.0f;
	static class PainterResizer implements Painter {
		private Painter painter;

		public PainterResizer(MyLAF laf, Painter p) {
			painter = p;
		}

		public void paint(Graphics2D g, Object object, int w, int h) {
			// The transform is restored afterwards so later drawing with the same Graphics is not
			// scaled.
			AffineTransform oldTransform = g.getTransform();
			g.scale(MyLAF.fscale, MyLAF.fscale);
			painter.paint(g, object, w, h);
			g.setTransform(oldTransform);
		}
	}
	static class IconResizer implements Icon {
		private Icon icon;

		public IconResizer(MyLAF laf, Icon ic) {
			icon = ic;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform oldTransform = g2.getTransform();
			// Translating before scaling keeps the icon origin at the unscaled (x, y); at scale 2,
			// a 16x16 icon placed at (10,10) covers 10 to 42.
			g2.translate(x, y);
			g2.scale(MyLAF.fscale, MyLAF.fscale);
			icon.paintIcon(c, g, 0, 0);
			g2.setTransform(oldTransform);
		}

		public int getIconWidth() {
			// The int cast truncates, so a 15-pixel icon at scale 1.5 reports 22.
			return (int) (icon.getIconWidth() * MyLAF.fscale);
		}

		public int getIconHeight() {
			return (int) (icon.getIconHeight() * MyLAF.fscale);
		}
	}

	public MyLAF(float scaleFactor) {
		LookAndFeel laf = new NimbusLookAndFeel();
		fscale = scaleFactor;
		try {
			UIManager.setLookAndFeel(laf);
			UIDefaults defaults = laf.getDefaults();
			defaults.put("Table.showGrid", true);
			defaults.put("Tree.drawHorizontalLines", true);
			defaults.put("Tree.drawVerticalLines", true);

			if (fscale != 1.0f) {
				
				Set<Object> dornots = new HashSet<Object>();
				Font font = defaults.getFont("defaultFont");
				int rowHeight = 0;
				if (font != null) {
					float s = font.getSize2D();
					Font newFont = font.deriveFont(s * fscale);
					// A 12-point font at scale 1.5 gives an 18-point font and rows of 21 pixels.
					rowHeight = (int) (s * fscale * 1.2);
					dornots.add(newFont);
					defaults.put("defaultFont", newFont);
				}
				defaults.put("Table.rowHeight", rowHeight);

				// wrap every icon default so that it is painted scaled
				for (Object k : defaults.keySet().toArray(
						new Object[defaults.keySet().size()])) {
					if (k.toString().toLowerCase().endsWith("icon")) {
						Icon ic = defaults.getIcon(k);
						if (ic != null) {
							defaults.put(k, new IconResizer(this, ic));
						}
					}
				}
			}
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

	}
	
	/** update dialog size to current scaling */
	public static void updateSize(JDialog dialog) {
		Dimension size = dialog.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Zero when the dialog is horizontally centred; a 400-wide dialog at x 760 on a 1920-wide
		// screen gives 0.
		double errmargin = ((dialog.getX() << 1) + size.getWidth()) - screenSize.getWidth();
		dialog.setSize((int) (size.width * fscale), 
				(int) (size.height * fscale));
		// a dialog that was centered stays centered
		if (Math.abs(errmargin) < 3) {
			dialog.setLocation((int) (screenSize.getWidth() - dialog.getWidth()) / 2, (int) (screenSize.getHeight() - dialog.getHeight()) / 2);
		}
	}
}
