/*
 * Reads the CPV ad's settings from a stream of parameter maps and stores each section on a
 * CPVOptionsCluster. parse runs twelve helpers in turn. Each helper builds its own Rx chain on the
 * same observable, keeps maps that contain one top-level key, and converts that key's value (a
 * nested map into an options object, or a string or int). It then calls the matching cluster
 * setter and logs on success. touch_options and video_options must be present, or the chain ends
 * in a parsing exception; the other keys fall back to a default (an empty map, 0, "undefined" or a
 * transparent colour). Every failure goes to setException instead of being thrown from the chain.
 */
package com.obrinex.crosspromovideo.options.parser;

import android.app.Activity;

import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.adfactory.options.parser.AdOptionsParser;
import com.obrinex.crosspromovideo.options.CPVAdOptions;
import com.obrinex.crosspromovideo.options.CPVCrossOptions;
import com.obrinex.crosspromovideo.options.CPVFirstStaticViewOptions;
import com.obrinex.crosspromovideo.options.CPVOptionsCluster;
import com.obrinex.crosspromovideo.options.CPVProgressOptions;
import com.obrinex.crosspromovideo.options.CPVSecondStaticViewOptions;
import com.obrinex.crosspromovideo.options.CPVTimerOptions;
import com.obrinex.crosspromovideo.options.CPVTouchOptions;
import com.obrinex.crosspromovideo.options.CPVVideoOptions;
import com.obrinex.crosspromovideo.options.CPVVolumeOptions;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Color;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the Activity to the base parser; the cross, second static view and volume options are
 * later built with it through getActivity().
 */
public class CPVOptionsParser extends AdOptionsParser {
    private static final String TAG = "eco-cpv-rpparser";

    /**
     * Given as the source name to every EcoParametersParsingException, so each failure carries
     * this parser's name next to the offending key.
     */
    private final String className = "CPVOptionsParser";

    public CPVOptionsParser(Activity activity) {
        super(activity);
    }

    @Override
    protected void parse(AdOptionsCluster options, Observable<Map<String, Object>> observableParameters) {
        // The cast ties this parser to CPVOptionsCluster: any other cluster type throws
        // ClassCastException here, before any key is read.
        CPVOptionsCluster cpvOptions = (CPVOptionsCluster) options;

        // Each helper subscribes to observableParameters separately, so the parameter stream is
        // subscribed once per key. A bad key is reported through the chain's error callback rather
        // than thrown out of parse.
        backgroundColor(cpvOptions, observableParameters);

        orientation(cpvOptions, observableParameters);

        durationTimeToClose(cpvOptions, observableParameters);

        adOptions(cpvOptions, observableParameters);

        firstStaticView(cpvOptions, observableParameters);

        secondStaticView(cpvOptions, observableParameters);

        crossOptions(cpvOptions, observableParameters);

        timerOptions(cpvOptions, observableParameters);

        progressOptions(cpvOptions, observableParameters);

        videoOptions(cpvOptions, observableParameters);

        volumeOptions(cpvOptions, observableParameters);

        touchOptions(cpvOptions, observableParameters);
    }

