package com.fenrerix.common;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Hashtable rejects null keys and values, so they can never be stored.
 */
public class ConfigDictionnary extends Hashtable<String, String>
{
	private static final long serialVersionUID = 1;
	
	@Override
	public synchronized void putAll(Map<? extends String, ? extends String> t) {
		for (String key : t.keySet()) {
			String value = t.get(key);
			if (value != null)
				put(key, value);
		}
	}
	
	// Basic accessors, return "" on null as well
	public String getString(String key) {
		String result = get(key);
		if (result == null) {
			return "";
		} else {
			return result;
		}
	}

	public String getString(String key, String defaultValue) {
		String result = get(key);
		if (result == null) {
			return defaultValue;
		} else {
			return result;
		}
	}
	public int getInteger(String key) {
		String result = get(key);
		return (Utilities.parseInt(result, 0));
	}
	public double getDouble(String key) {
		String result = get(key);
		if (result == null || result.equals("")) {
			return 0;
		} else {
			// Non-numeric text throws NumberFormatException here, unlike the two-argument form.
			return Double.parseDouble(result);
		}
	}

	public void setString(String key, String value) {
		put(key, value);
	}
	public void setInteger(String key, int value) {
		put(key, String.valueOf(value));
	}
	public void setDouble(String key, double value) {
		put(key, String.valueOf(value));
	}

	// Parse a String with key=value lines
	public void parse(String config) {
		// The character class matches runs of CR or LF, so blank lines collapse into a single
		// separator.
		String[] lines = config.split("[\\r\\n]+");
		for (int i = 0; i < lines.length; i++) {
			// Limit 2 lets values contain '=': "a=b=c" gives key "a" and value "b=c". Lines with
			// no '=' are ignored.
			String[] pair = lines[i].split("=", 2);
			if (pair.length == 2) {
				put(pair[0], pair[1]);
			}
		}
	}
	
	// Prepare a String with key=value lines
	public String dump() {
		// Keys come out in Hashtable order, not insertion order.
		Enumeration<String> keys = keys();
		StringBuilder result = new StringBuilder();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = get(key);
			result.append(key);
			result.append("=");
			result.append(value);
			result.append("\n");
		}
		return result.toString();
	}
	
	// Prepare a String with key=value lines ending in CRLF
	public String save() {
		Enumeration<String> keys = keys();
		StringBuilder result = new StringBuilder();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = get(key);
			result.append(key);
			result.append("=");
			result.append(value);
			result.append("\r\n");
		}
		return result.toString();
	}
	
	// Set a String, or remove if 0-length
	public void setNEString(String key, String value) {
		// Both null and empty remove the key.
		if (value != null && value.length() != 0)
			setString(key, value);
		else
			remove(key);
	}
	
	// Set an Integer, or remove if 0
	public void setNZInteger(String key, int value) {
		if (value == 0) {
			remove(key);
		} else {
			setInteger(key, value);
		}
	}
	
	// Is a value set ?
	public boolean isSet(String key) {
		return containsKey(key);
	}
	
	// Get an Integer, or default value if not set
	public int getInteger(String key, int defaultValue) {
		if (containsKey(key)) {
			return Utilities.parseInt(get(key),defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public long getLong(String key, long defaultValue) {
		if (containsKey(key)) {
			return Utilities.parseLong(get(key),defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	// Get a Double, or default value if not set or not a number
	public double getDouble(String key, double defaultValue) {
		String result = get(key);
		try {
			if (result == null || result.equals("")) {
				return defaultValue;
			} else {
				return Double.parseDouble(result);
			}
		} catch (Exception nfe) {
			return defaultValue;
		}
	}

	public void setLong(String key, long value) {
		put(key, String.valueOf(value));
	}

	// Set the result to this dictionnary to the diff between old and new
	public void diff(ConfigDictionnary oldCfg, ConfigDictionnary newCfg) {
		// Clear result in case it was reused
		clear();
		
		for (String key : oldCfg.keySet()) {
			// getString maps a missing key to "". A key removed from newCfg is therefore recorded
			// with value "", unless its old value was already "".
			if (!newCfg.getString(key).equals(oldCfg.getString(key))) {
				// Key has been removed or changed value
				setString(key, newCfg.getString(key));
			}
		}
		for (String key : newCfg.keySet()) {
			if (!oldCfg.containsKey(key)) {
				// Key has been added
				setString(key, newCfg.getString(key));
			}
		}
	}
	
	// Helper: return milisecond time stored as Date
	public Date getDate(String key) {
		// Both 0 and a missing key give null.
		long ti = getLong(key, 0);
		if (ti == 0) {
			return null;
		} else {
			return new Date(ti);
		}
	}
	
	public ConfigDictionnary duplicate() {
		ConfigDictionnary copy = new ConfigDictionnary();
		copy.putAll(this);
		return copy;
	}
}
