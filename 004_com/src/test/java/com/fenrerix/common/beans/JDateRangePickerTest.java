package com.fenrerix.common.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/**
 * The date filter's picker as the table toolbar uses it: given bounds, OK or Cancel, the dates
 * read back.
 */
class JDateRangePickerTest {

	static List<JButton> buttons(Container c, List<JButton> found) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton)
				found.add((JButton) k);
			else if (k instanceof Container)
				buttons((Container) k, found);
		}
		return found;
	}

	static JButton button(JDateRangePicker p, String text) {
		return buttons(p, new ArrayList<JButton>()).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	@Test
	void unsetBoundsStayUnsetAndCommandsAreFired() {
		JDateRangePicker picker = new JDateRangePicker();
		List<String> commands = new ArrayList<String>();
		picker.addActionListener(e -> commands.add(e.getActionCommand()));
		Date start = new Date(1700000000000L);
		picker.setDates(start, new Date(0));
		button(picker, ">").doClick();
		button(picker, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
		assertArrayEquals(new Date[] { start, new Date(0) }, picker.getDates());
		button(picker, javax.swing.UIManager.getString("OptionPane.cancelButtonText")).doClick();
		assertEquals(List.of("cal_confirm", "cal_cancel"), commands);
	}

	@Test
	void pickedDaysReplaceTheGivenBounds() {
		JDateRangePicker picker = new JDateRangePicker();
		picker.setDates(new Date(0), new Date(0));
		picker.setSize(280, 300);
		picker.doLayout();
		SimpleCalendar cal = (SimpleCalendar) ((java.awt.BorderLayout) picker.getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
		// painting gives the calendar its cell sizes; week rows start on Monday
		cal.paint(new BufferedImage(cal.getWidth(), cal.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
		Calendar month = Calendar.getInstance();
		month.setTime(cal.getDate());
		click(cal, month, 3);
		click(cal, month, 12);
		Date[] d = picker.getDates();
		Calendar c = Calendar.getInstance();
		c.setTime(d[0]);
		assertEquals(3, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		c.setTime(d[1]);
		assertEquals(12, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
	}

	/** Clicks the cell of the given day of the shown month */
	static void click(SimpleCalendar cal, Calendar month, int day) {
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int startCol = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int cell = startCol + day - 1;
		int cw = cal.getWidth() / 7, ch = cal.getHeight() / 7;
		int x = (cell % 7) * cw + cw / 2, y = (1 + cell / 7) * ch + ch / 2;
		for (java.awt.event.MouseListener l : cal.getMouseListeners())
			l.mouseClicked(new MouseEvent(cal, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
