package com.fenrerix.trackgw.table;

/**
 * Selects how, if at all, cell tower positions are resolved for display.
 */
public enum ModuleTable$BtsMode {
	BTS_NONE,			/* no bts location displayed */
	BTS_LAC_CI,		/* resolve with LAC and CI */
	BTS_CI				/* resolve with CI only */
}
