/*
 * Puts a slippy tile map into a Swing panel and adds a scale ruler, markers, circles, polygons,
 * polylines, custom squares and layers on top of it, all positioned by latitude and longitude. The
 * engine owns a JMapViewer; the add methods wrap each shape in a nested adapter class and register
 * it with that viewer, which calls the adapters' paint methods. Each adapter keeps a reference
 * back to the engine so it can project coordinates, parse colours, share the marker icons and
 * arrow stroke, and remove itself from the viewer on delete. Mouse events from the viewer become
 * drag, click, right-click and mouse-move events for the registered NamedEventListeners.
 */
package com.fenrerix.trackgw.map.engines;

import com.jhlabs.awt.ShapeStroke;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.Coordinate;
import com.fenrerix.map.tilerenderer.JMapViewer;
import com.fenrerix.map.tilerenderer.MemoryTileCache;
import com.fenrerix.map.tilerenderer.OsmTileSource;
import com.fenrerix.map.tilerenderer.interfaces.MapSquare;
import com.fenrerix.map.tilerenderer.interfaces.TileSource;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.NamedEventListener;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.map.MapCircle;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapLayer;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;
import com.fenrerix.trackgw.map.MapObject;
import com.fenrerix.trackgw.map.MapPolygon;
import com.fenrerix.trackgw.map.MapPolyline;
import com.fenrerix.trackgw.map.MapSquareRenderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.AlphaComposite;
import java.awt.RenderingHints;
import java.util.Set;
import com.fenrerix.map.tilerenderer.OsmTileLoader;
import com.fenrerix.map.tilerenderer.Tile;
import com.fenrerix.trackgw.MainApplet;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.awt.geom.GeneralPath;

public class OsmMapEngine extends JPanel implements MapEngine, MouseListener, MouseMotionListener, MouseWheelListener {

	private static final long serialVersionUID = 1L;
	//resources
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	/**
	 * Viewer that loads tiles and holds the registered markers, squares and layers; every
	 * coordinate-to-pixel projection in this engine goes through it.
	 */
	JMapViewer map;
	/**
	 * Default marker icons; slot 0 is iconb and slots 1 to 25 are iconr1 to iconr25, chosen by a
	 * marker's id when it has no renderer.
	 */
	Icon mrkicons[] = null;
	/**
	 * Listeners that receive the named events posted by dispatchEvent.
	 */
	Vector<NamedEventListener> elist = null;

	static final int arrowInterval = 100;
	static final int arrowClearance = 50;
	static final int arrowMaxSegment = 0;
	static final int arrowSize = 0x7;
	static final int markSize = 0x2;

	/**
	 * One shared arrowhead stroke for every oriented polyline; the triangle has its tip at the
	 * origin and its base corners arrowSize pixels away on each side.
	 */
	Stroke arrowStroke = new ShapeStroke(new Polygon( new int[] {0, -arrowSize, 0},
											new int[] {arrowSize, 0, -arrowSize},3),
											(float)arrowClearance, (float)arrowInterval, (float)arrowMaxSegment);

	public OsmMapEngine(ImageLoader il, double lat, double lon, int zoom) {
		// Viewer defaults to an in-memory tile cache and OsmMapLoader, so tiles can be fetched
		// through MainApplet when its jso is set; the tile source is then set to Mapnik.
		this(il, lat, lon, zoom, new JMapViewer(new MemoryTileCache(), new OsmMapEngine.OsmMapLoader(), 4, MyLAF.fscale));
		setMapType("Mapnik");
	}

	public OsmMapEngine(ImageLoader il, double lat, double lon, int zoom, JMapViewer map) {
		setLayout(new BorderLayout());
		this.map = map;
		map.setOpaque(false);

		elist = new Vector<NamedEventListener>();
		
		// Filled once at construction; OsmMarker.paint and getShape index into this array with the
		// marker id, so an id outside 0 to 25 throws.
		mrkicons = new Icon[26];
		mrkicons[0] = il.loadImageIcon("markers/iconb.png");

		for(int i = 1; i < 26; i++)
			mrkicons[i] = il.loadImageIcon("markers/iconr"+i+".png");

		// The engine listens to the viewer itself, so mouse coordinates are in viewer pixels,
		// which are also what getPosition expects.
		map.setMinimumSize(new Dimension(0,0));
		map.addMouseListener(this);
		map.addMouseMotionListener(this);
		map.addMouseWheelListener(this);

		map.setDisplayPositionByLatLon(lat, lon, zoom);
		TrackGW.Action.installMapTools(this, map, 5, 180);
		add(map);
		// Posted later on the event thread so listeners added after the constructor returns still
		// get the loaded event.
		SwingUtilities.invokeLater(new Runnable() { public void run() { dispatchEvent("loaded", new Object[0]); } });
	}

	/**
	 * Ruler tick spacing for each zoom level, in the unit the ruler label prints as m or km;
	 * indexed directly by map.getZoom(), so zooms 0 to 26 are covered.
	 */
	static int zoomToRuler[] = {20000000, 10000000, 5000000, 2500000, 1000000,
		500000, 250000, 100000, 50000, 25000,
		10000, 10000, 5000, 2000, 1000, 500, 250,
		100, 50, 25, 10, 10, 5, 2, 1, 1, 1};

