/*
 * Provides an open, do-nothing implementation of the ad manager listener. Subclasses override only
 * the content, banner and rewarded-video events they need, and inherit empty handlers for the
 * rest.
 */
package com.lanvetor.shared_hms_iap.data.sad

import android.view.View

import com.obrinex.sadmanager.SAdManagerListener

open class SADManager : SAdManagerListener {
    /**
     * Each list entry maps a key to a nested map of values. This base class ignores it.
     */
    override fun contentIsReady(content: MutableList<MutableMap<String, Map<String, Any>>>) { }

    override fun contentViewIsFailedToShow(type: String, error: RuntimeException) { }

    override fun fullScreenContentDidDisappear(type: String?) { }

    override fun fullScreenContentWillAppear(type: String?) { }

    override fun nativeCloseButtonClicked(type: String) { }

    override fun nativeContentDidDisappear(type: String) { }

    override fun nativeContentIsReadyToShow(types: MutableList<String>) { }

    override fun nativeContentNeedClose(type: String) { }

    override fun nativeContentWillAppear(type: String) { }

    override fun rewardedVideoDidDisappear(rewarded: Boolean) { }

    override fun rewardedVideoIsFailedToShow(error: RuntimeException) { }

    override fun rewardedVideoIsReadyToShow() { }

    override fun rewardedVideoWillAppear() { }

    override fun standardBannerCloseButtonClicked() { }

    /**
     * The banner's View and its info map arrive together. Overriding this is the only way a
     * subclass receives the banner view.
     */
    override fun standardBannerIsReadyToShow(view: View, info: MutableMap<String, Any>) { }
}
