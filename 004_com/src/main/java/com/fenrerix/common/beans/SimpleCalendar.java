/*
 * Shows one month as a Monday-first grid of day numbers and lets the user pick a day or a range of
 * days with clicks. The month shown comes from mDate. Painting works out where day 1 falls and
 * draws weekday initials and day numbers, highlighting days between mDateStart and mDateEnd. It
 * also records the cell sizes and layout that hitTest later uses to turn a click back into a day.
 * Selections go through setDates, which sets both ends to whole days, and each accepted click ends
 * in the dateSelected hook.
 */
package com.fenrerix.common.beans;

import com.fenrerix.trackgw.MyLAF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.UIManager;

class SimpleCalendar extends JPanel
{
  private static final long serialVersionUID = 1L;
  private static final String sDays[] = (new DateFormatSymbols()).getWeekdays();

  /**
   * Calendar weekday numbers in display order, Monday (2) to Sunday (1), used to index the
   * DateFormatSymbols weekday names.
   */
  private static final int sDayList[] = {
    2, 3, 4, 5, 6, 7, 1
  };
  /**
   * February is 28 here; doMonth adds the leap day.
   */
  private static final int sMonthDays[] = {
    31, 28, 31, 30, 31, 30, 31, 31, 
    30, 31, 30, 31
  };
  private Date mDateStart;
  private Date mDateEnd;
  private Calendar mDate;
  /**
   * These start at 1 because hitTest divides by them, and only drawMonth sets the real values
   * during painting.
   */
  private int mCellWidth;
  private int mCellHeight;
  /**
   * Column of day 1, with 0 meaning Monday.
   */
  private int mStartDay;
  private int mDaysInMonth;
  private int curDay;
  private int curMonth;
  private int curYear;
  private boolean rangeSelection;

  public boolean isRangeSelection()
  {
    return rangeSelection;
  }

  public void setRangeSelection(boolean rangeSelection)
  {
    this.rangeSelection = rangeSelection;
  }

  public SimpleCalendar()
  {
    mCellWidth = 1;
    mCellHeight = 1;
    mDate = Calendar.getInstance();
    // Calendar fields 5, 2 and 1 are day of month, month and year, and today is kept so it can be
    // drawn in red; fields 11 to 14 zero hour, minute, second and millisecond so dates compare by
    // whole day.
    curDay = mDate.get(5);
    curMonth = mDate.get(2);
    curYear = mDate.get(1);
    mDate.set(11, 0);
    mDate.set(12, 0);
    mDate.set(13, 0);
    mDate.set(14, 0);
    // Epoch zero marks that nothing is selected yet.
    mDateStart = new Date(0L);
    mDateEnd = new Date(0L);
    addMouseListener(new MouseAdapter()
    {

      public void mouseClicked(MouseEvent e)
      {
        hitTest(e.getPoint());
        e.consume();
      }

    });
  }

  public void setDate(Date d)
  {
    mDate.setTime(d);
    mDate.set(11, 0);
    mDate.set(12, 0);
    mDate.set(13, 0);
    mDate.set(14, 0);
    repaint();
  }

  public Date getDate()
  {
    return mDate.getTime();
  }

  public Date[] getDates()
  {
    return (new Date[] {
      mDateStart, mDateEnd
    });
  }

  public void setDates(Date dateStart, Date dateEnd)
  {
    Calendar c = Calendar.getInstance();
    c.setTime(dateStart);
    c.set(11, 0);
    c.set(12, 0);
    c.set(13, 0);
    c.set(14, 0);
    mDateStart = c.getTime();
    c.setTime(dateEnd);
    c.set(11, 0);
    c.set(12, 0);
    c.set(13, 0);
    c.set(14, 0);
    // An end on the 10th becomes the 11th at midnight minus 1 ms, so the midnight dates drawMonth
    // builds for the 10th still fall inside the range.
    c.add(5, 1);
    // End of range is the last millisecond of the end day
    mDateEnd = new Date(c.getTimeInMillis() - 1L);
    repaint();
  }

  public void setDates(Date dates[])
  {
    // Expects at least two elements, start then end.
    setDates(dates[0], dates[1]);
  }

  public Dimension getPreferredSize()
  {
    return getMinimumSize();
  }

  public Dimension getMinimumSize()
  {
    return new Dimension((int)(200F * MyLAF.fscale), (int)(180F * MyLAF.fscale));
  }

  public void paint(Graphics g)
  {
    // Overrides paint itself, so the whole area is cleared here, and disabled panels take the
    // background colour.
    g.setColor(isEnabled() ? Color.white : getBackground());
    g.fillRect(0, 0, getSize().width, getSize().height);
    g.setFont(UIManager.getFont("defaultFont"));
    doMonth(g);
  }

