/*
 * Draws a horizontal, zoomable timeline as a Swing component and turns mouse input into changes of
 * its view and cursor. The view is set by centerTime, the time at the horizontal middle, and by
 * timeScale, an index into SCALES. Painting, panning, zooming and the time/pixel conversions all
 * rebuild the milliseconds per grid step from the current scale. Media ranges passed to setRanges
 * are drawn as one coloured row per channel, with grid lines, labels and a red cursor or selection
 * on top. Changes to the view are reported through MediaChannelListener.moved and clicks through
 * cursorSet.
 */
package com.fenrerix.trackgw.media;

import com.fenrerix.neotrack.dto.TMediaRange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

public class JMediaChannel extends JComponent implements MouseWheelListener {
	private static final long serialVersionUID = 1L;

	public void setListener(MediaChannelListener listener) {
		this.listener = listener;
	}

	/**
	 * When cursorEnd equals cursorTime only a single cursor line is painted; when they differ, the
	 * span between them is painted as a selection.
	 */
	long centerTime = System.currentTimeMillis();
	long cursorTime = System.currentTimeMillis();
	long cursorEnd = System.currentTimeMillis();

	public long getCursorTime() {
		return cursorTime;
	}

	public long getCursorEnd() {
		return cursorEnd;
	}

	/**
	 * Setting the cursor collapses any selection, because cursorEnd is moved to the same time.
	 */
	public void setCursorTime(long cursorTime) {
		this.cursorTime = cursorTime;
		cursorEnd = cursorTime;
		repaint();
	}

	public long getCenterTime() {
		return centerTime;
	}

	public void setCenterTime(long centerTime) {
		this.centerTime = centerTime;
		moved();
		repaint();
	}

	public int getTimeScale() {
		return timeScale;
	}

	/**
	 * Clamps to the valid scale indexes, 0 (coarsest) up to SCALES.length / 4 - 1 (finest).
	 */
	public void setTimeScale(int timeScale) {
		if (timeScale >= SCALES.length / 4)
			timeScale = SCALES.length / 4 - 1;
		if (timeScale < 0)
			timeScale = 0;
		this.timeScale = timeScale;
		moved();
		repaint();
	}

	/**
	 * Reports a window d2 steps each side of the centre, where d2 is half the visible step count
	 * plus one, so it reaches past both edges. For example, scale 0 (YEAR, step 1, 10 steps) gives
	 * d2 = 6, so start is about six years before the centre and span is about twelve years.
	 */
	public void moved() {
		if (listener != null) {
			Calendar cal = Calendar.getInstance();

			int i = timeScale << 2;
			long t1 = cal.getTimeInMillis();
			// The length of one field unit is measured by adding it to the current time, so a year
			// or month unit depends on today's date.
			cal.add(SCALES[i], 1);
			long sc = (cal.getTimeInMillis() - t1) * SCALES[i + 1];
			int d2 = SCALES[i + 2] / 2 + 1;
			long start = centerTime - d2 * sc;
			listener.moved(start, (d2 * sc << 1));
		}
	}

	int timeScale;

	public static interface MediaChannelListener {
		void moved(long start, long span);

		void cursorSet(long time);
	}

	public JMediaChannel() {
		patterns = new SimpleDateFormat[PATTERNS.length];
		for (int i = 0; i < PATTERNS.length; i++)
			patterns[i] = new SimpleDateFormat(PATTERNS[i]);

		addMouseWheelListener(this);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				startDrag(me.getPoint());
				me.consume();
			}

			public void mouseReleased(MouseEvent me) {
				dragPoint = null;
				me.consume();
			}

