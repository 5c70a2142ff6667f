package com.fenrerix.trackgw.map;

/**
 * Told when a copy replaces an object, through MapObject.replaceAll or show.
 */
public interface MapObject$MapObjectChangeNotify {
	public void mapObjectReplaced(MapObject oldObj, MapObject newObj);
}
