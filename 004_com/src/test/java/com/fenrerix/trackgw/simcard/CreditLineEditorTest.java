package com.fenrerix.trackgw.simcard;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TCreditUsage;

class CreditLineEditorTest {

	static <T> List<T> all(java.awt.Container c, Class<T> k) {
		List<T> l = new java.util.ArrayList<T>();
		for (java.awt.Component x : c.getComponents()) {
			if (k.isInstance(x))
				l.add(k.cast(x));
			if (x instanceof java.awt.Container)
				l.addAll(all((java.awt.Container) x, k));
		}
		return l;
	}

	@Test
	void flagsCombineAndUnreadableNumbersKeepTheLine() {
		TCreditUsage u = new TCreditUsage();
		u.unitCost = 7;
		u.volume = 3;
		u.flags = TCreditUsage.FLAG_REGU;
		CreditLineEditor ed = new CreditLineEditor(null, u);
		List<JTextField> fields = all(ed.getContentPane(), JTextField.class);
		// unit cost, volume, notes (the date picker's own field comes first)
		JTextField cost = fields.get(fields.size() - 3), volume = fields.get(fields.size() - 2);
		cost.setText("abc");
		volume.setText(" 12 ");
		for (JCheckBox b : all(ed.getContentPane(), JCheckBox.class))
			b.setSelected(!b.getText().equals("REGU"));
		for (AbstractButton b : all(ed.getContentPane(), AbstractButton.class))
			if ("OK".equals(b.getText()))
				b.doClick();
		assertEquals(7, u.unitCost);
		assertEquals(12, u.volume);
		assertEquals(TCreditUsage.FLAG_EXTRA | TCreditUsage.FLAG_REFUND, u.flags);
		ed.dispose();
	}
}