			public void mouseClicked(MouseEvent me) {
				hitTest(me.getPoint());
				me.consume();
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent me) {
				if (dragPoint != null) {
					// A selection drag moves only the selection end; the start was fixed when the
					// button was pressed.
					if (dragSelect) {
						setCursorEnd(xToTime(me.getPoint().x));
					} else {
						int d = me.getPoint().x - dragPoint.x;
						Calendar cal = Calendar.getInstance();

						int i = timeScale << 2;
						long t1 = cal.getTimeInMillis();
						cal.add(SCALES[i], 1);
						long sc = (cal.getTimeInMillis() - t1) * SCALES[i + 1];

						// now sc is milliseconds between 2 x units
						float w = getWidth();
						float td = w / SCALES[i + 2];
						float fsc = sc / td;

						// The offset is taken from dragTime, the centre saved at the press, not
						// from the previous event. Dragging d pixels to the right moves the centre
						// earlier by d times the milliseconds per pixel.
						setCenterTime(dragTime - (long) (fsc * d));
					}
				}
				me.consume();
			}
		});
	}

	protected void setCursorEnd(long xToTime) {
		cursorEnd = xToTime;
		repaint();
	}

	protected void startDrag(Point p) {
		dragPoint = p;
		dragTime = centerTime;
		// A press in the bottom SELBAR pixels starts a selection; a press anywhere above it starts
		// a pan.
		dragSelect = p.y > getHeight() - SELBAR;
		if (dragSelect)
			setCursorTime(xToTime(p.x));

	}

	protected void hitTest(Point p) {
		setCursorTime(xToTime(p.x));
		if (listener != null) {
			listener.cursorSet(getCursorTime());
		}

	}

	protected Point dragPoint;
	long dragTime;
	boolean dragSelect;

	/**
	 * Indexed by the fourth entry of each scale, which chooses the grid label format.
	 */
	static final String[] PATTERNS = { "yyyy", "MMM-yy", "MMM-yy", "dd MMM yy", "dd/MM", "dd/MM HH:mm", "HH:mm",
			"HH:mm:ss", "HH:mm:ss.SSS" };
	SimpleDateFormat[] patterns;

	MediaChannelListener listener;

	// each scale is four ints: the Calendar field, the step in units of that field,
	// the number of steps across the width and the index of the label pattern
	static final int[] SCALES = { Calendar.YEAR, 1, 10, 0, Calendar.YEAR, 1, 5, 0, Calendar.MONTH, 3, 8, 1,
			Calendar.MONTH, 1, 12, 1, Calendar.MONTH, 1, 6, 2, Calendar.WEEK_OF_MONTH, 1, 12, 3,
			Calendar.WEEK_OF_MONTH, 1, 4, 3, Calendar.DAY_OF_MONTH, 1, 15, 4, Calendar.DAY_OF_MONTH, 1, 8, 4,
			Calendar.HOUR, 12, 8, 5, Calendar.HOUR, 6, 8, 5, Calendar.HOUR, 3, 8, 5, Calendar.HOUR, 1, 12, 6,
			Calendar.MINUTE, 30, 12, 6, Calendar.MINUTE, 15, 12, 6, Calendar.MINUTE, 5, 12, 6, Calendar.MINUTE, 2,
			15, 6, Calendar.MINUTE, 1, 15, 6, Calendar.SECOND, 30, 10, 7, Calendar.SECOND, 10, 12, 7,
			Calendar.SECOND, 5, 12, 7, Calendar.SECOND, 2, 15, 7, Calendar.SECOND, 1, 15, 7, Calendar.SECOND, 1, 8,
			7, Calendar.MILLISECOND, 500, 8, 8, Calendar.MILLISECOND, 250, 8, 8, Calendar.MILLISECOND, 100, 10,
			8, };

	static final Color[] COLORS = new Color[] { Color.decode("0x2980b9"), Color.decode("0xc0392b"),
			Color.decode("0x16a085"), Color.decode("0xd35400") };

	/**
	 * Fields finer than the scale's own field are reset when the first grid line is snapped. The
	 * test in paintComponent relies on these Calendar constants growing as the field gets finer.
	 */
	static final int[] CLR = { Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR, Calendar.MINUTE,
			Calendar.SECOND, Calendar.MILLISECOND };
	private static final int SELBAR = 15;

	protected synchronized void paintComponent(Graphics g) {
		super.paintComponent(g);

		int w = getWidth();
		int h = getHeight();

		g.setColor(Color.BLACK);
		g.fillRect(0, 0, w, h);

		Calendar cal = Calendar.getInstance();

		int i = timeScale << 2;
		long t1 = cal.getTimeInMillis();
		cal.add(SCALES[i], 1);
		long tu = cal.getTimeInMillis() - t1; // time units

		long sc = tu * SCALES[i + 1];

		int d2 = SCALES[i + 2] / 2 + 1;
		cal.setTimeInMillis(centerTime - d2 * sc);

		// adjust per divisor
		cal.set(SCALES[i], SCALES[i + 1] * (cal.get(SCALES[i]) / SCALES[i + 1]));
		// Snaps the first grid line down to a multiple of the step and clears every finer field.
		// At a 15-minute scale, 10:37:42 becomes 10:30:00.000.
		for (int f : CLR) {
			if (f > SCALES[i]) {
				int v = 0;
				// Days are reset to 1, but at week scales DAY_OF_WEEK is set to 2
				// (Calendar.MONDAY) so that grid lines fall on week starts.
				if (f == Calendar.DAY_OF_MONTH) {
					if (SCALES[i] == Calendar.WEEK_OF_MONTH) {
						f = Calendar.DAY_OF_WEEK;
						v = 2;
					} else
						v = 1;
				}
				// HOUR_OF_DAY is used so that the reset lands on midnight rather than on the start
				// of the AM/PM half.
				if (f == Calendar.HOUR)
					f = Calendar.HOUR_OF_DAY;
				cal.set(f, v);
			}
		}

		// draw lines
		t1 = cal.getTimeInMillis();

		// now sc is milliseconds between 2 x units
		float td = (float) w / SCALES[i + 2];
		// fsc is pixels per millisecond, the inverse of the factor used in xToTime.
		float fsc = td / sc;
		Graphics2D g2d;
		g2d=(Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		if (ranges != null && ranges.size() > 0) {
			Set<Integer> chanels = new HashSet<Integer>();
			Set<Integer> bos = new HashSet<Integer>();
			Set<Integer> eos = new HashSet<Integer>();
			for (TMediaRange r : ranges) {
				chanels.add(r.channel);
				// The key packs slot and channel as slot + channel * 100. eos holds every slot
				// present, while bos holds only slots whose bosCount is positive.
				int k = r.slot + r.channel * 100;
				if (r.bosCount > 0)
					bos.add(k);
				eos.add(k);

			}
			List<Integer> hz = new ArrayList<Integer>();
			hz.addAll(chanels);
			Collections.sort(hz);
			Map<Integer, Integer> rl = new HashMap<Integer, Integer>();
			// Each distinct channel gets a row in ascending channel order; the row also picks the
			// colour, which cycles through COLORS.
			for (int k = 0; k < hz.size(); k++)
				rl.put(hz.get(k), k);

			int ch = chanels.size();
			int emp = 1;
			// mb is half a row's height. With h = 115 and one channel, (115 - 15) / 2 - 1 = 49.
			int mb = Math.max(17, (h - SELBAR) / (ch * 2) - 1);       // half bar height for each channel
			if (slotDuration > 0) {
				// shrink the bars to fit the slot width
				int mbr = mb;
				// If a slot is only 40 px wide, mb drops from 49 to 20 so the rounded ends fit,
				// and the spacing emp grows to 1 + 29 = 30 to keep the row height.
				mb = Math.min(mb, (int)durationToWidth(slotDuration) / 2);    // we draw ball+bar 
				if (mb < mbr)
					emp = 1 + (mbr - mb);
			}
			int cd2 = mb << 1;
			for (TMediaRange r : ranges) {
				float t = (r.start.getTime() - centerTime) * fsc + w / 2;
				float d = (r.end.getTime() - r.start.getTime()) * fsc;
				int rh = rl.get(r.channel);
				g.setColor(COLORS[rh % COLORS.length]);
				// The row's top edge: each row takes the bar height plus emp above and below.
				int cy = rh * (cd2 + (emp << 1)) + emp;

				// cd is at least one bar height so that even a very short range stays visible.
				int kt = (int)t, cd=(int)Math.ceil(Math.max(d,cd2));
				
				// Ranges that carry an envelope are drawn as a filled waveform d pixels wide,
				// centred on the row's middle line.
				if (r.audioEnveloppe!=null && r.audioEnveloppe.length>2) {
					float[] fv=new float[(int)d];
					Path2D p=new Path2D.Float();
					p.moveTo(kt, cy+mb);
					for (int i1=0; i1<fv.length; i1++){
						// Maps pixel i1 onto the envelope and interpolates linearly between
						// neighbours. With 5 samples over 100 px, pixel 30 maps to 1.2, that is
						// 80% of sample 1 plus 20% of sample 2. Heights are capped at mb and never
						// below 1 px.
						float dd=i1*(r.audioEnveloppe.length-1)/d;
						int i2=(int)Math.floor(dd);
						float v1=r.audioEnveloppe[i2], v2=v1;
						if (i2 < r.audioEnveloppe.length-1)
							v2=r.audioEnveloppe[i2+1];
						float dd2=dd-i2;
						float av=v1*(1-dd2)+v2*dd2;
						float hh = Math.max(mb * Math.min(1f, av), 1);
						fv[i1]=hh;
						p.lineTo(kt+i1,  cy+mb - hh);
					}
					// Walks back along the same heights below the centre line, which closes a
					// shape that is symmetric about it.
					for (int i1=0; i1<fv.length; i1++){
						float hh=fv[fv.length-1-i1];
						p.lineTo(kt+fv.length-1-i1, cy+mb+hh);						
					}
					p.closePath();
					
					g2d.fill(p);
						
				} else {
					int rs=r.slot + r.channel*100;
					if (bos.contains(rs)) {
						g.fillArc(kt, cy, cd2, cd2, 90, 180);
						kt += (mb);
						cd -= mb;
					}
					// Parsed as (A && B) || C. A rounded end is drawn when the following slot is
					// missing and this is not the last slot, or when the following slot starts a
					// new stream.
					boolean showEnd=r.slot < (slotCount-1) && !eos.contains(rs+1) || bos.contains(rs+1);
					if (showEnd) {
						cd -=(mb);
					}
					g.fillRect(kt, cy, cd, cd2);
					if (showEnd) {
						g.fillArc(kt+cd-mb, cy, cd2, cd2, -90, 180);
					}
				}
			}
		}

		// Grid lines start at the snapped time, are td pixels apart, and number twice d2, which
		// covers the full width.
		float x = (t1 - centerTime) * fsc + w / 2;
		g.setColor(Color.LIGHT_GRAY);
		for (int k = 0; k < d2 << 1; k++) {
			String text = patterns[SCALES[i + 3]].format(cal.getTime());
			g2d.drawLine((int) x, 0, (int) x, h);
			g2d.drawString(text, x, h - 1);
			x += td;
			cal.add(SCALES[i], SCALES[i + 1]);
		}
		// draw selection
		int cc = (int) (w / 2 + (cursorTime - centerTime) * fsc);
		int ce = (int) (w / 2 + (cursorEnd - centerTime) * fsc);
		if (cursorEnd != cursorTime) {
			g.setColor(new Color(0xff, 0, 0, 128));
			g2d.fillRect(cc, 0, ce - cc + 1, h);
		}
		g.setColor(Color.RED);
		g2d.drawLine(cc, 0, cc, h);
		if (cursorEnd != cursorTime)
			g2d.drawLine(ce, 0, ce, h);
	}

	/**
	 * Wheel up gives r > 0, which moves to a finer scale (zoom in). The time under the pointer is
	 * read before and after, and the centre is shifted by the difference so that point stays
	 * fixed.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		int x = e.getPoint().x;
		long t1 = xToTime(x);
		int r = -e.getWheelRotation();
		if (r > 0 && timeScale < SCALES.length / 4 - 1)
			setTimeScale(timeScale + 1);
		if (r < 0 && timeScale > 0)
			setTimeScale(timeScale - 1);
		long t2 = xToTime(x);
		setCenterTime(centerTime + t1 - t2);
		// An active drag is restarted at the new scale, so later pan offsets use the new
		// milliseconds per pixel.
		if (dragPoint != null)
			startDrag(e.getPoint());
		e.consume();
	}

	AffineTransform gtransform = new AffineTransform();

	/**
	 * Converts a duration to pixels at the current scale and width; paintComponent uses it to size
	 * bars to a slot.
	 */
	float durationToWidth(long duration) {
		Calendar cal = Calendar.getInstance();

		int i = timeScale << 2;
		long t1 = cal.getTimeInMillis();
		cal.add(SCALES[i], 1);
		long tu = cal.getTimeInMillis() - t1; // time units

		long sc = tu * SCALES[i + 1];

		// now sc is milliseconds between 2 x units
		float w = getWidth();
		float td = w / SCALES[i + 2];
		float pxms = td / sc;
		return duration * pxms;
	}

	int timeToX(long time) {
		Calendar cal = Calendar.getInstance();

		int i = timeScale << 2;
		long t1 = cal.getTimeInMillis();
		cal.add(SCALES[i], 1);
		long tu = cal.getTimeInMillis() - t1; // time units

		long sc = tu * SCALES[i + 1];

		// now sc is milliseconds between 2 x units
		float w = getWidth();
		float td = w / SCALES[i + 2];
		float fsc = td / sc;
		float x = w / 2f + (time - centerTime) * fsc;
		return (int) x;
	}

	/**
	 * The inverse of timeToX: milliseconds per pixel times the offset from the middle, added to
	 * centerTime.
	 */
	long xToTime(int x) {
		Calendar cal = Calendar.getInstance();

		int i = timeScale << 2;
		long t1 = cal.getTimeInMillis();
		cal.add(SCALES[i], 1);
		long tu = cal.getTimeInMillis() - t1; // time units

		long sc = tu * SCALES[i + 1];

		float w = getWidth();
		float td = w / SCALES[i + 2];
		float fsc = sc / td;
		float sx = x - w / 2f;
		return centerTime + (long) (sx * fsc);
	}

	private List<TMediaRange> ranges;
	private long slotDuration;
	private int slotCount;

	public void setRanges(List<TMediaRange> slots, long slotDuration, int slotCount) {
		ranges = slots;
		this.slotDuration=slotDuration;
		this.slotCount=slotCount;
		repaint();
	}

	/**
	 * Returns the same start that moved() reports to the listener.
	 */
	public long getStart() {
		// could be wrong here because of calendar units
		Calendar cal = Calendar.getInstance();

		int i = timeScale << 2;
		long t1 = cal.getTimeInMillis();
		cal.add(SCALES[i], 1);
		long tu = cal.getTimeInMillis() - t1; // time units

		long sc = tu * SCALES[i + 1];

		int d2 = SCALES[i + 2] / 2 + 1;
		return centerTime - d2 * sc;
	}

	public long getSpan() {
		Calendar cal = Calendar.getInstance();

		int i = timeScale << 2;
		long t1 = cal.getTimeInMillis();
		cal.add(SCALES[i], 1);
		long tu = cal.getTimeInMillis() - t1; // time units

		long sc = tu * SCALES[i + 1];

		int d2 = SCALES[i + 2] / 2 + 1;
		return (d2 * sc << 1);
	}

	/**
	 * Like getSpan, but for any scale index; setCursorRange uses it to choose a zoom level.
	 */
	public long getSpanForScale(int sc1) {
		Calendar cal = Calendar.getInstance();

		int i = sc1 << 2;
		long t1 = cal.getTimeInMillis();
		cal.add(SCALES[i], 1);
		long tu = cal.getTimeInMillis() - t1; // time units

		long sc = tu * SCALES[i + 1];

		int d2 = SCALES[i + 2] / 2 + 1;
		return (d2 * sc << 1);
	}

	/**
	 * Recentres only when the time falls outside the middle half of the span. For a 12 h span, sp
	 * is 3 h, and a cursor 5 h right of centre moves the centre to 3 h before it.
	 */
	public void setCursorTimeInView(long time) {
		setCursorTime(time);
		long sp=getSpan()/4;
		if (time > (centerTime + sp)) {
			setCenterTime(time-sp);				
		} else if (time < (centerTime - sp)) {
			setCenterTime(time+sp);				
		}
		
	}

	public void setCursorRange(long start, long end, boolean view) {
		cursorTime=start;
		cursorEnd=end;
		if (view) {
			long dur=(long)((end-start)*1.5);
			int sc=SCALES.length/4-1;
			// Starting at the finest scale, steps to coarser ones until the span is at least 1.5
			// times the range. If none fits, it stops at scale 0.
			while (sc > 0) {
				long sp=getSpanForScale(sc);
				if (sp < dur)
					sc--;
				else
					break;
			}
			setTimeScale(sc);
			setCenterTime((end+start)/2);
		}
		repaint();
	}

}
