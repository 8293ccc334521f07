package com.huawei.hms.iap;

import android.content.Context;

/**
 * Stand-in for HMS IAP's entry point (the store's billing is not served). Only a test's own call
 * to setPurchasesComplete gives the user a purchase.
 */
public final class Iap {
    static boolean purchasesComplete;

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }

    /** For tests: whether a purchase the user pays for on the store's payment page completes. */
    public static void setPurchasesComplete(boolean complete) {
        purchasesComplete = complete;
    }
}
