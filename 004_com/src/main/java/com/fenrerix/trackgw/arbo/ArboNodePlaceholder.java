/*
 * Tree node for a placeholder item; getName returns the stored name unchanged, null or empty
 * included.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TPlaceholder;

public class ArboNodePlaceholder extends ArboNode {
	private static final long serialVersionUID = 1L;
	public ArboNodePlaceholder(TPlaceholder m, boolean check, TItemInfo ii) {
		super(m, check, ii);
	}

	@Override
	public String getName() {
		return name;
	}
}
