package com.fenrerix.trackgw.config.sdr;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.config.SheetRawConfig;

/**
 * Configuration keys of a software radio module.
 */
public class SheetConfigSdr extends SheetRawConfig {
	private static final long serialVersionUID = 1L;

	public SheetConfigSdr() {
		super("SheetConfigSdr.Title", "smartphone.png");
	}

	@Override
	public boolean isApplicable(TModule tModule, boolean advanced) {
		return ModuleType.MODULE_TYPE_SDR.equals(ModuleType.getTypeForItem(tModule));
	}
}
