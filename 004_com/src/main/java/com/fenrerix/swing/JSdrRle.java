/*
 * Draws one or more signal traces in a Swing component, built from interleaved 24-bit
 * little-endian samples, from run-length tag words or from strings of bits. Each Waveform holds
 * either a path of (sample index, normalised value) points or, when path is null, one char code
 * per sample, which paintComponent draws as a square wave. addWaveform, clearWaveforms and
 * paintComponent share the component's lock, so the list does not change during a paint.
 */
package com.fenrerix.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.swing.JComponent;

public class JSdrRle extends JComponent {
	private static final long serialVersionUID = 1L;

	static public class Waveform {
		public GeneralPath path;
		public int extent;
		protected Color color;
		double min = 0;
		double max = 1;
		double mean;
		public char [] codes;

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		public Waveform() {
			path = new GeneralPath();
			extent = 0;
			color = Color.BLUE;
		}

		public static Waveform fromSdrChannel(byte buffer[], int channelOffset,
				int channels) {

			Waveform wf = new Waveform();

			int pos = 0;

			wf.path.moveTo(0, 0);

			if (buffer.length > channels) {
				wf.min = 1.0;
				wf.max = -1.0;
				wf.mean = 0;
			}

			// channels is the byte stride between samples and channelOffset the byte position of
			// the first sample; each sample reads three bytes starting at i, least significant
			// first.
			for (int i = channelOffset; i < buffer.length; i += channels) {
				int b0 = buffer[i] & 0xff;
				int b1 = buffer[i + 1] & 0xff;
				int b2 = buffer[i + 2] & 0xff;

				int val = b0 | (b1 << 8) | (b2 << 16);

				// sign-extend the 24-bit sample
				if ((val & 0x800000) != 0)
					val |= 0xff000000;

				pos++;

				// Dividing by 2^23 maps the signed range to [-1, 1): bytes 00 00 80 give 0x800000,
				// which sign-extends to -8388608 and so to -1.0, while bytes FF FF 7F give just
				// under 1.0.
				double nval = val / 8388608.0;

				if (nval < wf.min)
					wf.min = nval;

				if (nval > wf.max)
					wf.max = nval;

				wf.mean += nval;

				wf.path.lineTo(pos, nval);
			}

			wf.extent = pos;

			wf.mean = wf.mean / pos;
			
			// The measured extremes are replaced by full scale so that every channel is drawn at
			// the same amplitude; only the mean is kept.
			wf.max = 1.0;
			wf.min = -1.0;

			return wf;
		}

		public static Waveform fromSdrBitChannel(byte buffer[], int channelOffset,
				int channels) {

			Waveform wf = new Waveform();

			wf.path = null;
			int pos = 0;
			
			if (buffer.length > channels) {
				wf.min = 1.0;
				wf.max = -1.0;
				wf.mean = 0;
			}
			
			int index = 0;
			
			wf.codes = new char [buffer.length / channels];

			for (int i = channelOffset; i < buffer.length; i += channels) {
				int b0 = buffer[i] & 0xff;
				int b1 = buffer[i + 1] & 0xff;
				int b2 = buffer[i + 2] & 0xff;

				int val = b0 | (b1 << 8) | (b2 << 16);

				wf.codes[index++] = (val & 0x800000) != 0 ? '0' : '1';
				
				if ((val & 0x800000) != 0)
					val |= 0xff000000;

				pos++;

				double nval = val / 8388608.0;

				if (nval < wf.min)
					wf.min = nval;

				if (nval > wf.max)
					wf.max = nval;

				wf.mean += nval;

			}

			wf.extent = pos;

			wf.mean = wf.mean / pos;
			
			wf.max = 1.0;
			wf.min = -1.0;

			// A mean of 0 centres the square wave, whose levels paintComponent draws at ±0.5 and
			// not from the samples.
			wf.mean = 0;
			
			return wf;
		}

		public static Waveform fromSdrTags(byte buffer[]) {

			Waveform wf = new Waveform();

			int pos = 0;

			wf.path.moveTo(0, 0);

			for (int i = 0; i < buffer.length; i += 3) {
				int b0 = buffer[i] & 0xff;
				int b1 = buffer[i + 1] & 0xff;
				int b2 = buffer[i + 2] & 0xff;

				int val = b0 | (b1 << 8) | (b2 << 16);

				// The top four bits of each 24-bit word select a command; for command 1, bit 16
				// picks the level and the low 16 bits give the run length, so 0x100005 draws a
				// +0.5 segment five units long.
				int cmd = (val >> 20) & 0xf;

				double y;
				
				switch (cmd) {
				case 1: // bit
					y = (val & 0x10000) == 0 ? 0.5 : -0.5;

					wf.path.lineTo(pos, y);
					
					pos += val & 0xffff; // count

					wf.path.lineTo(pos, y);
					break;

				default:
					break;
				}


			}

			wf.mean = 0;
			wf.min  = -0.5;
			wf.max = 0.5;
			wf.extent = pos;

			return wf;
		}

