/*
 * Wraps one release for the version combo, which displays its version string.
 */
package com.fenrerix.trackgw.transfer;

import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TReleases;

class XferVersionItem {
	public TReleases release;
	
	public XferVersionItem(TReleases release) {
		this.release=release;
		}
	
	@Override public String toString() {
		return release.version;
		}

	/**
	 * Packs each dot-separated part into 16 bits: "2.10" gives (2<<16)|10 = 131082. The int width
	 * keeps only the last two parts.
	 */
	public int getFileId() {
		int v=0;
		for (String s:release.version.split("\\."))
			v=(v<<16)|Utilities.parseInt(s, 0);
		return v;
		}

	public String getDescription() {
		return release.description;
		}
	}
