// Stand-in for the ad/update SDK's activity hook (stubs/): there is no SDK service; it does nothing.
package com.ralvivel;

import android.app.Activity;

public class ActivityHook {
    public static void attach(Activity activity) {
    }
}
