package com.fenrerix.trackgw.config.picomicro;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.config.SheetRawConfig;

/**
 * Configuration keys of a PicoBal.
 */
public class SheetTrackingPico extends SheetRawConfig {
	private static final long serialVersionUID = 1L;

	public SheetTrackingPico() {
		super("SheetTrackingPico.Title", "PicoBalIco.png");
	}

	@Override
	public boolean isApplicable(TModule tModule, boolean advanced) {
		return ModuleType.isPicobal(ModuleType.getTypeForItem(tModule));
	}
}
