package com.fenrerix.trackgw.map.engines;

import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.Coordinate;
import com.fenrerix.map.tilerenderer.interfaces.MapSquare;
import com.fenrerix.trackgw.map.MapPolygon;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Filled polygon. Its lat/lon bounding box is computed once from the coordinates it is created
 * with.
 */
public class OsmMapEngine$OsmPolygon extends MapPolygon implements MapSquare {

	private Coordinate topLeft;
	private Coordinate bottomRight;
	private OsmMapEngine engine;

	public OsmMapEngine$OsmPolygon(OsmMapEngine engine, Double[] coords, String fillColor, String lineColor, int lineWidth) {
		super(coords, fillColor, lineColor, lineWidth);
		this.engine = engine;

		// Start values are the opposite extremes, so the first pair sets all four bounds.
		double latmin = 90., latmax = -90.;
		double lonmin = 180., lonmax = -180.;

		// coords holds lat/lon pairs interleaved. An odd length would read past the end.
		for(int i = 0; i < coords.length; i += 2) {
			double lat = coords[i], lon = coords[i+1];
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
			g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		// Fill at 30% opacity with non-zero winding, then draw an opaque outline. drawPolygon
		// closes the ring itself.
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		g2d.setComposite(ac);
		int num;
		int[] xPoints = new int[num = coords.length / 2];
		int[] yPoints = new int[num];
		engine.buildPointsFromRef(coords, xPoints, yPoints, num);
		g.setColor(engine.getColor(fillcolor));
		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, num);
		path.moveTo(xPoints[0], yPoints[0]);
		for(int i = 1; i < num; i++)
			path.lineTo(xPoints[i], yPoints[i]);
		path.closePath();
		g2d.fill(path);

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

		Stroke old = g2d.getStroke();
		Stroke thick = new BasicStroke(this.linewidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2d.setStroke(thick);
		g.setColor(engine.getColor(linecolor));
		g2d.drawPolygon(xPoints, yPoints, num);
		g2d.setStroke(old);
	}

	public int getZOrder() {
		return 0;
	}
}
