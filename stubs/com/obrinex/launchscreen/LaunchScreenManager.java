package com.obrinex.launchscreen;

import com.obrinex.launchscreen.ui.CustomLayout;

/**
 * Stand-in for the ad SDK's launch screen manager (the SDK is not served): it has no launch
 * screen of its own to show the app's layout in, so the layout is not used.
 */
public final class LaunchScreenManager {
    private LaunchScreenManager() {
    }

    public static void setCustomFragment(CustomLayout layout) {
    }
}
