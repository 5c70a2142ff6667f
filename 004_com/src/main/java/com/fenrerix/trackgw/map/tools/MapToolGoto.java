/*
 * A button that opens the modal place search dialog seeded with the midpoint of the map's bounds,
 * then centers and zooms the map on the chosen place.
 */
package com.fenrerix.trackgw.map.tools;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.locservice.dto.LocationInfo;
import com.fenrerix.trackgw.map.MapEngine;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;

public class MapToolGoto extends JButton implements MapTool, ActionListener {
	private static final long serialVersionUID = 1L;
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	MapEngine map;

	public MapToolGoto(MapEngine map) {
		super(ImageLoader.createImageIcon("address.png"));
		this.map = map;				
		addActionListener(this);		
		setToolTipText(bundle.getString("MapToolGoto.Tip"));
	} 

	@Override
	public void actionPerformed(ActionEvent evt) {
		double[] startPos = new double[2]; 
		Double[] bounds = map.getMapBounds();
		// Indexes 0 and 2 are averaged into the latitude and 1 and 3 into the longitude; bounds
		// {48,11,50,13} give a start of 49,12.
		startPos[0] = (bounds[0] + bounds[2]) / 2.;
		startPos[1] = (bounds[1] + bounds[3]) / 2.;
		
		MapToolGotoSelect dialog = new MapToolGotoSelect((Frame)null);
		dialog.setStartPos(startPos);
        // The dialog is application-modal, so this call blocks until it hides and getSelection is
        // final.
        dialog.setVisible(true); 
        LocationInfo selected = dialog.getSelection(); 
        dialog.dispose();
        
        if (selected != null) {
        	// zoom closer when a street was picked than for a city only
        	int targetLevel = 13;
        	
        	if (selected.street != null && selected.street.length() > 0) {
        		targetLevel = 17;
        	}
        	
        	map.centerMap(selected.lat, selected.lon);    
        	// Never zooms out: at current zoom 15, a city pick (13) keeps 15 and a street pick
        	// goes to 17.
        	map.setZoom(Math.max(map.getZoom(), targetLevel));
        }
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void toolValidate() {
		
	}
}
