package com.fenrerix.trackgw.config.stickfox;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.config.SheetRawConfig;

/**
 * Configuration keys of a StickFox or StickFoxL.
 */
public class SheetTrackingStickfox extends SheetRawConfig {
	private static final long serialVersionUID = 1L;

	public SheetTrackingStickfox() {
		super("SheetTrackingStickfox.Title", "stickfox.png");
	}

	@Override
	public boolean isApplicable(TModule tModule, boolean advanced) {
		return ModuleType.isStickFox(ModuleType.getTypeForItem(tModule));
	}
}
