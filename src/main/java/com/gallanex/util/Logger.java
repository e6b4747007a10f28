/*
 * Static wrappers over android.util.Log at debug, info and error levels that log only while
 * DEBUG_ENABLED is true. The one-argument forms use the fixed tag VoiceChanger.
 */
package com.gallanex.util;

import android.util.Log;

public class Logger {
    private static String TAG = "VoiceChanger";
    /**
     * Private and set to true here, so every call reaches Log.
     */
    private static boolean DEBUG_ENABLED = true;
    public static void logDebug(String tag, String message) {
        if (DEBUG_ENABLED)
        Log.d(tag,message);
    }
    public static void logDebug(String message) {
        if (DEBUG_ENABLED)
            Log.d(TAG,message);
    }
    public static void logInfo(String tag, String message) {
        if (DEBUG_ENABLED)
            Log.i(tag,message);
    }
    public static void logInfo(String message) {
        if (DEBUG_ENABLED)
        Log.i(TAG,message);
    }
    public static void logError(String tag, String message) {
        if (DEBUG_ENABLED)
            Log.e(tag,message);
    }
    public static void logError(String message) {
        if (DEBUG_ENABLED)
            Log.e(TAG,message);
    }
}
