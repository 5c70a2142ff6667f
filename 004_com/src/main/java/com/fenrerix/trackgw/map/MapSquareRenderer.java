/*
 * Draws a MapSquare using two LongPoint conversion factors, and reports the square's top-left and
 * bottom-right corners as double arrays for a given object.
 */
package com.fenrerix.trackgw.map;

import com.fenrerix.common.LongPoint;

import java.awt.Component;
import java.awt.Graphics;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public interface MapSquareRenderer {
	public void render(Component component, Graphics g, LongPoint factorLonLat, LongPoint factorLatLon, MapSquare obj);

	public double[] getTopLeft(MapSquare obj);

	public double[] getBottomRight(MapSquare obj);
}
