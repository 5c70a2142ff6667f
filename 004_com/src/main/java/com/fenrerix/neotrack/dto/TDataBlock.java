/*
 * Serializable file payload: a content string, a flag for base64 content, a MIME type and a file
 * name.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class TDataBlock implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content;
	public boolean base64;
	public String mimeType;
	public String filename;
}
