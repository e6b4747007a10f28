// Stand-in for the LAME mp3 encoder's builder (stubs/). TODO(issue 3): hand on to jump3r.
package com.naman14.androidlame;

public class LameBuilder {
    int inSampleRate;
    int channelConfig;
    int bitRate;
    int outSampleRate;

    public LameBuilder b(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder e(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }

    public LameBuilder d(int bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public LameBuilder c(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
