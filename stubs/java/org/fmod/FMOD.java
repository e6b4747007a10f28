// Stand-in for the FMOD engine's Java side (stubs/): the engine itself can't be had; it only keeps
// the open state that init and close switch.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static boolean open;

    public static void init(Context context) {
        open = true;
    }

    public static void close() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }
}
