/*
 * Named registry of map objects kept in two maps, name to object and object to name, which must
 * stay in step. It registers itself as a global MapObject listener, so when replaceAll or show
 * swaps an object, the name is rebound to the replacement. A hidden flag decides whether put hides
 * incoming objects, and hide and show apply to every member. Pattern lookups select names by full
 * regular-expression match.
 */
package com.fenrerix.trackgw.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class MapObjectSet implements MapObject.MapObjectChangeNotify {
	private HashMap<String, MapObject> byName = new HashMap<String, MapObject>();
	private HashMap<MapObject, String> byObject = new HashMap<MapObject, String>();
	/**
	 * Starts true, so objects put before the first show are removed from the live list.
	 */
	private boolean hidden = true;

	public Set<String> names() {
		return byName.keySet();
	}

	public MapObjectSet() {
		MapObject.addListener(this);
	}

	@Override
	public void mapObjectReplaced(MapObject oldObj, MapObject newObj) {
		String elementName;
		if ((elementName = byObject.get(oldObj)) != null) {
			byObject.remove(oldObj);
			byObject.put(newObj, elementName);
			byName.put(elementName, newObj);
		}
	}

	public void put(String elementName, MapObject elementObject) {
		if (elementObject == null) {
			return;
		} else {
			if (hidden) {
				elementObject.hide();
			}

			MapObject oldObj;
			oldObj = byName.put(elementName, elementObject);
			byObject.put(elementObject, elementName);

			// Putting a second object under an existing name deletes the first, unless it is the
			// same instance. Example: put("a", x) then put("a", y) drops x from byObject and
			// deletes it.
			if (oldObj != elementObject && oldObj != null) {
				byObject.remove(oldObj);
				oldObj.delete();
			}
		}

	}

	public void remove(String elementName) {
		MapObject mapObject;
		if ((mapObject = byName.get(elementName)) != null) {
			byName.remove(elementName);
			byObject.remove(mapObject);
			mapObject.delete();
		}
	}

	/**
	 * matches() needs the whole name to match. For example, "trk.*" selects "trk1" but not
	 * "mytrk1".
	 */
	private List<String> getByPattern(String pattern) {
		Pattern p = Pattern.compile(pattern);
		List<String> elements = new ArrayList<String>();
		for (String elementName : byName.keySet()) {
			if (p.matcher(elementName).matches()) {
				elements.add(elementName);
			}
		}
		return elements;
	}

	/**
	 * getByPattern returns a new list, so remove can change byName while this loop runs.
	 */
	public void removeAll(String pattern) {
		for (String elementName : getByPattern(pattern)) {
			remove(elementName);
		}
	}

	public List<MapObject> getAll(String pattern) {
		List<MapObject> objects = new ArrayList<>();
		for (String elementName : getByPattern(pattern)) {
			objects.add(get(elementName));
		}
		return objects;
	}

	public MapObject get(String name) {
		return byName.get(name);
	}

	/**
	 * Hidden members are skipped by MapObject.hide, so calling this twice is harmless.
	 */
	public void hide() {
		hidden = true;
		for (MapObject obj : byObject.keySet()) {
			obj.hide();
		}
	}

	public void show(MapEngine engine) {
		hidden = false;
		// Copies the keys first, because each obj.show calls back into mapObjectReplaced, which
		// changes byObject.
		Set<MapObject> setAll = new HashSet<>();
		setAll.addAll(byObject.keySet());
		for (MapObject obj : setAll) {
			obj.show(engine);
		}
	}

	public void clear() {
		// Copies the names first, because remove changes byName during the loop.
		Set<String> names = new HashSet<>();
		names.addAll(byName.keySet());
		for (String name : names) {
			remove(name);
		}
	}

	public String getName(MapObject newObj) {
		return byObject.get(newObj);
	}

}
