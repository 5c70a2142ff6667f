/*
 * Lets the user paint a week of hourly slots with the mouse on a 7-by-24 grid. Each cell holds an
 * index into a list of colours. The grid lives in a 168-byte array indexed day times 24 plus hour,
 * with the MON row as day 0. Presses and drags cycle the cell under the pointer through the
 * colours, and painting reads the same array. getBitmap and setBitmap convert the array to and
 * from a 24-byte mask of weekdays per hour, which can be shifted to UTC.
 */
package com.fenrerix.common.beans;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JComponent;

public class JWeekSchedule extends JComponent
{

  /**
   * Dragging keeps calling processClick so one stroke changes every cell it crosses, while
   * lastCell stops the cell under the pointer from cycling again on each motion event.
   */
  protected void processMouseMotionEvent(MouseEvent e)
  {
    if(e.getID() == MouseEvent.MOUSE_DRAGGED)
      processClick(e.getX(), e.getY());
    super.processMouseMotionEvent(e);
  }

  protected void processMouseEvent(MouseEvent e)
  {
    // Release resets lastCell so the next press on the same cell cycles it again.
    if(e.getID() == MouseEvent.MOUSE_PRESSED)
      processClick(e.getX(), e.getY());
    else if(e.getID() == MouseEvent.MOUSE_RELEASED)
      lastCell = -1;
    super.processMouseEvent(e);
  }

  public Dimension getMinimumSize()
  {
    return pmdim;
  }

  public Dimension getPreferredSize()
  {
    return pmdim;
  }

  /**
   * Pixel sizes derived from the font in the constructor: rowHWidth is the day-label column and
   * cellHHeight the hour-label header row.
   */
  int cellWidth;
  int cellHeight;
  int rowHWidth;
  int cellHHeight;
  int fntAsc;
  /**
   * Index of the cell changed last in the current press or drag, or -1 when there is none.
   */
  int lastCell;
  private Dimension pmdim;
  /**
   * Colour for each cell value; every value in array must stay below this length, since painting
   * indexes it directly.
   */
  Color states[];

  public boolean isShowLegend()
  {
    return showLegend;
  }

  public void setShowLegend(boolean showLegend)
  {
    this.showLegend = showLegend;
    setupDims();
  }

  public Color[] getStates()
  {
    return states;
  }

  public void setStates(Color[] states)
  {
    this.states = states;
    repaint();
  }

  public byte[] getArray()
  {
    return array;
  }

  public void setArray(byte[] array)
  {
    this.array = array;
    repaint();
  }

  // One byte per hour, one bit per weekday
  public byte[] getBitmap()
  {
    byte ret[] = new byte[24];
    int offset = getUtcOffset();
    for(int k = 0; k < 24; k++)
    {
      byte b = 0;
      // Bit t of byte k is set when day t has a non-zero value at hour k plus the offset, and
      // adding 168 keeps the index positive for negative offsets. With offset 2, k 0 and t 0 read
      // index 2, which is Monday 02:00 local; k 23 and t 6 read (23+144+168+2) mod 168 = 1, which
      // wraps to Monday 01:00.
      for(int t = 0; t < 7; t++)
        if(array[(k + 24 * t + 7 * 24 + offset) % (7 * 24)] != 0)
          b |= 1 << t;

      ret[k] = b;
    }

    return ret;
  }

  private int getUtcOffset()
  {
    if(!toUtc)
      return 0;
    TimeZone timez = TimeZone.getDefault();
    Date d = new Date();
    // Offset of the default zone at the current instant, so it follows daylight saving; integer
    // division truncates, so +5:30 gives 5 and -3:30 gives -3.
    long offS = timez.getOffset(d.getTime()) / 1000;
    long offH = offS / 3600;
    return (int)offH;
  }

  public void setBitmap(byte arr[])
  {
    int offset = getUtcOffset();
    for(int k = 0; k < 24; k++)
    {
      byte b = arr[k];
      // Inverse of getBitmap with the same index and offset; each cell is written as exactly 0 or
      // 1.
      for(int t = 0; t < 7; t++)
        array[(k + 24 * t + 7 * 24 + offset) % (7 * 24)] = (byte)((b & 1 << t) != 0 ? 1 : 0);

    }

    repaint();
  }

  public void clearArray()
  {
    // Visits each of the 168 indexes once; the modulo leaves them unchanged because k+24t stays
    // below 168.
    for(int k = 0; k < 24; k++)
    {
      for(int t = 0; t < 7; t++)
        array[(k + 24 * t + 7 * 24) % (7 * 24)] = 0;

    }

    repaint();
  }

  byte array[];
  /**
   * When true, only the bitmap conversion shifts hours by the local UTC offset, while painting and
   * clicks work in local hours.
   */
  boolean toUtc;
  private String legendPrefix;
  ResourceBundle legendBundle;

  /**
   * Keys are the prefix plus MON to SUN for row labels and the prefix plus 0 or 1 for legend text;
   * nothing is repainted here.
   */
  public void setLegendBundle(ResourceBundle bundle, String _legendPrefix)
  {
    legendPrefix = _legendPrefix;
    legendBundle = bundle;
  }

  public boolean isToUtc()
  {
    return toUtc;
  }

  public void setToUtc(boolean toUtc)
  {
    this.toUtc = toUtc;
  }

  public JWeekSchedule()
  {
    this(new Color[] {
      Color.GREEN, Color.RED
    }, null);
  }

  private Font font;

