package com.obrinex.rxbase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for the ad SDK's activity lifecycle feed (the SDK is not served): created and resumed
 * activities, as Wrapper reads them.
 */
public class ActivityCallback implements Application.ActivityLifecycleCallbacks {
    public static final PublishSubject<Activity> onCreated = PublishSubject.create();
    public static final PublishSubject<Activity> onResumed = PublishSubject.create();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onCreated.onNext(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onResumed.onNext(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
