/*
 * Main screen host. On creation it starts the SDK hook, sets the layout, asks Dexter for storage
 * read and write, and builds the native and interstitial ad helpers. Once both permissions are
 * granted, loadInitialData reads the two audio stores on a background AsyncTask behind a progress
 * dialog, then puts HomeFragment into main_container. A refusal opens a permission dialog, and
 * coming back from it with REQUEST_CODE_PERMISSION asks again. The static wasStopped flag, set in
 * onStop, decides whether that final fragment change uses commit or commitAllowingStateLoss.
 */
package com.gallanex.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bsoft.core.CoreDialogs;
import com.bsoft.core.InterstitialAdHelper;
import com.bsoft.core.NativeAdHelper;
import com.bsoft.core.listener.OnExitListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ralvivel.ActivityHook;
import com.ralvivel.RateDialogHelper;
import com.ralvivel.ZAndroidSDK;
import com.gallanex.custom.HomeFragment;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.AudioLibrary;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Passed to the permission dialog; onActivityResult matches it to run the permission request
     * again.
     */
    private static final int REQUEST_CODE_PERMISSION = 211;

    private InterstitialAdHelper interstitialAd;
    private NativeAdHelper nativeAd;

    /**
     * Static, so every instance shares it. It is set on each onStop and cleared only after a
     * state-loss commit in onPostExecute.
     */
    public static boolean wasStopped = false;

    /**
     * Kept so onDestroy can close the dialog if the activity ends while the load is still running.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onBackPressed() {
        // Back acts normally once either "dontshowagain" or "click_later" is true in "apprater".
        // Until then, every back press shows the rate dialog instead of leaving.
        SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)
                || prefs.getBoolean("click_later", false)) {
            super.onBackPressed();
        } else {
            RateDialogHelper.showRateDialog(this, prefs.edit(), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZAndroidSDK.init(this);
        ActivityHook.attach(this);
        setContentView(R.layout.activity_main);
        // The permission callback may come later; data loading starts only from there, not from
        // onCreate.
        requestPermissions();
        //init ads
        nativeAd = new NativeAdHelper.Builder(this, getString(R.string.native_ad_id),
                this::finish)
                .setCancelable(false)
                .build();
        // Built with show-on-load off, so load() here fetches the ad and showing is left to
        // showInterstitialAd.
        interstitialAd = new InterstitialAdHelper(this)
                .setAdId(getString(R.string.full_ad_id))
                .setShowOnLoad(false);
        interstitialAd.load();
    }

    /**
     * When isMustShow is true the ad is shown whenever the helper exists. Otherwise it is shown
     * only when the current millisecond count divides by 3. For example, 1002 ms shows it and 1000
     * ms (remainder 1) skips it.
     */
    public void showInterstitialAd(boolean isMustShow) {
        if (isMustShow) {
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        } else {
            if (System.currentTimeMillis() % 3 == 0) {
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }
        }
    }

    private void requestPermissions() {
        // Both storage permissions are requested together, and the outcome arrives once in
        // onPermissionsChecked.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // Only a grant of both starts loading; a partial grant counts as a refusal.
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    loadInitialData();
                } else {
                    // The dialog's click listener only shows a toast. Asking again happens through
                    // onActivityResult.
                    CoreDialogs.showPermissionDialog(MainActivity.this, REQUEST_CODE_PERMISSION, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(MainActivity.this, R.string.msg_need_permission, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continues without a custom rationale so the system prompt is shown again.
                permissionToken.continuePermissionRequest();
            }
        }).check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying this code reruns the whole request, whatever the resultCode, so the
        // check repeats until both are granted.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            requestPermissions();
        }
    }

    private void loadInitialData() {
        // Shown in onPreExecute and dismissed in onPostExecute, both on the main thread, or in
        // onDestroy when the activity goes first.
        ProgressDialog progressDialog = new ProgressDialog(this);
        loadingDialog = progressDialog;
        progressDialog.setMessage(getString(R.string.please_wait));
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // AudioLibrary2 is filled before AudioLibrary, both off the main thread and with
                // the application context.
                AudioLibrary2.loadAudioList(getApplicationContext());
                AudioLibrary.loadAudioFiles(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);
                // A turned or finished screen has no window and no fragments left to change.
                if (getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                // After onStop the state may already be saved, so a plain commit could fail
                if (wasStopped) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, HomeFragment.newInstance())
                            .commitAllowingStateLoss();
                    // Cleared so later loads use a plain commit until the next onStop.
                    wasStopped = false;
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, HomeFragment.newInstance())
                            .commit();
                }
            }
        }.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read by onPostExecute to choose a state-loss commit.
        wasStopped = true;
    }

    @Override
    protected void onDestroy() {
        // Null until loadInitialData has run once.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showExitDialog() {
        // On the exit callback only the activity is finished.
        CoreDialogs.showExitDialog(getSupportFragmentManager(), new OnExitListener() {
            @Override
            public void onExit() {
                MainActivity.this.finish();
            }
        });
    }
}
