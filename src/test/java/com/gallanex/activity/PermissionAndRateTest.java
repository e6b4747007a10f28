/*
 * Covers a start with storage denied, and the rate dialog on back. launchDenied builds
 * MainActivity, builds the Dexter permission activity from the intent it started, and answers that
 * activity's last request with both storage permissions denied. tap clicks a button on the latest
 * AlertDialog and runs the main looper. After a denial, the dialog's positive button opens the
 * app's settings page and its negative button shows a toast; home appears only once permissions
 * are granted and the settings result arrives.
 */
package com.gallanex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.karumi.dexter.DexterActivity;
import com.voiceeffect.changevoice.voiceconverter.R;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionAndRateTest {
    private static final String[] STORAGE = {Device.READ, Device.WRITE};

    /** Starts the app without the storage permissions and denies them on Dexter's screen. */
    private static MainActivity launchDenied() {
        Device.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets MainActivity start DexterActivity; the next started intent is then used to
        // build that activity.
        shadowOf(Looper.getMainLooper()).idle();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, one entry for each permission in STORAGE.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                STORAGE, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        // Dexter must finish itself once it has the results.
        assertTrue(dexter.isFinishing());
        return activity;
    }

    private static void tap(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog that isn't showing fails here, so each tap also proves that the expected dialog
        // is up.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedAsksAgainAfterTheSettingsPageThenGrantedShowsHome() {
        MainActivity activity = launchDenied();
        tap(AlertDialog.BUTTON_POSITIVE);
        // The settings page is started for a result; its intent must use the application details
        // action with package:<name> data.
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(activity.getPackageName(), settings.intent.getData().getSchemeSpecificPart());
        assertNull(Device.home(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE); // allowed on that page
        // The result is delivered with code 0 (RESULT_CANCELED); with the permissions now granted,
        // home must appear within ten seconds.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        Device.idleUntil(() -> Device.home(activity) != null, 10000);
    }

    @Test
    public void cancelOfThePermissionDialogShowsTheNeedPermissionToast() {
        MainActivity activity = launchDenied();
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.msg_need_permission), ShadowToast.getTextOfLatestToast());
        assertNull(Device.home(activity));
    }

    @Test
    public void backOpensTheRateDialogUntilLaterIsKeptThenLeaves() {
        MainActivity activity = Device.launch().get();
        // Back shows the rate dialog, and Rate opens the market: link for this package; back keeps
        // showing the dialog until Later or Never is stored in the apprater preferences.
        activity.onBackPressed();
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        tap(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("click_later", false));
        // Later alone doesn't leave the app; only the next back does.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neverIsKeptAndBackThenLeaves() {
        MainActivity activity = Device.launch().get();
        activity.onBackPressed();
        // Never is stored as dontshowagain, after which a single back finishes the activity.
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
