// Stand-in for the SoundTouch file writer (stubs/). TODO(issue 6).
package com.smp.soundtouchandroid;

import android.content.Context;

public class m implements Runnable {

    public interface a_2 {
        void a(boolean isError);

        void a(int i);

        void a(String fileDest);

        void a(int progressPercentage, double shiftStatus, long positionMillis);
    }

    public m(int id, String source, String dest, float tempo, float pitch, Context context) {
    }

    public void a(a_2 listener) {
    }

    public void run() {
    }

    public void B() {
    }

    public void D() {
    }

    public boolean w() {
        return false;
    }
}
