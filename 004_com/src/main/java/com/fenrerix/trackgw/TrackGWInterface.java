package com.fenrerix.trackgw;

import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.trackgw.config.ConfigSheet;
import com.fenrerix.trackgw.map.MapDescriptor;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapMarker;

import java.awt.Component;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

/**
 * 
 * An interface for application. This interface is
 * addressable by each module thru TrackGW.Action
 */
@Keep
@KeepPublicProtectedClassMembers
public interface TrackGWInterface {
    /**
     * ask an information to the user
     * return false if user choose NO, true if user choose YES
     *
     */
    abstract public boolean Confirm(String titre, String message); 

    /**
     * Ask an information which needs a clear decision from the user
     *
     * returns 0 if user choose YES
     *         1 if user choose NO
     *         2 for CANCEL
     */
    abstract public int ConfirmCancel(String titre, String message); 

    /**
     * Modules reach this through TrackGW.Action, which is null before it is set and again after
     * logout.
     */
    public boolean StrongConfirm(String titre, String message, String remain);
    
    /**
     * display a message to the user
     *
     */
    
    abstract public void Alert(String titre, String message); 

    /**
     * such as Alert
     *
     */
    abstract public void Warning(String titre, String message);
    
    /**
     * such as Alert
     *
     */
    abstract public void Error(String titre, String message);
    
	abstract public void PopUp(String where);
	
	abstract public void PopUp(TDocument note);
	
    /**
     * File binding.
     */
	abstract public OutputStream exportFile(String suggestedFileName);
	
	/**
	 * Invoke to load an additional application module.
	 */
	abstract public void onLoad(String arg0);
    
    
	/**
     * unified interface for interactive map
     *
     */

	abstract public MapEngine getMap();
	abstract public MapDescriptor[] getMapTypes();

	/**
	 * Select the map by its type code.
	 * 
	 * @param type
	 */
	abstract public void setMap(char type);
	

	/**
	 * Add components to layer over map.
	 * 
	 * @param c component to add over layer
	 * @param constraints
	 */
	abstract public void addToLayer(Component c, Object constraints);
	
	/**
	 * Add components to a specific layer over map.
	 * 
	 * @param layer : use getMapSplitPane to retreive
	 * @param component
	 * @param constraints
	 */
	abstract public void addToLayer(Component layer, Component component, Object constraints);
	
	/**
	 * Remove component from layer.
	 * 
	 * @param c
	 */
	abstract public void removeFromLayer(Component c);
	
	
	/**
	 * Get map split pane where a new layer can be added
	 * 
	 * @return
	 */
	abstract public JSplitPane getMapSplitPane();
    
    
	
    /**
     * check if a Map has been set
     *
     */
    abstract public boolean isMapNull();


    abstract public void showUrl(URL url,String action, String cible);
	
	/**
	 * A way to inject new configuration sheets.
	 * @param sheet
	 */
	public void injectConfigSheets(Vector<ConfigSheet> sheet);
	

	/**
	 * A way to inject new modules.
	 * 
	 * @param modules
	 */
	public void injectModules(Vector<PanelModule> modules);
	public MapMarker showMyLocation(MapEngine map);

    
    
  	/**
	 * Create and install map action tools.
	 *
	 */
	abstract public void installMapTools(MapEngine mapEngine, JComponent map, int width, int height);

	public ArboControlPane getArboControl();

	/**
	 * Send console log by mail
	 */
	public void sendConsoleLogByMail();
}
