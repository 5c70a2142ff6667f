/*
 * Draws a marker at a given Point on the component and reports a Rectangle for the marker's shape.
 */
package com.fenrerix.trackgw.map;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public interface MapMarkerRenderer {
	public void render(Component component, Graphics g, Point pos, MapMarker obj);

	public Rectangle getShape();
}
