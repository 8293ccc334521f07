package com.obrinex.sadpurchase;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * Stand-in for the ad SDK's purchase observer interface (the SDK is not served), as the app
 * implements it.
 */
public interface MockPurchaseManagerObserver {
    void didUpdateInApps();

    void didUpdateSubscriptions();

    void didFailToUpdateInAppsAndSubscriptionsWithError(Map<String, Object> error);

    void inAppPurchaseDidComplete(Map<String, Object> purchase);

    void inAppRestoreDidComplete(Map<String, Object> result);

    void restoreDidFailWithError(Map<String, Object> error);

    void shouldPurchaseInApp(Map<String, Object> product, Activity activity);

    void shouldPurchaseInApp(Map<String, Object> product);

    void shouldPurchaseSubscription(Map<String, Object> product, Activity activity);

    void shouldPurchaseSubscription(Map<String, Object> product);

    void shouldRestorePurchases();

    void subscriptionPurchaseDidComplete(Map<String, Object> purchase);

    void subscriptionRestoreDidComplete(Map<String, Object> result);

    void onOfferActivityResult(int requestCode, int resultCode, Intent data);
}
