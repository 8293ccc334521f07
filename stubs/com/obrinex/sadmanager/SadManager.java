package com.obrinex.sadmanager;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinex.rxbase.ActivityCallback;
import com.obrinex.sadmanager.support.SAdManagerStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's smart-ads manager (the SDK is not served; no ads are fetched). While
 * ads are on, when the app first comes to the front it reports a plain banner as ready and the
 * "start_offer" full-screen content as shown, then as closed once the launch screen's time
 * (10 s) is over. When the status becomes Nothing, that banner leaves its container. Listeners
 * are called on the main thread one after another, each in its own message.
 */
public final class SadManager {
    public static final String START_OFFER = "start_offer";
    public static final long START_OFFER_MILLIS = 10_000L;

    private static final List<SAdManagerListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static SAdManagerStatus status = SAdManagerStatus.AllElemets;

    private static Application startedApp;
    private static View placedBanner;

    static {
        ActivityCallback.onResumed.filter(activity -> activity.getApplication() != startedApp)
                .subscribe(SadManager::onAppStart);
    }

    private SadManager() {
    }

    public static void addSAdManagerListener(SAdManagerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void setAdStatus(SAdManagerStatus adStatus) {
        status = adStatus;
        if (adStatus == SAdManagerStatus.Nothing) {
            handler.post(() -> {
                if (placedBanner != null && placedBanner.getParent() instanceof ViewGroup) {
                    ((ViewGroup) placedBanner.getParent()).removeView(placedBanner);
                }
            });
        }
    }

    public static boolean isContentReadyForEventWithName(String eventName, Map<String, Object> params) {
        return status != SAdManagerStatus.Nothing;
    }

    public static void presentStandardBannerWithParameters(View banner, ViewGroup container, Map<String, Object> params) {
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        container.addView(banner);
    }

    private static void onAppStart(Activity activity) {
        startedApp = activity.getApplication();
        if (status == SAdManagerStatus.Nothing) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        placedBanner = banner;
        notifyInTurn(new ArrayList<>(listeners), listener ->
                listener.standardBannerIsReadyToShow(banner, Collections.singletonMap("height", 150)));
        notifyInTurn(new ArrayList<>(listeners), listener -> listener.fullScreenContentWillAppear(START_OFFER));
        handler.postDelayed(() -> notifyInTurn(new ArrayList<>(listeners),
                listener -> listener.fullScreenContentDidDisappear(START_OFFER)), START_OFFER_MILLIS);
    }

    private interface Call {
        void on(SAdManagerListener listener);
    }

    private static void notifyInTurn(List<SAdManagerListener> pending, Call call) {
        if (pending.isEmpty()) {
            return;
        }
        handler.post(() -> {
            call.on(pending.remove(0));
            notifyInTurn(pending, call);
        });
    }
}
