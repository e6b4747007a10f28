// Stand-in for the SoundTouch file writer (stubs/): the tempo and pitch change is handed on to
// TarsosDSP. Once started on its own thread it reads the source as PCM (an mp3 through jump3r's
// decoder, a WAV through javax.sound; a file of another kind is an error), changes each channel's
// tempo (a ratio: 2.0 is twice as fast) by WSOLA and its pitch (semitones) by a rate transposer, and
// writes the output as an mp3 through the AndroidLame stand-in at the source's rate and channels.
// It tells its listener on the main thread of the progress and then of the end (a(true) when the
// source can't be read or the output can't be written); D() stops it, and a stopped writer tells no end.
package com.smp.soundtouchandroid;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.io.jvm.AudioDispatcherFactory;
import be.tarsos.dsp.resample.RateTransposer;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class m implements Runnable {

    public interface a_2 {
        void a(boolean isError);

        void a(int i);

        void a(String fileDest);

        void a(int progressPercentage, double shiftStatus, long positionMillis);
    }

    private final String source;
    private final String dest;
    private final float tempo;
    private final float pitch;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile a_2 listener;
    private boolean started;
    private boolean finished;
    private int rate;

    public m(int id, String source, String dest, float tempo, float pitch, Context context) {
        this.source = source;
        this.dest = dest;
        this.tempo = tempo;
        this.pitch = pitch;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void run() {
        synchronized (this) {
            while (!started && !finished) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        boolean error = false;
        try {
            float[][] channels = read(new File(source));
            try (OutputStream out = new FileOutputStream(dest)) {
                long lengthMs = channels[0].length * 1000L / rate;
                for (int c = 0; c < channels.length && !w(); c++) {
                    channels[c] = change(channels[c], c, channels.length, lengthMs);
                }
                write(channels, out);
            }
        } catch (IOException | UnsupportedAudioFileException e) {
            error = true;
        }
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        boolean isError = error;
        handler.post(() -> listener.a(isError));
    }

    /** The source's channels (two at most) as samples in -1..1; sets rate. */
    private float[][] read(File file) throws IOException, UnsupportedAudioFileException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String head = new String(bytes, 0, Math.min(12, bytes.length), StandardCharsets.ISO_8859_1);
        if (head.startsWith("RIFF") && head.endsWith("WAVE")) {
            AudioInputStream wav = AudioSystem.getAudioInputStream(file);
            javax.sound.sampled.AudioFormat format = wav.getFormat();
            int count = format.getChannels();
            byte[] pcm = AudioSystem.getAudioInputStream(new javax.sound.sampled.AudioFormat(
                    format.getSampleRate(), 16, count, true, false), wav).readAllBytes();
            rate = (int) format.getSampleRate();
            float[][] channels = new float[Math.min(2, count)][pcm.length / 2 / count];
            for (int i = 0; i < channels[0].length; i++) {
                for (int c = 0; c < channels.length; c++) {
                    int at = (i * count + c) * 2;
                    channels[c][i] = (short) (pcm[at] & 0xff | pcm[at + 1] << 8) / 32768f;
                }
            }
            return channels;
        }
        if (head.startsWith("ID3") || bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xe0) == 0xe0) {
            return decodeMp3(bytes);
        }
        throw new IOException("neither mp3 nor WAV: " + file);
    }

    private float[][] decodeMp3(byte[] mp3) throws IOException {
        MPGLib mpg = new MPGLib();
        Interface decoder = new Interface();
        Common common = new Common();
        mpg.setModules(decoder, common);
        decoder.setModules(new VBRTag(), common);
        MPGLib.mpstr_tag stream = mpg.hip_decode_init();
        short[][] frame = new short[2][1152];
        float[][] channels = new float[2][mp3.length];
        MP3Data data = new MP3Data();
        int decoded = 0;
        int idle = 0;
        for (int n = mpg.hip_decode1_headers(stream, mp3, mp3.length, frame[0], frame[1], data);
             n >= 0 && idle < 3; n = mpg.hip_decode1_headers(stream, mp3, 0, frame[0], frame[1], data)) {
            if (decoded + n > channels[0].length) {
                channels = new float[][]{Arrays.copyOf(channels[0], 2 * (decoded + n)),
                        Arrays.copyOf(channels[1], 2 * (decoded + n))};
            }
            for (int c = 0; c < 2; c++) {
                for (int i = 0; i < n; i++) {
                    channels[c][decoded + i] = frame[c][i] / 32768f;
                }
            }
            decoded += n;
            idle = n == 0 ? idle + 1 : 0;
        }
        if (decoded == 0 || data.samplerate <= 0) {
            throw new IOException("unreadable mp3: " + source);
        }
        rate = data.samplerate;
        return data.stereo == 2 ? new float[][]{Arrays.copyOf(channels[0], decoded), Arrays.copyOf(channels[1], decoded)}
                : new float[][]{Arrays.copyOf(channels[0], decoded)};
    }

    /**
     * One channel at the tempo and pitch, as TarsosDSP shows it: WSOLA at tempo / r, then a rate
     * transposer by 1 / r, where r = 2^(pitch / 12). Reports its share of the progress as it goes.
     */
    private float[] change(float[] samples, int channel, int count, long lengthMs) throws UnsupportedAudioFileException {
        double r = Math.pow(2, pitch / 12.0);
        WaveformSimilarityBasedOverlapAdd wsola = new WaveformSimilarityBasedOverlapAdd(
                WaveformSimilarityBasedOverlapAdd.Parameters.musicDefaults(tempo / r, rate));
        AudioDispatcher dispatcher = AudioDispatcherFactory.fromFloatArray(samples, rate,
                wsola.getInputBufferSize(), wsola.getOverlap());
        wsola.setDispatcher(dispatcher);
        dispatcher.addAudioProcessor(wsola);
        dispatcher.addAudioProcessor(new RateTransposer(1 / r));
        float[][] out = {new float[(int) (samples.length / tempo) + rate]};
        int[] written = {0};
        dispatcher.addAudioProcessor(new AudioProcessor() {
            public boolean process(AudioEvent event) {
                float[] buffer = event.getFloatBuffer();
                if (written[0] + buffer.length > out[0].length) {
                    out[0] = Arrays.copyOf(out[0], 2 * (written[0] + buffer.length));
                }
                System.arraycopy(buffer, 0, out[0], written[0], buffer.length);
                written[0] += buffer.length;
                double shift = (channel + Math.min(1, event.getProgress())) / count;
                if (w()) {
                    dispatcher.stop();
                } else {
                    handler.post(() -> listener.a((int) (shift * 100), shift, (long) (shift * lengthMs)));
                }
                return true;
            }

            public void processingFinished() {
            }
        });
        dispatcher.run();
        return Arrays.copyOf(out[0], written[0]);
    }

    /** Encodes the channels (of one length or cut to the shortest) as an mp3 into out. */
    private void write(float[][] channels, OutputStream out) throws IOException {
        AndroidLame lame = new LameBuilder().b(rate)
                .e(channels.length == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO)
                .d(128).c(rate).build();
        int length = channels.length == 2 ? Math.min(channels[0].length, channels[1].length) : channels[0].length;
        int block = 4096;
        short[][] pcm = new short[2][block];
        byte[] mp3 = new byte[(int) (1.25 * block) + 7200];
        for (int at = 0; at < length && !w(); at += block) {
            int n = Math.min(block, length - at);
            for (int c = 0; c < channels.length; c++) {
                for (int i = 0; i < n; i++) {
                    pcm[c][i] = (short) Math.max(-32768, Math.min(32767, channels[c][at + i] * 32768));
                }
            }
            out.write(mp3, 0, lame.encode(pcm[0], pcm[channels.length - 1], n, mp3));
        }
        out.write(mp3, 0, lame.flush(mp3));
        lame.close();
    }

    public synchronized void B() {
        started = true;
        notifyAll();
    }

    public synchronized void D() {
        finished = true;
        notifyAll();
    }

    public synchronized boolean w() {
        return finished;
    }
}
