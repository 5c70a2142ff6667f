/*
 * Serializable holder that groups a TActivityInfo with a TModule, a TGroup, a TConfiguration, an
 * attribute map, two TDataFrame values and a frame count.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;
import java.util.Map;

public class ActivityInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public TActivityInfo activity;
	public TModule module;
	public Map<String, String> attributes;
	public TGroup group;
	public TConfiguration config;
	public TDataFrame lastFrame;
	public TDataFrame validFrame;
	public int frameCount;
}
