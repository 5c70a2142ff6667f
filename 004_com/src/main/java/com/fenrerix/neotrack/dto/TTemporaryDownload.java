/*
 * Storable record marked DBCacheable whose expiration and token carry DBIndex. Its content, type,
 * encoded and filename match the fields of FileServer.DynamicFile.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBCacheable;
import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.util.Date;

@DBCacheable
public class TTemporaryDownload extends DBStorable
{
	private static final long serialVersionUID = 1L;

    @DBIndex
    public Date expiration;
    
    @DBIndex
    public String token;

    public String content;
    public String type;
    public boolean encoded;
    public String filename;
    
}
