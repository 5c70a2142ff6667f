/*
 * Holds a release type char, remote file name and title for the type combo, which displays the
 * title.
 */
package com.fenrerix.trackgw.transfer;

class XferTypeItem {
	public char Type;
	public String Title;
	public String RemoteFile;
	
	public XferTypeItem(char type,String remotefile,String title) {
		Type=type;
		Title=title;
		RemoteFile=remotefile;
		}
	
	@Override public String toString() {
		return Title;
		}
	}
