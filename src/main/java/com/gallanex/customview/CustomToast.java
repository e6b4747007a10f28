/*
 * Shows a short toast whose view is the custom_toast layout, with the message placed in tvToast.
 */
package com.gallanex.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.voiceeffect.changevoice.voiceconverter.R;

public class CustomToast extends Toast {

    public CustomToast(Context context, String message) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.tvToast)).setText(message);
        setDuration(Toast.LENGTH_SHORT);
        setView(view);
    }

    public static void showToast(Context context, String message) {
        // Builds and shows a toast in one call.
        new CustomToast(context, message).show();
    }
}
