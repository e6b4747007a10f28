/*
 * Audio file helpers: the size in bytes, the length read from the file's metadata, and a
 * minutes:seconds label for that length.
 */
package com.gallanex.util;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

public class AudioUtil {

    public static long getFileSize(String path) {
        // File.length returns 0 for a missing path rather than throwing.
        return new File(path).length();
    }

    /**
     * Length of the file in milliseconds, 0 when it can't be read.
     */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Any failure, from an unreadable path to an unparsable duration string, yields 0; release
        // runs in every case, and its own errors are swallowed.
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Integer.parseInt(duration) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Milliseconds as mm:ss, e.g. 83500 gives 01:23.
     */
    public static String formatTime(long ms) {
        // Whole seconds only, truncated, e.g. 59999 ms gives 00:59; minutes are not capped at 59,
        // so 3723000 ms gives 62:03.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
