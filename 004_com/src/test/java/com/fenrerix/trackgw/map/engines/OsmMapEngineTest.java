package com.fenrerix.trackgw.map.engines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrerix.common.Base64;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.Coordinate;
import com.fenrerix.map.tilerenderer.LocalTileServer;
import com.fenrerix.neotrack.dto.TMapPlan;
import com.fenrerix.trackgw.MainApplet;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.TrackGWInterface;
import com.fenrerix.trackgw.annotations.MapPlanRenderer;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;
import com.fenrerix.trackgw.map.MapPolyline;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The map jobs through OsmMapEngine as MainApplet.loadMap creates it, with tiles from a local
 * tile server.
 */
class OsmMapEngineTest {

	static final int W = 400, H = 300;
	static LocalTileServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new LocalTileServer();
		// The engine installs the map tools through the application; these tests need none
		TrackGW.Action = (TrackGWInterface) Proxy.newProxyInstance(TrackGWInterface.class.getClassLoader(),
				new Class<?>[] { TrackGWInterface.class }, (proxy, method, args) -> null);
	}

	@AfterAll
	static void stop() {
		server.stop();
		TrackGW.Action = null;
	}

	/** As MainApplet.loadMap: the engine at 48/2 zoom 10, then the map type; then laid out */
	static OsmMapEngine engine(String mapType, boolean layout) {
		OsmMapEngine engine = new OsmMapEngine(new ImageLoader(MainApplet.class, "images/"), 48.0, 2.0, 10);
		engine.setMapType(mapType);
		if (layout) {
			layout(engine);
		}
		return engine;
	}

	static void layout(OsmMapEngine engine) {
		engine.setBounds(0, 0, W, H);
		engine.doLayout();
	}

	static BufferedImage paint(OsmMapEngine engine) {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setClip(0, 0, W, H);
		engine.paint(g);
		g.dispose();
		return img;
	}

	/** Paints until the image meets the condition, as the loaded tiles' repaints would */
	static BufferedImage paintUntil(OsmMapEngine engine, Predicate<BufferedImage> done) throws InterruptedException {
		BufferedImage img = paint(engine);
		for (int i = 0; i < 100 && !done.test(img); i++) {
			Thread.sleep(100);
			img = paint(engine);
		}
		return img;
	}

	static Color rgb(BufferedImage img, LongPoint p, int dx, int dy) {
		return new Color(img.getRGB((int) p.x + dx, (int) p.y + dy));
	}

	@Test
	void showsTilesOfTheSourceAndTheRuler() throws Exception {
		OsmMapEngine engine = engine(server.template("a"), true);
		BufferedImage img = paintUntil(engine, i -> i.getRGB(W / 2, H / 2) == LocalTileServer.TILE_A.getRGB());
		assertEquals(LocalTileServer.TILE_A.getRGB(), img.getRGB(W / 2, H / 2));
		assertTrue(server.requests.contains("/a/10/517/355.png"), server.requests.toString());
		// the ruler's axes along the left and bottom edges
		assertEquals(Color.BLACK.getRGB(), img.getRGB(1, H / 2));
		assertEquals(Color.BLACK.getRGB(), img.getRGB(W / 2, H - 1));
	}

	@Test
	void failingTilesStayPlaceholdersWithoutReloading() throws Exception {
		OsmMapEngine engine = engine(server.base() + "/missing/{z}/{x}/{y}.png", true);
		paint(engine);
		long asked = -1;
		for (int i = 0; i < 50 && asked != count("/missing/"); i++) {
			asked = count("/missing/");
			Thread.sleep(200);
		}
		assertTrue(asked > 0);
		BufferedImage img = null;
		for (int i = 0; i < 5; i++) {
			img = paint(engine);
		}
		Thread.sleep(500);
		assertEquals(asked, count("/missing/"));
		assertEquals(0xE8E8E8, img.getRGB(W / 2, H / 2) & 0xFFFFFF);
	}

	static long count(String prefix) {
		return server.requests.stream().filter(p -> p.startsWith(prefix)).count();
	}

	@Test
	void objectsAreDrawnAtTheirPositions() throws Exception {
		OsmMapEngine engine = engine(server.template("a"), true);
		MapMarkerRenderer dot = new MapMarkerRenderer() {
			public void render(Component component, Graphics g, Point pos, MapMarker obj) {
				g.setColor(Color.MAGENTA);
				g.fillRect(pos.x - 3, pos.y - 3, 7, 7);
			}

			public Rectangle getShape() {
				return new Rectangle(-3, -3, 7, 7);
			}
		};
		MapMarker marker = engine.addMarker(0, 48.01, 2.03, "m", false, dot);
		engine.addCircle(47.97, 1.97, 1000, "#0000ff", "#0000ff", 1);
		engine.addPolygon(new Double[] { 48.005, 1.95, 48.005, 1.96, 47.995, 1.96, 47.995, 1.95 }, "#ff0000", "#ff0000", 1);
		engine.addPolyline(new MapPolyline.MPoint[] { point(47.98, 2.02), point(47.98, 2.06) }, 0, "#00ff00", 3);

		LongPoint pm = engine.getMapPosition(48.01, 2.03);
		// the view is centered on 48/2
		assertEquals(W / 2, engine.getMapPosition(48.0, 2.0).x);
		assertEquals(H / 2, engine.getMapPosition(48.0, 2.0).y);
		BufferedImage img = paintUntil(engine, i -> i.getRGB(5, 5) == LocalTileServer.TILE_A.getRGB());

		assertEquals(Color.MAGENTA, rgb(img, pm, 0, 0));
		Color circle = rgb(img, engine.getMapPosition(47.97, 1.97), 0, 0);
		assertTrue(circle.getBlue() - circle.getRed() > 50, circle.toString());
		Color polygon = rgb(img, engine.getMapPosition(48.0, 1.955), 0, 0);
		assertTrue(polygon.getRed() - polygon.getBlue() > 50, polygon.toString());
		assertEquals(Color.GREEN, rgb(img, engine.getMapPosition(47.98, 2.04), 0, 0));
		// a click on the marker reports it
		Object[][] clicked = new Object[1][];
		engine.addEventListener((type, args) -> {
			if (type.equals("click")) clicked[0] = args;
		});
		engine.mouseClicked(mouse(engine, MouseEvent.MOUSE_CLICKED, (int) pm.x, (int) pm.y, 1));
		assertEquals(marker, clicked[0][0]);
	}

	static MapPolyline.MPoint point(double lat, double lon) {
		MapPolyline.MPoint p = new MapPolyline.MPoint();
		p.lat = lat;
		p.lon = lon;
		return p;
	}

	static MouseEvent mouse(OsmMapEngine engine, int id, int x, int y, int clicks) {
		int mask = id == MouseEvent.MOUSE_CLICKED || id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
		int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		return new MouseEvent(engine.map, id, 0, mask, x, y, clicks, false, button);
	}

	static void assertSamePlace(Coordinate a, Coordinate b) {
		assertEquals(a.getLat(), b.getLat(), 1e-9);
		assertEquals(a.getLon(), b.getLon(), 1e-9);
	}

	@Test
	void panAndZoomAroundAPoint() {
		OsmMapEngine engine = engine(server.template("a"), true);
		Coordinate grabbed = engine.map.getPosition(210, 150);
		engine.mousePressed(mouse(engine, MouseEvent.MOUSE_PRESSED, 200, 150, 1));
		engine.mouseDragged(mouse(engine, MouseEvent.MOUSE_DRAGGED, 210, 150, 1));
		engine.mouseDragged(mouse(engine, MouseEvent.MOUSE_DRAGGED, 260, 190, 1));
		engine.mouseReleased(mouse(engine, MouseEvent.MOUSE_RELEASED, 260, 190, 1));
		assertSamePlace(grabbed, engine.map.getPosition(260, 190));

		Coordinate under = engine.map.getPosition(100, 80);
		engine.mouseClicked(mouse(engine, MouseEvent.MOUSE_CLICKED, 100, 80, 2));
		assertEquals(11, engine.map.getZoom());
		assertSamePlace(under, engine.map.getPosition(100, 80));
		engine.mouseWheelMoved(new MouseWheelEvent(engine.map, MouseEvent.MOUSE_WHEEL, 0, 0, 100, 80, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		assertEquals(10, engine.map.getZoom());
		assertSamePlace(under, engine.map.getPosition(100, 80));
	}

	@Test
	void zoomToARectangleAndFitABox() {
		OsmMapEngine engine = engine(server.template("a"), true);
		Coordinate c1 = engine.map.getPosition(100, 80), c2 = engine.map.getPosition(280, 210);
		engine.enableZoomOnClick(true);
		engine.mouseClicked(mouse(engine, MouseEvent.MOUSE_CLICKED, 100, 80, 1));
		engine.mouseMoved(mouse(engine, MouseEvent.MOUSE_MOVED, 280, 210, 0));
		assertEquals(1, engine.map.getMapSquareList().size());
		engine.mouseClicked(mouse(engine, MouseEvent.MOUSE_CLICKED, 280, 210, 1));
		// 180 x 130 pixels at zoom 10 fit 400 x 300 at zoom 11, not 12
		assertEquals(11, engine.map.getZoom());
		assertEquals(0, engine.map.getMapSquareList().size());
		assertInView(engine, c1.getLat(), c1.getLon(), c2.getLat(), c2.getLon());

		// fitted before the panel has a size, applied once it has one
		OsmMapEngine fresh = engine(server.template("a"), false);
		fresh.fitMap(47.0, 1.0, 49.0, 3.0);
		layout(fresh);
		assertEquals(7, fresh.map.getZoom());
		assertInView(fresh, 47.0, 1.0, 49.0, 3.0);
	}

	static void assertInView(OsmMapEngine engine, double lat1, double lon1, double lat2, double lon2) {
		Double[] b = engine.getMapBounds();
		assertTrue(b[0] <= Math.min(lat1, lat2) && b[2] >= Math.max(lat1, lat2), "lat");
		assertTrue(b[1] <= Math.min(lon1, lon2) && b[3] >= Math.max(lon1, lon2), "lon");
	}

	@Test
	void mapTypeChangeSwitchesTheTileSource() throws Exception {
		OsmMapEngine engine = engine(server.template("a"), true);
		paintUntil(engine, i -> i.getRGB(W / 2, H / 2) == LocalTileServer.TILE_A.getRGB());
		// a server map line's {z}/{x}/{y} template
		engine.setMapType(server.template("b"));
		BufferedImage img = paintUntil(engine, i -> i.getRGB(W / 2, H / 2) == LocalTileServer.TILE_B.getRGB());
		assertEquals(LocalTileServer.TILE_B.getRGB(), img.getRGB(W / 2, H / 2));
		assertTrue(server.requests.contains("/b/10/517/355.png"));
		assertEquals(server.template("b"), engine.getMapType());
		// a built-in name switches, an unknown one is ignored
		engine.setMapType("GTerrain");
		assertEquals("GTerrain", engine.getMapType());
		engine.setMapType("Unknown");
		assertEquals("GTerrain", engine.getMapType());
		// FenreRix goes to zoom 20, a custom source only to 18
		engine.setMapType("FenreRix");
		engine.setZoom(20);
		assertEquals(20, engine.map.getZoom());
		engine.setMapType(server.template("a"));
		assertEquals(18, engine.map.getZoom());
	}

	@Test
	void planLandsOnItsCorners() throws Exception {
		OsmMapEngine engine = engine(server.template("a"), true);
		BufferedImage red = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 60, 40);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		TMapPlan plan = new TMapPlan();
		plan.latitude = 48.02;
		plan.longitude = 1.98;
		// one image pixel per map pixel at zoom 10, the view's zoom
		plan.scale = 10;
		plan.image = Base64.encode(png.toByteArray());
		engine.addSquare(plan, new MapPlanRenderer()).setZOrder(-1);

		BufferedImage img = paintUntil(engine, i -> i.getRGB(W - 5, H - 5) == LocalTileServer.TILE_A.getRGB());
		LongPoint o = engine.getMapPosition(48.02, 1.98);
		assertEquals(Color.RED, rgb(img, o, 2, 2));
		assertEquals(Color.RED, rgb(img, o, 57, 37));
		assertNotEquals(Color.RED, rgb(img, o, 62, 42));
		assertNotEquals(Color.RED, rgb(img, o, -2, -2));
	}
}