	/**
	 * Draws the scale ruler on top of the map: a vertical line on the left and a horizontal line
	 * at the bottom, both with 10-pixel ticks every ruler length.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		// No ruler below zoom 6; the map is painted and nothing else.
		if(map.getZoom() < 6) return;
		Graphics2D g2 = (Graphics2D) g;
		int width = getSize().width;
		int height = getSize().height;

		Coordinate u = map.getPosition(0,0);
		Coordinate l = map.getPosition(width, height);

		// kx and ky turn one degree of longitude and latitude into ruler units, with kx shrunk by
		// the cosine of the mid-screen latitude; dx and dy are then ruler units per pixel along
		// each axis.
		double kx = 111317. * Math.cos(Math.toRadians((u.getLat() + l.getLat()) / 2.));
		double ky = 111317.;
		double dx = (l.getLon() - u.getLon()) * kx / (double)width;
		double dy = (u.getLat() - l.getLat()) * ky / (double)height;
		int ruler = zoomToRuler[map.getZoom()];

		// Pixels per ruler length. Example: at zoom 10 the ruler is 10000; if dx is 150 per pixel,
		// ticks fall every 66 pixels.
		int rx = (int)(ruler / dx);
		int ry = (int)(ruler / dy);

		// 10000 prints as "10 km" and 500 as "500 m"; integer division drops any fraction, so 2500
		// would print "2 km".
		String rs = ruler >= 1000 ? ""+ruler/1000+" km" : ""+ruler+" m";

		Stroke old = g2.getStroke();
		Stroke thick = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
		g2.setStroke(thick);

		g.setColor( Color.black );
		g2.drawLine(1, 0, 1, height - 1 );
		g2.drawLine(0, height - 1, width - 1, height - 1 );

		for(int i = 0; i < width; i+=rx)
			g2.drawLine(i, height - 1, i, height - 1 - 10);
		for(int j = height - 1; j >= 0; j-=ry)
			g2.drawLine(0, j, 10, j);

		g2.drawString(rs, 8, height - 1 - 8);
		g2.setStroke(old);
	}

	/**
	 * Parses a hex colour with or without a leading '#': "#ff8000" gives val 0xff8000 and so red
	 * 255, green 128, blue 0. Bits above the low 24 are ignored; an empty string throws from
	 * charAt and non-hex text throws NumberFormatException.
	 */
	final Color getColor(String colorStr) {
		long val;
		if(colorStr.charAt(0) == '#') colorStr = colorStr.substring(1);
			val = Long.parseLong(colorStr, 16);
			return new Color((int)((val >> 16) & 0xFF), (int)((val >> 8) & 0xFF), (int)(val & 0xFF));
	}

	// Clips the line to the rectangle; cut[0] / cut[1] tell whether the start / end point was moved
	public static boolean clipLine(Line2D line, Rectangle2D clip, boolean[] cut) {
		// Works on local copies, so the passed line is only rewritten once the segment is known to
		// cross the rectangle; on false it is left as it was.
		double x1 = line.getX1(), y1 = line.getY1();
		double x2 = line.getX2(), y2 = line.getY2();

		double cx1 = clip.getMinX(), cx2 = clip.getMaxX();
		double cy1 = clip.getMinY(), cy2 = clip.getMaxY();
		// Outcodes come from Rectangle2D: bit 1 is left, 2 is top, 4 is right, 8 is bottom, and 0
		// means inside.
		int c1 = clip.outcode(x1, y1);
		int c2 = clip.outcode(x2, y2);

		// Both flags are reset first, so a line already inside returns true with neither end
		// marked as moved.
		cut[0] = cut[1] = false;

		while (c1 != 0 || c2 != 0) {
			// Both ends lie beyond the same edge, so the segment cannot touch the rectangle and is
			// rejected.
			if ((c1 & c2) != 0) {
				return false;
			}

			double dx = (x2 - x1);
			double dy = (y2 - y1);

			// One end is moved per pass, start first, onto the first edge its outcode names; the
			// outcode is then recomputed and the loop repeats until both ends are inside or the
			// segment is rejected.
			if (c1 != 0) {
				if ((c1 & 0x1) == 0x1 && dx != 0) {
					// Slides the start along the line to x = minX, shifting y by the line's slope
					// times the x change.
					y1 += (cx1 - x1) * dy / dx;
					x1 = cx1;
				} else if ((c1 & 0x4) == 0x4 && dx != 0) {
					y1 += (cx2 - x1) * dy / dx;
					x1 = cx2;
				} else if ((c1 & 0x8) == 0x8 && dy != 0) {
					// Bit 8 pulls y up to maxY and bit 2 pulls it down to minY; x moves by the
					// inverse slope.
					x1 += (cy2 - y1) * dx / dy;
					y1 = cy2;
				} else if ((c1 & 0x2) == 0x2 && dy != 0) {
					x1 += (cy1 - y1) * dx / dy;
					y1 = cy1;
				}

				c1 = clip.outcode(x1, y1);
				cut[0] = true;
			} else if (c2 != 0) {
				if ((c2 & 0x1) == 0x1 && dx != 0) {
					y2 += (cx1 - x2) * dy / dx;
					x2 = cx1;
				} else if ((c2 & 0x4) == 0x4 && dx != 0) {
					y2 += (cx2 - x2) * dy / dx;
					x2 = cx2;
				} else if ((c2 & 0x8) == 0x8 && dy != 0) {
					x2 += (cy2 - y2) * dx / dy;
					y2 = cy2;
				} else if ((c2 & 0x2) == 0x2 && dy != 0) {
					x2 += (cy1 - y2) * dx / dy;
					y2 = cy1;
				}

				c2 = clip.outcode(x2, y2);
				cut[1] = true;
			}
		}

		line.setLine(x1, y1, x2, y2);
		return true;
	}

