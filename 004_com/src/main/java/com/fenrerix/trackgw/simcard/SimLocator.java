/*
 * Locates a set of SIM cards or modules in the background and draws them on the shared map.
 * doInBackground sends all item ids in one status query, with a mode taken from the first item's
 * type. done() then runs on the Swing event thread. For each item that has a usable location, it
 * builds an HTML info text and adds a marker, plus a circle when a radius is given. The map
 * handles go into the caller's MapObjectSet under keys made from prefix, "P" or "C" and the item
 * id.
 */
package com.fenrerix.trackgw.simcard;

import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapObjectSet;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class SimLocator extends SwingWorker<Map<String, Map<String, String>>, Boolean> {
	private MapObjectSet objects;
	private String prefix;
	private TItem[] items;

	@Override
	protected Map<String, Map<String, String>> doInBackground() throws Exception {
		// Each item's id is looked up again in done() against the returned map, so the order of
		// this array does not matter there.
		String[] vi = new String[items.length];
		for (int i = 0; i < items.length; i++)
			vi[i] = items[i].id;
		// The mode depends only on the first item, so a mixed array uses that item's mode. An
		// empty array, or a first item of neither type, queries with "noop".
		String mode = "noop";
		if (items.length != 0 && items[0] instanceof TSimCard)
			mode = "presence";
		if (items.length != 0 && items[0] instanceof TModule)
			mode = "simloc";

		return TrackGW.Request.Service.queryItemsStatus(vi, mode);
	}

	@Override
	protected void done() {
		try {
			int index = 0;
			// done() runs only after the work has finished, so get() returns at once. If the query
			// failed, the exception is logged and nothing is drawn.
			Map<String, Map<String, String>> status = get();
			MapEngine engine = TrackGW.Action.getMap();
			for (TItem si : items) {
				Map<String, String> data;
				if ((data = status.get(si.id)) != null) {
					double lat = Utilities.parseDouble(data.get("Latitude"), 0);
					double lng = Utilities.parseDouble(data.get("Longitude"), 0);
					int radius = (int) Utilities.parseDouble(data.get("Radius"), 0);
					long t = Utilities.parseLong(data.get("LocTime"), 0);
					// Items with no location time, or at 0,0 (the fallback when a coordinate is
					// absent), get no marker.
					if (t == 0 || (lat == 0 && lng == 0))
						continue;
					Date d = new Date(t);
					t = Utilities.parseLong(data.get("EventTime"), 0);
					Date de = new Date(t);
					String s = "<html><b>" + si.name + "</b><br/>Localisation:" + d;

					// t now holds EventTime. The last-seen and event lines are added only when it
					// is positive, and an event code with no name shows "-".
					if (t > 0) {
						int e = Utilities.parseInt(data.get("Event"), -1);
						String estr = SimPanel.eventNames.get(e);
						if (estr == null)
							estr = "-";
						s += "<br />Last seen:" + de;
						s += "<br />Last event:" + estr;
					}

					String imei1 = data.get("CurrentImei");
					String imei2 = data.get("PreviousImei");

					if (imei1 != null)
						s += "<br />Current IMEI:" + imei1;
					if (imei2 != null)
						s += "<br />Previous IMEI:" + imei2;

					if ((t = Utilities.parseLong(data.get("ImeiTime"), 0)) > 0) {
						Date dimei = new Date(t);
						s += "<br />Last IMEI change:" + dimei;
					}

					s += "</html>";

					// index is raised only for drawn markers, so markers are numbered 1, 2, 3 in
					// the order of the drawn items, not of all items.
					objects.put(prefix + "P" + si.id,
							engine.addMarker(++index, lat, lng, s, false, SimPanel.render));

					if (radius != 0) {
						objects.put(prefix + "C" + si.id, engine.addCircle(lat, lng, radius, "#FF8000", "#FF0000", 1));
					}
					// The map is centered once per drawn item, so it ends centered on the last
					// one.
					engine.centerMap(lat, lng);
				}
			}
		} catch (InterruptedException | ExecutionException e) {
			Logger.getLogger(SimLocator.class.getName()).log(Level.WARNING, "Item status query failed", e);
		}

		super.done();
	}

	public SimLocator(TItem[] vi, MapObjectSet ps, String pf) {
		items = vi;
		objects = ps;
		prefix = pf;
	}
}
