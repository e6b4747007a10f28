// Stand-in for the ad SDK's native-ad exit helper (stubs/): no ad service; it only keeps its settings.
package com.bsoft.core;

import android.app.Activity;

import com.bsoft.core.listener.OnExitListener;

public class NativeAdHelper {

    private NativeAdHelper() {
    }

    public static class Builder {
        public Builder(Activity activity, String adId, OnExitListener onExit) {
        }

        public Builder setCancelable(boolean cancelable) {
            return this;
        }

        public NativeAdHelper build() {
            return new NativeAdHelper();
        }
    }
}
