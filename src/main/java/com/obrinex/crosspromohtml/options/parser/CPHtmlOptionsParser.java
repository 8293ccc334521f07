/*
 * Turns the decoded ad parameters into the option objects of a CP HTML options cluster. parse
 * casts the cluster and then hands the same source observable to eight field parsers, each of
 * which subscribes separately. Each parser picks out one key, builds a value or option object from
 * it, stores it through the matching cluster setter and logs it. A missing key yields a default
 * value instead. Any failure is wrapped as an EcoParametersParsingException and passed to
 * setException.
 */
package com.obrinex.crosspromohtml.options.parser;

import android.app.Activity;
import android.graphics.Color;

import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.adfactory.options.parser.AdOptionsParser;
import com.obrinex.crosspromohtml.options.CPHtmlAdOptions;
import com.obrinex.crosspromohtml.options.CPHtmlCrossOptions;
import com.obrinex.crosspromohtml.options.CPHtmlDeviceOptions;
import com.obrinex.crosspromohtml.options.CPHtmlOfferOptions;
import com.obrinex.crosspromohtml.options.CPHtmlOptionsCluster;
import com.obrinex.crosspromohtml.options.CPHtmlProgressOptions;
import com.obrinex.crosspromohtml.options.CPHtmlTimerOptions;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * The CP HTML options parser.
 */
public class CPHtmlOptionsParser extends AdOptionsParser {

    /**
     * Log tag shared by every debug line this parser writes.
     */
    private static final String TAG = "eco-cpv-rpparser";

    /**
     * Passed into each EcoParametersParsingException so a failure names the parser it came from.
     */
    private final String className = "CPHtmlOptionsParser";

    /**
     * Instantiates a new  CP HTML options parser.
     *
     * @param activity the activity
     */
    public CPHtmlOptionsParser(Activity activity) {
        // The base class keeps the activity, and crossOptions later reads it back through
        // getActivity().
        super(activity);
    }

    @Override
    protected void parse(final AdOptionsCluster options, final Observable<Map<String, Object>> source) {
        // The cluster must be a CPHtmlOptionsCluster; any other type throws ClassCastException
        // here, before a subscription is made and outside the setException path.
        final CPHtmlOptionsCluster cluster = (CPHtmlOptionsCluster) options;
        // The source is subscribed once per call below, in this order, so a cold source is
        // replayed eight times, and each key is checked against every emitted map.
        backgroundColor(cluster, source);
        orientation(cluster, source);
        crossOptions(cluster, source);
        timerOptions(cluster, source);
        progressOptions(cluster, source);
        offerOptions(cluster, source);
        adOptions(cluster, source);
        deviceOptions(cluster, source);
    }

    /**
     * Uses the map under device_options as the input for CPHtmlDeviceOptions, falling back to an
     * empty map when no emitted map has the key.
     */
    private void deviceOptions(final CPHtmlOptionsCluster cluster, final Observable<Map<String, Object>> source) {
        // defaultIfEmpty only fires if no item passes the filter before completion, so options are
        // still built (from a new HashMap) when the key is absent. A present key with a non-map
        // value fails the cast, and a null value fails RxJava 2's null check in map; both reach
        // onErrorResumeNext.
        source
            .filter(msg -> msg.containsKey("device_options"))
            .map(msg -> (Map<String, Object>)msg.get("device_options"))
            .defaultIfEmpty(new HashMap<String, Object>())
            .map(it -> new CPHtmlDeviceOptions(it))
            .doOnNext(deviceOptions -> cluster.setCPHtmlDeviceOptions(deviceOptions))
            .onErrorResumeNext((Throwable error) -> Observable.error(new EcoParametersParsingException("device_options", className, error)))
            .subscribe(
                result -> Logger.d(TAG, String.format("set device_options")),
                error -> setException((EcoRuntimeException)error));
    }

    /**
     * Same pipeline as deviceOptions, keyed on ad_options and stored through setCPHtmlAdOptions.
     */
    private void adOptions(final CPHtmlOptionsCluster cluster, final Observable<Map<String, Object>> source) {
        source
            .filter(msg -> msg.containsKey("ad_options"))
            .map(msg -> (Map<String, Object>)msg.get("ad_options"))
            .defaultIfEmpty(new HashMap<String, Object>())
            .map(it -> new CPHtmlAdOptions(it))
            .doOnNext(adOptions -> cluster.setCPHtmlAdOptions(adOptions))
            .onErrorResumeNext((Throwable error) -> Observable.error(new EcoParametersParsingException("ad_options", className, error)))
            .subscribe(
                result -> Logger.d(TAG, String.format("set adoptions")),
                error -> setException((EcoRuntimeException)error));
    }

