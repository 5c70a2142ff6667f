package com.fenrerix.map.tilerenderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Test tile server on a free loopback port. /a/z/x/y.png answers a white tile, /b/z/x/y.png a
 * blue one, any other path 404. Every asked path is recorded.
 */
public class LocalTileServer {

	public static final Color TILE_A = Color.WHITE;
	public static final Color TILE_B = new Color(0x40, 0x80, 0xC0);

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public LocalTileServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** @return The tile URL template of the given kind, e.g. "a" */
	public String template(String kind) {
		return base() + "/" + kind + "/{z}/{x}/{y}.png";
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String hostPort() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path);
		Color c = path.startsWith("/a/") ? TILE_A : path.startsWith("/b/") ? TILE_B : null;
		if (c == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 256, 256);
		g.dispose();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageIO.write(img, "png", buf);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, buf.size());
		try (OutputStream out = ex.getResponseBody()) {
			buf.writeTo(out);
		}
	}
}