	/**
	 * Clips a path to a rectangle, normally the Graphics clip, so long polylines only keep the
	 * parts inside the painted area; a null rectangle returns the path unchanged.
	 */
	public Path2D clipPath( Path2D path, Rectangle superClip2 ) {
		if(superClip2 == null) return path;
		Rectangle2D.Double superClip = new Rectangle2D.Double(superClip2.getX(), superClip2.getY(), superClip2.getWidth(), superClip2.getHeight());
		Path2D.Double newPath = new Path2D.Double();
		// Flattening with flatness 1 turns the curves from buildPathFromRef into straight
		// segments, because clipLine only handles lines.
		PathIterator pi = new FlatteningPathIterator(path.getPathIterator( null ), 1);
		float oldX = 0, oldY = 0;
		float coords[] = new float[ 6 ];
		boolean cut[] = new boolean[ 2 ];
		// last is true when the next kept segment must begin a new subpath: right after a move, or
		// after a segment whose end was cut at the edge.
		boolean last = false;
		for ( ; !pi.isDone(); pi.next() ) {
			int action = pi.currentSegment( coords );
			switch ( action ) {
			case PathIterator.SEG_MOVETO:
				oldX = coords[ 0 ]; oldY = coords[ 1 ];
				last = true;
				break;
			case PathIterator.SEG_CLOSE:
				coords[0] = 0; coords[1] = 0;	// close segments carry no coordinates
			case PathIterator.SEG_LINETO:
				float x = coords[ 0 ], y = coords[ 1 ];
				Line2D line = new Line2D.Float(oldX, oldY, x, y);
				if(OsmMapEngine.clipLine(line, superClip, cut)) {
					// A new subpath starts when the start was moved onto the edge or the previous
					// piece ended there, so two visible pieces never get joined across the hidden
					// part.
					if(cut[0] || last) newPath.moveTo(line.getX1(), line.getY1());
					newPath.lineTo(line.getX2(), line.getY2());
					last = cut[1];
				}
				// The unclipped end point becomes the next segment's start even when this segment
				// was rejected, so later segments are still measured from the true vertices.
				oldX = x; oldY = y;
			}
		}
		return newPath;
	}

	/**
	 * mcoords holds latitude and longitude pairs in turn, so point i reads slots 2i and 2i+1; only
	 * the first num points are projected into the two pixel arrays.
	 */
	final void buildPointsFromRef(Double[] mcoords, int[] xPoints, int[] yPoints, int num) {
		LongPoint pos;
		for(int i = 0; i < num; i++) {
			pos = map.getMapPosition(mcoords[i<<1], mcoords[(i<<1)+1], false);
			xPoints[i] = (int)pos.x;
			yPoints[i] = (int)pos.y;
		}
	}

	/**
	 * Projects each point to viewer pixels, adds it to points in input order so callers can match
	 * points.get(i) to mcoords[i], and builds the path: a straight line by default, or a cubic
	 * curve when both ends of a segment are oriented points.
	 */
	final Path2D buildPathFromRef(MapPolyline.MPoint[] mcoords, Vector<Point> points)
	{
		MapPolyline.MPoint c = null;
		MapPolyline.MPoint oldc = null;
		LongPoint pos = null;
		LongPoint oldpos = null;
		Path2D.Double path = new Path2D.Double();
		// Grows by 2 for each zoom step and turns a point's extent into the pixel length of its
		// curve handle; at zoom 10 it is 2^18 / 40000000, about 0.0066.
		double zoomscale = Math.pow( 2.0, ((double)map.getZoom()+8.0) ) / 40000000.0;
		double len1, len2;
		for(MapPolyline.MPoint n: mcoords) {
			oldpos = pos;
			oldc = c;
			c = n;
			pos = map.getMapPosition(c.lat, c.lon, false);
			points.add(new Point((int)pos.x, (int)pos.y));
			if(oldpos == null)
				path.moveTo(pos.x, pos.y);
			else
				if(c instanceof MapPolyline.MPointOriented && oldc instanceof MapPolyline.MPointOriented) {
					// The handle angle reads clockwise from screen up (x uses sin, y uses minus
					// cos, so 0 points up and 90 right); the previous point's angle is turned by
					// 180 so its handle leaves toward the current point.
					double angle1 = ((MapPolyline.MPointOriented)c).angle,
						angle2 = ((MapPolyline.MPointOriented)oldc).angle + 180;
					len1 = ((MapPolyline.MPointOriented)c).extent * zoomscale;
					len2 = ((MapPolyline.MPointOriented)oldc).extent * zoomscale;
					double len12 = Math.sqrt( ((pos.x - oldpos.x) * (pos.x - oldpos.x)) + ((pos.y - oldpos.y)*(pos.y - oldpos.y)) ) / 2;
					// Each handle is capped at half the pixel distance between the two points, and
					// a negative extent also takes that cap. Example: points 100 pixels apart give
					// a cap of 50, so a scaled extent of 80 becomes 50.
					if(len1 < 0 || len1 > len12 ) len1 = len12;
					if(len2 < 0 || len2 > len12 ) len2 = len12;
					
					path.curveTo(oldpos.x + (len2 * Math.sin(angle2*Math.PI/180.)), oldpos.y - (len2 * Math.cos(angle2*Math.PI/180.)),
							pos.x + (len1 * Math.sin(angle1*Math.PI/180.)), pos.y - (len1 * Math.cos(angle1*Math.PI/180.)),
							pos.x, pos.y);
				} else
					path.lineTo(pos.x, pos.y);
		}
		return path;
	}

