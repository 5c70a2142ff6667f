/*
 * Decodes audio as 16-bit little-endian PCM samples and reduces it to one loudness value per fixed
 * period, for waveform display.
 */
package com.fenrerix.trackgw.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaInStream extends InputStream {

	public abstract long getStreamTime();
	
	public abstract int getRate();
	
	public abstract int getChannels();


	public List<Float> getEnveloppe(long period) throws IOException {
		List<Float> rv = new ArrayList<Float>();
		// Bytes per block: period ms × rate × channels × 2 bytes. 100 ms at 8000 Hz mono is 1600
		// bytes.
		int l = (int) ((period * getRate() * getChannels() << 1) / 1000);
		byte[] buf=new byte[l];
		// Stops at the first read that does not fill the block. The value is the peak-to-peak
		// range as a fraction of the full 16-bit range.
		while (read(buf)==buf.length) {
			// calculate envelope
			short ns = Short.MAX_VALUE, xs = Short.MIN_VALUE;
			for (int i=0; i<buf.length; i+=2) {
				short v=(short)(buf[i]&0xff|(buf[i+1]&0xff)<<8);
				ns=(short)Math.min(ns, v);
				xs=(short)Math.max(xs, v);
			}
			float v=(xs-ns)/(float)(Short.MAX_VALUE-Short.MIN_VALUE);
			rv.add(v);
		}
		return rv;
	}

}
