/*
 * Shows each geocoding candidate's address in a list by reusing one JLabel for every cell.
 * Selected cells are opaque with the list's selection colors; others stay transparent so the
 * list's own background shows through.
 */
package com.fenrerix.trackgw.map.tools;

import com.fenrerix.locservice.dto.LocationInfo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LocationInfoCellRenderer extends JLabel implements ListCellRenderer<LocationInfo> {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(
      JList<? extends LocationInfo> list, LocationInfo value, int index,
      boolean isSelected, boolean cellHasFocus) {
	  
	    Color fg; Color bg;
	    // A null address renders an empty cell.
	    setText(value.address);

	    if (isSelected) {
	      fg = list.getSelectionForeground();
	      bg = list.getSelectionBackground();
	    } else {
	      fg = list.getForeground();
	      bg = list.getBackground();
	    }

	    setOpaque(isSelected);
	    setBackground(bg);
	    setForeground(fg);

	    return this; 
	}
}