	//---------------------- map getters ---------------------

	public LongPoint getMapPosition(double lat, double lon) {
		return map.getMapPosition(lat, lon, false);
	}

	//------------------------ map event --------------------------------
	public void addEventListener(NamedEventListener l) {
		// Adding the same listener twice has no effect, so it is called only once per event.
		if(elist.contains(l)) return;
		elist.add(l);
	}

	public MapMarker addMarker(final int icon, final double lat, final double lon, final Object desc, final boolean moveable, MapMarkerRenderer mrenderer) {
		OsmMapEngine.OsmMarker mm = new OsmMapEngine.OsmMarker(this, icon, lat, lon, desc, moveable, mrenderer);
		map.addMapMarker(mm);
		return mm;
	}


	public void centerMap(double lat, double lon) {
		map.setDisplayPositionByLatLon(lat, lon, map.getZoom());
	}
	
	/**
	 * Turning the mode off also drops any half-finished selection: the stored first corner and the
	 * rubber-band polygon.
	 */
	public void enableZoomOnClick(boolean enable) {
		zoomOnClick = enable;
		if(!enable) {
			zoomPoint = null;
			if(zoomRectangle != null) zoomRectangle.delete();
			zoomRectangle = null;
		}
	}

	public void fitMap(double minlat, double minlon, double maxlat, double maxlon) {
		map.setDisplayToFit(minlat, minlon, maxlat, maxlon);
	}

	/**
	 * No address lookup is done, so the callback is never called.
	 */
	public void getAddress(double lat, double lon, MapEngine.AddressResolutionHandler callback) {
	}

	public void mapEvent(String type, Object source, Object args) {
		//NOP
	}

	public MapCircle addCircle(double lat, double lon, double radius, String fillColor, String lineColor, int lineWidth) {
		OsmMapEngine.OsmCircle mc = new OsmMapEngine.OsmCircle(this, lat, lon, radius, fillColor, lineColor, lineWidth);
		map.addMapSquare(mc);
		return mc;
	}

	public MapPolygon addPolygon(Double[] coords, String fillColor, String lineColor, int lineWidth) {
		// A polygon needs at least three latitude and longitude pairs; with fewer nothing is added
		// and null is returned.
		if(coords.length < 2*3) return null;
		OsmMapEngine.OsmPolygon mp = new OsmMapEngine.OsmPolygon(this, coords, fillColor, lineColor, lineWidth);
		map.addMapSquare(mp);
		return mp;
	}

	public MapPolyline addPolyline(MapPolyline.MPoint[] coords, int style, String lineColor, int lineWidth) {
		// At least two points are needed; otherwise nothing is added and null is returned.
		if(coords.length < 2) return null;
		OsmMapEngine.OsmPolyline mp = new OsmMapEngine.OsmPolyline(this, coords, style, lineColor, lineWidth);
		map.addMapSquare(mp);
		return mp;
	}

	public com.fenrerix.trackgw.map.MapSquare addSquare(Object data, MapSquareRenderer renderer) {
		OsmMapEngine.OsmSquare mc = new OsmMapEngine.OsmSquare(this, data, renderer);
		map.addMapSquare(mc);
		return mc;
	}
	
	public void addMapLayer(MapLayer layer) {
		// The application layer is wrapped so the viewer can paint it through its own layer
		// interface.
		map.addMapLayer(new OsmMapEngine.OsmMapLayer(this, layer));	
	}	

	public void removeEventListener(NamedEventListener l) {
		elist.remove(l);
	}

	protected void dispatchEvent(String type, Object[] args) {
		// The size is read once before the loop, so listeners added while an event is being
		// handled are not called for that event.
		for(int i = 0, len = elist.size(); i < len; i++)
			elist.get(i).handleEvent(type, args);
	}

	public void unloadMap() {
		// NOP
	}

	/**
	 * Does nothing; the panel's size comes from its BorderLayout parent.
	 */
	public void setSize(int width, int height) {

	}

