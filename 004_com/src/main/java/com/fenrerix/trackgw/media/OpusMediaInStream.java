/*
 * Decodes an Ogg Opus stream into a byte stream of 16-bit little-endian interleaved PCM at 48 kHz;
 * the stream arrives as a deque of media frames that each carry one Ogg page. The constructor
 * reads the identification and comment packets before anything else, so the decoder is built with
 * the stream's channel count. Each read drains the current decoded buffer. When that buffer is
 * empty, decodeFrame pulls the next packet, which getPacket assembles from lacing values that
 * getLacing takes page by page from the deque. The page position survives between calls, so a
 * packet can span pages, and polling a frame can schedule a background request that tops the deque
 * up.
 */
package com.fenrerix.trackgw.media;

import com.fenrerix.common.OnceScheduler;
import com.fenrerix.neotrack.dto.TMediaFrame;
import com.fenrerix.trackgw.TrackGW;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

public class OpusMediaInStream extends MediaInStream {
	private ByteArrayInputStream pageStream = null;
	private OpusDecoder decoder = null;
	/**
	 * Shared deque of frames, each carrying one Ogg page; this class polls its head, and the
	 * refill task appends to its tail.
	 */
	Deque<TMediaFrame> frames;
	private byte channels;
	private int rate;
	private short[] pcm;
	private int frameSize;
	/**
	 * Page being read, together with segmentIndex and pageDataOffset; it is set to null after its
	 * last segment so the next lacing call polls a new frame.
	 */
	private byte[] page;
	private int segmentIndex;
	private int pageDataOffset;
	private long streamTime;
	private int frameDurationMs;
	private boolean refill = true;

	@Override
	public int getRate() {
		return rate;
	}

	@Override
	public int getChannels() {
		return channels;
	}

	public void setRefill(boolean refill) {
		this.refill = refill;
	}

	public OpusMediaInStream(Deque<TMediaFrame> frames) throws IOException, OpusException {
		this.frames = frames;

		// read the header packet (for channels) and skip the comment packet
		byte[] header = getPacket();
		getPacket();

		// Byte 9 of the Opus identification header holds the channel count, which sizes both pcm
		// and the decoder.
		channels = header[9];

		frameDurationMs = 20;
		// 5760 samples per channel is 120 ms at 48000 Hz (48000 * 0.120 = 5760), the longest
		// Opus packet; the decoder always runs at 48 kHz.
		frameSize = 5760;
		rate = 48000;

		// Room for the longest decoded packet of interleaved samples, e.g. stereo needs 5760 * 2 = 11520 shorts.
		pcm = new short[frameSize * channels];
		System.out.println("OPUS Channels:" + channels + " Rate:" + rate);

		decoder = new OpusDecoder(rate, channels);
	}

	@Override
	public int read() throws IOException {
		ByteArrayInputStream bai;
		try {
			// An EOFException here means no page was available, which read reports as -1.
			bai = ensureBai();
		} catch (EOFException eofe) {
			return -1;
		}
		return bai.read();
	}

	private ByteArrayInputStream ensureBai() throws IOException {
		if (pageStream != null && pageStream.available() > 0)
			return pageStream;

		decodeFrame();
		return pageStream;
	}

	private void decodeFrame() throws IOException {
		byte[] frame = getPacket();

		int size;
		try {
			// size is samples per channel, and the final false asks for normal decoding rather
			// than forward error correction data.
			size = decoder.decode(frame, 0, frame.length, pcm, 0, frameSize, false);
		} catch (OpusException e) {
			throw new IOException("Couldn't decode Opus frame", e);
		}

		int samples = size * channels;
		// Two bytes per sample, e.g. 960 stereo samples give 1920 shorts and 3840 bytes.
		byte buffer[] = new byte[samples << 1];
		int i = 0;
		for (int j = 0; j < samples; j++) {
			// 16-bit little-endian PCM
			buffer[i++] = (byte) (pcm[j]);
			buffer[i++] = (byte) (pcm[j] >> 8);
		}
		pageStream = new ByteArrayInputStream(buffer);
		// A 960-sample packet gives 960 * 1000 / 48000 = 20 ms, which is added to the stream time.
		frameDurationMs = size * 1000 / rate;
		streamTime += frameDurationMs;
	}

	private byte[] getPacket() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// A lacing value of 255 means the packet continues in the next segment, so a 300-byte
		// packet is read as 255 then 45.
		while (true) {
			int cnt = getLacing(baos);
			if (cnt < 255)
				break;
		}

		return baos.toByteArray();
	}

	private int getLacing(ByteArrayOutputStream baos) throws IOException {
		if (page == null) {
			TMediaFrame frame = frames.poll();
			// Once fewer than 3 frames remain queued after the poll, 3 more are requested in the
			// background.
			if (frame != null && frames.size() < 3) {
				mediaRefill(frame, 3);
			}
			if (frame != null && frame.content != null) {

				// Stream time restarts at each page's timestamp, then advances by the duration of
				// each decoded frame.
				streamTime = frame.time.getTime();

				page = frame.content;

				segmentIndex = 0;

				// pageSize is at least minimum Ogg header + segments
				boolean ok = false;
				// check minimum Ogg header length
				if (page.length >= 27) {
					// check magic id
					if (page[0] == 'O' && page[1] == 'g' && page[2] == 'g' && page[3] == 'S') {
						int segments = page[26] & 0xFF;
						// Payload starts after the 27-byte fixed header and one lacing byte per
						// segment, e.g. 4 segments put data at offset 31.
						pageDataOffset = 27 + segments;

						// pageSize is at least data header + segments + data
						if (page.length >= pageDataOffset) {
							int dataLength = 0;
							for (int segment = 0; segment < segments; segment++) {
								dataLength += page[27 + segment] & 0xFF;
							}

							// pageSize is at least whole page
							if (page.length >= pageDataOffset + dataLength)
								ok = true;
						}
					}
				}

				if (!ok)
					throw new IOException("Invalid Ogg page");
			}
		}

		// Reached with no page when the deque was empty or the polled frame had no content.
		if (page == null)
			throw new EOFException();

		int segmentSize = page[27 + segmentIndex] & 0xFF;

		baos.write(page, pageDataOffset, segmentSize);
		pageDataOffset += segmentSize;
		segmentIndex++;

		// Byte 26 is the segment count; once every segment is consumed the page is released.
		if (segmentIndex == (page[26] & 0xFF))
			page = null;

		return segmentSize;
	}

	private void mediaRefill(final TMediaFrame frame, final int count) {
		if (refill)
			OnceScheduler.trigger("MediaStreamPlay-Refill", new Runnable() {
				@Override
				public void run() {
					TMediaFrame last = frames.peekLast();
					// With an empty deque, the frame just polled is the reference point.
					if (last == null)
						last = frame;
					// Asks for count frames of the same module, starting where the last queued
					// frame ends, with the channel given as a bit mask, e.g. channel 3 becomes 1
					// << 2 = 4.
					List<TMediaFrame> refills = TrackGW.Request.Service.getMediaFrames(last.moduleId,
							new Date(last.time.getTime() + last.duration), null, count, true, true,
							1 << (last.channel - 1));
					frames.addAll(refills);
				}
			}, 100, true);
	}

	@Override
	public long getStreamTime() {
		return streamTime;
	}
}
