/*
 * Orders path elements newest first: comparing the right element's time against the left's
 * reverses the natural time order.
 */
package com.fenrerix.trackgw.table;

import java.util.Comparator;

/* orders path elements newest first */
class ModuleTablePathComparator implements Comparator<ModuleTable.PathElm> {
	ModuleTablePathComparator(ModuleTable owner) {
	}

	public int compare(ModuleTable.PathElm lhs, ModuleTable.PathElm rhs) {
		return rhs.time.compareTo(lhs.time);
	}
}