	public JComponent getComponent() {
		return this;
	}

	public int getMapInstanceId() {
		return 0;
	}

	/**
	 * Returned as minimum latitude, minimum longitude, maximum latitude, maximum longitude, the
	 * same order fitMap takes, read from the viewer's top-left and bottom-right pixels.
	 */
	public Double[] getMapBounds() {
		Coordinate tl = map.getPosition(0, 0);
		Coordinate br = map.getPosition(map.getWidth(), map.getHeight());
		return new Double[]{br.getLat(), tl.getLon(), tl.getLat(), br.getLon()};
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	/**
	 * Drag state set by mousePressed and cleared by mouseReleased: whether a left-button drag is
	 * under way, the last drag position, and the marker under the cursor at press time, if any.
	 */
	private boolean isMoving;
	private Point lastDragPoint;
	private MapMarker dragMarker;
	private static final int MOUSE_BUTTONS_MASK = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK
			| MouseEvent.BUTTON3_DOWN_MASK;

	private MapObject lookupMarker(MouseEvent e) {
		return lookupMarker(e.getPoint());
	}

	/**
	 * Finds the object under a pixel: markers are tested first, so a marker wins over a square
	 * beneath it, then OsmSquare boxes; circles, polygons and polylines are never hit. Returns
	 * null if nothing matches.
	 */
	private MapObject lookupMarker(Point p) {
		List<com.fenrerix.map.tilerenderer.interfaces.MapMarker> mapMarkersList = map.getMapMarkerList();
		ListIterator<com.fenrerix.map.tilerenderer.interfaces.MapMarker> it = mapMarkersList.listIterator();
		OsmMapEngine.OsmMarker m;
		Rectangle r;
		while(it.hasNext()) {
			// The cast requires every marker in the viewer's list to be an OsmMarker, as addMarker
			// creates.
			m = (OsmMapEngine.OsmMarker)it.next();
			LongPoint pos = map.getMapPosition(m.getLat(), m.getLon(), false);
			r = m.getShape();
			// getShape is relative to the marker's anchor, so it is moved to the anchor's pixel
			// before testing the point.
			r.translate((int)pos.x, (int)pos.y);
			if(r.contains(p))
				return m;
		}
		List<MapSquare> mapSquaresList = map.getMapSquareList();
		ListIterator<MapSquare> ms = mapSquaresList.listIterator();
		MapSquare sq;
		Coordinate pos = map.getPosition(p);
		Coordinate tl, br;
		while(ms.hasNext()) {
			sq = ms.next();
			if(sq instanceof OsmMapEngine.OsmSquare) {
				tl = sq.getTopLeft();
				br = sq.getBottomRight();
				// Hit test in map coordinates: latitude between the bottom and top edges and
				// longitude between the left and right edges.
				if(pos.getLat() <= tl.getLat() && pos.getLat() >= br.getLat() &&
				   pos.getLon() >= tl.getLon() && pos.getLon() <= br.getLon() )
					return (OsmMapEngine.OsmSquare)sq;
			}
		}
		return null;
	}
	public void mouseDragged(MouseEvent e) {
		if (!isMoving) {
			return;
		}
		// Only a drag with the left button alone goes on; adding the middle or right button makes
		// the masked value differ from BUTTON1_DOWN_MASK.
		if ((e.getModifiersEx() & MOUSE_BUTTONS_MASK) != MouseEvent.BUTTON1_DOWN_MASK) {
			return;
		}
		Point p = e.getPoint();
		// The first drag event after a press only records the point, so there is no jump from a
		// stale position.
		if (lastDragPoint != null) {
			int diffx = lastDragPoint.x - p.x;
			int diffy = lastDragPoint.y - p.y;

			// A moveable marker follows the cursor to its exact map position; otherwise the map
			// scrolls by the pixel change since the last event.
			if(dragMarker != null && dragMarker.isMoveable()) {
				// Move the marker
				Double coords[] = new Double[2];
				Coordinate c = map.getPosition(p);
				coords[0] = c.getLat();
				coords[1] = c.getLon();
				dragMarker.move(coords[0], coords[1], dragMarker.getDesc());
				// Listeners get the marker and a two-element array of latitude and longitude.
				dispatchEvent("drag", new Object[] {dragMarker, coords});
			} else
				map.moveMap(diffx, diffy);
		}
		lastDragPoint = p;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// AWT normally sends a click with count 1 before the count-2 click, so a double-click
			// also goes through the single-click branch first.
			if (e.getClickCount() == 2) {
				map.zoomIn(e.getPoint());
			}
			else {
				Double coords[] = new Double[2];
				Coordinate c = map.getPosition(e.getPoint());
				coords[0] = c.getLat();
				coords[1] = c.getLon();
				// Zoom-on-click needs two clicks: the first stores a corner, the second sorts the
				// two corners into minimum and maximum latitude and longitude, removes the rubber
				// band and fits the map to that box.
				if(zoomOnClick) {
					if(zoomPoint == null) {
						zoomPoint = coords;
						return;
					}
					double minlat, minlon, maxlat, maxlon;
					if(zoomPoint[0] < coords[0]) {minlat = zoomPoint[0]; maxlat = coords[0];}
						else {minlat = coords[0]; maxlat = zoomPoint[0];};
					if(zoomPoint[1] < coords[1]) {minlon = zoomPoint[1]; maxlon = coords[1];}
						else {minlon = coords[1]; maxlon = zoomPoint[1];};
					zoomPoint = null;
					if(zoomRectangle != null) zoomRectangle.delete();
					zoomRectangle = null;
					fitMap(minlat, minlon, maxlat, maxlon);
				} else		
				dispatchEvent("click", new Object[] {lookupMarker(e), coords});
			}
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			Double coords[] = new Double[2];
			Coordinate c = map.getPosition(e.getPoint());
			coords[0] = c.getLat();
			coords[1] = c.getLon();
			dispatchEvent("click_right", new Object[] {lookupMarker(e), coords});
		}
	}

