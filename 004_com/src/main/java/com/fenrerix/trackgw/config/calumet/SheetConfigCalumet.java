package com.fenrerix.trackgw.config.calumet;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.config.SheetRawConfig;

/**
 * Configuration keys of a Calumet tag.
 */
public class SheetConfigCalumet extends SheetRawConfig {
	private static final long serialVersionUID = 1L;

	public SheetConfigCalumet() {
		super("SheetConfigCalumet.Title", "calumettag.png");
	}

	@Override
	public boolean isApplicable(TModule tModule, boolean advanced) {
		return ModuleType.MODULE_TYPE_CALUMETTAG.equals(ModuleType.getTypeForItem(tModule));
	}
}