		public static Waveform fromSdrBitSquence(String sequence) {
			
		Waveform wf = new Waveform();

		wf.path = null;
		int pos = 0;
		
		wf.min = 1.0;
		wf.max = -1.0;
		wf.mean = 0;
		
		wf.codes = new char [sequence.length()];
		
		int index = 0;
		
		for (int i = 0; i < sequence.length(); i++) {

			char c = sequence.charAt(i);
			
			int val = c == '0' ? -0x800000 :  0x7fffff;

			wf.codes[index++] = c;
			
			pos++;

			double nval = val / 8388608.0;

			if (nval < wf.min)
				wf.min = nval;

			if (nval > wf.max)
				wf.max = nval;

			wf.mean += nval;
		}
		
		wf.extent = pos;

		wf.mean = wf.mean / pos;
		
		wf.max = 1.0;
		wf.min = -1.0;

		wf.mean = 0;
		
		return wf;		
	}
	}

	Vector<Waveform> waveforms = new Vector<Waveform>();

	public synchronized void addWaveform(Waveform wf) {
		waveforms.add(wf);
		repaint();
	}

	public synchronized void clearWaveforms() {
		waveforms.clear();
		repaint();
	}

	boolean stacked = true;

	public boolean isStacked() {
		return stacked;
	}

	public void setStacked(boolean stacked) {
		this.stacked = stacked;
		repaint();
	}

	AffineTransform globalTransform = new AffineTransform();
	
	private boolean analyze = false;
	
	public void transform(AffineTransform transform) {
		globalTransform.setTransform(transform);
		repaint();
	}
	
	
	/**
	 * Builds a stepped line with one unit per code: a vertical edge from the previous level to the
	 * new one, then a horizontal run; a new subpath starts whenever x does not continue this
	 * path's last run.
	 */
	static class DrawPath {
		public GeneralPath path = new GeneralPath();
		
		public double lastX = -1;
		
		
		public void addVal (double x, double y, double val) {
			
			if (lastX != x)
				path.moveTo(x, y);
			
			path.lineTo(x, val);
			path.lineTo(x + 1, val);
			lastX = x+1;
		}
	}
	
	@Override
	protected synchronized void paintComponent(Graphics g) {
		super.paintComponent(g);

		int width = getWidth();
		int height = getHeight();

		int maxExtent = 0;
		double gmin = 1.0;
		double gmax = -1.0;
		int minExtent = 0x1000000;

		for (Waveform wf : waveforms) {
			if (wf.extent > maxExtent)
				maxExtent = wf.extent;

			if (wf.extent < minExtent)
				minExtent = wf.extent;
			
			if (wf.max > gmax)
				gmax = wf.max;

			if (wf.min < gmin)
				gmin = wf.min;
		}
		
		char [] compressed = null;
		
		if (analyze) {
			
			// Analysis compares codes up to the shortest extent: a position keeps its character
			// when every waveform with codes agrees and becomes 'X' otherwise; waveforms that have
			// a path add nothing.
			compressed = new char [minExtent];
			
			for (Waveform wf : waveforms) {
				if (wf.codes != null) {
					for (int i = 0; i < minExtent; i++)  {
						char c = wf.codes[i];
						if (compressed[i] == 0)
							compressed [i] = c;
						else
						if (compressed[i] != c)
							compressed[i] = 'X';
					}
				}
			}
		}

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);

		if (waveforms.size() == 0)
			return;

		Graphics2D g2 = (Graphics2D) g;

		int y0 = height / waveforms.size();

		int y = y0 / 2;
		
		// In stacked mode each trace gets a band height / count tall, centred at y; in overlaid
		// mode every trace centres on the middle of the component.
		double scale = stacked ? (double)(y0 - 10) : (double)(height - 10);

		for (Waveform wf : waveforms) {

			g.setColor(wf.color);
			AffineTransform transform = new AffineTransform();
			if (stacked)
				transform.translate(0, y);
			else
				transform.translate(0, height / 2);
			
			
			// range is twice the largest distance from the mean to the global extremes, and the
			// -1/range y scale flips the axis; with extremes ±1 and mean 0, range is 2, so a band
			// 100 pixels tall draws values across ±45 pixels.
			double range = 2 * Math.max(Math.abs(gmax - wf.mean), Math.abs(gmin - wf.mean));
			
			transform.scale(width - 1.0f, scale);
			
			transform.concatenate(globalTransform);
			
			// The sample axis is divided by the longest extent, or by the shortest in analysis
			// mode, so that with an identity globalTransform that extent fills the width - 1
			// pixels set by the outer scale.
			transform.scale(1.0 / (compressed != null ? minExtent : maxExtent), 
							-1.0 / range);
			
			transform.translate(0, -wf.mean);
			
			// drawing path
			
			if (wf.path == null) {
				
				double x = 0;
				double prevY = 0;
				double val = 0;
				
				DrawPath path0 = new DrawPath();
				DrawPath path1 = new DrawPath();
				
				for (char c : compressed != null ? compressed : wf.codes) {
					switch (c) {					
					case '0':
						val = -0.5;
						path1.addVal(x, prevY, val);
						break;
						
					case '1': 
						val = 0.5;
						path1.addVal(x, prevY, val);
						break;
						
					case 'X':
						val = 0.0;
						path0.addVal(x, prevY, val);
						break;
					}
					x++;
					prevY = val;
				}
				
				g2.setColor(Color.blue);
				g2.draw(path1.path.createTransformedShape(transform));
				g2.setColor(Color.red);
				g2.draw(path0.path.createTransformedShape(transform));
				
			} else			
				g2.draw(wf.path.createTransformedShape(transform));

			y += y0;
		}
	}

	public void setAnalyze(boolean analyze) {
		this.analyze = analyze;
		repaint();
	}
}
