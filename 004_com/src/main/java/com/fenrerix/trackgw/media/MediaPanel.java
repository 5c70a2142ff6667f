/*
 * A Swing panel that shows one module's recorded audio as a timeline in a JMediaChannel and lets
 * the user play it, export it to an OGG file or delete frames. Moving the channel's view or
 * setting a module reloads server range data in 30 slots; playback queues two header frames and
 * the frames that follow, reads PCM through OpusMediaInStream on a SwingWorker and publishes
 * stream time back to the cursor. playingId, playingSeq and playingThread are shared by the UI
 * thread and the worker and guarded by the panel's monitor. stopPlaying waits until the worker
 * clears playingThread, so only one audio line is open at a time.
 */
package com.fenrerix.trackgw.media;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.OnceScheduler;
import com.fenrerix.neotrack.dto.TMediaFrame;
import com.fenrerix.neotrack.dto.TMediaInfo;
import com.fenrerix.neotrack.dto.TMediaRange;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ProgressIndicator;
import com.fenrerix.trackgw.TrackGW;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import io.github.jaredmdobson.concentus.OpusException;

/**
 * Acts as the channel's listener, so view moves and cursor clicks in the channel come back here as
 * moved and cursorSet.
 */
public class MediaPanel extends JPanel implements JMediaChannel.MediaChannelListener {

	ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default"); // NOI18N

	private static final long serialVersionUID = 1L;

	public interface MediaPanelListener {

		void cursorSet(long time);
	}

	/**
	 * Optional; when null, cursor moves from clicks and from playback are not forwarded.
	 */
	MediaPanelListener listener;

	public void setListener(MediaPanelListener listener) {
		this.listener = listener;
	}

	/**
	 * initComponents must run first because it creates channel. The delete button is enabled only
	 * when TrackGW.check("Fd") returns true.
	 */
	public MediaPanel() {
		initComponents();
		channel.setListener(this);

		playIcon = ImageLoader.createImageIcon("BtnTrack.png");
		stopIcon = ImageLoader.createImageIcon("BtnStop.png");

		btDelete.setEnabled(//
				TrackGW.check("Fd"));

	}

	TModule mod;

	/**
	 * A null module makes reload clear the channel's ranges instead of querying.
	 */
	public void setModule(TModule mod) {
		this.mod = mod;
		reload(channel.getStart(), channel.getSpan());
	}

	public void refresh() {
		reload(channel.getStart(), channel.getSpan());
	}

	/**
	 * The query runs in a Runnable handed to OnceScheduler under the key "MediaMovePan". The view
	 * is split into 30 slots: a 600000 ms span gives a 20000 ms step, under 30000, so fixedStep is
	 * true and the ranges keep their server times with step 0. A 3600000 ms span gives 120000, so
	 * the server answers by slot and slot 2 is mapped here to start+240000 through start+359999.
	 */
	private void reload(final long start, final long span) {
		if (mod != null) {
			OnceScheduler.trigger("MediaMovePan", new Runnable() {

				@Override
				public void run() {

					final long segmentCount = 30;
					long segmentStep = span / segmentCount;
					final boolean fixedStep = segmentStep < 30 * 1000;

					List<TMediaRange> ranges = //
							TrackGW.Request.Service.getMediaRanges(mod.id, new Date(start), // start
									segmentStep, (int) segmentCount, fixedStep // fixedStep
					);
					if (!fixedStep)
						for (TMediaRange r : ranges) {
							r.start = new Date(start + r.slot * segmentStep);
							r.end = new Date(start + (r.slot + 1) * segmentStep - 1);
						}
					channel.setRanges(ranges, fixedStep ? 0 : segmentStep, (int) segmentCount);
				}
			}, 500, true);
		} else {
			channel.setRanges(null, 0, 0);
		}
	}

	/**
	 * playingSeq grows by one per started session; playingId is the current session's id and 0
	 * means stopped. It is volatile because the worker loop reads it. playingThread stays true
	 * while a worker owns the audio line.
	 */
	private int playingSeq;
	volatile int playingId;
	boolean playingThread;
	{
		playingSeq = 0;
	}

	/** Time to wait to fill buffer before playback (seconds) */
	protected static final float BUFFER_DELAY = .1f;

