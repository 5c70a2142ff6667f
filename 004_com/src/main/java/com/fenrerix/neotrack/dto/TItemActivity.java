/*
 * TItemInfo extended with the item's TActivityInfo record.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class TItemActivity extends TItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public TActivityInfo activity;
}
