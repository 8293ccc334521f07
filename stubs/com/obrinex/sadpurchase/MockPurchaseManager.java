package com.obrinex.sadpurchase;

import android.app.Activity;
import android.content.Intent;

import com.obrinex.rxbase.Rx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's purchase bridge (the SDK is not served): tells the observers of the
 * subscriptions on offer, of purchase results and of errors, and passes on what the SDK's offers
 * publish on its event bus: a subscription the user chose to buy ("purchaseSubscription", with
 * the offer's activity) and the result the offer's activity got back ("activityResult").
 */
public final class MockPurchaseManager {
    private static final MockPurchaseManager instance = new MockPurchaseManager();

    private final List<MockPurchaseManagerObserver> observers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private MockPurchaseManager() {
        Rx.subscribe("purchaseSubscription").subscribe(event -> {
            for (MockPurchaseManagerObserver observer : new ArrayList<>(observers)) {
                observer.shouldPurchaseSubscription((Map<String, Object>) event.get("value"), (Activity) event.get("activity"));
            }
        });
        Rx.subscribe("activityResult").subscribe(event -> {
            Map<String, Object> result = (Map<String, Object>) event.get("value");
            for (MockPurchaseManagerObserver observer : new ArrayList<>(observers)) {
                observer.onOfferActivityResult((Integer) result.get("requestCode"), (Integer) result.get("resultCode"),
                        (Intent) result.get("data"));
            }
        });
    }

    public static MockPurchaseManager getInstance() {
        return instance;
    }

    public void addObserver(MockPurchaseManagerObserver observer) {
        observers.add(observer);
    }

    public void setSubscriptions(List<?> subscriptionList) {
        for (MockPurchaseManagerObserver observer : new ArrayList<>(observers)) {
            observer.didUpdateSubscriptions();
        }
    }

    public void setInAppAndSubscriptionError(Map<String, Object> error) {
        for (MockPurchaseManagerObserver observer : new ArrayList<>(observers)) {
            observer.didFailToUpdateInAppsAndSubscriptionsWithError(error);
        }
    }

    public void handleSubscriptionPurchaseCompletion(Map<String, Object> result) {
        for (MockPurchaseManagerObserver observer : new ArrayList<>(observers)) {
            observer.subscriptionPurchaseDidComplete(result);
        }
    }
}
