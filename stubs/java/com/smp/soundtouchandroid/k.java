// Stand-in for the SoundTouch pitch/tempo player (stubs/): plain, no DSP. It reads the file's length
// as the device does (MediaMetadataRetriever); once started on its own thread it runs a playing clock
// over that length, at the tempo's speed, and tells its listener of the end on the main thread.
// The pitch is only kept.
package com.smp.soundtouchandroid;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class k implements Runnable {
    private final int id;
    private final long lengthUs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile j listener;
    private float tempo;
    private float pitch;
    private long positionUs;
    private long lastNs;
    private boolean paused = true;
    private boolean finished;

    public k(int id, String path, float tempo, float pitch) throws IOException {
        this.id = id;
        this.lengthUs = lengthMs(path) * 1000;
        this.tempo = tempo;
        this.pitch = pitch;
    }

    /** The file's length in ms as the device's media retriever reads it. */
    static long lengthMs(String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms == null) {
                throw new IOException("unreadable audio: " + path);
            }
            return Long.parseLong(ms);
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            retriever.release();
        }
    }

    public synchronized void run() {
        while (!finished) {
            advance();
            if (positionUs >= lengthUs) {
                finished = true;
                handler.post(() -> {
                    j l = listener;
                    if (l != null) {
                        l.a(id);
                    }
                });
                return;
            }
            try {
                wait(paused ? 0 : 10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Moves the clock on by the time played since the last call, scaled by the tempo. */
    private void advance() {
        long now = System.nanoTime();
        if (!paused) {
            positionUs = Math.min(lengthUs, positionUs + (long) ((now - lastNs) / 1000 * tempo));
        }
        lastNs = now;
    }

    public void a(j listener) {
        this.listener = listener;
    }

    public synchronized void B() {
        advance();
        paused = false;
        notifyAll();
    }

    public synchronized void C() {
        advance();
        paused = true;
    }

    public synchronized void D() {
        finished = true;
        notifyAll();
    }

    public boolean c() {
        return true;
    }

    public synchronized boolean w() {
        return finished;
    }

    public synchronized boolean y() {
        return paused;
    }

    public synchronized long n() {
        return positionUs;
    }

    public long l() {
        return lengthUs;
    }

    public synchronized void a(long positionUs) {
        advance();
        this.positionUs = Math.max(0, Math.min(lengthUs, positionUs));
    }

    public synchronized void a(float pitchSemitones) {
        pitch = pitchSemitones;
    }

    public synchronized void b(float tempo) {
        advance();
        this.tempo = tempo;
    }
}
