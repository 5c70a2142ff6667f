package com.fenrerix.trackgw.config.balora;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.config.SheetRawConfig;

/**
 * Configuration keys of a BaLoRa (not Balora2).
 */
public class SheetTrackingBalora extends SheetRawConfig {
	private static final long serialVersionUID = 1L;

	public SheetTrackingBalora() {
		super("SheetTrackingBalora.Title", "balora_blue_20.png");
	}

	@Override
	public boolean isApplicable(TModule tModule, boolean advanced) {
		return ModuleType.MODULE_TYPE_BALORA.equals(ModuleType.getTypeForItem(tModule));
	}
}
