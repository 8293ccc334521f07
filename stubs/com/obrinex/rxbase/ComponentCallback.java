package com.obrinex.rxbase;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/**
 * Stand-in for the ad SDK's component callback (the SDK is not served): publishes configuration
 * changes and low memory on the event bus.
 */
public class ComponentCallback implements ComponentCallbacks {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Rx.publish("configuration_changed", "ComponentCallback", newConfig);
    }

    @Override
    public void onLowMemory() {
        Rx.publish("low_memory", "ComponentCallback");
    }
}
