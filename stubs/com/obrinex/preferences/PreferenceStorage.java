package com.obrinex.preferences;

import android.content.Context;

/**
 * Stand-in for the ad SDK's preference storage (the SDK is not served): one private preferences
 * file per environment.
 */
public final class PreferenceStorage {
    public static final String CROSSPROMO_FS_ENVIRONMENT = "crosspromo_fs";

    private PreferenceStorage() {
    }

    public static void putString(Context context, String environment, String key, String value) {
        context.getSharedPreferences(environment, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
