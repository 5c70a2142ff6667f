package com.fenrerix.trackgw.config.audio;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.config.SheetRawConfig;

/**
 * Configuration keys of a Geodio1 (audio) module; the keys the other sheets write are kept as they wrote them.
 */
public class SheetConfigAudio extends SheetRawConfig {
	private static final long serialVersionUID = 1L;

	public SheetConfigAudio() {
		super("SheetConfigAudio.Title", "ic20-sound.png");
	}

	@Override
	public boolean isApplicable(TModule tModule, boolean advanced) {
		return ModuleType.hasAudio(tModule);
	}
}
