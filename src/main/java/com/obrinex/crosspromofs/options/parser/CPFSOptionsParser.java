/*
 * Fills a CPFSOptionsCluster from the top-level options map, one section at a time. parse runs a
 * fixed sequence of private parsers, each subscribing to the same map stream. Two of them read
 * plain values (background color and orientation). The rest each pull a nested map out under their
 * key, hand it to the matching options class constructor and store the result on the cluster
 * through its setter. A missing key is never an error here, since it yields an empty nested map or
 * a default value. Failures are wrapped with the key that caused them and passed to the inherited
 * setException instead of escaping from the stream.
 */
package com.obrinex.crosspromofs.options.parser;

import android.app.Activity;
import android.graphics.Color;

import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.adfactory.options.parser.AdOptionsParser;
import com.obrinex.crosspromofs.options.CPFSAdOptions;
import com.obrinex.crosspromofs.options.CPFSCrossOptions;
import com.obrinex.crosspromofs.options.CPFSCustomOptions;
import com.obrinex.crosspromofs.options.CPFSDeviceOptions;
import com.obrinex.crosspromofs.options.CPFSOfferOptions;
import com.obrinex.crosspromofs.options.CPFSOptionsCluster;
import com.obrinex.crosspromofs.options.CPFSPreferenceExtras;
import com.obrinex.crosspromofs.options.CPFSProgressOptions;
import com.obrinex.crosspromofs.options.CPFSPurchaseExtras;
import com.obrinex.crosspromofs.options.CPFSPurchaseOptions;
import com.obrinex.crosspromofs.options.CPFSTimerOptions;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CPFSOptionsParser extends AdOptionsParser {
    private static final String TAG = "eco-cpv-rpparser";
    private final String className = "CPFSOptionsParser";

    public CPFSOptionsParser(Activity activity) {
        super(activity);
    }

    /**
     * The cast runs outside any stream, so a cluster of another type throws ClassCastException
     * straight out of parse. Each section writes a different cluster setter, so the call order
     * only sets the order in which failures reach setException.
     */
    @Override
    protected void parse(AdOptionsCluster adOptionsCluster, Observable<Map<String, Object>> map) {
        CPFSOptionsCluster options = (CPFSOptionsCluster) adOptionsCluster;

        backgroundColor(options, map);
        orientation(options, map);
        crossOptions(options, map);
        timerOptions(options, map);
        progressOptions(options, map);
        offerOptions(options, map);
        adOptions(options, map);
        deviceOptions(options, map);
        purchaseOptions(options, map);
        purchaseExtra(options, map);
        preferenceExtra(options, map);
        customOptions(options, map);
    }

    /**
     * This pattern is shared by every nested section below. The value under the key is cast to Map
     * without checking its contents, so a non-map value fails here with ClassCastException, while
     * a map holding wrong value types only fails inside the options constructor. A missing key
     * substitutes an empty HashMap, so the constructor builds an object of pure defaults. The
     * setter runs in doOnNext, so the cluster is updated only when construction succeeds.
     * Otherwise the wrapped error goes to setException and the cluster field is not set by this
     * section.
     */
    private void preferenceExtra(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("preference_extra_options"))
                .map(source -> (Map<String, Object>) source.get("preference_extra_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSPreferenceExtras(source))
                .doOnNext(source -> options.setCpfsPreferenceExtras(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("preference_extra_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set preference_extra_options")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * Reads purchase_extra_options into CPFSPurchaseExtras, following the same pattern as
     * preferenceExtra.
     */
    private void purchaseExtra(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("purchase_extra_options"))
                .map(source -> (Map<String, Object>) source.get("purchase_extra_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSPurchaseExtras(source))
                .doOnNext(source -> options.setCpfsPurchaseExtras(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("purchase_extra_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set purchase_extra_options")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * Reads purchase_options into CPFSPurchaseOptions, and an absent key still produces an options
     * object built from an empty map.
     */
    private void purchaseOptions(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("purchase_options"))
                .map(source -> (Map<String, Object>) source.get("purchase_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSPurchaseOptions(source))
                .doOnNext(source -> options.setCpfsPurchaseOptions(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("purchase_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set purchase_options")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * Reads device_options into CPFSDeviceOptions, following the same pattern.
     */
    private void deviceOptions(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("device_options"))
                .map(source -> (Map<String, Object>) source.get("device_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSDeviceOptions(source))
                .doOnNext(source -> options.setCpfsDeviceOptions(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("device_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set device_options")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * Reads ad_options into CPFSAdOptions, following the same pattern.
     */
    private void adOptions(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("ad_options"))
                .map(source -> (Map<String, Object>) source.get("ad_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSAdOptions(source))
                .doOnNext(source -> options.setCpfsAdOptions(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("ad_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set adoptions")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * Reads offer_options into CPFSOfferOptions, following the same pattern.
     */
    private void offerOptions(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("offer_options"))
                .map(source -> (Map<String, Object>) source.get("offer_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSOfferOptions(source))
                .doOnNext(source -> options.setCpfsOfferOptions(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("offer_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set offer_options")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * When a timer key is bad, CPFSTimerOptions throws a RuntimeException around its own parsing
     * error. For example, a string under width_of_timer_line arrives here as that
     * RuntimeException, and this handler wraps it again under timer_options. An absent
     * timer_options gives a timer that is active, has duration 3, sits top-left, and has a white
     * line and a half-transparent black background.
     */
    private void timerOptions(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("timer_options"))
                .map(source -> (Map<String, Object>) source.get("timer_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSTimerOptions(source))
                .doOnNext(source -> options.setCpfsTimerOptions(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("timer_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set timer_options")),
                        error -> setException((EcoRuntimeException) error));
    }

    private void progressOptions(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("progress_options"))
                .map(source -> (Map<String, Object>) source.get("progress_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSProgressOptions(source))
                .doOnNext(source -> options.setCpfsProgressOptions(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("progress_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set progress_options")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * Unlike the other sections, this constructor also receives the activity held by the base
     * parser, through getActivity().
     */
    private void crossOptions(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("cross_options"))
                .map(source -> (Map<String, Object>) source.get("cross_options"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSCrossOptions(source, getActivity()))
                .doOnNext(source -> options.setCpfsCrossOptions(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("cross_options", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set cross_options")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * Reads the key "customization", which has no _options suffix, into CPFSCustomOptions.
     */
    private void customOptions(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("customization"))
                .map(source -> (Map<String, Object>) source.get("customization"))
                .defaultIfEmpty(new HashMap<>())
                .map(source -> new CPFSCustomOptions(source))
                .doOnNext(source -> options.setCpfsCustomOptions(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("customization", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set customization")),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * Stores the raw string with no check of its value, and a missing key stores "undefined". A
     * non-string value fails the String cast. Its error is labelled "orientation parse error"
     * instead of the bare key.
     */
    private void orientation(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("orientation"))
                .map(source -> (String) source.get("orientation"))
                .defaultIfEmpty("undefined")
                .doOnNext(source -> options.setOrientation(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("orientation parse error", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set orientation: %s", source)),
                        error -> setException((EcoRuntimeException) error));
    }

    /**
     * This is the cluster-level background, separate from the timer's own background_color inside
     * timer_options. The default argb(0,0,0,0) is fully transparent. A present but malformed color
     * string is an error and does not fall back to the default, because defaultIfEmpty only covers
     * a missing key.
     */
    private void backgroundColor(CPFSOptionsCluster options, Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("background_color"))
                .map(source -> (String) source.get("background_color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(source -> Color.parseColor(source))
                .defaultIfEmpty(Color.argb(0, 0, 0, 0))
                .doOnNext(source -> options.setBackgroundColor(source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("background_color", className, error)))
                .subscribe(source -> Logger.d(TAG, String.format("set background_color: %d", source)),
                        error -> setException((EcoRuntimeException) error));
    }
}
