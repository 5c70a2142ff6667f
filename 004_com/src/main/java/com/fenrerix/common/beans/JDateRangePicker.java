package com.fenrerix.common.beans;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * Panel to pick a range of days: a month with arrows to the previous and next one, and OK and
 * Cancel, which fire the action commands "cal_confirm" and "cal_cancel". A bound given as
 * new Date(0) means "none" and is given back as such until the user picks days.
 */
public class JDateRangePicker extends JPanel {
  private static final long serialVersionUID = 1L;

  private final SimpleCalendar mCalendar;
  private final JLabel mMonth = new JLabel("", SwingConstants.CENTER);
  private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMMM yyyy");
  private Date[] mGiven = { new Date(0), new Date(0) };
  private boolean mPicked = false;

  public JDateRangePicker() {
    super(new BorderLayout(2, 2));
    setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));
    mCalendar = new SimpleCalendar() {
      private static final long serialVersionUID = 1L;

      protected void dateSelected() {
        mPicked = true;
      }
    };
    mCalendar.setRangeSelection(true);

    JPanel top = new JPanel(new BorderLayout());
    JButton prev = new JButton("<");
    JButton next = new JButton(">");
    prev.addActionListener(e -> moveMonth(-1));
    next.addActionListener(e -> moveMonth(1));
    top.add(prev, BorderLayout.WEST);
    top.add(mMonth, BorderLayout.CENTER);
    top.add(next, BorderLayout.EAST);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
    JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
    JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    ok.addActionListener(e -> fireAction("cal_confirm"));
    cancel.addActionListener(e -> fireAction("cal_cancel"));
    buttons.add(ok);
    buttons.add(cancel);

    add(top, BorderLayout.NORTH);
    add(mCalendar, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    showMonth(new Date());
  }

  /**
   * Selects the days from start to end; the month of the start is shown (of the end, or today,
   * when the start is new Date(0)).
   */
  public void setDates(Date start, Date end) {
    mGiven = new Date[] { start, end };
    mPicked = false;
    boolean hasStart = start.getTime() != 0, hasEnd = end.getTime() != 0;
    if (hasStart || hasEnd)
      mCalendar.setDates(hasStart ? start : end, hasEnd ? end : start);
    showMonth(hasStart ? start : hasEnd ? end : new Date());
  }

  /**
   * @return The start (midnight) and end (last millisecond) of the picked days, or the dates
   *         given to setDates when no day was picked
   */
  public Date[] getDates() {
    if (!mPicked)
      return mGiven.clone();
    return mCalendar.getDates();
  }

  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  final void fireAction(String command) {
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
    for (ActionListener l : listenerList.getListeners(ActionListener.class))
      l.actionPerformed(e);
  }

  final void moveMonth(int delta) {
    Calendar c = Calendar.getInstance();
    c.setTime(mCalendar.getDate());
    // From the first of the month, so that the 31st never skips a shorter month
    c.set(Calendar.DAY_OF_MONTH, 1);
    c.add(Calendar.MONTH, delta);
    showMonth(c.getTime());
  }

  private void showMonth(Date d) {
    mCalendar.setDate(d);
    mMonth.setText(mMonthFormat.format(d));
  }
}
