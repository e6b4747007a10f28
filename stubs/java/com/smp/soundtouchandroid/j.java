// Stand-in for the SoundTouch player's listener (stubs/).
package com.smp.soundtouchandroid;

public interface j {
    void a(int i, double v, long l);

    void a(int i);

    void a(String s);
}
