package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;

/**
 * Transfer of a file between the server and remote sites
 * 
 */
public class TTransfer extends DBStorable implements Serializable
{
	/**
	 * Kept at 1L; changing it stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ModuleId source/target of the transfer
	 */
    @DBIndex(id = true)
    public String moduleId;

    /**
     * File name of the transfer
     */
	public String file;
	
	/**
	 * Url of the transfer
	 */
	public String url;
	
	/**
	 * File md5 digest
	 */
	public String md5;
	
    /**
     * Indicates status of a transfer
     */
    public char status;
    
    /**
     * Define the direction of the transfer
     */
    public char direction;
    
    /**
     * Flags that control the operation of the transfer 
     */
    public int flags;
    
    /**
     * This transfer must be performed again
     */
    public static final int FLAG_RELOAD = 0x1;
    
    /**
     * Number of tries for the transfer
     */
    public int tries;

    /**
     * Progress indicator of the transfer
     */
    public int progress;
    
    /**
     * Reference to the fileId transferred
     */
    public int fileId;
    
    /**
     * Free text with no index; within this record only moduleId is indexed.
     */
    public String description;
    
}
