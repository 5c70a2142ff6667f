package com.fenrerix.trackgw.map.engines;

import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class OsmMapEngine$OsmMarker extends MapMarker implements com.fenrerix.map.tilerenderer.interfaces.MapMarker {

	private OsmMapEngine engine;

	public OsmMapEngine$OsmMarker(OsmMapEngine engine, int icon, double lat, double lon, Object desc, boolean moveable, MapMarkerRenderer mrenderer) {
		super(null, icon, lat, lon, desc, moveable);
		this.engine = engine;
		this.setRenderer(mrenderer);
	}

	public void move(double lat, double lon, Object desc) {
		// The viewer is repainted so the marker appears at its new position immediately.
		super.move(lat, lon, desc);
		engine.map.repaint();
	}

	public void delete() {
		engine.map.removeMapMarker(this);
		super.delete();
	}

	/**
	 * With no renderer, the default icon is drawn offset from the anchor by (-10, -34) scaled by
	 * MyLAF.fscale.
	 */
	public void paint(Graphics g, Point position) {
		if(this.getRenderer() == null )
			engine.mrkicons[id].paintIcon(engine.map, g, position.x - (int) (10 * MyLAF.fscale), position.y - (int) (34 * MyLAF.fscale));
		else
			this.getRenderer().render(this.engine.map, g, position, this);
	}

	public int getWidth() {
		return getShape().width;
	}

	public int getHeight() {
		return getShape().height;
	}

	public Rectangle getShape() {
		// Uses the same offset as paint so that hit testing in lookupMarker matches the drawn
		// icon.
		if(getRenderer() == null) return new Rectangle(- (int) (10 * MyLAF.fscale), -(int) (34 * MyLAF.fscale), engine.mrkicons[id].getIconWidth(), engine.mrkicons[id].getIconHeight());
		else return getRenderer().getShape();
	}
}
