package com.fenrerix.map.tilerenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

/**
 * Loads the image of a tile from its URL. When that fails and the tile source names a backup
 * server, the same path is asked once from that server.
 */
public class OsmTileLoader {

	/** Timeouts in milliseconds */
	protected int connectTimeout = 5000;
	protected int readTimeout = 15000;

	public OsmTileLoader() {
	}

	/**
	 * Opens the tile's URL, or the same URL on the source's backup server when the first fails.
	 * 
	 * @param tile Tile to load
	 * @return The stream of the tile image
	 * @throws IOException when neither server gives the tile
	 */
	protected InputStream loadTileFromOsm(Tile tile) throws IOException {
		URL url = new URL(tile.getUrl());
		try {
			return openStream(url);
		} catch (IOException e) {
			String backup = tile.getSource().getBackupServers();
			if (backup == null) {
				throw e;
			}
			// The backup replaces host and port; protocol, path and query stay
			return openStream(new URL(url.getProtocol() + "://" + backup + url.getFile()));
		}
	}

	private InputStream openStream(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
			int code = ((HttpURLConnection) conn).getResponseCode();
			((HttpURLConnection) conn).disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return conn.getInputStream();
	}

	/**
	 * Loads the tile's image. A tile that fails keeps no image and is not asked for again while it
	 * stays in the cache. Runs on the viewer's loading threads.
	 */
	public void loadTile(Tile tile) {
		try (InputStream in = loadTileFromOsm(tile)) {
			BufferedImage img = ImageIO.read(in);
			if (img == null) {
				throw new IOException("No image at " + tile.getUrl());
			}
			tile.image = img;
		} catch (Exception e) {
			// the placeholder stays
		}
	}
}