    /**
     * Same pipeline, keyed on offer_options; an absent key still sets a CPHtmlOfferOptions built
     * from an empty map.
     */
    private void offerOptions(final CPHtmlOptionsCluster cluster, final Observable<Map<String, Object>> source) {
        source
            .filter(msg -> msg.containsKey("offer_options"))
            .map(msg -> (Map<String, Object>)msg.get("offer_options"))
            .defaultIfEmpty(new HashMap<String, Object>())
            .map(it -> new CPHtmlOfferOptions(it))
            .doOnNext(offerOptions -> cluster.setCPHtmlOfferOptions(offerOptions))
            .onErrorResumeNext((Throwable error) -> Observable.error(new EcoParametersParsingException("offer_options", className, error)))
            .subscribe(
                result -> Logger.d(TAG, String.format("set offer_options")),
                error -> setException((EcoRuntimeException)error));
    }

    /**
     * Same pipeline, keyed on timer_options and stored through setCPHtmlTimerOptions.
     */
    private void timerOptions(final CPHtmlOptionsCluster cluster, final Observable<Map<String, Object>> source) {
        source
            .filter(msg -> msg.containsKey("timer_options"))
            .map(msg -> (Map<String, Object>)msg.get("timer_options"))
            .defaultIfEmpty(new HashMap<String, Object>())
            .map(it -> new CPHtmlTimerOptions(it))
            .doOnNext(timerOptions -> cluster.setCPHtmlTimerOptions(timerOptions))
            .onErrorResumeNext((Throwable error) -> Observable.error(new EcoParametersParsingException("timer_options", className, error)))
            .subscribe(
                result -> Logger.d(TAG, String.format("set timer_options")),
                error -> setException((EcoRuntimeException)error));
    }

    /**
     * Same pipeline, keyed on progress_options and stored through setCPHtmlProgressOptions.
     */
    private void progressOptions(final CPHtmlOptionsCluster cluster, final Observable<Map<String, Object>> source) {
        source
            .filter(msg -> msg.containsKey("progress_options"))
            .map(msg -> (Map<String, Object>)msg.get("progress_options"))
            .defaultIfEmpty(new HashMap<String, Object>())
            .map(it -> new CPHtmlProgressOptions(it))
            .doOnNext(progressOptions -> cluster.setCPHtmlProgressOptions(progressOptions))
            .onErrorResumeNext((Throwable error) -> Observable.error(new EcoParametersParsingException("progress_options", className, error)))
            .subscribe(
                result -> Logger.d(TAG, String.format("set progress_options")),
                error -> setException((EcoRuntimeException)error));
    }

    /**
     * Unlike the other option parsers, it also passes the activity to CPHtmlCrossOptions, so the
     * constructor's activity must be set before parse runs.
     */
    private void crossOptions(final CPHtmlOptionsCluster cluster, final Observable<Map<String, Object>> source) {
        source
            .filter(msg -> msg.containsKey("cross_options"))
            .map(msg -> (Map<String, Object>)msg.get("cross_options"))
            .defaultIfEmpty(new HashMap<String, Object>())
            .map(it -> new CPHtmlCrossOptions(it, getActivity()))
            .doOnNext(crossOptions -> cluster.setCPHtmlCrossOptions(crossOptions))
            .onErrorResumeNext((Throwable error) -> Observable.error(new EcoParametersParsingException("cross_options", className, error)))
            .subscribe(
                result -> Logger.d(TAG, String.format("set cross_options")),
                error -> setException((EcoRuntimeException)error));
    }

    /**
     * Stores the orientation string as given, or the literal "undefined" when no emitted map has
     * the key. A non-string value fails the cast. Its error label is "orientation parse error"
     * rather than the bare key name the other parsers use.
     */
    private void orientation(final CPHtmlOptionsCluster cluster, final Observable<Map<String, Object>> source) {
        source
            .filter(msg -> msg.containsKey("orientation"))
            .map(msg -> (String)msg.get("orientation"))
            .defaultIfEmpty("undefined")
            .doOnNext(orientation -> cluster.setOrientation(orientation))
            .onErrorResumeNext((Throwable error) -> Observable.error(new EcoParametersParsingException("orientation parse error", className, error)))
            .subscribe(
                result -> Logger.d(TAG, String.format("set orientation: %s", result)),
                error -> setException((EcoRuntimeException)error));
    }

    /**
     * Reads background_color as a string, converts it with rgbaToArgb, then parses it with
     * android.graphics.Color.parseColor into an int color.
     */
    private void backgroundColor(final CPHtmlOptionsCluster cluster, final Observable<Map<String, Object>> source) {
        // The default is applied after both maps, so it is an int and skips parsing: Color.argb(0,
        // 0, 0, 0) is 0, a fully transparent color. A string that parseColor rejects throws, and
        // it is reported under the background_color key.
        source
            .filter(msg -> msg.containsKey("background_color"))
            .map(msg -> (String)msg.get("background_color"))
            .map(com.obrinex.utils.Color::rgbaToArgb)
            .map(color -> Color.parseColor(color))
            .defaultIfEmpty(Color.argb(0, 0, 0, 0))
            .doOnNext(backgroundColor -> cluster.setBackgroundColor(backgroundColor))
            .onErrorResumeNext((Throwable error) -> Observable.error(new EcoParametersParsingException("background_color", className, error)))
            .subscribe(
                result -> Logger.d(TAG, String.format("set background_color: %d", result)),
                error -> setException((EcoRuntimeException)error));
    }
}
