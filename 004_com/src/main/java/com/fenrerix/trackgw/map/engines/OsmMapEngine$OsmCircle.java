package com.fenrerix.trackgw.map.engines;

import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.Coordinate;
import com.fenrerix.map.tilerenderer.interfaces.MapSquare;
import com.fenrerix.trackgw.map.MapCircle;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Circle whose bounding box in degrees is fixed when it is created. The box is used for hit tests
 * and drawing.
 */
public class OsmMapEngine$OsmCircle extends MapCircle implements MapSquare {

	private Coordinate topLeft;
	private Coordinate bottomRight;
	private OsmMapEngine engine;

	public OsmMapEngine$OsmCircle(OsmMapEngine engine, double lat, double lon, double radius, String fillColor, String lineColor, int lineWidth) {
		super(lat, lon, radius, fillColor, lineColor, lineWidth);
		this.engine = engine;

		// Same degree factor as the ruler. Longitude span widens by 1/cos(lat): at lat 60 a radius
		// of 1000 gives ddlat ≈ 0.00898 and ddlon ≈ 0.01797.
		double lrh = lat * Math.PI / 180;
		double ddlat = radius / 111317.;
		double ddlon = ddlat / Math.cos(lrh);

		bottomRight = new Coordinate(lat - ddlat, lon + ddlon);
		topLeft = new Coordinate(lat + ddlat, lon - ddlon);
	}

	@Override
	public void delete() {
		engine.map.removeMapSquare(this);
		super.delete();
	}

	public Coordinate getBottomRight() {
		return bottomRight;
	}

	public Coordinate getTopLeft() {
		return topLeft;
	}

	public void paint(Graphics g, LongPoint topLeft, LongPoint bottomRight) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		// Fill at 30% opacity, then switch back to opaque before drawing the outline.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g.setColor(engine.getColor(fillcolor));
		LongPoint pt, pb;
		// The oval is drawn in the projected bounding box, not around the passed-in tile corners.
		pt = engine.map.getMapPosition(this.topLeft, false);
		pb = engine.map.getMapPosition(this.bottomRight, false);
		g2d.fillOval((int)pt.x, (int)pt.y, (int)(pb.x - pt.x), (int)(pb.y - pt.y));
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

		Stroke old = g2d.getStroke();
		Stroke thick = new BasicStroke(this.linewidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2d.setStroke(thick);
		g.setColor(engine.getColor(linecolor));
		g2d.drawOval((int)pt.x, (int)pt.y, (int)(pb.x - pt.x), (int)(pb.y - pt.y));
		g2d.setStroke(old);
	}

	public int getZOrder() {
		return 0;
	}

}
