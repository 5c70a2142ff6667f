/*
 * Wraps one direction mode char for the combo, labelled from the panel's bundle by key
 * "TransferPanel.XferDir." plus the char.
 */
package com.fenrerix.trackgw.transfer;

class XferDirItem {
	public char Mode;
	private TransferPanel panel;
	
	public XferDirItem(TransferPanel panel, char mode) {
		this.panel=panel;
		Mode=mode;
		}
	
	@Override public String toString() {
		return panel.rsc.getString("TransferPanel.XferDir."+Mode);
		}
	}
