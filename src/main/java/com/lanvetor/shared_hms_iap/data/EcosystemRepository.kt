/*
 * Joins purchases, ads, privacy links and the launch screen behind one class. Construction wires a
 * subscription listener on the purchase manager, so each purchase result persists the flag through
 * SharedPref and switches ads on or off via the ad manager. Offer source values set here are
 * shared by both managers, and the ads callback reads them back when logging offer events.
 * Observers of the purchase flag register through SharedPref, which notifies them when the stored
 * flag changes.
 */
package com.lanvetor.shared_hms_iap.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obrinex.launchscreen.LaunchScreenManager
import com.obrinex.launchscreen.ui.CustomLayout
import com.obrinex.sadmanager.SadManager
import com.obrinex.sadmanager.support.SAdManagerStatus
import com.lanvetor.shared_hms_iap.R
import com.lanvetor.shared_hms_iap.data.gdpr.GDPRManager
import com.lanvetor.shared_hms_iap.data.purchase.PurchaseManagerImpl
import com.lanvetor.shared_hms_iap.data.sad.SADManagerImpl

class EcosystemRepository constructor(
    private val sharedPref: SharedPref,
    private val purchaseManagerImpl: PurchaseManagerImpl,
    private val sAdManagerHelper: SADManagerImpl,
    private val gdprManager: GDPRManager,
    private val context: Context
) {
    /**
     * Registering the payment listener at construction means purchase results that arrive after
     * initPurchaseManager already update ads and the stored flag.
     */
    init {
        setOnPaymentListener()
        setAdsCallback()
        Log.d("XUITA", "INIT")
    }

    /**
     * Both managers get the same value, and offer_show and offer_close events log
     * purchaseManagerImpl's copy as their value.
     */
    fun setOfferPlace(value: String) {
        Log.e("XUITA", "valueOfferSource: value: $value, ")
        purchaseManagerImpl.valueOfferSource = value
        sAdManagerHelper.valueOfferSource = value
    }

    //PRIVACY///////////////////////////
    fun getPrivacyUrl(): String {
        return gdprManager.getPrivacyUrl()
    }

    fun getTosUrl(): String {
        return gdprManager.getTosUrl()
    }

    //IAP////////////////////////////////
    fun initPurchaseManager(activity: Activity) {
        purchaseManagerImpl.initPurchaseManager(activity)
    }

    fun gotoPay(activity: Activity, productId: String) {
        purchaseManagerImpl.gotoPay(activity, productId)
    }

    private fun setOnPaymentListener() {
        purchaseManagerImpl.setOnPaymentListener(object :
            PurchaseManagerImpl.OnSubscriptionListener {
            // When not purchased, the stored flag becomes false and the ad status AllElemets, and
            // then ads are re-enabled.
            override fun onSubscriptionNotPurchased() {
                setSubscriptionPurchased(false)
                enableAds()
            }

            override fun onSubscriptionPurchased() {
                setSubscriptionPurchased(true)
                disableAds()
            }

            // Trial state goes to the ad manager only; the stored purchase flag is left untouched.
            override fun isTrialActive(trialActive: Boolean) {
                toggleTrial(trialActive)
            }
        })
    }

    fun offerActivityResult(requestCode: Int, data: Intent?) {
        purchaseManagerImpl.offerActivityResult(requestCode, data)
    }

    //ADS////////////////////////////////////
    fun logEventByName(event: String) {
        sAdManagerHelper.postEvent(event)
    }

    private fun disableAds() {
        sAdManagerHelper.disableAds()
    }

    private fun enableAds() {
        sAdManagerHelper.enableAds()
    }

    /**
     * Uses the constructor's context, not an Activity.
     */
    fun toggleTrial(isTrial: Boolean) {
        sAdManagerHelper.toggleTrial(isTrial, context)
    }

    fun setAdsCallback(adsCallback: SADManagerImpl.AdsCallback) {
        sAdManagerHelper.setAdsCallback(adsCallback)
        Log.d("XUITA", "setAdsCallback: SET")
    }

    // The callback object is built but not registered; callers register one via setAdsCallback(adsCallback)
    private fun setAdsCallback() {
        object : SADManagerImpl.AdsCallback {
            override fun offerOpen(type: String) {
                // valueOfferPlace is set before logging. For example, type banner with source
                // settings logs offer_show with params {banner=settings}.
                purchaseManagerImpl.valueOfferPlace = type
                logEvent("offer_show", type, purchaseManagerImpl.valueOfferSource)
                Log.e(
                    "XUITA",
                    " IN SETTER offerOpen: OFFER_SHOW: offer_show, type: $type, valueOfferSource: ${purchaseManagerImpl.valueOfferSource}"
                )
            }

            override fun offerClose(type: String) {
                purchaseManagerImpl.valueOfferPlace = type
                logEvent("offer_close", type, purchaseManagerImpl.valueOfferSource)
                Log.e(
                    "XUITA",
                    "IN SETTER offerClose: offerClose: offer_close, type: $type, valueOfferSource: ${purchaseManagerImpl.valueOfferSource}"
                )
            }

        }
    }

    /**
     * The ad status changes first, then the flag is written. If the value changed, the write fires
     * any listener added via registerPurchaseListener, which reports it through
     * PurchasedCallback.isPurchase.
     */
    fun setSubscriptionPurchased(purchased: Boolean) {
        if (purchased) {
            SadManager.setAdStatus(SAdManagerStatus.Nothing)
        } else {
            SadManager.setAdStatus(SAdManagerStatus.AllElemets)
        }
        sharedPref.setSubscriptionPurchased(purchased)
    }

    /**
     * Reads the persisted flag, which is false until a purchase result has been stored.
     */
    fun isSubscriptionPurchased(): Boolean {
        return sharedPref.getSubscriptionPurchased()
    }

    fun registerPurchaseListener(subscriptionPurchased: PurchasedCallback) {
        sharedPref.registerPurchaseListener(subscriptionPurchased)
    }

    fun unregisterPurchaseListener() {
        sharedPref.unregisterPurchaseListener()
    }

    fun reInitPurchaseManager(activity: Activity) {
        purchaseManagerImpl.reInitPurchaseManager(activity)
    }

    fun getPrice(): Boolean {
        return purchaseManagerImpl.getPrice()
    }

    /**
     * The context parameter shadows the constructor's one. Any exception from setting the custom
     * layout is printed and swallowed.
     */
    fun callLaunchScreen(context: Context) {
        try {
            LaunchScreenManager.setCustomFragment(object : CustomLayout(
                context, R.layout.layout_launch_screen, R.id.progressBar
            ) {
                override fun onMaxTimerArrived(p0: Long) {
                    Log.d("ECOSYSTEM", "onMaxTimerArrived")
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches ads off without storing a purchase or changing the ad status.
     */
    fun testBuy(){
        disableAds()
    }
}
