/*
 * Sets up app-wide reactive state and debug logging at startup. init parses the keys JSON into
 * keysJson, stores the first app config, and tracks every created or resumed activity. On the
 * first created activity it reads the app's BuildConfig.DEBUG to pick a log level, and in debug
 * builds it formats and logs each map pushed to events at a level chosen from its id. It then
 * instantiates the given subclasses by reflection and publishes the parsed keys as app_json.
 * ecoErrorSend logs a failure and republishes it as an eco_error event.
 */
package com.obrinex.rxbase;

import android.app.Activity;
import android.content.Context;

import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Wrapper {
    private static final String TAG = Wrapper.class.getSimpleName();
    private static final String BUILD_TECH_VERSION = "build_tech_version";

    /**
     * Maps pushed here are printed only in debug builds, by the logger chain in init; each needs a
     * String id and should carry a sender.
     */
    public static PublishSubject<Map<String, Object>> events = PublishSubject.<Map<String, Object>>create();
    public static PublishSubject<Map<String, Object>> analytics = PublishSubject.<Map<String, Object>>create();
    /**
     * Replays the most recent created or resumed activity to late subscribers.
     */
    protected static BehaviorSubject<Activity> activity = BehaviorSubject.create();
    /**
     * Holds the object parsed in init; its current value is read back with getValue when app_json
     * is published.
     */
    protected static BehaviorSubject<JSONObject> keysJson = BehaviorSubject.create();
    protected static BehaviorSubject<JSONObject> appConfigJson = BehaviorSubject.create();

    static {
        // Stays at level 8 until the first created activity shows whether the build is debug,
        // which may lower it to 2.
        Logger.setLogLevel(8);
        AssetsFileReader.init();
    }

    protected static void init(final String jsonString, Set<Class<? extends Wrapper>> subClasses) {

        // With no scheduler this runs synchronously, so keysJson already holds the parsed object
        // when app_json is published at the end of init.
        Observable.fromCallable(() -> new JSONObject(jsonString))
                .doOnNext(json -> keysJson.onNext(json))
                .subscribe(json -> Logger.d(TAG, "keysJson: " + json.toString(2)));

        // Only the first app_config_json value is stored; take(1) ends the subscription after it.
        Rx.subscribe("app_config_json", JSONObject.class)
        .take(1)
        .doOnNext(json -> appConfigJson.onNext(json))
                .subscribe(json -> Logger.d(TAG, "appConfigJson: " + json.toString(2)));


        Observable.merge(ActivityCallback.onCreated, ActivityCallback.onResumed)
                .doOnNext(a -> activity.onNext(a)).subscribe();

        keysJson.filter(json -> json.has(BUILD_TECH_VERSION))
                .map(json -> Integer.toString(json.getInt(BUILD_TECH_VERSION)))
                .subscribe(buildTechVersion -> Logger.i(TAG, BUILD_TECH_VERSION + ": " + buildTechVersion));

        // Runs once, for the first created activity, whose package name is used to locate
        // BuildConfig. Because keysJson is a BehaviorSubject, the inner subscription logs the
        // current keys at once and any later ones too.
        ActivityCallback.onCreated.take(1)
                .doOnNext(a -> activity.onNext(a))
                .map(Wrapper::getBuildConfigDebugValue)
                .doOnNext(isDebug -> Logger.setLogLevel(isDebug ? 2 : 8))
                .doOnNext(isDebug -> keysJson.doOnNext(json -> Logger.d(TAG, json.toString(2))).subscribe())
                .filter(isDebug -> isDebug)
                .flatMap(l -> events)
                .concatMap(event -> Observable.<Object>just("[" + Thread.currentThread().getName() + "] " + event.get("sender") + ": ")
                        .concatWith(Observable.just(event.get("id")))
                        .concatWith(Observable.fromIterable(event.entrySet())
                                .filter(e -> !"id".equals(e.getKey()))
                                .filter(e -> !"sender".equals(e.getKey()))
                                .map(e -> (", " + (e.getKey().equals("value") ? "" : (e.getKey() + ": ")) + e.getValue())))
                        .collect(StringBuilder::new, StringBuilder::append)
                        .map(StringBuilder::toString)
                        .toObservable()
                        .concatMap(v -> Observable.<String>concat(
                                Observable.just("fail", "error", "no_fill", "log")
                                        .filter(s -> ((String) event.get("id")).contains(s))
                                        .doOnNext(s -> Logger.e("Rx", v)),
                                Observable.just("loaded", "available", "ready", "shown", "session_start", "app_foreground", "app_background", "anal")
                                        .filter(s -> ((String) event.get("id")).contains(s))
                                        .doOnNext(s -> Logger.i("Rx", v)),
                                Observable.just("ad_enabled", "requested", "show", "init")
                                        .filter(s -> ((String) event.get("id")).contains(s))
                                        .doOnNext(s -> Logger.w("Rx", v)),
                                Observable.just("width", "height", "app_json", "activity_on")
                                        .filter(s -> ((String) event.get("id")).contains(s))
                                        .doOnNext(s -> Logger.v("Rx", v)))
                                .firstOrError()
                                .toObservable()
                                .ignoreElements()
                                .toObservable()
                                .onErrorReturn(t -> v)))
                .subscribe(s -> Logger.d("Rx", s.toString()), t -> {throw new OnErrorNotImplementedException("Rx log", t);});

        // Publishes the app_start analytics event once, on the first resumed activity.
        ActivityCallback.onResumed.take(1)
                .doOnNext(a -> Rx.publish("analytic_app_event", TAG, "event_name", "app_start"))
                .subscribe();


        // Each subclass is built through its no-argument constructor, so the subscriptions above
        // are already in place when it runs.
        for (Class<? extends Wrapper> c: subClasses) {
            try {
                c.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            Logger.d(TAG, "Instantiated: " + c.getName());
        }

        // Publishes the keys parsed at the top of init, not any later value.
        Rx.publish("app_json", TAG,  keysJson.getValue());
    }

    /**
     * Reads the static DEBUG field of the app's BuildConfig class by reflection. If the class or
     * field is missing or cannot be accessed, it falls back to true, which leaves debug logging
     * on.
     */
    private static Boolean getBuildConfigDebugValue(Context context) {
        boolean isDebug = true;
        try {
            isDebug = (Boolean) Class.forName(context.getPackageName() + ".BuildConfig").getField("DEBUG").get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isDebug;
    }

    public static void ecoErrorSend(String where, Throwable e) {
        ecoErrorSend(where, e, null);
    }

    /**
     * Publishes eco_error with alternating key/value entries: module and throwable, plus params
     * only when extras is not null.
     */
    public static void ecoErrorSend(String where, Throwable e, HashMap<String,String> extras) {
        Logger.e(where, e);
        Rx.publish("eco_error", where,
                extras != null
                        ? new Object[]{"module", where, "throwable", e, "params", extras}
                        : new Object[]{"module", where, "throwable", e});
    }

}
