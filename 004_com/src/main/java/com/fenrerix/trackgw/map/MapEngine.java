/*
 * Contract for a map backend. It converts coordinates, controls the view (zoom, centre, fit, map
 * type), passes events to named listeners, and builds circles, polygons, polylines, markers and
 * squares. Each MapObject.copy calls one of the add methods to recreate itself, so
 * MapObject.replaceAll and MapObject.show depend on these factory methods to move objects onto
 * another engine.
 */
package com.fenrerix.trackgw.map;

import com.fenrerix.common.LongPoint;
import com.fenrerix.trackgw.NamedEventListener;

import javax.swing.JComponent;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public interface MapEngine {
	public void enableZoomOnClick(boolean enabled);

	/**
	 * The result comes back through the handler callback rather than a return value.
	 */
	public void getAddress(double lat, double lon, MapEngine.AddressResolutionHandler setter);

	/**
	 * The view is fitted to the box spanned by the two given points.
	 */
	public void fitMap(double lat1, double lon1, double lat2, double lon2);

	public void centerMap(double lat, double lon);

	public LongPoint getMapPosition(double lat, double lon);

	public float getZoom();

	public void mapEvent(String event, Object arg1, Object arg2);

	public void addEventListener(NamedEventListener listener);

	public void removeEventListener(NamedEventListener listener);

	public void unloadMap();

	public void setSize(int width, int height);

	public MapPolygon addPolygon(Double[] coords, String fillcolor, String linecolor, int linewidth);

	public MapCircle addCircle(double latitude, double longitude, double radius, String fillcolor, String linecolor, int linewidth);

	public void addMapLayer(MapLayer layer);

	public JComponent getComponent();

	public int getMapInstanceId();

	public Double[] getMapBounds();

	public void setMapType(String type);

	public String getMapType();

	/**
	 * MapPolyline.copy accepts a null result here and then skips copying the orientation flag.
	 */
	public MapPolyline addPolyline(MapPolyline.MPoint[] coords, int style, String linecolor, int linewidth);

	public MapMarker addMarker(int id, double lat, double lon, Object desc, boolean moveable, MapMarkerRenderer renderer);

	/**
	 * MapSquare.copy accepts a null result here and then skips copying the z-order.
	 */
	public MapSquare addSquare(Object desc, MapSquareRenderer renderer);
	
	public void setZoom(float zoom);

	/**
	 * Receives the resolved address text passed back by getAddress.
	 */
	public interface AddressResolutionHandler {
		public void handleAddress(String addr);
	}
}
