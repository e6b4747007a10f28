// Stand-in for the ad SDK's dialogs (stubs/): a plain permission dialog and a plain exit dialog.
package com.bsoft.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.bsoft.core.listener.OnExitListener;

public class CoreDialogs {

    /**
     * Settings opens the app's settings page for requestCode; cancel hands on to onCancel.
     */
    public static void showPermissionDialog(final Activity activity, final int requestCode,
                                            DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(activity)
                .setMessage("Storage permission is needed.")
                .setCancelable(false)
                .setPositiveButton("Settings", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton("Cancel", onCancel)
                .show();
    }

    public static void showExitDialog(FragmentManager fragmentManager, final OnExitListener listener) {
        ExitDialog dialog = new ExitDialog();
        dialog.listener = listener;
        dialog.show(fragmentManager, "exit");
    }

    public static class ExitDialog extends android.support.v4.app.DialogFragment {
        OnExitListener listener;

        @Override
        public android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage("Exit?")
                    .setPositiveButton("Exit", (dialog, which) -> {
                        if (listener != null) {
                            listener.onExit();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create();
        }
    }
}
