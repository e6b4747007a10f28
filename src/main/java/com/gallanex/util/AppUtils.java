/*
 * Static helpers for the screens: hiding the soft keyboard, checking for a connected network, and
 * sending the user to a package's store page, a feedback email or an installed app. rateApp is the
 * shared store path: openApp only calls it, and openCutAudio falls back to it when the package has
 * no launch intent. The store and launch intents carry FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when startActivity is called from a context that isn't an Activity.
 */
package com.gallanex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard, network and store helpers shared by the screens.
 */
public class AppUtils {
    public static final String CUT_AUDIO_APP = "com.gallanex.audiocutter";
    private static final String MARKET_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    public static void hideKeyboard(Activity activity) {
        // A null activity does nothing; the keyboard is hidden only when some view has focus,
        // because hideSoftInputFromWindow needs that view's window token.
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline; otherwise the
        // result is whatever the active network reports for isConnected.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Opens the store page of packageName, in the store app when there is one, else on the web.
     */
    public static void rateApp(Context context, String packageName) {
        // ActivityNotFoundException means no installed app handles market: links, so the same
        // package is opened through the web store address instead; an exception from that second
        // start reaches the caller.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void sendFeedback(Activity activity, String appName, String email) {
        // ACTION_SENDTO with mailto: data limits the choice to email apps; the address is also put
        // in EXTRA_EMAIL, and appName becomes the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        activity.startActivity(intent);
    }

    public static void openApp(Activity activity, String packageName) {
        // Opens the store page exactly as rateApp does; it does not launch the installed app.
        rateApp(activity, packageName);
    }

    /**
     * Starts the cutter app when it is installed, else opens its store page.
     */
    public static void openCutAudio(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package isn't installed or has no
        // launcher entry, and that case leads to the store page.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            rateApp(context, packageName);
        }
    }
}
