/*
 * Serializable release entry: file, url, md5, date, description, version, one-character type and
 * extension.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;
import java.util.Date;

public class TReleases implements Serializable {
	private static final long serialVersionUID = 1L;

	public String file;
	public String url;
	public String md5;
	public Date date;
	public String description;
	public String version;
	public char type;
	public String ext;
}