  final void hitTest(Point p)
  {
    if(!isEnabled())
      return;
    int column = p.x / mCellWidth;
    int row = p.y / mCellHeight;
    if(row == 0)
      return;
    // With day 1 in column 2 (Wednesday), a click in row 1 column 2 gives 2+1+0-2 = 1; clicks on
    // the header row and on blank cells before day 1 or after the last day are ignored.
    int day = (column + 1 + (row - 1) * 7) - mStartDay;
    if(day <= 0 || day > mDaysInMonth)
      return;
    Calendar c = Calendar.getInstance();
    c.setTime(mDate.getTime());
    c.set(5, day);
    c.set(11, 0);
    c.set(12, 0);
    c.set(13, 0);
    c.set(14, 0);
    Date d = c.getTime();
    // c now holds the end day at midnight, which equals mDateStart only while a single day is
    // selected.
    c.setTime(mDateEnd);
    c.set(11, 0);
    c.set(12, 0);
    c.set(13, 0);
    c.set(14, 0);
    // A single selected day can be extended to a range
    if(!mDateStart.equals(c.getTime()) || mDateStart.getTime() == 0L || !rangeSelection)
    {
      // A new single-day selection starts here, so a click after a finished range begins again.
      setDates(d, d);
    }
    else if(d.compareTo(mDateStart) >= 0)
    {
      // The range extends forward when the clicked day is on or after the start, otherwise
      // backward, so start stays before end.
      setDates(mDateStart, d);
    }
    else
    {
      setDates(d, mDateEnd);
    }
    dateSelected();
  }

  /**
   * Called after each accepted click; subclasses override it to react to the new selection.
   */
  protected void dateSelected()
  {
  }

  private boolean leapYear(int year)
  {
    // 2000 and 1600 are leap years and 1900 is not, while years up to 1582 follow only the
    // divisible-by-4 rule.
    if(year % 400 == 0)
      return true;
    if(year > 1582 && year % 100 == 0)
      return false;
    return year % 4 == 0;
  }

  private void drawMonth(Graphics g, int startDay, int days)
  {
    mStartDay = startDay;
    mDaysInMonth = days;
    mCellWidth = getSize().width / 7;
    // Height is divided by 7 for the header row plus up to six week rows.
    mCellHeight = getSize().height / 7;
    FontMetrics fontMetrics = g.getFontMetrics();
    int month = mDate.get(2);
    int year = mDate.get(1);
    boolean curMon = year == curYear && month == curMonth;
    for(int k = 0; k < 7; k++)
    {
      String s = String.valueOf(sDays[sDayList[k]].toUpperCase().charAt(0));
      int x = k * mCellWidth;
      int y = 0;
      x += mCellWidth / 2;
      y += mCellHeight / 2;
      x -= fontMetrics.stringWidth(s) / 2;
      y += fontMetrics.getAscent() / 2;
      g.setColor(Color.blue);
      g.drawString(s, x, y);
    }

    int col = startDay;
    int line = 1;
    for(int day = 1; day <= days; day++)
    {
      String s = String.valueOf(day);
      int x = col * mCellWidth;
      int y = line * mCellHeight;
      // mDate is reused to build each day at midnight, since its time fields were zeroed.
      mDate.set(5, day);
      Date d = mDate.getTime();
      if(d.compareTo(mDateStart) >= 0 && d.compareTo(mDateEnd) <= 0 && isEnabled())
      {
        g.setColor(new Color(255, 255, 128));
        g.fillRect(x, y, mCellWidth, mCellHeight);
      }
      x += mCellWidth / 2;
      y += mCellHeight / 2;
      x -= fontMetrics.stringWidth(s) / 2;
      y += fontMetrics.getAscent() / 2;
      g.setColor(curMon && day == curDay ? Color.red : Color.black);
      g.drawString(s, x, y);
      col++;
      // Wraps after Sunday to the next row.
      if(col > 6)
      {
        col = 0;
        line++;
      }
    }

  }

  // Computes the weekday of the first day of the month (0 = Monday)
  private void doMonth(Graphics g)
  {
    int month = mDate.get(2);
    int year = mDate.get(1);
    int days = 0;
    int totaldays = 0;
    int y = year - 1;
    // Counts days in all years before this one by Gregorian rules, where a count of 0 maps to
    // Monday; for 2024, y 2023 gives 738395+505-20+5 = 738885, which is 0 mod 7, so 1 January 2024
    // is drawn in the Monday column.
    int totalDays = y * 365 + y / 4 - y / 100 + y / 400;
    boolean leap = leapYear(year);
    days = leap && month == 1 ? 29 : sMonthDays[month];
    for(int m = 0; m < month; m++)
      totaldays += sMonthDays[m];

    totaldays += totalDays;
    // The leap day counts only for months after February.
    if(leap && month > 1)
      totaldays++;
    drawMonth(g, totaldays % 7, days);
  }
}
