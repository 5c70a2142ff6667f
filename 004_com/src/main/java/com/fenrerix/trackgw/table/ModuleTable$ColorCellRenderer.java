package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.ColorIcon;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a cell's Color as a centred swatch; it is opaque so the row background set by the owner is
 * painted.
 */
public class ModuleTable$ColorCellRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	private ColorIcon icon = new ColorIcon();
	final ModuleTable owner;

	public ModuleTable$ColorCellRenderer(ModuleTable owner) {
		this.owner = owner;
		setIcon(icon);
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}
	

	public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column) {
		// The value must be a Color; the same icon is recoloured for every cell.
		icon.setColor((Color)color);
		owner.setCellColor(table, this, isSelected, row);
		return this;
	}
}
