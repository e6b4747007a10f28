// Stand-in for the LAME mp3 encoder (stubs/). TODO(issue 3): hand on to jump3r.
package com.naman14.androidlame;

public class AndroidLame {

    AndroidLame(LameBuilder builder) {
    }

    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        throw new UnsupportedOperationException("issue 3");
    }

    public int flush(byte[] mp3buf) {
        throw new UnsupportedOperationException("issue 3");
    }

    public void close() {
    }
}
