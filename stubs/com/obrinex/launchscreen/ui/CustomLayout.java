package com.obrinex.launchscreen.ui;

import android.content.Context;

/**
 * Stand-in for the ad SDK's launch screen layout (the SDK is not served): the app's layout with
 * its progress bar, and the hook called when the launch screen's time is over.
 */
public abstract class CustomLayout {
    public CustomLayout(Context context, int layoutId, int progressBarId) {
    }

    public abstract void onMaxTimerArrived(long duration);
}
