package com.fenrerix.swing;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * JSdrRle plot with its controls: "stacked" and "analyze" check boxes, mouse wheel zoom on the
 * time axis and drag to pan.
 */
public class JSdrView extends JPanel {
	private static final long serialVersionUID = 1L;

	JSdrRle plot = new JSdrRle();
	JCheckBox stacked = new JCheckBox("stacked", true);
	JCheckBox analyze = new JCheckBox("analyze", false);

	/** zoom factor and offset in plot units (0..1 spans the width) */
	double zoom = 1;
	double offset = 0;
	int dragX;

	public JSdrView() {
		super(new BorderLayout());
		stacked.addActionListener(e -> plot.setStacked(stacked.isSelected()));
		analyze.addActionListener(e -> plot.setAnalyze(analyze.isSelected()));
		JPanel controls = new JPanel();
		controls.add(stacked);
		controls.add(analyze);
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Zoom around the pointer: the unit under it stays in place.
				double x = (double) e.getX() / Math.max(1, plot.getWidth());
				double u = (x - offset) / zoom;
				zoom = Math.max(1, zoom * Math.pow(1.25, -e.getWheelRotation()));
				offset = x - u * zoom;
				update();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				dragX = e.getX();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				offset += (double) (e.getX() - dragX) / Math.max(1, plot.getWidth());
				dragX = e.getX();
				update();
			}
		};
		plot.addMouseListener(ma);
		plot.addMouseMotionListener(ma);
		plot.addMouseWheelListener(ma);
		add(plot, BorderLayout.CENTER);
		add(controls, BorderLayout.SOUTH);
	}

	void update() {
		// The view never leaves the waveform: offset stays between 1 - zoom and 0.
		offset = Math.min(0, Math.max(1 - zoom, offset));
		AffineTransform t = new AffineTransform();
		t.translate(offset, 0);
		t.scale(zoom, 1);
		plot.transform(t);
	}

	public void addWaveform(JSdrRle.Waveform wf) {
		plot.addWaveform(wf);
	}
}
