// Stand-in for the ad SDK's exit listener (stubs/).
package com.bsoft.core.listener;

public interface OnExitListener {
    void onExit();
}
