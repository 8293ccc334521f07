/*
 * Gives one base class empty bodies for every callback of two interfaces: the update-check
 * callback and the purchase-observer interface. A subclass can override only the events it cares
 * about. Every other event returns without doing anything.
 */
package com.lanvetor.shared_hms_iap.data.purchase

import android.app.Activity
import android.content.Intent

import com.obrinex.sadpurchase.MockPurchaseManagerObserver
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack

/**
 * The class is open so it can be extended. Each override ignores its arguments and returns Unit,
 * so an event that a subclass does not override is dropped silently.
 */
open class PurchasedManager : CheckUpdateCallBack, MockPurchaseManagerObserver {
    override fun didFailToUpdateInAppsAndSubscriptionsWithError(error: Map<String, Any?>) {}
    override fun didUpdateInApps() {}
    override fun didUpdateSubscriptions() {}
    override fun inAppPurchaseDidComplete(purchase: Map<String, Any?>) {}
    override fun inAppRestoreDidComplete(result: Map<String, Any?>) {}

    override fun onMarketInstallInfo(intent: Intent?) {}
    override fun onMarketStoreError(errorCode: Int) {}
    override fun onUpdateInfo(intent: Intent?) {}
    override fun onUpdateStoreError(errorCode: Int) {}
    override fun onOfferActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun restoreDidFailWithError(error: Map<String, Any?>) {}
    /**
     * There are two overloads, one with an Activity and one without. A subclass must override the
     * one its caller actually invokes, because the other stays a no-op.
     */
    override fun shouldPurchaseInApp(product: Map<String, Any?>, activity: Activity) {}
    override fun shouldPurchaseInApp(product: Map<String, Any?>) {}
    override fun shouldPurchaseSubscription(product: Map<String, Any?>, activity: Activity) {}
    override fun shouldPurchaseSubscription(product: Map<String, Any?>) {}
    override fun shouldRestorePurchases() {}
    override fun subscriptionPurchaseDidComplete(purchase: Map<String, Any?>) {}
    override fun subscriptionRestoreDidComplete(result: Map<String, Any?>) {}
}
