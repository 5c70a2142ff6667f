/*
 * A MapEngine that shows no map: every view and drawing call is accepted and ignored. Markers
 * still come back as NullMarker objects built from the given position, label and clickability,
 * while circles, polygons, polylines and squares come back null. Queries answer with fixed values,
 * such as zero zoom, all-zero bounds and a null map type, and getComponent hands out an empty
 * panel.
 */
package com.fenrerix.trackgw.map.engines;

import com.fenrerix.common.LongPoint;
import com.fenrerix.trackgw.NamedEventListener;
import com.fenrerix.trackgw.map.MapCircle;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapLayer;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapMarkerRenderer;
import com.fenrerix.trackgw.map.MapPolygon;
import com.fenrerix.trackgw.map.MapPolyline;
import com.fenrerix.trackgw.map.MapSquare;
import com.fenrerix.trackgw.map.MapSquareRenderer;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NullMapEngine implements MapEngine {

	@Override
	public void addEventListener(NamedEventListener listener) {
	}

	@Override
	public MapMarker addMarker(int instanceId, double lat, double lon, Object label, boolean clickable, MapMarkerRenderer renderer) {
		// Each call yields a new NullMarker; the renderer argument is not passed to it.
		return new NullMapEngine.NullMarker(this, instanceId, lat, lon, label, clickable);
	}

	@Override
	public void centerMap(double lat, double lon) {
	}

	@Override
	public void enableZoomOnClick(boolean b) {
	}

	@Override
	public void fitMap(double minLat, double minLon, double maxLat, double maxLon) {	
	}

	@Override
	public void getAddress(double lat, double lon, MapEngine.AddressResolutionHandler addressResolutionHandler) {	
	}

	@Override
	public void mapEvent(String eventName, Object obj1, Object obj2) {
	}

	@Override
	public MapCircle addCircle(double lat, double lon, double radius, String onClick, String onMouseOver, int color) {
		
		return null;
	}

	@Override
	public MapPolygon addPolygon(Double[] coords, String onClick, String onMouseOver, int color) {
		return null;
	}

	@Override
	public MapPolyline addPolyline(MapPolyline.MPoint[] coords, int color, String onMouseOver, int thickness) {
		return null;
	}

	@Override
	public void removeEventListener(NamedEventListener eventListener) {
	}

	@Override
	public void unloadMap() { 	
	}

	@Override
	public void setSize(int width, int height) {
	}

	@Override
	public JComponent getComponent() {
		// A new empty panel is built on every call, so two calls never return the same component.
		return new JPanel(); 
	}

	@Override
	public int getMapInstanceId() {
		return 0;
	}

	@Override
	public Double[] getMapBounds() { 
		// Callers averaging these bounds get 0,0; MapToolGoto seeds its place search there.
		return new Double[] { 0., 0., 0., 0. };
	}

	@Override
	public String getMapType() {
		return null;
	}

	@Override
	public void setMapType(String type) { 	
	}

	@Override
	public LongPoint getMapPosition(double d, double e) {
		return null;
	}

	@Override
	public float getZoom() { 
		// With zoom fixed at 0, MapToolGoto's Math.max always picks its own target level.
		return 0.f;
	}

	@Override
	public MapSquare addSquare(Object o, MapSquareRenderer r) { 
		return null;
	}

	@Override
	public void addMapLayer(MapLayer layer) {
	}
 

	@Override
	public void setZoom(float zoom) { 	
	}

	public static class NullMarker extends MapMarker {
		public NullMarker(NullMapEngine engine, int instanceId, double lat, double lon, Object label, boolean clickable) {
			// The engine argument is dropped: the base MapMarker receives null in its place.
			super(null, instanceId, lat, lon, label, clickable);
		}

		@Override
		public void delete() {
			// Only defers to MapMarker's own cleanup.
			super.delete();
		}

		/**
		 * Ignores the new position and does not call the base class.
		 */
		public void move(double lat, double lon, String onMouseOver) {
		}	 
	}

	/**
	 * Only the shape arguments reach the base MapPolygon; as with NullMarker, the engine argument
	 * is not handed on.
	 */
	public static class NullPolygon extends MapPolygon {
		public NullPolygon(NullMapEngine engine, Double[] coords, String onClick, String onMouseOver, int color) {
			super(coords, onClick, onMouseOver, color);
		}

		@Override
		public void delete() {
			super.delete();
		}
	}

	/**
	 * Same pattern for polylines: only the shape arguments reach the base class.
	 */
	public static class NullPolyline extends MapPolyline {
		public NullPolyline(NullMapEngine engine, MapPolyline.MPoint[] coords, int color, String onMouseOver, int thickness) {
			super(coords, color, onMouseOver, thickness);
		}

		@Override
		public void delete() {
			super.delete();
		}
	}
}
