/*
 * Provides a date entry field with a toggle button that opens a month calendar over the window.
 * Selecting the button builds a CalendarComponent, sizes it, places it beside the button and adds
 * it to the root pane's layered pane; deselecting removes it, and an optional DatePickerListener
 * hears each open and close. The calendar writes the chosen date back through setDate and closes
 * itself unless range selection is on, in which case it also stores an end date. The picker must
 * be inside a root pane before the button is used, and ancestor moves or resizes reposition an
 * open calendar.
 */
package com.fenrerix.common.beans;

import com.fenrerix.trackgw.MyLAF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.text.DateFormatter;

public class JDatePicker extends JPanel implements ActionListener,
                                                   HierarchyBoundsListener {
  private static final long serialVersionUID = 1L;
  private JFormattedTextField dateField;
  private JToggleButton calPopup;

  /**
   * Width is the field's preferred width plus the button's minimum width; height is the taller of
   * the two.
   */
  @Override
  public Dimension getMinimumSize() {
    Dimension d = dateField.getPreferredSize();
    Dimension c = calPopup.getMinimumSize();
    d.width += c.width;
    d.height = Math.max(d.height, c.height);
    return d;
  }

  private CalendarComponent calendar = null;
  /**
   * Default popup size is scaled by the look-and-feel factor, for example 200 by 140 at a scale of
   * 1.0.
   */
  private int calendarWidth = (int)(200 * MyLAF.fscale);
  private int calendarHeight = (int)(140.0f * MyLAF.fscale);
  private DateFormatter dateFormatter;
  private String dateFormat = null;
  private Icon calIcon =
    new ImageIcon(JDatePicker.class.getResource("caltime.png"));
  private DatePickerListener listener;

  public void setListener(DatePickerListener listener) {
    this.listener = listener;
  }

  private boolean rangeSelection;
  private Date endDate;

  public JDatePicker() {
    super();
    dateFormatter =
        new DateFormatter() {
          private static final long serialVersionUID = 1L;

          @Override
          public Object stringToValue(String s) throws ParseException {
            if (s == null)
              return null;
            if (s.length() == 0)
              return null;
            return super.stringToValue(s);
          }

        };
    if (dateFormat != null && dateFormat.length() > 0)
      dateFormatter.setFormat(new SimpleDateFormat(dateFormat));
    setLayout(new BorderLayout());
    dateField = new JFormattedTextField(dateFormatter);
    dateField.setValue(new Date());
    calPopup = new JToggleButton(calIcon);
    calPopup.setActionCommand("cal");
    add(dateField, BorderLayout.CENTER);
    add(calPopup, BorderLayout.EAST);
    calPopup.addActionListener(this);
    calPopup.addHierarchyBoundsListener(this);

  }

  @Override
  public void setEnabled(boolean b) {
    // Disabling first closes an open calendar, so no popup is left over a disabled picker.
    if (!b) {
      if (calPopup.isSelected())
        removeCalendar();
      calPopup.setSelected(b);
    }
    calPopup.setEnabled(b);
    super.setEnabled(b);
  }

  public Date getEndDate() {
    return endDate;
  }

  public boolean isRangeSelection() {
    return rangeSelection;
  }

  public void setRangeSelection(boolean rangeSelection) {
    this.rangeSelection = rangeSelection;
  }

  public void removeCalendar() {
    getRootPane().getLayeredPane().remove(calendar);
    calendar = null;
    // Repainting clears the area the popup covered, and deselecting keeps the button in step with
    // the removed popup.
    getRootPane().getLayeredPane().repaint();
    calPopup.setSelected(false);
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    AbstractButton src = (AbstractButton)ae.getSource();
    if (src.isSelected()) {
      calendar = new CalendarComponent(this);

      // The size must be set before positioning, because setupCalendarPosition reads the
      // calendar's width and height.
      calendar.setSize(calendarWidth, calendarHeight);
      setupCalendarPosition();
      // If the field holds null, CalendarComponent.setDate replaces it with the current date.
      calendar.setDate((Date)dateField.getValue());
      getRootPane().getLayeredPane().add(calendar, JLayeredPane.PALETTE_LAYER);
      if (listener != null) listener.opened();
    }
    else {
      getRootPane().getLayeredPane().remove(calendar);
      calendar = null;
      getRootPane().getLayeredPane().repaint();
      if (listener != null) listener.closed();

    }
  }

  /**
   * Adds up each container's x and y from the button to the root pane to get the button's position
   * there. The popup goes below the picker unless it does not fit below and does fit above; if it
   * would pass the right edge, it shifts left so its right edge lines up with the button's.
   * Example: a root height of 600, y of 500, picker height 20 and calendar height 140 leave 79
   * pixels below and 499 above, so the popup goes at y 359.
   */
  private void setupCalendarPosition() {
    if (calendar == null)
      return;
    Container c = calPopup;
    int x = 0, y = 0;
    // walk up to the root pane, accumulating the button's offset within it
    while (c != calPopup.getRootPane()) {
      x += c.getX();
      y += c.getY();
      Container p = c.getParent();
      c = p;
    }
    boolean toUp =
        ((y - 1) > calendar.getHeight()); //only if fits up there
    boolean fitsIn =
        (c.getHeight() - y - getHeight() - 1 > calendar.getHeight());
    boolean fitsHoriz = ((x + calendar.getWidth()) < (c.getX() + c.getWidth()));
    if (!fitsHoriz) {
      x=x-calendar.getWidth()+calPopup.getWidth();
    }
    if (!fitsIn && toUp) {
      calendar.setLocation(x, y - calendar.getHeight() - 1);
    }
    else {
      calendar.setLocation(x, y + getHeight() + 1);
    }
  }

  public void setCalendarWidth(int calendarWidth) {
    this.calendarWidth = calendarWidth;
  }

  public int getCalendarWidth() {
    return calendarWidth;
  }

  public void setCalendarHeight(int calendarHeight) {
    this.calendarHeight = calendarHeight;
  }

  public int getCalendarHeight() {
    return calendarHeight;
  }

  public void setDateFormat(String dateFormat) {
    dateFormatter.setFormat(new SimpleDateFormat(dateFormat));
    this.dateFormat = dateFormat;
  }

  public String getDateFormat() {
    return dateFormat;
  }

  public void setDate(Date d) {
    dateField.setValue(d);
  }

  public Date getDate() {
    return (Date)dateField.getValue();
  }

  /**
   * Both hierarchy callbacks reposition the popup so it follows the window; with no calendar open,
   * setupCalendarPosition returns at once.
   */
  public void ancestorMoved(HierarchyEvent e) {
    setupCalendarPosition();
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void ancestorResized(HierarchyEvent e) {
    setupCalendarPosition();
  }

  /**
   * Popup panel with month and year combos above a SimpleCalendar; it keeps mSelectedMonth and
   * mSelectedYear in step with the shown date, and each combo change goes back through setDate.
   */
  static class CalendarComponent extends JPanel {
    private static final long serialVersionUID = 1L;

    private static final String[] sMonths =
      new DateFormatSymbols().getMonths();
    JComboBox<String> mComboMonths;
    JComboBox<String> mComboYears;

    private SimpleCalendar mCalendar;
    int mSelectedMonth;
    int mSelectedYear;
    boolean mSettingDate;
    private Dimension mMinimumSize;
    int mFirstYear;
    private int mLastYear;
    JDatePicker datePicker;

    /**
     * Spans from ten years before to ten years after the current year; adjustYears turns these
     * offsets into absolute years.
     */
    public CalendarComponent(JDatePicker datePicker) {
      this(datePicker, -10, 10);
    }

    public CalendarComponent(JDatePicker datePickerBox, int pFirstYear,
                             int pLastYear) {
      super();
      mFirstYear = pFirstYear;
      mLastYear = pLastYear;
      adjustYears();
      this.setLayout(new BorderLayout(2, 2));
      datePicker = datePickerBox;
      mCalendar =
          new SimpleCalendar() {
              private static final long serialVersionUID = 1L;

			// Pushes the first selected date into the picker; in single mode this closes the
			// popup, while in range mode the second date becomes the end date and the popup stays
			// open.
			protected void dateSelected() {
                  Date[] sel=getDates();
                  datePicker.setDate(sel[0]);
                  if (!datePicker.isRangeSelection())
                      datePicker.removeCalendar();
                  else {
                      datePicker.setEndDate(sel[1]);
                  }
              }
          };
      mCalendar.setRangeSelection(datePicker.isRangeSelection());
      add(mCalendar, BorderLayout.CENTER);
      this.setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));
      setupCombos();
    }

    public void setDate(Date d) {
      if (d == null)
        d = new Date();
      mCalendar.setDate(d);
      Calendar cal = Calendar.getInstance();
      cal.setTime(d);
      mSelectedMonth = cal.get(Calendar.MONTH);
      mSelectedYear = cal.get(Calendar.YEAR);
      // The index is clamped so a date outside the year span cannot throw: 1990 with a first year
      // of 2010 selects index 0. The selected fields are set before the combos, so the month
      // listener sees no change, and mSettingDate keeps the year listener from applying the clamp.
      mSettingDate = true;
      mComboYears.setSelectedIndex(Math.min(Math.max(0,mSelectedYear-mFirstYear),mComboYears.getItemCount()-1));
      mSettingDate = false;
      
      mComboMonths.setSelectedIndex(mSelectedMonth);
      // In single mode the calendar's selection is reset to that one day, and the picker field is
      // updated as well.
      if (!datePicker.isRangeSelection()) {
        mCalendar.setDates(new Date[] {
                           d, d});
        datePicker.setDate(d);
      }
    }

    /**
     * Single mode takes the first selected date; range mode asks the calendar for its own date.
     */
    public Date getDate() {
      if (!datePicker.isRangeSelection())
        return mCalendar.getDates()[0];
      return mCalendar.getDate();
    }

    @Override
    public Dimension getPreferredSize() {
      return getMinimumSize();
    }

    @Override
    public Dimension getMinimumSize() {
      return mMinimumSize;
    }

    /**
     * A first year from -50 to -1 or a last year from 1 to 50 is an offset from the current year;
     * any other value is an absolute year. The first year is raised to 1900 if it falls below.
     */
    private void adjustYears() {
      Calendar c = Calendar.getInstance();
      if ((mFirstYear < 0) && (mFirstYear >= -50)) {
        mFirstYear = c.get(Calendar.YEAR) + mFirstYear;
      }
      if ((mLastYear > 0) && (mLastYear <= 50)) {
        mLastYear = c.get(Calendar.YEAR) + mLastYear;
      }
      if (mFirstYear < 1900)
        mFirstYear = 1900;
    }

    private void setupCombos() {

      mMinimumSize =
          new Dimension(170, 180);      
      
      JPanel top = new JPanel();      
      // DateFormatSymbols returns thirteen month names, the last one empty for twelve-month
      // calendars, so only the first twelve are shown.
      mComboMonths = new JComboBox<String>(Arrays.copyOf(sMonths, 12));
      mComboYears = new JComboBox<String>();
      top.add(mComboMonths);
      top.add(mComboYears);
      add(top, BorderLayout.NORTH);

      for (int i = mFirstYear; i <= mLastYear; i++) {
        mComboYears.addItem(String.valueOf(i));
      }
      mComboMonths.addActionListener(new ActionListener() {
        @Override
		public void actionPerformed(ActionEvent ae) {
          // Reacts only to a real change; setDate updates mSelectedMonth before it sets this
          // combo, so its own updates do not re-enter here.
          if (mComboMonths.getSelectedIndex() != mSelectedMonth) {
            mSelectedMonth = mComboMonths.getSelectedIndex();
            Calendar c = Calendar.getInstance();
            c.setTime(getDate());
            c.set(Calendar.MONTH, mSelectedMonth);
            // Calendar is lenient, so moving 31 January to February rolls over to 3 March;
            // subtracting the day of month (3) steps back to 28 February.
            if (c.get(Calendar.MONTH) != mSelectedMonth) {
              c.add(Calendar.DAY_OF_MONTH,
                    -c.get(Calendar.DAY_OF_MONTH));
            }
            setDate(c.getTime());
          }
        }
      });
      mComboYears.addActionListener(new ActionListener() {
        @Override
		public void actionPerformed(ActionEvent ae) {
          int selectedYear =
              mComboYears.getSelectedIndex() + mFirstYear;
          // The year is the combo index plus mFirstYear; mSettingDate skips the event raised by
          // setDate's own clamped selection.
          if (!mSettingDate && selectedYear > 0 && selectedYear != mSelectedYear) {
            mSelectedYear = selectedYear;
            Calendar c = Calendar.getInstance();
            c.setTime(getDate());
            c.set(Calendar.YEAR, mSelectedYear);
            setDate(c.getTime());
            // Setting the year can change the month, as 29 February becomes 1 March in a non-leap
            // year, so the month combo is set to the resulting month.
            mComboMonths.setSelectedIndex(c.get(Calendar.MONTH));
          }
        }
      });
    }

  }  
  
  
	/**
	 * Receives calls when the popup is shown or hidden through the toggle button.
	 */
	public static interface DatePickerListener {
		void opened();
		
		void closed();
		
	}
  
}
