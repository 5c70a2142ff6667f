/*
 * Renders a numeric reason code cell as its text name, with striped row backgrounds and a
 * highlight for selected rows.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.common.Utilities;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ReasonRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	Color EvenRows = new Color(255, 255, 255);
	Color OddRows = new Color(240, 240, 255);
	Color SelRows = new Color(192, 255, 48);

	private String[] reasons = { "Power on", "", "WatchDog", "Soft reset", "pin reset", "brownout detector" };

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String valueStr = (String) value;
		String result = "";

		int code = Utilities.parseInt(valueStr, -1);
		// Only codes 0 to 5 are looked up; any other code shows empty text.
		if(code >= 0 && code < reasons.length)
			result = reasons[code];

		// Odd view rows get the tinted color and even rows white, so row 3 is tinted and row 4 is
		// not.
		setBackground(isSelected ? SelRows : ((row & 1) == 1 ? OddRows : EvenRows));

		// A JLabel paints its background color only when it is opaque.
		setOpaque(true);
		setText(result);
		return this;
	}

	public static class Reason {
		public Reason(ReasonRenderer renderer) {
		}
	}
}
