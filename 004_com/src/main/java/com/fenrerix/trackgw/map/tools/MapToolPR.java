/*
 * Draws map markers for layer data fetched from the service in tiles at zoom 14, and is also the
 * toggle button that turns that drawing on and off. paint maps each visible tile to its zoom-14
 * tile, draws the tiles already in cache, and collects the rest into loadset. It then hands itself
 * as the Runnable to OnceScheduler.trigger under "updateLayers". run starts a Loader for loadset;
 * the Loader fetches the tiles off the UI thread, stores them in cache, releases "updateLayers"
 * and repaints, so the next paint draws them. toolValidate shows or hides the button from the
 * server's layer info.
 */
package com.fenrerix.trackgw.map.tools;

import com.fenrerix.common.Cache;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.LongPoint;
import com.fenrerix.common.OnceScheduler;
import com.fenrerix.common.Utilities;
import com.fenrerix.locservice.dto.LocationLayerData;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapLayer;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.engines.MarkerNameRenderer;
import com.fenrerix.trackgw.map.engines.MarkerNameRenderer.MarkerNameDesc;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;

public class MapToolPR extends JToggleButton implements MapLayer, MapTool, ActionListener, Runnable {
	private static final long serialVersionUID = 1L;
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	MapEngine map;
	Cache<Point, List<LocationLayerData>> cache = new Cache<Point, List<LocationLayerData>>(0, 100);
	private Set<Point> loadset;
	/**
	 * Fetches a set of tiles in the background and puts each returned list into the owning tool's
	 * cache, keyed by tile coordinates.
	 */
	static class Loader extends SwingWorker<Map<String, List<LocationLayerData>>, Void> {
		private String keys[];
		private MapToolPR tool;
		
		public Loader(MapToolPR tool, Set<Point> set) {
			super();
			this.tool = tool;
			keys = new String[set.size()];
			int ix=0;
			for(Point p : set) {
				// Tile (8500, 5900) becomes "BDPR/8500/5900/14"; done splits returned keys on "/"
				// and reads parts 1 and 2 back into the Point, so the service must answer with
				// keys in this same form.
				keys[ix++] = "BDPR/" + p.x + "/" + p.y + "/" + BDPR_ZOOM;
			}
		}
		
		@Override
		protected void done() {
			boolean loaded = false;
			try {
				for(Map.Entry<String, List<LocationLayerData>> x : get().entrySet()) {
					String parts[] = x.getKey().split("/");
					int latInt = Utilities.parseInt(parts[1], 0);
					int lonInt = Utilities.parseInt(parts[2], 0);
					tool.cache.put(new Point(latInt, lonInt), x.getValue());
				}
				loaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The release runs after the catch, so it happens even when get() throws and nothing
			// was cached; the repaint only follows a successful load.
			OnceScheduler.release("updateLayers");
			if(loaded) tool.map.getComponent().repaint();
			super.done();
		}

		@Override
		protected Map<String, List<LocationLayerData>> doInBackground() throws Exception {
			return TrackGW.Request.Service.getLayerTiles(keys);
		}		
	}
	
	MarkerNameRenderer borne_d = new MarkerNameRenderer(ImageLoader.createImageIcon("markers/borne_d.png"), 16, 32);
	MarkerNameRenderer borne_n = new MarkerNameRenderer(ImageLoader.createImageIcon("markers/borne_n.png"), 16, 32);
	MarkerNameRenderer borne_a = new MarkerNameRenderer(ImageLoader.createImageIcon("markers/borne_a.png"), 16, 32);
	MarkerNameRenderer borne_u = new MarkerNameRenderer(ImageLoader.createImageIcon("markers/borne_u.png"), 16, 32);
	
	private boolean bdpr_enabled;  

	public MapToolPR(MapEngine map) {
		super(ImageLoader.createImageIcon("markers/borne_d.png"));
		this.map = map;
		addActionListener(this);
		map.addMapLayer(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		bdpr_enabled = isSelected();
		map.getComponent().repaint();
	}

	final static int BDPR_ZOOM = 14;
	
	@Override
	public void paint(Component c, Graphics g, Set<Point> visszone, int zoom) {
		if(!bdpr_enabled) return;
		// Below zoom 14 nothing is drawn and nothing is requested.
		if(zoom < BDPR_ZOOM) return;
		if(zoom > BDPR_ZOOM) {
			Set<Point> set1 = new HashSet<Point>();
			// Tiles at deeper zooms are folded into their zoom-14 parent: at zoom 16 trans is 4,
			// so tile (101, 57) becomes (25, 14), and the sixteen tiles of each 4x4 block share
			// one entry.
			int trans = (int)Math.pow(2, zoom - BDPR_ZOOM);
			for(Point p : visszone) {
				Point pt = new Point(p.x / trans, p.y / trans);
				set1.add(pt);
			}
			visszone = set1;
		}
		Set<Point> missing = new HashSet<Point>();
		for(Point ptx : visszone) {
			List<LocationLayerData> arr;
			// A tile not yet cached is skipped for this frame and queued for loading.
			if((arr = cache.get(ptx)) == null) {
				missing.add(ptx);
				continue;
			}
			// One description and one marker are reused for every item in the tile; only
			// desc.label changes before each render.
			final MarkerNameDesc desc = new MarkerNameDesc();
			MapMarker tmpMarker = new MapMarker(null, 0, 0, 0, desc, false) {
			};
			for(LocationLayerData lld : arr) {
				// The first letter of the label, in either case, picks the a, d or n icon; a null
				// or empty label or any other letter keeps borne_u.
				MarkerNameRenderer rdr = borne_u;
				if(lld.label != null && lld.label.length() > 0) {
					char first = lld.label.charAt(0);
					if(first == 'a' || first == 'A') rdr = borne_a;
					if(first == 'd' || first == 'D') rdr = borne_d;
					if(first == 'n' || first == 'N') rdr = borne_n;
				}
				LongPoint point = map.getMapPosition(lld.latitude, lld.longitude);
				desc.label = lld.label;
				rdr.render(c, g, new Point((int)point.x, (int)point.y), tmpMarker);
			}
		}
		if(missing.size() > 0) {
			// Each paint replaces loadset, so only the latest missing set is loaded.
			loadset = missing;
			OnceScheduler.trigger("updateLayers", this, 250, false);
		}
	}

	@Override
	public void run() {
		new Loader(this, loadset).execute();
		// The Loader copied the keys in its constructor, so loadset can be cleared here.
		loadset = null;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void toolValidate() {
		boolean has_bdpr = TrackGW.Request.MapLayerInfo.containsKey("BDPR");
		setVisible(has_bdpr);
		// If the layer is gone while drawing is on, the button is deselected and drawing stops;
		// otherwise the tooltip shows the layer description.
		if(!has_bdpr && bdpr_enabled) {			
			bdpr_enabled = false;
			setSelected(false);
		} else {
			if(has_bdpr) setToolTipText(TrackGW.Request.MapLayerInfo.get("BDPR").description);
		}
	}
}
