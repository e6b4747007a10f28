/*
 * Static helpers for JSON validity, an exit dialog, first-launch timing, lookups in AppInfo lists,
 * string encryption through StringCrypto and device details. apiUrl, apiPath, fileName and
 * fileMode are set at class load by decode, and the exit dialog's title and message are decoded on
 * each call. decode returns null when StringCrypto throws. The first-launch time is stored once in
 * the First_Lauch preferences. isAdReady records that time on its first call and then returns true
 * only after two hours have passed.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.ralvivel.bz.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "unused"})
public class AppUtils {
    public static final String emptyText = "";
    public static final int RESPONSE_SUCCESS = 200;
    public static final int RESPONSE_NOT_FOUND_ERROR = 404;
    public static final int RESPOSNE_ERROR = 500;
    public static final String versionName = "10.1";
    public static final String SEND_INSTALL_INFO_FLAG = "acme.is.send.to.server";
    public static final String KEY_INSTALL_INFO = "acme_first_install_information";
    public static final String KEY_FIRST_LAUNCHER = "key_first_laucher";
    public final static String PLAY_STORE_URL = "market://details?id=";
    public static String apiUrl = decode("", "", "");
    public static String apiPath = decode("", "", "");

    public static String fileName = decode("", "", "");
    public static String fileMode = decode("", "", "");
    private static final long ADS_COUNT = 10;
    // 1000 * 60 * 60 * 2 = 7,200,000 ms, the wait isAdReady requires after the first launch.
    private static final long LAU_COUNT = 1000 * 60 * 60 * 2; // 2 hours

    // Accepts text that parses as either a JSON object or a JSON array; the array parse is tried
    // only after the object parse fails.
    public static boolean isJSONValid(String src) {
        try {
            new JSONObject(src);
        } catch (JSONException ex) {
            try {
                new JSONArray(src);
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    public static void warmUp(Context context) {
    }

    // The Material light alert theme is applied on Lollipop and later; older versions get the
    // default dialog theme.
    public static final void showExitDialog(final Context context) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(decode("", "", ""));
        builder.setMessage(decode("", "", ""));
        // Not cancelable, so the button is the only way out. It dismisses the dialog and finishes
        // the host, which requires context to be an Activity or the cast throws
        // ClassCastException.
        builder.setCancelable(false);
        builder.setPositiveButton(emptyText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // All first-launch reads and writes use this file, with the timestamp under key time and 0
    // meaning not yet recorded.
    public static SharedPreferences getFirstLauchSharePref(Context context) {
        return context.getSharedPreferences("First_Lauch", Context.MODE_PRIVATE);
    }

    public static long getFirstLauchMilliseconds(Context context) {
        return getFirstLauchSharePref(context).getLong("time", 0);
    }

    // Writes only when no timestamp exists, so later calls keep the first value; commit writes
    // synchronously.
    public static void saveFirstLauchTime(Context context) {
        if (getFirstLauchMilliseconds(context) == 0) {
            getFirstLauchSharePref(context).edit().putLong("time", System.currentTimeMillis()).commit();
        }
    }

    // When no launch time is stored, saves now and returns false. Afterwards it returns true once
    // at least LAU_COUNT ms have passed: a first launch at 0 and now at 7,200,000 gives true.
    public static boolean isAdReady(Context context) {
        long firstMiliseconds = getFirstLauchMilliseconds(context);
        long now = System.currentTimeMillis();
        // Computed before the zero check, so on the first call it equals now and is only logged.
        long countdownTimer = now - firstMiliseconds;

        com.gallanex.util.Logger.logInfo("Admobs", "Countdown timer: " + countdownTimer + ", now: " + now + ", first: " + firstMiliseconds);

        if (firstMiliseconds == 0) {
            getFirstLauchSharePref(context).edit().putLong("time", System.currentTimeMillis()).commit();
            com.gallanex.util.Logger.logInfo("Admobs", "Save first launch: " + now);
            return false;
        } else if (firstMiliseconds != 0 && countdownTimer >= LAU_COUNT) {
            com.gallanex.util.Logger.logInfo("Admobs", "Ready to show");
            return true;
        } else {
            return false;
        }
    }

    // Returns the index of the first entry whose package name equals package_name, or -1. An entry
    // with a null package name throws NullPointerException.
    public static int isExist(String package_name, List<AppInfo> applicationInformations) {

        Log.i("TAG_PK", package_name + "");
        for (int i = 0; i < applicationInformations.size(); i++) {
            if (applicationInformations.get(i).getPackage_name().equals(package_name)) {
                return i;
            }
        }
        return -1;
    }

    // Looks only at the first living entry: returns -2 if HandleInstall reports its package
    // installed, otherwise its index. Returns -1 when no entry is living.
    public static int isOneLiveAtLeast(Context context, List<AppInfo> applicationInformations) {
        for (int i = 0; i < applicationInformations.size(); i++) {
            if (applicationInformations.get(i).isLiving()) {
                if (HandleInstall.isInstalled(context, applicationInformations.get(i).getPackage_name())) {
                    return -2;
                }
                return i;
            }
        }
        return -1;
    }

    // Returns null if StringCrypto throws; the exception is only printed.
    public static String encode(String s, String key, String iv) {
        String result = null;
        try {
            StringCrypto crypto = new StringCrypto();
            result = crypto.encrypt(s, key, iv).replaceAll("", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Same failure rule as encode: a StringCrypto exception is printed and null returned, so the
    // static fields set through it can end up null.
    public static String decode(String s, String key, String iv) {
        String result = null;
        try {

            StringCrypto crypto = new StringCrypto();
            result = crypto.decrypt(s, key, iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Resolves the manifest label as a string resource. An app whose label is a literal has
    // labelRes 0, and getString then throws.
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    // Reads the single deprecated locale field, which the class-level deprecation suppression
    // covers.
    public static String getCountryCode(Activity activity) {
        return activity.getResources().getConfiguration().locale.getCountry();
    }

    public static String getAndroidSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
