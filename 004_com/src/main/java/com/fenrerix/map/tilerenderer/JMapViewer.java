package com.fenrerix.map.tilerenderer;

import com.fenrerix.common.LongPoint;
import com.fenrerix.common.NamedThreadFactory;
import com.fenrerix.map.tilerenderer.interfaces.MapLayer;
import com.fenrerix.map.tilerenderer.interfaces.MapMarker;
import com.fenrerix.map.tilerenderer.interfaces.MapSquare;
import com.fenrerix.map.tilerenderer.interfaces.TileSource;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

/**
 * Panel showing a tiled map with shapes, layers and markers over it. The view is kept as the
 * world pixel at its center and a zoom, so it can be placed before the panel has a size. It has
 * no layout manager: tool buttons added to it keep the bounds they are given. Mouse handling is
 * left to the panel's listeners.
 */
public class JMapViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	protected MemoryTileCache tileCache;
	protected OsmTileLoader tileLoader;
	protected TileSource tileSource = new OsmTileSource.Mapnik();

	/** Loads the tiles in the background */
	private final ThreadPoolExecutor loadPool;

	/** Scale of the tiles on screen: a tile is 256 * scale pixels wide */
	protected final float scale;

	protected int zoom;

	/** World pixel at the panel's center, at the current zoom */
	protected double centerX;
	protected double centerY;

	/** Box given to setDisplayToFit while the panel had no size yet */
	private double[] pendingFit;

	protected final List<MapMarker> mapMarkerList = new CopyOnWriteArrayList<MapMarker>();
	protected final List<MapSquare> mapSquareList = new CopyOnWriteArrayList<MapSquare>();
	protected final List<MapLayer> mapLayerList = new CopyOnWriteArrayList<MapLayer>();

	/**
	 * @param tileCache   Cache of the loaded tiles
	 * @param tileLoader  Loader of the tile images
	 * @param threads     Number of tiles loaded at once
	 * @param scale       Screen pixels per tile pixel
	 */
	public JMapViewer(MemoryTileCache tileCache, OsmTileLoader tileLoader, int threads, float scale) {
		super(null);
		this.tileCache = tileCache;
		this.tileLoader = tileLoader;
		this.scale = scale;
		loadPool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("TileLoader"));
		loadPool.allowCoreThreadTimeOut(true);
		setDisplayPositionByLatLon(0, 0, 0);
	}

	// ------------------------ position ------------------------

	public void setDisplayPositionByLatLon(double lat, double lon, int zoom) {
		this.zoom = clampZoom(zoom);
		centerX = OsmMercator.LonToX(lon, this.zoom, scale);
		centerY = OsmMercator.LatToY(lat, this.zoom, scale);
		repaint();
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		setZoom(zoom, new Point(getWidth() / 2, getHeight() / 2));
	}

	/**
	 * Changes the zoom, keeping the map point under the given panel point where it is.
	 */
	public void setZoom(int zoom, Point p) {
		zoom = clampZoom(zoom);
		double f = Math.pow(2.0, zoom - this.zoom);
		double dx = p.x - getWidth() / 2.0, dy = p.y - getHeight() / 2.0;
		centerX = (centerX + dx) * f - dx;
		centerY = (centerY + dy) * f - dy;
		this.zoom = zoom;
		repaint();
	}

	public void zoomIn(Point p) {
		setZoom(zoom + 1, p);
	}

	/**
	 * Moves the view by the given pixels: positive values show what lies right of and below it.
	 */
	public void moveMap(int dx, int dy) {
		centerX += dx;
		centerY += dy;
		repaint();
	}

	/**
	 * Centers the box and takes the largest zoom at which it fits in the panel. Without a size
	 * yet, this is done when the panel gets one.
	 */
	public void setDisplayToFit(double minLat, double minLon, double maxLat, double maxLon) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			pendingFit = new double[] { minLat, minLon, maxLat, maxLon };
			return;
		}
		pendingFit = null;
		int z = tileSource.getMaxZoom();
		double x1, x2, y1, y2;
		while (true) {
			x1 = OsmMercator.LonToX(minLon, z, scale);
			x2 = OsmMercator.LonToX(maxLon, z, scale);
			y1 = OsmMercator.LatToY(maxLat, z, scale);
			y2 = OsmMercator.LatToY(minLat, z, scale);
			if (z <= tileSource.getMinZoom() || (x2 - x1 <= getWidth() && y2 - y1 <= getHeight())) {
				break;
			}
			z--;
		}
		zoom = z;
		centerX = (x1 + x2) / 2;
		centerY = (y1 + y2) / 2;
		repaint();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		if (pendingFit != null && width > 0 && height > 0) {
			setDisplayToFit(pendingFit[0], pendingFit[1], pendingFit[2], pendingFit[3]);
		}
	}

	/**
	 * @return The position under the given panel pixel
	 */
	public Coordinate getPosition(int x, int y) {
		double wx = centerX - getWidth() / 2.0 + x;
		double wy = centerY - getHeight() / 2.0 + y;
		return new Coordinate(OsmMercator.YToLat(wy, zoom, scale), OsmMercator.XToLon(wx, zoom, scale));
	}

	public Coordinate getPosition(Point p) {
		return getPosition(p.x, p.y);
	}

	/**
	 * @param checkOutside When true, a position outside the panel gives null
	 * @return The panel pixel of the position, which may lie outside the panel
	 */
	public LongPoint getMapPosition(double lat, double lon, boolean checkOutside) {
		long x = Math.round(OsmMercator.LonToX(lon, zoom, scale) - centerX + getWidth() / 2.0);
		long y = Math.round(OsmMercator.LatToY(lat, zoom, scale) - centerY + getHeight() / 2.0);
		if (checkOutside && (x < 0 || y < 0 || x >= getWidth() || y >= getHeight())) {
			return null;
		}
		return new LongPoint(x, y);
	}

	public LongPoint getMapPosition(Coordinate c, boolean checkOutside) {
		return getMapPosition(c.getLat(), c.getLon(), checkOutside);
	}

	// ------------------------ content ------------------------

	public void setTileSource(TileSource tileSource) {
		this.tileSource = tileSource;
		if (zoom != clampZoom(zoom)) {
			setZoom(zoom);
		}
		repaint();
	}

	private int clampZoom(int zoom) {
		return Math.max(tileSource.getMinZoom(), Math.min(tileSource.getMaxZoom(), zoom));
	}

	public void addMapMarker(MapMarker marker) {
		mapMarkerList.add(marker);
		repaint();
	}

	public void removeMapMarker(MapMarker marker) {
		mapMarkerList.remove(marker);
		repaint();
	}

	public List<MapMarker> getMapMarkerList() {
		return mapMarkerList;
	}

	public void addMapSquare(MapSquare square) {
		mapSquareList.add(square);
		repaint();
	}

	public void removeMapSquare(MapSquare square) {
		mapSquareList.remove(square);
		repaint();
	}

	public List<MapSquare> getMapSquareList() {
		return mapSquareList;
	}

	public void addMapLayer(MapLayer layer) {
		mapLayerList.add(layer);
		repaint();
	}

	// ------------------------ painting ------------------------

	/**
	 * Paints the tiles, then the shapes by z-order, the layers and the markers. A tile not in
	 * the cache is put there and loaded in the background; until it has an image, and for good
	 * if loading fails, a placeholder is drawn in its place.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int width = getWidth(), height = getHeight();
		double tileSize = OsmMercator.TILE_SIZE * scale;
		double left = centerX - width / 2.0, top = centerY - height / 2.0;
		int max = 1 << zoom;
		Set<Point> visibleTiles = new HashSet<Point>();
		for (int ty = Math.max(0, (int) Math.floor(top / tileSize)); ty < max && ty * tileSize < top + height; ty++) {
			for (int tx = Math.max(0, (int) Math.floor(left / tileSize)); tx < max && tx * tileSize < left + width; tx++) {
				Tile tile = tileCache.getTile(tileSource, tx, ty, zoom);
				if (tile == null) {
					final Tile newTile = new Tile(tileSource, tx, ty, zoom);
					tileCache.addTile(newTile);
					loadPool.execute(new Runnable() {
						public void run() {
							tileLoader.loadTile(newTile);
							repaint();
						}
					});
					tile = newTile;
				}
				int x0 = (int) Math.floor(tx * tileSize - left), y0 = (int) Math.floor(ty * tileSize - top);
				int x1 = (int) Math.floor((tx + 1) * tileSize - left), y1 = (int) Math.floor((ty + 1) * tileSize - top);
				tile.paint(g, x0, y0, x1 - x0, y1 - y0);
				visibleTiles.add(new Point(tx, ty));
			}
		}

		List<MapSquare> squares = new ArrayList<MapSquare>(mapSquareList);
		squares.sort(Comparator.comparingInt(MapSquare::getZOrder));
		for (MapSquare square : squares) {
			LongPoint tl = getMapPosition(square.getTopLeft(), false);
			LongPoint br = getMapPosition(square.getBottomRight(), false);
			if (tl.x <= width && tl.y <= height && br.x >= 0 && br.y >= 0) {
				square.paint(g, tl, br);
			}
		}

		for (MapLayer layer : mapLayerList) {
			layer.paint(g, visibleTiles, zoom);
		}

		for (MapMarker marker : mapMarkerList) {
			LongPoint p = getMapPosition(marker.getLat(), marker.getLon(), false);
			marker.paint(g, new Point((int) p.x, (int) p.y));
		}
	}
}
