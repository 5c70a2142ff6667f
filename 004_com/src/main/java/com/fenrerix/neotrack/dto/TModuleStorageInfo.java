/*
 * Serializable per-module storage figures: total and deleted counts for frames and media, and a
 * main-module flag.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class TModuleStorageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String moduleId;
	public boolean mainModule;
	public int totalFrameCount;
	public int deletedFrameCount;
	public int totalMediaCount;
	public int deletedMediaCount;
}
