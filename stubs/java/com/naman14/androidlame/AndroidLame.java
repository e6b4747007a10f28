// Stand-in for the LAME mp3 encoder (stubs/): hands the encoding on to jump3r, LAME's Java port.
package com.naman14.androidlame;

import android.media.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.Collections;

public class AndroidLame {
    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(LameBuilder builder) {
        channels = builder.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        javax.sound.sampled.AudioFormat pcm = new javax.sound.sampled.AudioFormat(
                builder.inSampleRate, 16, channels, true, false);
        javax.sound.sampled.AudioFormat mp3 = new javax.sound.sampled.AudioFormat(
                LameEncoder.MPEG1L3, builder.outSampleRate, -1, channels, -1, -1, false,
                Collections.<String, Object>singletonMap("bitrate", builder.bitRate));
        encoder = new LameEncoder(pcm, mp3);
    }

    /**
     * Encodes samples frames (left[i], and right[i] when there are two channels) into mp3buf and
     * returns the number of mp3 bytes written there.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? left[i] : right[i];
                pcm[p++] = (byte) s;
                pcm[p++] = (byte) (s >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /** Writes the last frames into mp3buf and returns their length in bytes. */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
