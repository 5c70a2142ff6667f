package com.fenrerix.trackgw.map.engines;

import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.Coordinate;
import com.fenrerix.map.tilerenderer.interfaces.MapSquare;
import com.fenrerix.trackgw.map.MapPolyline;
import com.fenrerix.trackgw.map.MapPolyline$MPoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.util.Vector;

/**
 * Polyline whose style bits control drawing. Bit 2 suppresses the plain line, bit 1 or 2 (or
 * oriented) adds arrows, and bit 4 adds a dot at each point.
 */
public class OsmMapEngine$OsmPolyline extends MapPolyline implements MapSquare {

	private Coordinate topLeft;
	private Coordinate bottomRight;
	private OsmMapEngine engine;

	public OsmMapEngine$OsmPolyline(OsmMapEngine engine, MapPolyline$MPoint[] coords, int style, String lineColor, int lineWidth) {
		super(coords, style, lineColor, lineWidth);
		this.engine = engine;

		// Start values are the opposite extremes, so the first point sets all four bounds.
		double latmin = 90., latmax = -90.;
		double lonmin = 180., lonmax = -180.;

		for(int i = 0; i < coords.length; i++) {
			double lat = coords[i].lat, lon = coords[i].lon;
			if(lat < latmin) latmin = lat;
			if(lat > latmax) latmax = lat;
			if(lon < lonmin) lonmin = lon;
			if(lon > lonmax) lonmax = lon;
		}

		bottomRight = new Coordinate(latmin, lonmax);
		topLeft = new Coordinate(latmax, lonmin);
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
		Vector<Point> points = new Vector<Point>();
		Path2D path = engine.buildPathFromRef(coords, points);
		// Only the stroked path is clipped to the visible area. The dots use the unclipped points
		// list.
		Path2D drawPath = engine.clipPath(path, g.getClipBounds());
		g.setColor(engine.getColor(linecolor));
		if((style & 2) == 0) {
			Stroke old = g2d.getStroke();
			Stroke thick = new BasicStroke(linewidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			g2d.setStroke(thick);
			g2d.draw(drawPath);
			g2d.setStroke(old);
		}
		if(oriented || (style & 1) != 0 || (style & 2) != 0) {
			Stroke old = g2d.getStroke();
			g2d.setStroke(engine.arrowStroke);
			g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
			// Arrows are drawn at 70% opacity over the line. The composite is reset to opaque
			// afterwards.
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
			g2d.setComposite(ac);
			g.setColor(engine.getColor(linecolor));
			g2d.draw(drawPath);
			g2d.setStroke(old);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
		if((style & 4) != 0) {
			// The default dot colour is the inverse of the line colour, e.g. a #ff0000 line gives
			// (0, 255, 255) dots.
			Color pointcolor = engine.getColor(linecolor), invpointcolor = new Color(255 - pointcolor.getRed(), 255 - pointcolor.getGreen(), 255 - pointcolor.getBlue());
			for(int i = 0; i < points.size(); i++ ) {
				Point pt = points.get(i);
				g.setColor(coords[i].color == null ? invpointcolor : engine.getColor(coords[i].color));
				float mrk = coords[i].markRatio;
				// A mark ratio of 0 means 1. The dot radius is markSize * ratio, so a ratio of 1.5
				// gives a 3 px radius and a 6 px diameter.
				if(mrk == 0) mrk = 1;
				g2d.fillOval((int)(pt.x - OsmMapEngine.markSize * mrk), (int)(pt.y - OsmMapEngine.markSize * mrk), (int)(2 * OsmMapEngine.markSize * mrk), (int)(2 * OsmMapEngine.markSize * mrk));
			}
		}
	}

	public int getZOrder() {
		return 0;
	}

}
