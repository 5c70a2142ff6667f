package com.fenrerix.trackgw.map.engines;

import com.fenrerix.map.tilerenderer.OsmTileSource$AbstractOsmTileSource;
import com.fenrerix.map.tilerenderer.interfaces.TileSource$TileUpdate;
import com.fenrerix.trackgw.MyLAF;

public class OsmMapEngine$FenreRix extends OsmTileSource$AbstractOsmTileSource {
	public OsmMapEngine$FenreRix() {
		   // A scale of 1.5 or more selects the "_x2" tile set.
		   super("FenreRix", "https://maps.tiles.example/osm_tiles"+(MyLAF.fscale >= 1.5 ? "_x2" : ""));
	   }

	public String getBackupServers() {
		   	return "maps-bk.tiles.example";
	}
	
   public  TileSource$TileUpdate getTileUpdate() {
	         return TileSource$TileUpdate.IfNoneMatch;
	      }
   
    /**
     * Offers zoom up to 20, above the 18 of custom sources.
     */
    public int getMaxZoom() {
        return 20;
  }

}
