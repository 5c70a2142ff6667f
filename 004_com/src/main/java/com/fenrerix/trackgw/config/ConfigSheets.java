package com.fenrerix.trackgw.config;

import java.util.Vector;

/**
 * The configuration sheets in tab order, and the panel that shows them.
 */
public class ConfigSheets {

	public interface ConfigSheetManager {
		void setSheetState(ConfigSheet sheet, boolean state);
	}

	public static ConfigSheetManager sheetManager;

	public static Vector<ConfigSheet> sheets = new Vector<ConfigSheet>();

	/**
	 * Enables or disables the tab of the registered sheet of class c. A sheet that has no tab for
	 * the current module is left alone.
	 */
	public static void setSheetEnable(Class<? extends ConfigSheet> c, boolean state) {
		if (sheetManager == null)
			return;
		for (ConfigSheet sheet : sheets) {
			if (sheet.getClass() == c) {
				try {
					sheetManager.setSheetState(sheet, state);
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}
	}
}
