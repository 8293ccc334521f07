/*
 * Fills a NativeOptionsCluster from a parameter Observable by running ten independent RxJava
 * pipelines, one per top-level key. Nine of them take the nested map under their key, or an empty
 * HashMap when the key is absent, pass it to the matching options constructor such as
 * NativeTimerOptions, and store the result on the cluster. The tenth parses the cluster's own
 * background colour string. A failure, including an exception thrown by an options constructor, is
 * wrapped with the key and this class name and passed to setException rather than thrown, so one
 * bad section does not stop the remaining ones.
 */
package com.obrinex.crosspromonative.options.parser;

import android.app.Activity;
import android.graphics.Color;

import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.adfactory.options.parser.AdOptionsParser;
import com.obrinex.crosspromonative.options.CPFSCustomOptions;
import com.obrinex.crosspromonative.options.NativeAdOptions;
import com.obrinex.crosspromonative.options.NativeCrossOptions;
import com.obrinex.crosspromonative.options.NativeDeviceOptions;
import com.obrinex.crosspromonative.options.NativeOptionsCluster;
import com.obrinex.crosspromonative.options.NativePreferenceExtras;
import com.obrinex.crosspromonative.options.NativeProgressOptions;
import com.obrinex.crosspromonative.options.NativePurchaseExtras;
import com.obrinex.crosspromonative.options.NativePurchaseOptions;
import com.obrinex.crosspromonative.options.NativeTimerOptions;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets setException from its superclass, and each pipeline hands its error there.
 */
public class NativeOptionsParser extends AdOptionsParser {

    private static final String TAG = "eco-native-options-parser";

    /**
     * Goes into every EcoParametersParsingException alongside the key, naming this parser as the
     * place the failure was caught.
     */
    private final String className = "NativeOptionsParser";

    public NativeOptionsParser(Activity activity) {
        super(activity);
    }

    /**
     * The cast runs outside every pipeline, so a cluster of another type throws ClassCastException
     * straight to the caller and never reaches setException. Each call below subscribes to params
     * anew, so params is consumed ten times, in this order.
     */
    @Override
    protected void parse(AdOptionsCluster cluster, Observable<Map<String, Object>> params) {
        NativeOptionsCluster nativeOptionsCluster = (NativeOptionsCluster) cluster;

        backgroundColor(nativeOptionsCluster, params);

        crossOptions(nativeOptionsCluster, params);

        adOptions(nativeOptionsCluster, params);

        timerOptions(nativeOptionsCluster, params);

        progressOptions(nativeOptionsCluster, params);

        deviceOptions(nativeOptionsCluster, params);

        purchaseOptions(nativeOptionsCluster, params);

        purchaseExtra(nativeOptionsCluster, params);

        preferenceExtra(nativeOptionsCluster, params);

        customOptions(nativeOptionsCluster, params);
    }

    private void adOptions(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "ad_options";

        // An absent key yields an empty map, which leaves the options class to apply its own
        // defaults. Map.class::cast rejects a non-map value, such as a string under "ad_options",
        // with ClassCastException. A null value fails even earlier, because RxJava 2's map does
        // not accept a null result.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(m -> new NativeAdOptions(m))
                .doOnNext(o -> cluster.setNativeAdOptions(o))
                .onErrorResumeNext(e -> {
                    // The key in the wrapper shows which section failed, even when the cause comes
                    // from inside the nested options' own parsing.
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        o -> Logger.d(TAG, String.format("set adoptions")),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void crossOptions(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "cross_options";

        // Uses the same path as adOptions: a nested map or an empty one, then a cast, then
        // construction, so a bad value under "cross_options" is reported under this key.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(m -> new NativeCrossOptions(m))
                .doOnNext(o -> cluster.setNativeCrossOptions(o))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        o -> Logger.d(TAG, String.format("set %s", KEY)),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void timerOptions(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "timer_options";

        // NativeTimerOptions throws a RuntimeException from its constructor when any timer key
        // fails. Because that happens inside map, it becomes this stream's error and is wrapped
        // again, so the stored error names "timer_options" with the timer key's error underneath.
        // With no "timer_options" key, the timer is built from an empty map and every timer field
        // takes its default.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(m -> new NativeTimerOptions(m))
                .doOnNext(o -> cluster.setTimerOptions(o))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        o -> Logger.d(TAG, String.format("set %s", KEY)),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void progressOptions(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "progress_options";

        // Uses the same nested-map path, and the "progress_options" section is parsed after the
        // timer section.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(m -> new NativeProgressOptions(m))
                .doOnNext(o -> cluster.setProgressOptions(o))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        o -> Logger.d(TAG, String.format("set %s", KEY)),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void backgroundColor(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "background_color";
        // Fully transparent, value 0. This differs from NativeTimerOptions' own half-transparent
        // black background default, so the cluster colour and the timer colour default
        // differently.
        final int DEFAULT = Color.argb(0, 0, 0, 0);

        // Follows the same colour path as NativeTimerOptions: the string goes through rgbaToArgb
        // and then Color.parseColor, which throws IllegalArgumentException for unreadable text. An
        // absent key sets 0 on the cluster.
        params.filter(m -> m.containsKey(KEY))
                .map(m -> (String) m.get(KEY))
                .map(o -> com.obrinex.utils.Color.rgbaToArgb(o))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(DEFAULT)
                .doOnNext(i -> cluster.setBackgroundColor(i))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        i -> Logger.d(TAG, String.format("set %s: %d", KEY, i)),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void deviceOptions(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "device_options";

        // Uses the same nested-map path; a non-map value under "device_options" fails the cast and
        // is reported under this key.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(m -> new NativeDeviceOptions(m))
                .doOnNext(o -> cluster.setDeviceOptions(o))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        o -> Logger.d(TAG, String.format("set %s", KEY)),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void purchaseOptions(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "purchase_options";

        // Uses the same nested-map path, ending in setPurchaseOptions; "purchase_options" is
        // separate from the "purchase_extra_options" section that follows.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(m -> new NativePurchaseOptions(m))
                .doOnNext(o -> cluster.setPurchaseOptions(o))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        o -> Logger.d(TAG, String.format("set %s", KEY)),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void purchaseExtra(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "purchase_extra_options";

        // Reads the key "purchase_extra_options", which is longer than the method name, and stores
        // the result with setPurchaseExtras.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(m -> new NativePurchaseExtras(m))
                .doOnNext(e -> cluster.setPurchaseExtras(e))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        o -> Logger.d(TAG, String.format("set %s", KEY)),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void preferenceExtra(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "preference_extra_options";

        // Reads "preference_extra_options" and otherwise follows the same empty-map fallback and
        // error wrapping as the sections above.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(m -> new NativePreferenceExtras(m))
                .doOnNext(e -> cluster.setPreferenceExtras(e))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        o -> Logger.d(TAG, String.format("set %s", KEY)),
                        e -> setException((EcoRuntimeException) e)
                );
    }

    private void customOptions(NativeOptionsCluster cluster, Observable<Map<String, Object>> params) {
        final String KEY = "customization";

        // Reads the key "customization" rather than a name matching the method, builds
        // CPFSCustomOptions from it, and stores that object as the cluster's custom options. It
        // runs last.
        params
                .filter(m -> m.containsKey(KEY))
                .map(m -> m.get(KEY))
                .defaultIfEmpty(new HashMap<>())
                .map(Map.class::cast)
                .map(p -> new CPFSCustomOptions(p))
                .doOnNext(c -> cluster.setNativeCustomOptions(c))
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        c -> Logger.d(TAG, String.format("set %s", KEY)),
                        e -> setException((EcoRuntimeException) e)
                );
    }
}
