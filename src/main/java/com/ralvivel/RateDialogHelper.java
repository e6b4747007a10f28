package com.ralvivel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.gallanex.util.AppUtils;
import com.voiceeffect.changevoice.voiceconverter.R;

/**
 * Asks for a rating. Rate opens the store page; "later" and "never" are kept in the preferences
 * the caller passes ("click_later", "dontshowagain"), and finish the activity when the dialog
 * was opened on the way out.
 */
public class RateDialogHelper {

    public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor, final boolean exitOnChoice) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) ->
                        AppUtils.rateApp(activity, activity.getPackageName()))
                .setNeutralButton(R.string.later, (dialog, which) -> keep(activity, editor, "click_later", exitOnChoice))
                .setNegativeButton(R.string.never, (dialog, which) -> keep(activity, editor, "dontshowagain", exitOnChoice))
                .show();
    }

    private static void keep(Activity activity, SharedPreferences.Editor editor, String key, boolean exitOnChoice) {
        editor.putBoolean(key, true).apply();
        if (exitOnChoice) {
            activity.finish();
        }
    }
}
