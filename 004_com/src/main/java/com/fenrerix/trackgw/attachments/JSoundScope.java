/*
 * Decodes an audio clip to 16-bit signed little-endian PCM, reduces it to a min/max envelope path,
 * draws that path stretched over the component, and plays the PCM on a SwingWorker while a red
 * line tracks progress. setAudio must run before play; with no audio the worker returns at once
 * and done still fires the callback. The fields setAudio fills (path, pathExt, pathChunk,
 * audioAmp, rawaudio, outFormat) are read by both painting and playback.
 */
package com.fenrerix.trackgw.attachments;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JComponent;
import javax.swing.SwingWorker;

public class JSoundScope extends JComponent {
    private static final long serialVersionUID = 1L;

    /**
     * Target point count for the envelope; each point covers 4*scale bytes, e.g. 1,000,000 bytes
     * gives scale 62 and 4032 points.
     */
    protected static final int SCOPE_SIZE = 4000;
    protected static final float BUFFER_DELAY = 0.1f;

    // data

    byte[] rawaudio = null;

    // graphics
    GeneralPath audioPath = new GeneralPath();

    /**
     * Number of envelope points, i.e. the path's x range; starts at 1 so painting before setAudio
     * never divides by zero.
     */
    private int pathExt = 1;

    /**
     * Envelope index being played, or -1 when no progress line should be drawn.
     */
    int curPos = -1;

    AffineTransform gtransform = new AffineTransform();


    public interface PlayCallback {
        void ended();
    }

    /**
     * The given transform is concatenated inside the paint transform, so it works in unit
     * coordinates where x 0..1 spans the width and y -1..1 spans the height minus the margin.
     */
    public void transform(AffineTransform t) {
        gtransform.setTransform(t);
        repaint();
    };

    @Override
    protected synchronized void paintComponent(Graphics g) {
        super.paintComponent(g);

        int w = this.getWidth();
        int h = this.getHeight();

        g.setColor(Color.BLACK);
        g.fillRect(0,0,w,h);

        Graphics2D g2 = (Graphics2D)g;

        // Subtracting 10 leaves a 5-pixel margin above and below the waveform.
        double scale = h - 10.0;

        g.setColor(Color.BLUE);

        AffineTransform t = new AffineTransform();

        // move origin to the center
        t.translate(0, h/2);

        //scale to the scope size
        t.scale(w-1, scale/2.0);

        // concatenate given transform
        t.concatenate(gtransform);

        // reverse signal and transform to the path ext
        t.scale(1.0/pathExt, -1.0/(audioAmp > 0 ? audioAmp : 1));

        t.translate(0, 0);

        // Points pass through the steps in reverse order: path units, then peak normalization,
        // then gtransform, then screen scaling.
        Shape s = audioPath.createTransformedShape(t);

        g2.draw(s);

        // Marker x is the fraction of points played times the width, e.g. curPos 2000 of 4000 on
        // 800 pixels gives 400; gtransform is not applied here.
        if(curPos >= 0) {
            // progress
            int c = curPos*w/pathExt;
            g.setColor(Color.RED);
            g.drawLine(c,0,c,h);
        }

    };


    /**
     * Largest absolute envelope value; paint treats 0 as 1 so a silent clip does not divide by
     * zero.
     */
    private float audioAmp;

    AudioFormat outFormat;
    /**
     * Bytes per envelope point, used to turn playback byte positions into envelope indices.
     */
    int pathChunk;
    public void setAudio(byte[] au) throws UnsupportedAudioFileException, IOException {

        int bits = 16;

        // find audio input stream
        AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(au));
        AudioFormat inFmt = in.getFormat();

