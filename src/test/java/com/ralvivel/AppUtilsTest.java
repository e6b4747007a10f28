/*
 * Checks AppUtils' static helpers against a plain Robolectric Activity: the exit dialog, JSON and
 * string checks, the app and device values it reports, the first-launch time kept in shared
 * preferences, and the lookups over lists of promoted AppInfo entries.
 */
package com.ralvivel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ralvivel.bz.AppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void exitDialogButtonFinishesTheActivity() {
        AppUtils.showExitDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is expected to dismiss the dialog and finish the activity once the
        // looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiddenStringsStayHiddenAndPlainChecks() {
        // With these arguments, both encode and decode are expected to give null.
        assertNull(AppUtils.encode("a", "k", "i"));
        assertNull(AppUtils.decode("a", "k", "i"));
        // Both an object and an array are accepted, while a bare key:value pair is refused.
        assertTrue(AppUtils.isJSONValid("{\"a\":1}"));
        assertTrue(AppUtils.isJSONValid("[1]"));
        assertFalse(AppUtils.isJSONValid("a:1"));
        assertEquals("Voice Changer", AppUtils.getApplicationName(activity));
        assertEquals("US", AppUtils.getCountryCode(activity));
        assertEquals("35", AppUtils.getAndroidSDKVersion());
    }

    @Test
    public void firstLaunchTimeAndAdReady() {
        AppUtils.saveFirstLauchTime(activity);
        long first = AppUtils.getFirstLauchMilliseconds(activity);
        assertTrue(first > 0);
        // Saving again keeps the first value, so the time is written only once.
        AppUtils.saveFirstLauchTime(activity);
        assertEquals(first, AppUtils.getFirstLauchMilliseconds(activity));
        assertFalse(AppUtils.isAdReady(activity)); // ads wait two hours from the first launch
        // Backdating the stored time key by 2 × 60 × 60 × 1000 ms, two hours, makes ads ready.
        AppUtils.getFirstLauchSharePref(activity).edit().putLong("time", first - 2 * 60 * 60 * 1000).commit();
        assertTrue(AppUtils.isAdReady(activity));

        AppUtils.getFirstLauchSharePref(activity).edit().clear().commit();
        assertFalse(AppUtils.isAdReady(activity)); // the first call only saves the time
        assertTrue(AppUtils.getFirstLauchMilliseconds(activity) > 0);
    }

    @Test
    public void promotedAppsFoundAndInstalledOnesSkipped() {
        List<AppInfo> apps = List.of(new AppInfo("com.a.app", "1", false), new AppInfo("com.b.app", "2", true));
        // The whole package name must match. com.b.app is found at index 1, while b.app, only a
        // suffix, is not found.
        assertEquals(1, AppUtils.isExist("com.b.app", apps));
        assertEquals(-1, AppUtils.isExist("b.app", apps));
        assertEquals(-1, AppUtils.isExist("c.app", apps));
        // A list holding only com.a.app, built with false, gives -1. Adding com.b.app, built with
        // true, gives its index 1, and once com.b.app is installed the result becomes -2.
        assertEquals(-1, AppUtils.isOneLiveAtLeast(activity, apps.subList(0, 1)));
        assertEquals(1, AppUtils.isOneLiveAtLeast(activity, apps));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.b.app";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertEquals(-2, AppUtils.isOneLiveAtLeast(activity, apps));
    }
}
