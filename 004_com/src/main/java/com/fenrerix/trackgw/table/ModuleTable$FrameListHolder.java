package com.fenrerix.trackgw.table;

import com.fenrerix.neotrack.dto.TDataFrame;

/**
 * Holds one frame array reference that can be replaced.
 */
class ModuleTable$FrameListHolder {
	public TDataFrame[] af;
}
