package com.fenrerix.map.tilerenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.interfaces.MapSquare;
import com.fenrerix.map.tilerenderer.interfaces.TileSource;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the map jobs rest on: projection, tile cache, loading and the viewer's painting.
 */
class TileRendererTest {

	@Test
	void mercatorMapsKnownPointsAndInverts() {
		assertEquals(128.0, OsmMercator.LonToX(0, 0, 1f), 1e-9);
		assertEquals(128.0, OsmMercator.LatToY(0, 0, 1f), 1e-9);
		assertEquals(0.0, OsmMercator.LatToY(OsmMercator.MAX_LAT, 0, 1f), 1e-6);
		// beyond the world's edge the pole is taken as the edge
		assertEquals(0.0, OsmMercator.LatToY(90, 3, 1f), 1e-6);
		// fractional zoom and scale both widen the world
		assertEquals(256 * 2 * Math.pow(2, 1.5), OsmMercator.LonToX(180, 1.5f, 2f), 1e-6);
		double y = OsmMercator.LatToY(48.8566, 13.7f, 1.5f), x = OsmMercator.LonToX(2.3522, 13.7f, 1.5f);
		assertEquals(48.8566, OsmMercator.YToLat(y, 13.7f, 1.5f), 1e-9);
		assertEquals(2.3522, OsmMercator.XToLon(x, 13.7f, 1.5f), 1e-9);
		double far = OsmMercator.YToLat(-1e7, 3, 1f);
		assertTrue(far > 89 && far <= 90);
	}

	@Test
	void cacheDropsTheLeastRecentlyUsedBeyondItsBound() {
		MemoryTileCache cache = new MemoryTileCache();
		TileSource src = new OsmTileSource.Mapnik();
		for (int i = 0; i < cache.cacheSize; i++) {
			cache.addTile(new Tile(src, i, 0, 12));
		}
		cache.getTile(src, 0, 0, 12);
		cache.addTile(new Tile(src, cache.cacheSize, 0, 12));
		assertNotNull(cache.getTile(src, 0, 0, 12));
		assertNull(cache.getTile(src, 1, 0, 12));
		assertNotNull(cache.getTile(src, cache.cacheSize, 0, 12));
		// another source's tile at the same place is another tile
		assertNull(cache.getTile(new OsmTileSource.TilesAtHome(), 0, 0, 12));
	}

	/** A source at a template whose backup server is the given host:port */
	static TileSource source(String template, String backup) {
		return new OsmTileSource.AbstractOsmTileSource(template, null) {
			@Override
			public String getTileUrl(int zoom, int x, int y) {
				return template.replace("{z}", "" + zoom).replace("{x}", "" + x).replace("{y}", "" + y);
			}

			@Override
			public String getBackupServers() {
				return backup;
			}
		};
	}

	@Test
	void loaderFallsBackOnceToTheBackupServerElseTheTileFails() throws Exception {
		LocalTileServer server = new LocalTileServer();
		int dead = deadPort();
		try {
			OsmTileLoader loader = new OsmTileLoader();
			Tile viaBackup = new Tile(source("http://127.0.0.1:" + dead + "/a/{z}/{x}/{y}.png", server.hostPort()), 1, 2, 3);
			loader.loadTile(viaBackup);
			assertNotNull(viaBackup.image);
			assertTrue(server.requests.contains("/a/3/1/2.png"));

			Tile noBackup = new Tile(source("http://127.0.0.1:" + dead + "/a/{z}/{x}/{y}.png", null), 1, 2, 3);
			loader.loadTile(noBackup);
			assertNull(noBackup.image);
			Tile notFound = new Tile(source(server.base() + "/none/{z}/{x}/{y}.png", null), 1, 2, 3);
			loader.loadTile(notFound);
			assertNull(notFound.image);
		} finally {
			server.stop();
		}
	}

	/** A loopback port nothing listens on */
	static int deadPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@Test
	void bingTilesAreNamedByQuadkey() {
		assertTrue(new OsmTileSource.BingMapsNormal().getTileUrl(3, 3, 5).contains("/r213.png"));
	}

	static JMapViewer viewer() throws IOException {
		JMapViewer v = new JMapViewer(new MemoryTileCache(), new OsmTileLoader(), 1, 1f);
		v.setTileSource(source("http://127.0.0.1:" + deadPort() + "/{z}/{x}/{y}.png", null));
		v.setBounds(0, 0, 400, 300);
		return v;
	}

	@Test
	void zoomStaysInTheSourceRangeAndPositionsStayNumbers() throws IOException {
		JMapViewer v = viewer();
		v.setZoom(25);
		assertEquals(18, v.getZoom());
		v.setZoom(-3);
		assertEquals(0, v.getZoom());
		v.setDisplayPositionByLatLon(10, 10, 30);
		assertEquals(18, v.getZoom());
		// far off the world, the ruler still gets numbers
		v.moveMap(0, -100000000);
		Coordinate c = v.getPosition(0, 0);
		assertTrue(!Double.isNaN(c.getLat()) && !Double.isNaN(c.getLon()));
	}

	@Test
	void squaresArePaintedByZOrderWhenTheyMeetTheView() throws IOException {
		JMapViewer v = viewer();
		v.setDisplayPositionByLatLon(48, 2, 10);
		List<String> painted = new ArrayList<String>();
		v.addMapSquare(square("line", 0, 48.01, 1.99, 47.99, 2.01, painted));
		v.addMapSquare(square("plan", -1, 48.02, 1.98, 47.98, 2.02, painted));
		v.addMapSquare(square("away", 0, 10.01, 9.99, 9.99, 10.01, painted));
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		v.paint(g);
		g.dispose();
		assertEquals(List.of("plan", "line"), painted);
	}

	static MapSquare square(String name, int z, double top, double left, double bottom, double right, List<String> painted) {
		return new MapSquare() {
			public Coordinate getTopLeft() {
				return new Coordinate(top, left);
			}

			public Coordinate getBottomRight() {
				return new Coordinate(bottom, right);
			}

			public void paint(Graphics g, LongPoint topLeft, LongPoint bottomRight) {
				painted.add(name);
			}

			public int getZOrder() {
				return z;
			}
		};
	}
}
