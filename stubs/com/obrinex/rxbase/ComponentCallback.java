package com.obrinex.rxbase;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/**
 * Stand-in for the ad SDK's component callback (the SDK is not served): with no SDK parts to tell
 * of configuration changes or low memory, it does nothing.
 */
public class ComponentCallback implements ComponentCallbacks {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
