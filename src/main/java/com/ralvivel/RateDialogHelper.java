package com.ralvivel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.gallanex.util.AppUtils;
import com.voiceeffect.changevoice.voiceconverter.R;

/**
 * Asks for a rating. Rate opens the store page; "later" and "never" are kept in the preferences
 * the caller passes ("click_later", "dontshowagain"). The dialog only keeps the choice: leaving is
 * the caller's (MainActivity's back leaves once one is kept), so fromBack changes nothing here.
 */
public class RateDialogHelper {

    public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor, boolean fromBack) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) ->
                        AppUtils.rateApp(activity, activity.getPackageName()))
                .setNeutralButton(R.string.later, (dialog, which) -> editor.putBoolean("click_later", true).apply())
                .setNegativeButton(R.string.never, (dialog, which) -> editor.putBoolean("dontshowagain", true).apply())
                .show();
    }
}
