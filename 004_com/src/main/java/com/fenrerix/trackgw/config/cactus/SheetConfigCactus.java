package com.fenrerix.trackgw.config.cactus;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.config.SheetRawConfig;

/**
 * Configuration keys of a Cactus.
 */
public class SheetConfigCactus extends SheetRawConfig {
	private static final long serialVersionUID = 1L;

	public SheetConfigCactus() {
		super("SheetConfigCactus.Title", "cactus.png");
	}

	@Override
	public boolean isApplicable(TModule tModule, boolean advanced) {
		return ModuleType.MODULE_TYPE_CACTUS.equals(ModuleType.getTypeForItem(tModule));
	}
}
