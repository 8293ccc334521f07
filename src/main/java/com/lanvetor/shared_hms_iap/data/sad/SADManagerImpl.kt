/*
 * Bridges ad-manager events to an app callback and analytics. The class registers itself as a
 * listener when built, and its setters turn ads on or off or record a trial flag. When full-screen
 * content appears or disappears, it forwards the type to the optional callback and logs an event
 * tagged with the current offer source.
 */
package com.lanvetor.shared_hms_iap.data.sad

import android.content.Context
import android.util.Log

import com.obrinex.analytics.Analytic
import com.obrinex.analytics.LoggerApi
import com.obrinex.preferences.PreferenceStorage
import com.obrinex.sadmanager.SadManager
import com.obrinex.sadmanager.support.SAdManagerStatus
import com.lanvetor.shared_hms_iap.data.logEvent
import com.lanvetor.shared_hms_iap.utils.OFFER_CLOSE
import com.lanvetor.shared_hms_iap.utils.OFFER_SHOW
import com.lanvetor.shared_hms_iap.utils.START_OFFER

class SADManagerImpl : SADManager() {


    /**
     * This is null until setAdsCallback is called. Until then, open and close events are still
     * logged, but no callback runs.
     */
    private var adsCallback: AdsCallback? = null
    private var mLoggerApi : LoggerApi? = null

    /**
     * Registration happens at construction, so events can arrive before setAdsCallback or
     * valueOfferSource have been set.
     */
    init {
        SadManager.addSAdManagerListener(this)
    }

    /**
     * The logger is looked up again on every call, and the field keeps only the latest one. If no
     * logger is returned, nothing is logged.
     */
    fun postEvent(event: String) {
        mLoggerApi = Analytic.getLoggerApi()
        mLoggerApi?.logEvent(event)
    }


    fun disableAds() {
        SadManager.setAdStatus(SAdManagerStatus.Nothing)
    }

    fun enableAds() {
        SadManager.setAdStatus(SAdManagerStatus.AllElemets)
    }

    /**
     * This is the place label attached to OFFER_SHOW and OFFER_CLOSE events. Callers set it before
     * an offer shows, so the event is tagged with where the offer was opened from.
     */
    var valueOfferSource: String = START_OFFER
    fun setAdsCallback(adsCallback: AdsCallback) {
        this.adsCallback = adsCallback
    }
    /**
     * Stores a small JSON text under the key "trial". For example, isTrial = true stores
     * {"hasTrial": true }.
     */
    fun toggleTrial( isTrial: Boolean, context: Context) {

        val l = "{\"hasTrial\": $isTrial }"
        Log.e("Test", "onPurchaseComplete")
        PreferenceStorage.putString(context, PreferenceStorage.CROSSPROMO_FS_ENVIRONMENT, "trial", l)
    }

    /**
     * The callback runs first and the analytics event second. Both use the same non-null type.
     */
    override fun fullScreenContentWillAppear(type: String?) {
        adsCallback?.offerOpen(type!!)
        logEvent(OFFER_SHOW, type!!, valueOfferSource)
        Log.e("XUITA", "offerOpen: OFFER_SHOW: $OFFER_SHOW, type: $type, place: $valueOfferSource")
    }

    override fun fullScreenContentDidDisappear(type: String?) {
        adsCallback?.offerClose(type!!)
        logEvent(OFFER_CLOSE, type!!, valueOfferSource)
    }


    /**
     * Implemented by the app to react when a full-screen offer opens or closes. Each method
     * receives the content type string.
     */
    interface AdsCallback {
        fun offerOpen(type: String)
        fun offerClose(type: String)
    }
}
