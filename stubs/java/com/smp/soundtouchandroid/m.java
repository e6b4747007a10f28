// Stand-in for the SoundTouch file writer (stubs/): plain, no DSP. Once started on its own thread it
// copies the source file to the output, telling its listener on the main thread of the progress and
// then of the end (a(true) on an I/O error); D() stops it, and a stopped writer tells no end.
package com.smp.soundtouchandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class m implements Runnable {

    public interface a_2 {
        void a(boolean isError);

        void a(int i);

        void a(String fileDest);

        void a(int progressPercentage, double shiftStatus, long positionMillis);
    }

    private final String source;
    private final String dest;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile a_2 listener;
    private boolean started;
    private boolean finished;

    public m(int id, String source, String dest, float tempo, float pitch, Context context) {
        this.source = source;
        this.dest = dest;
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
            long lengthMs = k.lengthMs(source);
            double total = Math.max(1, new File(source).length());
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
                for (int n; !w() && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    double shift = done / total;
                    handler.post(() -> listener.a((int) (shift * 100), shift, (long) (shift * lengthMs)));
                }
            }
        } catch (IOException e) {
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
