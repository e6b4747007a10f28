// Stand-in for the LAME mp3 encoder's builder (stubs/): keeps the settings AndroidLame hands to jump3r.
package com.naman14.androidlame;

public class LameBuilder {
    int inSampleRate;
    int channelConfig;
    int bitRate;
    int outSampleRate;

    /** The rate of the samples given to encode, in Hz. */
    public LameBuilder b(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    /** The recorder's channel configuration: AudioFormat.CHANNEL_IN_STEREO is two channels, else one. */
    public LameBuilder e(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }

    /** The mp3's bitrate, in kbps. */
    public LameBuilder d(int bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    /** The mp3's sample rate, in Hz. */
    public LameBuilder c(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
