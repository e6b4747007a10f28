/*
 * Keeps a static reference to the Application object, set in onCreate, so code without a Context
 * can reach it. getTreeUri reads a stored preference through PrefsManager and defaults to null.
 */
package com.gallanex.util;

import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;

public class MyApplication extends Application {
    private static MyApplication instance;
    public static boolean initialized = false;
    private ServiceConnection serviceConnection;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() { return instance; }

    public static Context getAppContext() {
        return instance;
    }
    public static String getTreeUri() {
        return  PrefsManager.getInstance().getOrDefault("TreeUri1", String.class, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unbindService(serviceConnection);
    }
}
