package com.fenrerix.trackgw.map.engines;

import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.Coordinate;
import com.fenrerix.trackgw.map.MapSquare;
import com.fenrerix.trackgw.map.MapSquareRenderer;

import java.awt.Graphics;

/**
 * Shape whose extent and drawing both come from its renderer. Without a renderer it draws nothing.
 */
public class OsmMapEngine$OsmSquare extends MapSquare implements com.fenrerix.map.tilerenderer.interfaces.MapSquare {

	private OsmMapEngine engine;

	public OsmMapEngine$OsmSquare(OsmMapEngine engine, Object data, MapSquareRenderer mrenderer) {
		super(null, data);
		this.engine = engine;
		this.setRenderer(mrenderer);
	}

	@Override
	public void delete() {
		engine.map.removeMapSquare(this);
		super.delete();
	}

	public Coordinate getTopLeft() {
		Coordinate res = new Coordinate(0., 0.);
		// With no renderer both corners are (0, 0), so lookupMarker only matches this square at
		// that exact position.
		if(getRenderer() == null) return res;
		// The renderer returns {lat, lon}. A new Coordinate is built on every call.
		double[] tl = getRenderer().getTopLeft(this);
		res.setLat(tl[0]);
		res.setLon(tl[1]);
		return res;
	}

	public Coordinate getBottomRight() {
		Coordinate res = new Coordinate(0., 0.);
		if(getRenderer() == null) return res;
		double[] br = getRenderer().getBottomRight(this);
		res.setLat(br[0]);
		res.setLon(br[1]);
		return res;
	}

	public void paint(Graphics g, LongPoint topLeft, LongPoint bottomRight) {
		if(getRenderer() != null)
			getRenderer().render(this.engine.map, g, topLeft, bottomRight, this);
	}
}
