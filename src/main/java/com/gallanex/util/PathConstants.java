package com.gallanex.util;

import android.os.Environment;

public class PathConstants {

    public static final int REQUEST_CHANGE = 9;
    public static final int REQUEST_RECORD = 10;
    public static final int REQUEST_PLAY = 11;
    public static final String KEY_NEW_PATH = "key_new_path";
    public static final String KEY_CUSTOM_PATH = "path_custom";
    public static String UPDATE_URL = "http://crossapps.example/apps/cross_apps.txt";
    public static final String KEY_PATH_FILE_CHANGE_VOICE = "key_path_file_change_voice";
    public static final String KEY_POS_AUDIO = "key_pos_audio";


    /**
     * Read once, when the class loads. Recordings are written and renamed here, and
     * AudioLibrary2.loadAudioList lists only the rows under it.
     */
    public static String appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger";

    public static final int DEFAULT_INT = 0;
    public static final int MAX_INT = 999;
}
