/*
 * Opens the app's private preferences file named by prefsName; keyRunningRecord is a key used in
 * that file.
 */
package com.gallanex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsProvider {
    public static String prefsName = "my_shareprefer";
    public static final String keyRunningRecord = "key_running_record";

    public static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
