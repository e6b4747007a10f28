/*
 * Wraps one private SharedPreferences file in a lazily created singleton and reads or writes
 * values chosen by their Java type. get and getOrDefault branch on the requested Class for String,
 * Boolean, Float, Integer and Long, while put branches on the runtime type of the value; other
 * types read as null and write nothing. Writes go through apply, so they are queued rather than
 * committed before put returns.
 */
package com.gallanex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static final String sharePrefsName = "share_prefs";
    private SharedPreferences prefs;
    private static PrefsManager instance;

    /**
     * MyApplication.getInstance() must already be set up when getInstance is first called.
     */
    private PrefsManager() {
        prefs = MyApplication.getInstance().getSharedPreferences(sharePrefsName, Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * A missing key gives the type's zero value: "", false or 0. Reading a key stored under
     * another type throws ClassCastException from SharedPreferences.
     */
    public <T> T get(String key, Class<T> type) {
        if (type == String.class) {
            String value = prefs.getString(key, "");
            return (T) value;
        } else if (type == Boolean.class) {
            Boolean value = prefs.getBoolean(key, false);
            return (T) value;
        } else if (type == Float.class) {
            Float value = prefs.getFloat(key, 0);
            return (T) value;
        } else if (type == Integer.class) {
            Integer value = prefs.getInt(key, 0);
            return (T) value;
        } else if (type == Long.class) {
            Long value = prefs.getLong(key, 0);
            return (T) value;
        }

        return null;
    }

    /**
     * defaultValue is unboxed for Boolean, Float, Integer and Long, so a null default for those
     * types throws NullPointerException.
     */
    public <T> T getOrDefault(String key, Class<T> type, T defaultValue) {
        if (type == String.class) {
            String value = prefs.getString(key,(String) defaultValue);
            return (T) value;
        } else if (type == Boolean.class) {
            Boolean value = prefs.getBoolean(key, (Boolean) defaultValue);
            return (T) value;
        } else if (type == Float.class) {
            Float value = prefs.getFloat(key, (Float) defaultValue);
            return (T) value;
        } else if (type == Integer.class) {
            Integer value = prefs.getInt(key, (Integer) defaultValue);
            return (T) value;
        } else if (type == Long.class) {
            Long value = prefs.getLong(key, (Long) defaultValue);
            return (T) value;
        }

        return null;
    }

    public <T> void put(String key, T data) {
        SharedPreferences.Editor editor = prefs.edit();

        // A null or unsupported value adds nothing, yet the empty edit is still applied.
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        }

        editor.apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
