package com.obrinex.sadpurchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's purchase bridge (the SDK is not served): tells the observers of the
 * subscriptions on offer, of purchase results and of errors.
 */
public final class MockPurchaseManager {
    private static final MockPurchaseManager instance = new MockPurchaseManager();

    private final List<MockPurchaseManagerObserver> observers = new ArrayList<>();

    private MockPurchaseManager() {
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