    /**
     * Required section: there is no defaultIfEmpty, so a missing touch_options key reaches
     * switchIfEmpty and reports a parsing exception with no cause. The error wrapper comes before
     * doOnNext, so the setter only ever sees a successfully built CPVTouchOptions, and an
     * exception from the setter itself reaches setException without being wrapped.
     */
    private void touchOptions(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "touch_options";

        // A null value under the key fails the map step, because RxJava 2 rejects null results. A
        // value that is not a Map fails the cast. Both failures are wrapped with the key and class
        // name.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o).map(objectMap -> new CPVTouchOptions(objectMap))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .doOnNext(options -> clusterOptions.setCpvTouchOptions(options))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException(tag, className)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set touch_options"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void volumeOptions(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "volume_options";

        // When the key is absent, defaultIfEmpty substitutes an empty HashMap, so CPVVolumeOptions
        // is still built and set. Because the wrapper follows doOnNext, a failure in the setter is
        // wrapped as well.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o)
                .defaultIfEmpty(new HashMap<>()).map(objectMap -> new CPVVolumeOptions(objectMap, getActivity()))
                .doOnNext(options -> clusterOptions.setCpvVolumeOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set volume_options"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void videoOptions(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "video_options";

        // Required like touch_options: an absent key reaches switchIfEmpty and fails. Here the
        // wrapper sits after doOnNext, so setter failures are wrapped too.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o).map(objectMap -> new CPVVideoOptions(objectMap))
                .doOnNext(options -> clusterOptions.setCpvVideoOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException(tag, className)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set video_options"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void timerOptions(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "timer_options";

        // A missing timer_options key yields CPVTimerOptions built from an empty map, so the
        // cluster receives a timer options object in that case too.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o)
                .defaultIfEmpty(new HashMap<>()).map(objectMap -> new CPVTimerOptions(objectMap))
                .doOnNext(options -> clusterOptions.setCpvTimerOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set timer_options"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void progressOptions(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "progress_options";

        // Optional in the same way as timer_options: the empty-map default stands in for a missing
        // key.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o)
                .defaultIfEmpty(new HashMap<>()).map(objectMap -> new CPVProgressOptions(objectMap))
                .doOnNext(options -> clusterOptions.setCpvProgressOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set progress_options"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void crossOptions(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "cross_options";

        // Optional. The options object needs the Activity, which is fetched through getActivity()
        // while mapping, not when the chain is assembled.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o)
                .defaultIfEmpty(new HashMap<>()).map(objectMap -> new CPVCrossOptions(objectMap, getActivity()))
                .doOnNext(options -> clusterOptions.setCpvCrossOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set cross_options"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void secondStaticView(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "second_static_view";

        // A missing key gives CPVSecondStaticViewOptions built from an empty map plus the
        // Activity.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o)
                .defaultIfEmpty(new HashMap<>()).map(objectMap -> new CPVSecondStaticViewOptions(objectMap, getActivity()))
                .doOnNext(options -> clusterOptions.setCpvSecondStaticViewOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException(tag, className)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set second_static_view"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void firstStaticView(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "first_static_view";

        // A missing key gives CPVFirstStaticViewOptions built from an empty map. Unlike the second
        // view, this constructor takes no Activity.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o)
                .defaultIfEmpty(new HashMap<>()).map(objectMap -> new CPVFirstStaticViewOptions(objectMap))
                .doOnNext(options -> clusterOptions.setCpvFirstStaticViewOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException(tag, className)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set first_static_view"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void adOptions(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "ad_options";

        // A missing ad_options key yields CPVAdOptions from an empty map. The success log below
        // says only "set options", without the key name.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (Map<String, Object>) o)
                .defaultIfEmpty(new HashMap<>()).map(objectMap -> new CPVAdOptions(objectMap))
                .doOnNext(options -> clusterOptions.setCpvAdOptions(options))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException(tag, className)))
                .subscribe(options -> {
                    Logger.d(TAG, String.format("set options"));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void durationTimeToClose(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        // The (int) cast unboxes an Integer. A Long, Double or String value throws
        // ClassCastException and a null value throws NullPointerException; both are wrapped as a
        // duration_time_to_close parsing error. A missing key stores 0.
        observableParameters.filter(map -> map.containsKey("duration_time_to_close"))
                .map(objectMap -> (int) objectMap.get("duration_time_to_close"))
                .defaultIfEmpty(0)
                .doOnNext(durationTimeInSeconds -> clusterOptions.setDurationTimeToClose(durationTimeInSeconds))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("duration_time_to_close", className, e)))
                .subscribe(durationTimeToClose -> {
                    // Logs the value actually set, so it prints 0 when the key was missing.
                    Logger.d(TAG, String.format("set duration_time_to_close: %d", durationTimeToClose));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void orientation(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "orientation";

        // The value is cast to String and stored as is, with no check against known orientations.
        // A missing key stores the literal "undefined".
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (String) o)
                .defaultIfEmpty("undefined")
                .doOnNext(orientation -> clusterOptions.setOrientation(orientation))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .subscribe(orientation -> {
                    Logger.d(TAG, String.format("set %s: %s", tag, orientation));
                }, e -> setException((EcoRuntimeException) e));
    }

    private void backgroundColor(CPVOptionsCluster clusterOptions, Observable<Map<String, Object>> observableParameters) {
        final String tag = "background_color";

        // Takes an RGBA hex string, passes it through Color.rgbaToArgb, then lets
        // android.graphics.Color.parseColor turn the result into a packed ARGB int. parseColor
        // throws IllegalArgumentException on text it cannot read, and that is wrapped like any
        // other failure. A missing key stores Color.argb(0, 0, 0, 0), which is 0, a fully
        // transparent colour.
        observableParameters.filter(objectMap -> objectMap.containsKey(tag))
                .map(objectMap -> objectMap.get(tag))
                .map(o -> (String) o)
                .map(hexRgbaString -> Color.rgbaToArgb(hexRgbaString))
                .map(s -> android.graphics.Color.parseColor(s))
                .defaultIfEmpty(android.graphics.Color.argb(0, 0, 0, 0))
                .doOnNext(argbColor -> clusterOptions.setBackgroundColor(argbColor))
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException(tag, className, e)))
                .subscribe(backgroundColor -> {
                    // %d prints the signed int, so any colour with alpha 0x80 or more logs as a
                    // negative number. For example, opaque black 0xFF000000 appears as -16777216.
                    Logger.d(TAG, String.format("set %s: %d", tag, backgroundColor));
                }, e -> setException((EcoRuntimeException) e));
    }
}
