package com.fenrerix.jsonrpc;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Resolves class names, expanding short names against a package list (java.lang and java.util
 * first) and caching only unambiguous expansions.
 */
public class ClassMapper {

	public enum MapMode {
		FULL,
		SIMPLE,
		MINIMAL
	}
	
	private Hashtable<String, String> classCache = new Hashtable<String, String>();
	private Vector<String> packages = new Vector<String>();
	
	public ClassMapper() {
		packages.add("java.lang");
		packages.add("java.util");
	}
	
	public ClassMapper(String[] packages) {
		this();		
		addPackages(packages);
	}
	
	public void addPackages(String[] packages) {
		for (String p : packages) {
			this.packages.add(p);
		}
	}
	
	public Class<?> forName(String name) {
		if (name == null)
			return null;
		
		try {
			String full_name = classCache.get(name);
			if (full_name != null) {
				Class<?> clszz = Class.forName(full_name);
				return clszz;
			}
			if (name.contains(".")) {
				Class<?> clszz = Class.forName(name);
				return clszz;
			} else {
				// Expand with package names
				Vector<String> candidates = new Vector<String>();
				for (String p : packages) {			
					String qname = p + "." + name;
					try {
						Class.forName(qname);
						candidates.add(qname);
					} catch (ClassNotFoundException e) {
					}
				}				
				// A short name found in several packages, or in none, resolves to null and is not
				// cached, so the search is repeated on every call.
				full_name = candidates.size() == 1 ? candidates.get(0) : null;
				// Hashtable rejects null values; only unambiguous matches are cached
				if (full_name != null)
					classCache.put(name, full_name);
				if (full_name != null) {
					Class<?> clszz = Class.forName(full_name);
					return clszz;
				} else {
					return null;
				}
			}			
		} catch (ClassNotFoundException e) {
			// A cached name that no longer loads is evicted, so a later call searches again.
			classCache.remove(name);
			return null;
		}
	}
	
	public String getName(Class<?> dst_class, Class<?> src_class, MapMode map_mode) {
		if (map_mode == MapMode.FULL)
			return dst_class.getName();
		
		// MINIMAL returns null when source and destination have the same name.
		if (map_mode == MapMode.MINIMAL && src_class.getName().equals(dst_class.getName()))
			return null;
		
		String simple_name = dst_class.getSimpleName();
		Class<?> cclz = forName(simple_name);
		// The simple name is used only if forName resolves it to exactly one candidate, and that
		// candidate is the destination class; otherwise the fully qualified name is returned.
		if (cclz != dst_class) {
			return dst_class.getName();
		} else
			return simple_name;
	}
	
}
