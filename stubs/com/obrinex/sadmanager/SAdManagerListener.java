package com.obrinex.sadmanager;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's listener interface (the SDK is not served), as the app implements it.
 */
public interface SAdManagerListener {
    void contentIsReady(List<Map<String, Map<String, Object>>> content);

    void standardBannerIsReadyToShow(View view, Map<String, Object> info);

    void standardBannerCloseButtonClicked();

    void contentViewIsFailedToShow(String type, RuntimeException error);

    void fullScreenContentWillAppear(String type);

    void fullScreenContentDidDisappear(String type);

    void nativeContentWillAppear(String type);

    void nativeContentDidDisappear(String type);

    void nativeCloseButtonClicked(String type);

    void nativeContentNeedClose(String type);

    void nativeContentIsReadyToShow(List<String> types);

    void rewardedVideoIsReadyToShow();

    void rewardedVideoIsFailedToShow(RuntimeException error);

    void rewardedVideoWillAppear();

    void rewardedVideoDidDisappear(boolean rewarded);
}