	public void mousePressed(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			lastDragPoint = null;
			isMoving = true;
			MapObject mo = lookupMarker(e);
			// Only a marker can be dragged; a square under the cursor counts as nothing, so
			// dragging over it scrolls the map.
			dragMarker = (mo instanceof MapMarker) ? (MapMarker)mo : null;
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			lastDragPoint = null;
			isMoving = false;
			dragMarker = null;
		}
	}

	public void mouseMoved(MouseEvent e) {
		Double coords[] = new Double[2];
		Coordinate c = map.getPosition(e.getPoint());
		coords[0] = c.getLat();
		coords[1] = c.getLon();
		// While a first corner is pending, the rubber band is rebuilt on every move as a closed
		// five-point ring: corner, corner latitude with cursor longitude, cursor, cursor latitude
		// with corner longitude, and corner again.
		if(zoomPoint != null) {
			Double tmp[] = new Double[] {zoomPoint[0], zoomPoint[1], zoomPoint[0], coords[1],
					coords[0], coords[1], coords[0], zoomPoint[1], zoomPoint[0], zoomPoint[1]};
			if(zoomRectangle != null) zoomRectangle.delete();
			zoomRectangle = addPolygon(tmp, "#00ff00", "#0000ff", 2);
		} else
			dispatchEvent("mousemove", new Object[] {null, coords});
	}

	/**
	 * First corner of a zoom-on-click selection as latitude and longitude; null when none is
	 * pending.
	 */
	Double zoomPoint[];
	/**
	 * Rubber-band polygon shown between the first corner and the cursor; it is deleted and
	 * replaced on each move.
	 */
	MapPolygon zoomRectangle;

	protected boolean zoomOnClick = false;

	public void mouseWheelMoved(MouseWheelEvent e) {
		// Turning the wheel away from the user gives a negative rotation and so a higher zoom,
		// centred on the cursor.
		map.setZoom(map.getZoom() - e.getWheelRotation(), e.getPoint());
	}

	/**
	 * Tile sources by map type name, shared by all engines; setMapType falls back to a URL
	 * template only for names not found here.
	 */
	static Hashtable<String, TileSource> typeMap = new Hashtable<String, TileSource>();
	static {
		typeMap.put("Mapnik", new OsmTileSource.Mapnik());
		typeMap.put("FenreRix", new OsmMapEngine.FenreRix());
		typeMap.put("TilesAtHome", new OsmTileSource.TilesAtHome());
		typeMap.put("VERoad", new OsmTileSource.BingMapsNormal());
		typeMap.put("VEAerial", new OsmTileSource.BingMapsHybrid());
		typeMap.put("GMap", new OsmTileSource.GoogleMapsNormal());
		typeMap.put("GHybrid", new OsmTileSource.GoogleMapsHybrid());
		typeMap.put("GTerrain", new OsmTileSource.GoogleMapsTerrain());
	}
	
	String currentType = null;

	public String getMapType() {
		return currentType;
	}

	public void setMapType(String type) {
		TileSource tr = typeMap.get(type);
		// Unknown names that do not start with "http" are ignored, so both the tile source and
		// currentType stay as they were.
		if(tr == null && type.startsWith("http")) tr = new OsmMapEngine.CustomTileSource(type);
		if(tr != null) {
			map.setTileSource(tr);
			currentType = type;
		}
	}

	public float getZoom() {
		return (float)map.getZoom();
	}

	public void setZoom(float zoom) {
		// The fraction is dropped: 3.7 becomes zoom 3.
		map.setZoom((int) zoom);
	}
	

	/**
	 * Tile source built from a URL template; its name is the template itself, so getMapType
	 * returns the template that was passed in.
	 */
	public static class CustomTileSource implements TileSource {

		private String name;
		private String urlTemplate;

		public CustomTileSource(String tileurl) {
			name = tileurl;
			urlTemplate = tileurl;
		}
		public String getName() {
			return name;
		}

		public int getMaxZoom() {
			return 18;
		}

		public int getMinZoom() {
			return 0;
		}

		public String getTileUrl(int zoom, int tilex, int tiley) {
			// Fills the {x}, {y} and {z} placeholders; for "{z}/{x}/{y}.png" at zoom 3, tile 5, 2
			// this gives "3/5/2.png".
			return urlTemplate.replace("{x}", String.valueOf(tilex)).replace("{y}", String.valueOf(tiley)).replace("{z}", String.valueOf(zoom));
		}

		public String toString() {
			return getName();
		}

		public String getTileType() {
			return "png";
		}

		public TileSource.TileUpdate getTileUpdate() {
			return TileSource.TileUpdate.IfNoneMatch;
		}

		public String getBackupServers() {
			return null;
		}
	}

	public static class FenreRix extends OsmTileSource.AbstractOsmTileSource {
		public FenreRix() {
			   // Picks the double-resolution tile path when the UI scale fscale is at least 1.5.
			   super("FenreRix", "https://maps.tiles.example/osm_tiles"+(MyLAF.fscale >= 1.5 ? "_x2" : ""));
		   }

		public String getBackupServers() {
			   	return "maps-bk.tiles.example";
		}

	   public  TileSource.TileUpdate getTileUpdate() {
		         return TileSource.TileUpdate.IfNoneMatch;
		      }

	    public int getMaxZoom() {
	        return 20;
	  }

	}

	public static class OsmCircle extends MapCircle implements MapSquare {

		private Coordinate topLeft;
		private Coordinate bottomRight;
		private OsmMapEngine engine;

		public OsmCircle(OsmMapEngine engine, double lat, double lon, double radius, String fillColor, String lineColor, int lineWidth) {
			super(lat, lon, radius, fillColor, lineColor, lineWidth);
			this.engine = engine;

			// Bounding box of the circle in degrees: the radius over 111317 gives half the
			// latitude span, and the longitude span is widened by 1 / cos(latitude). Example:
			// radius 1113.17 at latitude 60 gives 0.01 degrees of latitude and 0.02 of longitude.
			double lrh = lat * Math.PI / 180;
			double ddlat = radius / 111317.;
			double ddlon = ddlat / Math.cos(lrh);

			bottomRight = new Coordinate(lat - ddlat, lon + ddlon);
			topLeft = new Coordinate(lat + ddlat, lon - ddlon);
		}

		@Override
		public void delete() {
			// Removed from the viewer first, so it is not painted again after the base class
			// delete.
			engine.map.removeMapSquare(this);
			super.delete();
		}

		public Coordinate getBottomRight() {
			return bottomRight;
		}

		public Coordinate getTopLeft() {
			return topLeft;
		}

		/**
		 * Ignores the passed corners and projects its own box, then fills the ellipse inside it at
		 * 30% opacity and draws the outline fully opaque with the circle's line width.
		 */
		public void paint(Graphics g, LongPoint topLeft, LongPoint bottomRight) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
			g.setColor(engine.getColor(fillcolor));
			LongPoint pt, pb;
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

	public static class OsmMapLayer implements com.fenrerix.map.tilerenderer.interfaces.MapLayer {

		private com.fenrerix.trackgw.map.MapLayer layer;
		private OsmMapEngine engine;

		public OsmMapLayer(OsmMapEngine engine, com.fenrerix.trackgw.map.MapLayer layer) {
			this.engine = engine;
			this.layer = layer;
		}

		/**
		 * Forwards painting to the wrapped application layer, giving it the engine's viewer so it
		 * can project coordinates.
		 */
		public void paint(Graphics g, Set<Point> visibleRectangles, int zoom) {
			layer.paint(engine.map, g, visibleRectangles, zoom);
		}

	}

	static class OsmMapLoader extends OsmTileLoader {

		protected InputStream loadTileFromOsm(Tile tile) throws IOException {
			// Without MainApplet.jso the inherited loader fetches the tile; with it, the tile URL
			// is requested through jsoRequest and the returned bytes are wrapped as the stream.
			if(MainApplet.jso == null) return super.loadTileFromOsm(tile);
			byte[] resp = MainApplet.jsoRequest(tile.getUrl(), "GET", "", "");
			return new ByteArrayInputStream(resp);
		}
	}

	public static class OsmMarker extends MapMarker implements com.fenrerix.map.tilerenderer.interfaces.MapMarker {

		private OsmMapEngine engine;

		public OsmMarker(OsmMapEngine engine, int icon, double lat, double lon, Object desc, boolean moveable, MapMarkerRenderer mrenderer) {
			super(null, icon, lat, lon, desc, moveable);
			this.engine = engine;
			this.setRenderer(mrenderer);
		}

		public void move(double lat, double lon, Object desc) {
			super.move(lat, lon, desc);
			// Repaints the whole viewer so the marker shows at its new place right away.
			engine.map.repaint();
		}

		public void delete() {
			engine.map.removeMapMarker(this);
			super.delete();
		}

		public void paint(Graphics g, Point position) {
			// Without a renderer, the icon for this id is drawn with its corner 10 by 34 scaled
			// pixels up and left of the anchor; getShape uses the same offset, so the hit box
			// matches the icon.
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
			// Relative to the marker's anchor pixel; lookupMarker moves it to screen position
			// before testing.
			if(getRenderer() == null) return new Rectangle(- (int) (10 * MyLAF.fscale), -(int) (34 * MyLAF.fscale), engine.mrkicons[id].getIconWidth(), engine.mrkicons[id].getIconHeight());
			else return getRenderer().getShape();
		}
	}

	public static class OsmPolygon extends MapPolygon implements MapSquare {

		private Coordinate topLeft;
		private Coordinate bottomRight;
		private OsmMapEngine engine;

		public OsmPolygon(OsmMapEngine engine, Double[] coords, String fillColor, String lineColor, int lineWidth) {
			super(coords, fillColor, lineColor, lineWidth);
			this.engine = engine;

			// Extremes start at the opposite limits so the first pair replaces them; the box then
			// gives the viewer the polygon's top-left and bottom-right corners.
			double latmin = 90., latmax = -90.;
			double lonmin = 180., lonmax = -180.;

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

		/**
		 * The vertices are projected again on each paint, so the shape follows zoom and panning;
		 * the fill is drawn at 30% opacity and the outline fully opaque.
		 */
		public void paint(Graphics g, LongPoint topLeft, LongPoint bottomRight) {
			Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
			g2d.setComposite(ac);
			int num;
			// coords holds latitude and longitude pairs, so the vertex count is half its length.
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

	public static class OsmPolyline extends MapPolyline implements MapSquare {

		private Coordinate topLeft;
		private Coordinate bottomRight;
		private OsmMapEngine engine;

		public OsmPolyline(OsmMapEngine engine, MapPolyline.MPoint[] coords, int style, String lineColor, int lineWidth) {
			super(coords, style, lineColor, lineWidth);
			this.engine = engine;

			// Same bounding box as OsmPolygon, built from the point objects instead of a flat pair
			// array.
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

		/**
		 * Style bits: 2 suppresses the solid line, arrows are drawn when the line is oriented or
		 * bit 1 or 2 is set, and bit 4 adds a dot at each point. Style 3, for example, gives the
		 * line plus arrows.
		 */
		public void paint(Graphics g, LongPoint topLeft, LongPoint bottomRight) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			Vector<Point> points = new Vector<Point>();
			Path2D path = engine.buildPathFromRef(coords, points);
			// The path is clipped to the Graphics clip before drawing, so both the solid stroke
			// and the arrow stroke only cover the visible part.
			Path2D drawPath = engine.clipPath(path, g.getClipBounds());
			g.setColor(engine.getColor(linecolor));
			if((style & 2) == 0) {
				Stroke old = g2d.getStroke();
				Stroke thick = new BasicStroke(linewidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
				g2d.setStroke(thick);
				g2d.draw(drawPath);
				g2d.setStroke(old);
			}
			// Arrows repeat along the clipped path using the shared arrowStroke at 70% opacity;
			// opacity is set back to full afterwards.
			if(oriented || (style & 1) != 0 || (style & 2) != 0) {
				Stroke old = g2d.getStroke();
				g2d.setStroke(engine.arrowStroke);
				g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
				g2d.setComposite(ac);
				g.setColor(engine.getColor(linecolor));
				g2d.draw(drawPath);
				g2d.setStroke(old);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			}
			if((style & 4) != 0) {
				// The default dot colour is the line colour with each channel inverted: a line of
				// #ff8000 gives dots of #007fff.
				Color pointcolor = engine.getColor(linecolor), invpointcolor = new Color(255 - pointcolor.getRed(), 255 - pointcolor.getGreen(), 255 - pointcolor.getBlue());
				for(int i = 0; i < points.size(); i++ ) {
					Point pt = points.get(i);
					// points.get(i) is the projection of coords[i], because buildPathFromRef adds
					// exactly one point per coordinate in order.
					g.setColor(coords[i].color == null ? invpointcolor : engine.getColor(coords[i].color));
					float mrk = coords[i].markRatio;
					// A markRatio of 0 counts as 1, giving a 4 by 4 pixel dot centred on the
					// point; a ratio of 2 gives 8 by 8.
					if(mrk == 0) mrk = 1;
					g2d.fillOval((int)(pt.x - OsmMapEngine.markSize * mrk), (int)(pt.y - OsmMapEngine.markSize * mrk), (int)(2 * OsmMapEngine.markSize * mrk), (int)(2 * OsmMapEngine.markSize * mrk));
				}
			}
		}

		public int getZOrder() {
			return 0;
		}

	}

	public static class OsmSquare extends com.fenrerix.trackgw.map.MapSquare implements com.fenrerix.map.tilerenderer.interfaces.MapSquare {

		private OsmMapEngine engine;

		public OsmSquare(OsmMapEngine engine, Object data, MapSquareRenderer mrenderer) {
			super(null, data);
			this.engine = engine;
			this.setRenderer(mrenderer);
		}

		@Override
		public void delete() {
			engine.map.removeMapSquare(this);
			super.delete();
		}

		/**
		 * Corners come from the renderer as {latitude, longitude}; without a renderer both corners
		 * are (0, 0).
		 */
		public Coordinate getTopLeft() {
			Coordinate res = new Coordinate(0., 0.);
			if(getRenderer() == null) return res;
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
			// Drawing is left entirely to the renderer; without one the square paints nothing.
			if(getRenderer() != null)
				getRenderer().render(this.engine.map, g, topLeft, bottomRight, this);
		}
	}
}
