// Stand-in for the SoundTouch pitch/tempo player (stubs/). TODO(issue 6).
package com.smp.soundtouchandroid;

import java.io.IOException;

public class k implements Runnable {

    public k(int id, String path, float tempo, float pitch) throws IOException {
    }

    public void run() {
    }

    public void a(j listener) {
    }

    public void B() {
    }

    public void C() {
    }

    public void D() {
    }

    public boolean c() {
        return false;
    }

    public boolean w() {
        return false;
    }

    public boolean y() {
        return false;
    }

    public long n() {
        return 0;
    }

    public long l() {
        return 0;
    }

    public void a(long positionUs) {
    }

    public void a(float pitchSemitones) {
    }

    public void b(float tempo) {
    }
}
