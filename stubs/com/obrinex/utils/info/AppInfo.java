package com.obrinex.utils.info;

import android.content.Context;

/**
 * Stand-in for the ad SDK's AppInfo (the SDK is not served): only the member the app calls.
 */
public final class AppInfo {
    private AppInfo() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
