/*
 * Base for all map objects. Each new instance registers itself in a static live list shared by
 * every instance. replaceAll copies each live object onto a new engine, tells the registered
 * listeners the old and new object, then drops the old one. Hiding an object means removing it
 * from the live list, and show recreates it through copy.
 */
package com.fenrerix.trackgw.map;

import java.util.Vector;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public abstract class MapObject {

	/**
	 * Incremented under a class lock in getNewInstanceId, so the first id returned is 1.
	 */
	private static int instanceCounter = 0;
	private static Vector<MapObject.MapObjectChangeNotify> changeListeners = new Vector<>();
	private static Vector<MapObject> liveObjects = new Vector<>();

	public static void addListener(MapObject.MapObjectChangeNotify listener) {
		changeListeners.add(listener);
	}

	public static void removeListener(MapObject.MapObjectChangeNotify listener) {
		changeListeners.remove(listener);
	}

	public synchronized static int getNewInstanceId() {
		return ++instanceCounter;
	}

	/**
	 * Runs before any subclass constructor body, so every object counts as live from creation.
	 */
	protected MapObject() {
		liveObjects.add(this);
	}

	public void delete() {
		liveObjects.remove(this);
	}

	public abstract MapObject copy(MapEngine newEngine);

	public static void replaceAll(MapEngine newEngine) {
		// Works on a snapshot because each copy adds a new object to liveObjects and each delete
		// removes one during the loop.
		MapObject[] liveObjs = liveObjects.toArray(new MapObject[0]);
		for (int i = 0; i < liveObjs.length; i++) {
			MapObject oldObj = liveObjs[i];
			MapObject newObj = oldObj.copy(newEngine);
			for (MapObject.MapObjectChangeNotify listener : changeListeners) {
				listener.mapObjectReplaced(oldObj, newObj);
			}
			// The old object is dropped only after every listener has rebound to the new one.
			oldObj.delete();
		}
	}

	/**
	 * An object is hidden exactly when it is absent from the live list, so a new object starts
	 * shown.
	 */
	public boolean isHidden() {
		return liveObjects.contains(this) ? false : true;
	}

	public void hide() {
		if (!isHidden()) {
			delete();
		}
	}

	/**
	 * Removes this object from the live list, then has the engine create a copy that registers
	 * itself. Listeners are told to swap to the copy, and this object stays hidden. If copy
	 * returns null, the listeners receive null as the new object.
	 */
	public MapObject show(MapEngine mapEngine) {
		hide();
		MapObject oldObj = this;
		MapObject newObj = oldObj.copy(mapEngine);
		for (MapObject.MapObjectChangeNotify listener : changeListeners) {
			listener.mapObjectReplaced(oldObj, newObj);
		}
		return newObj;
	}

	public interface MapObjectChangeNotify {
		public void mapObjectReplaced(MapObject oldObj, MapObject newObj);
	}
}