        // create generic pcm decoder/encoder
        int chans = inFmt.getChannels();
        float sampleRate = inFmt.getSampleRate();
        // Frame size is 2 bytes per channel, little-endian, which the envelope loop's byte
        // decoding relies on.
        outFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRate, bits, chans, chans<<1, sampleRate, false);

        AudioInputStream decodedAudio = AudioSystem.getAudioInputStream(outFormat, in);

        byte[] buffer = new byte[4096];
        int sz = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while(true) {
            sz = decodedAudio.read(buffer, 0, buffer.length);
            if(sz == -1) {
                break;
            } else {
                out.write(buffer, 0, sz);
            }
        }

        // just copied array
        rawaudio = out.toByteArray();

        // Process decoded data
        int scale = Math.max(1, rawaudio.length / (4*SCOPE_SIZE));
        float[] audioPathVals = new float[rawaudio.length / (4*scale)];
        float[] audioPathNegVals = new float[rawaudio.length / (4*scale)];

        pathChunk = 4*scale;
        pathExt = rawaudio.length / (4*scale);

        audioPath.moveTo(0,0);
        audioAmp = 0;

        for(int offs = 0; offs<audioPathVals.length; offs++) {
            int s = 4*scale*offs;
            // Seeding max with -1 and min with 1 lets the first sample replace both.
            audioPathVals[offs] = -1;
            audioPathNegVals[offs] = 1;

            // search for min and max for the range
            for(int b=s; b < s + 4*scale; b +=4) {
                // Low byte first; values above 32767 wrap negative, e.g. bytes 0x00,0x80 give
                // -32768, normalized to -1.0. Stepping 4 bytes reads only the first 2 of each
                // 4-byte step.
                int sample = ((rawaudio[b+1] & 0xff) << 8 )| (rawaudio[b] & 0xff);
                if(sample > 32767) {
                    sample = sample - 65536;
                };
                float signal = sample/32768.0f; // normalization

                if(audioPathVals[offs] < signal) {
                    audioPathVals[offs] = signal;
                }

                if(audioPathNegVals[offs] > signal) {
                    audioPathNegVals[offs] = signal;
                }
            }

            // Two points at the same x draw a vertical stroke from max to min for each chunk.
            audioPath.lineTo(offs,audioPathVals[offs]);
            audioPath.lineTo(offs,audioPathNegVals[offs]);

            audioAmp = Math.max(audioAmp, Math.abs(audioPathVals[offs]));
            audioAmp = Math.max(audioAmp, Math.abs(audioPathNegVals[offs]));
        }
    }


    public JSoundScope(byte[] au) throws Exception {
        setAudio(au);
    }

    public JSoundScope() {
    }

    /**
     * callback must be non-null, since done calls it unconditionally.
     */
    public void play(final PlayCallback callback) {

        new SwingWorker<Boolean, Integer>() {
            @Override
            protected void process(java.util.List<Integer> chunks) {
                super.process(chunks);
                // Published positions may arrive batched; only the newest matters.
                if(chunks.size()>0) {
                    curPos = chunks.get(chunks.size()-1);
                    repaint();
                };
            }

            @Override
            protected void done() {
                super.done();
                curPos = -1;
                repaint();
                callback.ended();
            }

            @Override
            protected Boolean doInBackground() throws Exception {

                if(outFormat == null) {
                    return null;
                }

                DataLine.Info info = new DataLine.Info(SourceDataLine.class, outFormat);
                SourceDataLine out = (SourceDataLine)AudioSystem.getLine(info);
                if (out != null) {
                    out.open(outFormat, 17640);
                    // Captured while the line is empty, so available-a2 later is the amount still
                    // queued; subtracting it from pos estimates bytes actually heard.
                    int available = out.available();
                    try {
                    out.start();

                    int pos = 0;
                    while(pos < rawaudio.length) {
                        int sz = (17640 < rawaudio.length - pos) ? 17640 : rawaudio.length - pos;
                        // write blocks until space frees up, pacing the loop to playback speed.
                        out.write(rawaudio, pos, sz);
                        pos += sz;
                        int a2 = out.available();
                        publish((pos - (available-a2)) / pathChunk);
                    }

                    // drain waits for queued audio before stopping; finally closes the line even
                    // if a write throws.
                    out.drain();
                    out.stop();
                    } finally {
                        out.close();
                    }
                }

                return null;
            }
        }.execute();
    }
}
