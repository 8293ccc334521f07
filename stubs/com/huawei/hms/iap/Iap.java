package com.huawei.hms.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HMS IAP's entry point (the store's billing is not served). Only a test's own calls
 * to setOwnedPurchases or setPurchasesComplete give the user a purchase.
 */
public final class Iap {
    static List<String> ownedPurchases = new ArrayList<>();
    static boolean purchasesComplete;

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }

    /**
     * For tests: the purchase data (JSON, as InAppPurchaseData reads it) that the store reports as
     * owned.
     */
    public static void setOwnedPurchases(List<String> inAppPurchaseData) {
        ownedPurchases = new ArrayList<>(inAppPurchaseData);
    }

    /** For tests: whether a purchase the user pays for on the store's payment page completes. */
    public static void setPurchasesComplete(boolean complete) {
        purchasesComplete = complete;
    }
}
