// Stand-in for the ad/update SDK's start call (stubs/): there is no SDK service; it does nothing.
package com.ralvivel;

import android.app.Activity;

public class ZAndroidSDK {
    public static void init(Activity activity) {
    }
}