	/**
	 * Format is 48 kHz 16-bit signed little-endian with the stream's channel count, so stereo
	 * frames take 4 bytes. mySeq equals the playingId that startPlaying has just set; the worker
	 * runs only while they match, so stopPlaying (id 0) or a newer session ends it. playingThread
	 * is set before execute so a stop issued right away still waits for the worker.
	 */
	void playQueue(final Deque<TMediaFrame> queue) //
			throws UnsupportedAudioFileException, IOException, OpusException {

		final OpusMediaInStream stream = new OpusMediaInStream(queue);

		int channels = stream.getChannels();
		final AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, //
				48000, 16, channels,// channels
				channels << 1, //2 bytes per sample * channels
				48000, // sampleRate 48kHz
				false);
		final int sampleRate = 48000;

		final int mySeq = playingSeq;

		synchronized (MediaPanel.this) {
			playingThread = true;
		}
		new SwingWorker<Boolean, Long>() {

			@Override
			protected void process(List<Long> chunks) {
				super.process(chunks);

				if (chunks.size() > 0) {
					Long pos = chunks.get(chunks.size() - 1);
					channel.setCursorTimeInView(pos);

					if (listener != null)
						listener.cursorSet(pos);

				}
			}

			@Override
			protected void done() {
				// Ending without being stopped leaves playingId equal to mySeq, so stopPlaying
				// resets the button. playingThread is already false by now, so stopPlaying does
				// not block here.
				super.done();
				try {
					stream.close();
				} catch (IOException e1) {
				}
				if (playingId == mySeq) {
					stopPlaying();
				}
			}

			@Override
			protected Boolean doInBackground() throws Exception {
				try {
					if (format != null) {

						DataLine.Info info = new DataLine.Info(SourceDataLine.class,
								format);
						SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
						if (line != null) {
							// 4 * (48000 * 0.1) = 19200 bytes, which is 0.1 s of stereo or 0.2 s
							// of mono audio.
							int bufferSize = 4 * (int) (sampleRate * BUFFER_DELAY);

							byte buffer[] = new byte[bufferSize];
							line.open(format, bufferSize);
							try {
								line.start();

								int count;
								// The loop ends when the stream returns no more bytes or the
								// session changes; drain lets the bytes already written finish
								// before the line stops.
								while (mySeq == playingId && (count = stream
										.read(buffer, 0, buffer.length)) > 0) {
									line.write(buffer, 0, count);
									publish(stream.getStreamTime());
								}
								line.drain();
								line.stop();
							} finally {
								line.close();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Clearing the flag and calling notifyAll under the panel's monitor releases the
				// wait loop in stopPlaying.
				synchronized (MediaPanel.this) {
					playingThread = false;
					MediaPanel.this.notifyAll();
				}
				return null;
			}
		}.execute();
	}

	final void btPlayActionPerformed() {
		if (btPlay.isSelected())
			startPlaying();
		else
			stopPlaying();
	}

	/**
	 * Clearing playingId ends the worker's loop; the wait then holds until the line is closed, so
	 * the button is not reset while audio still plays. An interrupt ends the wait early.
	 */
	final synchronized void stopPlaying() {
		if (playingId == 0)
			return;
		playingId = 0;
		while (playingThread)
			try {
				wait();
			} catch (InterruptedException e) {
				break;
			}
		btPlay.setIcon(playIcon);
		btPlay.setSelected(false);
		btPlay.setBackground(null);
	}

	/**
	 * Ignored while a session is active. If the last frame before the cursor ended before it,
	 * first and last are dropped so playback starts from the next frame; with neither first nor
	 * next, it starts at the cursor.
	 */
	private synchronized void startPlaying() {

		if (playingId != 0)
			return;

		playingId = ++playingSeq;

		btPlay.setIcon(stopIcon);
		btPlay.setSelected(true);
		btPlay.setBackground(Color.red);

		final long cursor = channel.getCursorTime();

		Date start = new Date(cursor);
		TMediaInfo info = //
				TrackGW.Request.Service.getMediaInfo(mod.id, start, true, false, 0);

		if (info.last != null && //
				info.last.time.getTime() + info.last.duration < cursor) {
			info.first = null;
			info.last = null;
		}

		if (info.first != null)
			start = info.first.time;
		else if (info.next != null)
			start = info.next.time;

		// Continuation starts at the later of the cursor and the end of the second header frame:
		// header ending at 1000 with cursor 5000 resumes at 5000, so the headers are followed by
		// audio from the cursor rather than from the stream start.
		Deque<TMediaFrame> queue = new ConcurrentLinkedDeque<>();
		// request the two header frames
		List<TMediaFrame> frames = TrackGW.Request.Service.getMediaFrames(mod.id, //
				start, null, 2, true, true, 1);
		if (frames.size() == 2) {

			queue.addAll(frames);

			start = new Date(Math.max(cursor, frames.get(1).time.getTime() //
					+ frames.get(1).duration));

			//添加持续播放数据
			List<TMediaFrame> frames2 = //
					TrackGW.Request.Service.getMediaFrames(mod.id, //
							start, null, 3, true, true, 1);
			queue.addAll(frames2);

			// With no audio after the headers, or on any failure, the session is undone through
			// stopPlaying; it does not wait here because no worker is running yet.
			if (frames2.size() <= 0) {
				stopPlaying();
				return;
			}
			try {
				playQueue(queue);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		stopPlaying();
	}

	/**
	 * Export covers the recording around the cursor from info.first to info.last; both must exist
	 * and the last frame must not end before the cursor, else the user gets an alert.
	 */
	final void btSaveActionPerformed() {

		final long cursor = channel.getCursorTime();

		Date start = new Date(cursor);

		TMediaInfo info = TrackGW.Request.Service.getMediaInfo(mod.id, start, //
				true, false, 0);
		if (info.last != null && //
				info.last.time.getTime() + info.last.duration < cursor) {
			info.first = null;
			info.last = null;
		}

		if (info.first == null || info.last == null) {

			String massage = bundle.getString("MediaPanel.noMediaAlert");
			TrackGW.Action.Alert("GeoPisteur", massage);

			return;
		}

		// The last chosen path is kept under "ExportFilePath", starting from "tmp".
		Preferences prefs = Preferences.userNodeForPackage(MediaPanel.class);

		JFileChooser jFileChooser = new JFileChooser(prefs.get("ExportFilePath", //
				new File("tmp").getPath()));
		final String ext = "ogg";
		jFileChooser.setFileFilter(new FileNameExtensionFilter("OGG audio file", ext));

		File file = null;

		if (jFileChooser.showSaveDialog(getParent()) == //
				JFileChooser.APPROVE_OPTION) {

			prefs.put("ExportFilePath", jFileChooser.getSelectedFile().getPath());
			file = jFileChooser.getSelectedFile();

			// The name gets the ogg extension: "clip" and "clip.wav" become "clip.ogg"; "a.b.ogg"
			// is cut at its first dot, so ".b.ogg" does not match and it becomes "a.ogg".
			String fname;
			if ((fname = file.getName()).indexOf('.') == -1) {
				fname += "." + ext;
				file = new File(file.getParentFile(), fname);
			} else {
				fname = fname.substring(fname.indexOf('.'));
				if (!fname.equals("." + ext)) {
					fname = file.getName();
					fname = fname.substring(0, fname.indexOf('.'));
					fname += "." + ext;
					file = new File(file.getParentFile(), fname);
				}
			}

		}
		if (file == null)
			return;
		

		// The operation is logged only when the server reports version 737 or above.
		if (TrackGW.Request.ServerVersion >= 737) {
			TrackGW.Request.Service.logOperation(mod.id, "Export audio file");
		}


		ProgressIndicator p = new ProgressIndicator((Frame) null);

		p.job(new ExportAudio(file, info));
	}

	/**
	 * Export audio frames in range
	 */
	static class ExportAudio implements ProgressIndicator.Job<Boolean> {

		/**
		 * info supplies the module id and the time bounds; the file receives the raw content of
		 * each frame in time order.
		 */
		private File file;
		private TMediaInfo info;

		public ExportAudio(File file, //
				TMediaInfo info) {

			this.file = file;
			this.info = info;
		}

		@Override
		public Boolean work(ProgressIndicator.Worker<Boolean> w) {
			OutputStream out = null;

			try {
				out = new FileOutputStream(file);

				w.progress(-1);
				w.progress("Exporting headers");

				// If the two header frames are not found, the file stays empty and the job still
				// reports 100.
				Date start = info.first.time;

				// search for OGG headers
				List<TMediaFrame> frames = TrackGW.Request.Service.getMediaFrames(info.first.moduleId, //
						start, null, 2, true, true, 1);

				if (frames.size() == 2) {

					// write OGG headers
					for (TMediaFrame frame : frames) {
						out.write(frame.content);
					}

					long readTime = frames.get(1).time.getTime() //
							+ frames.get(1).duration;
					long startTime = readTime;
					long endTime = info.last.time.getTime() + info.last.duration;

					w.progress(0);
					w.progress("Exporting audio");

					// readTime moves to the end of each written frame. A frame that starts a new
					// stream, or lies past the range end, ends the export.
					while (endTime > readTime) {

						// Three frames are requested per call starting at readTime; progress is
						// the share of the span passed, so start 1000, end 61000 and readTime
						// 31000 give 50.
						frames = //
								TrackGW.Request.Service.getMediaFrames(info.first.moduleId, //
										new Date(readTime), null, 3, true, true, 1);

						if (frames.size() == 0)
							break; // no more frames

						for (TMediaFrame frame : frames) {
							if (frame.beginOfStream || frame.time.getTime() > endTime) {
								readTime = endTime;
								break;
							}

							readTime = frame.time.getTime() + frame.duration;

							out.write(frame.content);
							w.progress((int) ((readTime - startTime) * 100 //
									/ (endTime - startTime)));

						}

					}

				}

				w.progress(100);

			} catch (IOException e) {
				e.printStackTrace();
				return Boolean.FALSE;

			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
					}
			}

			return null;
		}

		@Override
		public void done(Boolean opResult) {
		}

	}

	/**
	 * With no selection (cursor equals end) the user confirms deleting every frame of the module,
	 * sent with null bounds; otherwise only cursor to end is deleted. refresh then redraws the
	 * ranges.
	 */
	final void btDeleteActionPerformed() {

		final long cursor = channel.getCursorTime();
		final long end = channel.getCursorEnd();

		if (cursor == end) {

			String massage = bundle.getString("MediaPanel.DelAllConfirm");
			if (TrackGW.Action.Confirm("NeoTrack", massage)) {
				TrackGW.Request.Service.deleteMediaFrames(mod.id, null, null, true, true);
				refresh();
			}

			return;
		}

		String massage = bundle.getString("MediaPanel.DelRangeConfirm");
		if (TrackGW.Action.Confirm("NeoTrack", massage)) {
			TrackGW.Request.Service.deleteMediaFrames(mod.id, //
					new Date(cursor), new Date(end), true, true);
			refresh();
		}

	}

	private ImageIcon playIcon;

	private ImageIcon stopIcon;

	private JPanel panel1;

	private JToggleButton btPlay;

	private JButton btSave;

	private JButton btDelete;

	JMediaChannel channel;

	/**
	 * Buttons sit in rows 1 to 3 of a column whose rows 0 and 4 take the extra height, centring
	 * them vertically; the channel fills the growing second column.
	 */
	private void initComponents() {

		ResourceBundle bundle = ResourceBundle
				.getBundle("com.fenrerix.trackgw.lang.default"); // NOI18N

		panel1 = new JPanel();
		btPlay = new JToggleButton();
		btSave = new JButton();
		btDelete = new JButton();
		channel = new JMediaChannel();

		setLayout(new GridBagLayout());
		((GridBagLayout) getLayout()).columnWidths = new int[] { 0, 0, 0 };
		((GridBagLayout) getLayout()).rowHeights = new int[] { 0, 0 };
		((GridBagLayout) getLayout()).columnWeights = new double[] { 0.0, 1.0, 1.0E-4 };
		((GridBagLayout) getLayout()).rowWeights = new double[] { 1.0, 1.0E-4 };

		// //======== panel1 ========
		{
			panel1.setLayout(new GridBagLayout());
			((GridBagLayout) panel1.getLayout()).columnWidths = new int[] { 0, 0 };
			((GridBagLayout) panel1.getLayout()).rowHeights = new int[] { 0, 0, 0, 0, 0,
					0 };
			((GridBagLayout) panel1.getLayout()).columnWeights = new double[] { 1.0,
					1.0E-4 };
			((GridBagLayout) panel1.getLayout()).rowWeights = new double[] { 1.0, 0.0,
					0.0, 0.0, 1.0, 1.0E-4 };

			// ---- btPlay ----
			btPlay.setIcon(new ImageIcon(getClass()
					.getResource("/com/fenrerix/trackgw/images/BtnTrack.png")));
			btPlay.setToolTipText(bundle.getString("MediaPanel.btPlay.toolTipText")); //NOI18N
			btPlay.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					btPlayActionPerformed();
				}
			});
			panel1.add(btPlay, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));

			// ---- btSave ----
			btSave.setIcon(new ImageIcon(getClass()
					.getResource("/com/fenrerix/trackgw/images/saveConf.png")));
			btSave.setToolTipText(bundle.getString("MediaPanel.btSave.toolTipText")); //NOI18N
			btSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					btSaveActionPerformed();
				}
			});
			panel1.add(btSave, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));

			// ---- btDelete ----
			btDelete.setIcon(new ImageIcon(getClass()
					.getResource("/com/fenrerix/trackgw/images/rubish.png")));
			btDelete.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					btDeleteActionPerformed();
				}
			});
			panel1.add(btDelete, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
		}
		add(panel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
						5), 0, 0));

		channel.setTimeScale(11);
		add(channel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
						0), 0, 0));
	}

	@Override
	public void moved(long start, long span) {
		reload(start, span);
	}

	@Override
	public void cursorSet(long pos) {

		resumePlayAt(pos);
		if (listener != null)
			listener.cursorSet(pos);
	}

	/**
	 * Unlike cursorSet, this does not notify the listener.
	 */
	public void showCursor(long pos) {
		channel.setCursorTimeInView(pos);
		resumePlayAt(pos);
	}

	/**
	 * The monitor is held across stop, move and start so no other synchronized call can run
	 * between them; the calls re-enter the same lock.
	 */
	private void resumePlayAt(long pos) {
		if (playingId != 0) {
			synchronized (this) {
				stopPlaying();
				channel.setCursorTime(pos);
				startPlaying();
			}
		}
	}

	/**
	 * start__end is read and rewritten: a null start means epoch to now. If no frame covers the
	 * start, begin is the next frame after it. The result is false when the spans do not overlap;
	 * otherwise the array becomes [begin, end of last frame], e.g. request [1000, 9000] with audio
	 * from 3000 to 7000 gives [3000, 7000], and the range is selected in the channel if
	 * chooseFrames is set.
	 */
	public boolean hasFrames(Date[] start__end, boolean chooseFrames) {
		if (mod == null)
			return false;

		if (start__end[0] == null) { // get all frame interval
			start__end[0] = new Date(0); // from epoch
			start__end[1] = new Date(); // to now
		}

		TMediaInfo start = //
				TrackGW.Request.Service.getMediaInfo(mod.id, start__end[0], //
						true, false, 0);

		TMediaInfo end = //
				TrackGW.Request.Service.getMediaInfo(mod.id, start__end[1], //
						true, false, 0);

		if (start == null)
			return false;

		if (end == null)
			return false;

		if (start.first == null || //
				start.last != null && //
						start.last.time.getTime() + start.last.duration < start__end[0].getTime()) {
			start.first = start.next;
			start.last = null;
		}

		if (start.first == null)
			return false;

		if (end.last == null)
			return false;

		long begin = start.first.time.getTime();
		long conti = end.last.time.getTime() + end.last.duration;

		if (conti < start__end[0].getTime())
			return false; // last end to old

		if (begin > start__end[1].getTime())
			return false; // first frame to new

		if (begin >= conti)
			return false; // nothing

		start__end[0] = new Date(begin);
		start__end[1] = new Date(conti);

		if (chooseFrames)
			channel.setCursorRange(begin, conti, true);

		return true;
	}

	/**
	 * Does not refresh the channel; callers see the change after refresh.
	 */
	public void deleteRange(Date[] start__end) {
		if (mod == null)
			return;
		TrackGW.Request.Service.deleteMediaFrames(mod.id, //
				start__end[0], start__end[1], true, true);
	}
}
