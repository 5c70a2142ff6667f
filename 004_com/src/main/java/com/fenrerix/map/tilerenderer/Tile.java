package com.fenrerix.map.tilerenderer;

import com.fenrerix.map.tilerenderer.interfaces.TileSource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * One map tile of a source: its place, its image once loaded, or the failure to load it.
 */
public class Tile {

	/** Colour drawn where a tile has no image (yet) */
	static final Color PLACEHOLDER = new Color(0xE8E8E8);

	final TileSource source;
	final int xtile;
	final int ytile;
	final int zoom;

	/** The loaded image; it stays null while loading and after a failure */
	volatile BufferedImage image;

	public Tile(TileSource source, int xtile, int ytile, int zoom) {
		this.source = source;
		this.xtile = xtile;
		this.ytile = ytile;
		this.zoom = zoom;
	}

	public TileSource getSource() {
		return source;
	}

	public String getUrl() {
		return source.getTileUrl(zoom, xtile, ytile);
	}

	public String getKey() {
		return getTileKey(source, xtile, ytile, zoom);
	}

	static String getTileKey(TileSource source, int xtile, int ytile, int zoom) {
		return source.getName() + "/" + zoom + "/" + xtile + "/" + ytile;
	}

	/**
	 * Draws the image stretched over the given square, or a placeholder when there is none.
	 */
	void paint(Graphics g, int x, int y, int width, int height) {
		BufferedImage img = image;
		if (img != null) {
			g.drawImage(img, x, y, width, height, null);
		} else {
			g.setColor(PLACEHOLDER);
			g.fillRect(x, y, width, height);
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(x, y, width - 1, height - 1);
		}
	}

	@Override
	public String toString() {
		return "Tile[" + getKey() + "]";
	}
}
