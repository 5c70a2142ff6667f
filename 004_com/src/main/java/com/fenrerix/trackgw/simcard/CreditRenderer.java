/*
 * List cell renderer for tree credit nodes: the default renderer sets the selection colours, then
 * the text is replaced by the pack name with its remaining units shown as hundredths plus a
 * currency sign, or "-" for null.
 */
package com.fenrerix.trackgw.simcard;

import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.trackgw.arbo.ArboNodeCredit;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List package credit renderer for arbo
 * 
 */
public class CreditRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		Component l = super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);

		// Values that are not credit nodes keep the default text.
		if (value == null)
			setText("-");
		else if (value instanceof ArboNodeCredit) {

			TCredit credit = ((ArboNodeCredit) value).credit;
			setText(credit.name +
					" ("
					+ String.format("%.2f \u20ac", 0.01 * (credit.totalUnits - credit.usedUnits))
					+ ")");
		}

		return l;
	}

}
