// Stand-in for the FMOD engine's Java side (stubs/): the engine itself can't be had; there is
// nothing to open or close.
package org.fmod;

import android.content.Context;

public class FMOD {

    public static void init(Context context) {
    }

    public static void close() {
    }
}