  public JWeekSchedule(Color _states[], String _legendPrefix)
  {
    pmdim = new Dimension(0, 0);
    cellWidth = 0;
    cellHeight = 0;
    rowHWidth = 0;
    cellHHeight = 0;
    lastCell = -1;
    font = new Font("SansSerif", Font.PLAIN, 12);
    array = new byte[168];
    states = _states;
    // Metrics come from the fixed font field, which paintComponent also uses, not from the
    // component font.
    FontMetrics fontMetrics = getFontMetrics(font);
    fntAsc = fontMetrics.getAscent();
    rowHWidth = fontMetrics.stringWidth("XXXX") + 2;
    // Hour labels are drawn rotated, so the header height is measured as a text width.
    cellHHeight = fontMetrics.stringWidth("XXX") + 2;
    cellHeight = fontMetrics.getHeight() + 1;
    // Cells are square, one text line high plus one pixel for the grid line.
    cellWidth = fontMetrics.getHeight() + 1;
    legendPrefix = _legendPrefix;
    setupDims();
    // Events are enabled directly so processMouseEvent and processMouseMotionEvent run without any
    // listener registered.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  void setupDims()
  {
    int dx = cellWidth * 24 + rowHWidth;
    // The legend adds two cell rows below the grid; with cells 16 high and a header of 26, the
    // height is 16*7+26 = 138 without the legend and 170 with it.
    int dy = cellHeight * (showLegend ? 9 : 7) + cellHHeight;
    pmdim = new Dimension(dx, dy);
  }

  static String days[] = {
    "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"
  };
  boolean showLegend;

  private static final long serialVersionUID = 1L;

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    Graphics2D gg;
    gg = (Graphics2D)g;
    gg.setColor(isEnabled() ? Color.BLACK : Color.DARK_GRAY);
    int szX = cellWidth * 24 + rowHWidth - 1;
    int szY = cellHeight * 7 + cellHHeight - 1;
    gg.setFont(font);
    gg.drawLine(0, cellHHeight - 1, szX, cellHHeight - 1);
    for(int k = 0; k < days.length; k++)
    {
      String day = days[k];
      // A missing bundle key keeps the default abbreviation, because the lookup exception is
      // swallowed.
      if(legendPrefix != null)
        try
        {
          day = legendBundle.getString((new StringBuilder(String.valueOf(legendPrefix))).append(day).toString());
        }
        catch(Exception _ex) { }
      gg.drawString(day, 0, k * cellHeight + cellHHeight + fntAsc);
      gg.drawLine(0, cellHeight * (k + 1) + cellHHeight - 1, szX, cellHeight * (k + 1) + cellHHeight - 1);
    }

    gg.drawLine(rowHWidth - 1, 0, rowHWidth - 1, szY);
    for(int k = 0; k < 24; k++)
    {
      gg.drawLine((rowHWidth - 1) + cellWidth * (k + 1), 0, (rowHWidth - 1) + cellWidth * (k + 1), szY);
      // Hour labels are drawn vertically
      java.awt.geom.AffineTransform t = gg.getTransform();
      // Moves the origin to the baseline position inside column k just above the header line, so
      // after the -90 degree rotation the text runs upward from there.
      gg.translate((float)fntAsc + (float)rowHWidth + (float)k * cellWidth, (float)cellHHeight - 1.0F);
      gg.rotate(Math.toRadians(-90D));
      gg.drawString(String.valueOf(k), 0, 0);
      // Restoring the saved transform keeps the next label from being placed relative to this one.
      gg.setTransform(t);
    }

    int pos = 0;
    // Cells are filled in the same row-major order processClick uses, so pos equals day*24+hour.
    for(int y = 0; y < 7; y++)
    {
      for(int x = 0; x < 24; x++)
      {
        gg.setColor(isEnabled() ? states[array[pos++]] : Color.LIGHT_GRAY);
        gg.fillRect(rowHWidth + cellWidth * x, cellHHeight + cellHeight * y, cellWidth - 1, cellHeight - 1);
      }

    }

    if(showLegend)
    {
      int pos_y = szY + cellHeight / 2;
      int pos_x = rowHWidth;
      int delta_x = rowHWidth << 2;
      // Only the first two states get a legend swatch, labelled by the keys prefix+0 and prefix+1.
      for(int k = 0; k < 2; k++)
      {
        gg.setColor(isEnabled() ? states[k] : Color.LIGHT_GRAY);
        gg.fillRect(pos_x, pos_y, cellWidth - 1, cellHeight - 1);
        gg.setColor(Color.BLACK);
        gg.drawRect(pos_x, pos_y, cellWidth - 1, cellHeight - 1);
        pos_x += (int)((double)cellWidth * 1.5D);
        if(legendPrefix != null)
        {
          String legend = legendBundle.getString((new StringBuilder(String.valueOf(legendPrefix))).append(k).toString());
          gg.drawString(legend, pos_x, pos_y + fntAsc);
        }
        pos_x += delta_x;
      }

    }
  }

  private void processClick(int pos_x, int pos_y)
  {
    if(!isEnabled())
      return;
    if(pos_x < rowHWidth || pos_y < cellHHeight)
      return;
    // With rowHWidth 30 and cellWidth 16, x 70 lands in hour (70-30)/16 = 2.
    int xx = (pos_x - rowHWidth) / cellWidth;
    int yy = (pos_y - cellHHeight) / cellHeight;
    if(yy > 6 || xx > 23)
      return;
    int pos = yy * 24 + xx;
    if(pos == lastCell)
      return;
    lastCell = pos;
    int oldVal = array[pos];
    // Values cycle 0, 1, up to states.length-1 and back to 0, so with the two default colours each
    // press toggles a cell.
    byte val = (byte)(oldVal + 1);
    if(val >= states.length)
      val = 0;
    array[pos] = val;
    repaint();
  }
}
