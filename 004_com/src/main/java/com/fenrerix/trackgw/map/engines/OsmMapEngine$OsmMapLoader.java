package com.fenrerix.trackgw.map.engines;

import com.fenrerix.map.tilerenderer.OsmTileLoader;
import com.fenrerix.map.tilerenderer.Tile;
import com.fenrerix.trackgw.MainApplet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class OsmMapEngine$OsmMapLoader extends OsmTileLoader {
	
	/**
	 * When MainApplet.jso is set, each tile is fetched with a GET through MainApplet.jsoRequest
	 * and buffered whole. Otherwise the default loader is used.
	 */
	protected InputStream loadTileFromOsm(Tile tile) throws IOException {
		if(MainApplet.jso == null) return super.loadTileFromOsm(tile);
		byte[] resp = MainApplet.jsoRequest(tile.getUrl(), "GET", "", "");
		return new ByteArrayInputStream(resp);
	}
}
