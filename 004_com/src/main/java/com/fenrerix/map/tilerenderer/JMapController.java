package com.fenrerix.map.tilerenderer;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * A map controller which deals with zooming and panning when using the mouse.
 */
public abstract class JMapController {
	
	/** The map this controller acts on */
	protected JMapViewer mapViewer;

	/**
	 * Creates a Map Controller thats tied to an instance of JMapViewer to control
	 * map movement/zooming.
	 * 
	 * @param map The JMapViewer instance this controller controls.
	 */
	public JMapController(JMapViewer map) {
		this.mapViewer = map;

		// A subclass is registered for each listener interface it implements, but this runs in the
		// superclass constructor, before the subclass's own fields are initialized.
		if (this instanceof MouseListener)
			map.addMouseListener((MouseListener) this);
		if (this instanceof MouseWheelListener)
			map.addMouseWheelListener((MouseWheelListener) this);
		if (this instanceof MouseMotionListener)
			map.addMouseMotionListener((MouseMotionListener) this);
	}
}
