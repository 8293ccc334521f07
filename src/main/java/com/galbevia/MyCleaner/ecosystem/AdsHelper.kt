/*
 * Links the app to the SadManager ad library and the Analytic logger through one process-wide
 * object. initSadManagerListener builds a single SAdManagerListener that puts standard banners
 * into the given RelativeLayout. The same listener turns full-screen offer callbacks into
 * "offer_show" and "offer_close" events, each tagged with the offer name and the stored place.
 * PreferencesHelper is shared state: the listener reads place and writes offer, and disableAds and
 * enableAds write purchase. Both the start-offer listener and initSadManagerListener must be set
 * up before offer callbacks arrive, since both are read with no fallback.
 */
package com.galbevia.MyCleaner.ecosystem

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.obrinex.analytics.Analytic
import com.obrinex.analytics.LoggerApi
import com.obrinex.sadmanager.SAdManagerListener
import com.obrinex.sadmanager.SadManager
import com.obrinex.sadmanager.support.SAdManagerStatus
import com.galbevia.MyCleaner.data.PreferencesHelper

/**
 * The object keeps a RelativeLayout captured inside the listener, which is why the
 * static-field-leak lint check is suppressed.
 */
@SuppressLint("StaticFieldLeak")
object AdsHelper {

    /**
     * Re-fetched from Analytic on every post, so it only holds the last logger returned.
     */
    var mLoggerApi: LoggerApi? = null
    lateinit var onStartOfferCloseListener: OnStartOfferCloseListener
    private var mSadManagerListener: SAdManagerListener? = null
    var preferences: PreferencesHelper? = null

    fun setCloseStartOfferListener(onStartOfferCloseListener: OnStartOfferCloseListener) {
        AdsHelper.onStartOfferCloseListener = onStartOfferCloseListener
    }

    /**
     * If Analytic returns null, the event is skipped without any error.
     */
    fun postEvent(event: String) {
        mLoggerApi = Analytic.getLoggerApi()
        mLoggerApi?.logEvent(event)
    }

    fun postEventWithParameters(event: String, map: Map<String, Any>) {
        mLoggerApi = Analytic.getLoggerApi()
        mLoggerApi?.logEvent(event, map)
    }

    fun presentStandardBanner() {
        val isShow: Boolean =
            SadManager.isContentReadyForEventWithName("present_standard_banner", HashMap())
        if (isShow) {
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one; after 2000 ms only the event is logged, and nothing is presented here.
            Handler().postDelayed({
                mLoggerApi = Analytic.getLoggerApi()
                mLoggerApi!!.logEvent("present_standard_banner")
            }, 2000)
        }
    }


    fun initSadManagerListener(banner: RelativeLayout, context: Context) {
        // The listener must be built before it is registered; in the other order the first call
        // would register null.
        initSadManager(banner)
        //registration listener for SAdManager
        SadManager.addSAdManagerListener(mSadManagerListener)
        // Offer callbacks read preferences with !!, so they need this call to have run and place
        // to be set.
        preferences = PreferencesHelper.newInstance(context)
    }

    fun disableAds() {
        SadManager.setAdStatus(SAdManagerStatus.Nothing)
        // If preferences is still null, only the ad status changes and purchase is not stored.
        preferences?.purchase = true
    }

    fun enableAds() {
        SadManager.setAdStatus(SAdManagerStatus.AllElemets)
        preferences?.purchase = false
    }

    private fun initSadManager(banner: RelativeLayout) {
        mSadManagerListener = object : SAdManagerListener {
            override fun contentIsReady(placements: List<Map<String, Map<String?, Any?>>>) {}

            override fun standardBannerIsReadyToShow(view: View, width: Map<String, Any>) {
                SadManager.presentStandardBannerWithParameters(
                    view,
                    banner as ViewGroup,
                    width
                )
            }

            override fun standardBannerCloseButtonClicked() {
                postEvent("ads_cross")
                // The stored place labels later offer_show and offer_close events.
                preferences?.place = "banner_cross"
            }

            override fun contentViewIsFailedToShow(
                offer: String,
                error: RuntimeException
            ) {
            }

            override fun fullScreenContentWillAppear(offer: String) {
                Log.e("Test", "fullScreenContentWillAppear($offer) with place: ${preferences?.place!!}")
                // Example: offer "start_offer" with place "banner_cross" logs offer_show with
                // source=start_offer and place=banner_cross.
                preferences?.offer = offer
                val map = HashMap<String, Any>()
                map["source"] = offer
                map["place"] = preferences?.place!!
                postEventWithParameters("offer_show", map)
            }

            override fun fullScreenContentDidDisappear(offer: String) {
                Log.e("Test", "fullScreenContentDidDisappear($offer) with place: ${preferences?.place!!}")
                // Only "start_offer" calls the close listener; it must first be set through
                // setCloseStartOfferListener, or the lateinit access throws. Other offers are only
                // logged.
                when (offer) {
                    "start_offer" -> onStartOfferCloseListener.onStartOfferClose()
                }
                val map = HashMap<String, Any>()
                map["source"] = offer
                map["place"] = preferences?.place!!
                postEventWithParameters("offer_close", map)
            }

            // Native and rewarded-video callbacks do nothing here.
            override fun nativeContentWillAppear(offer: String) {}
            override fun nativeContentDidDisappear(offer: String) {}
            override fun nativeCloseButtonClicked(offer: String) {}
            override fun nativeContentNeedClose(offer: String) {}
            override fun nativeContentIsReadyToShow(offers: List<String>) {}

            override fun rewardedVideoIsReadyToShow() {}
            override fun rewardedVideoIsFailedToShow(error: RuntimeException) {}
            override fun rewardedVideoWillAppear() {}
            override fun rewardedVideoDidDisappear(isRewarded: Boolean) {}
        }
    }

    /**
     * Implemented by whatever must react when the start offer closes.
     */
    interface OnStartOfferCloseListener {
        fun onStartOfferClose()
    }

}
