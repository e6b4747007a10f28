// Stand-in for the ad SDK's interstitial helper (stubs/): no ad service; it loads nothing and
// counts the show requests (its settings are not kept).
package com.bsoft.core;

import android.app.Activity;

public class InterstitialAdHelper {
    private int shown;

    public InterstitialAdHelper(Activity activity) {
    }

    public InterstitialAdHelper setAdId(String adId) {
        return this;
    }

    public InterstitialAdHelper setShowOnLoad(boolean showOnLoad) {
        return this;
    }

    public void load() {
    }

    public void show() {
        shown++;
    }

    public int getShownCount() {
        return shown;
    }
}
