/*
 * Extends TModule with a single uid string carrying DBIndex.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;

public class TSmartphone extends TModule {
	private static final long serialVersionUID = 1L;

    @DBIndex
	public String uid;
	
	}
