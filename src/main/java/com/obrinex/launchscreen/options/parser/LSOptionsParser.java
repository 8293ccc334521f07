/*
 * Fills a launch-screen options cluster from a dictionary, one key at a time. parse casts the
 * cluster and hands the same options stream to four helpers. Each helper subscribes to that stream
 * on its own, reads one key and falls back to a fixed default when the key is absent. It then
 * stores the value through a cluster setter and logs it. Any cast or construction failure is
 * wrapped as a parsing error naming the key and passed to the inherited setException instead of
 * being thrown.
 */
package com.obrinex.launchscreen.options.parser;

import android.app.Activity;

import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.adfactory.options.parser.AdOptionsParser;
import com.obrinex.launchscreen.options.LSOfferOptions;
import com.obrinex.launchscreen.options.LSOptionsCluster;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class LSOptionsParser extends AdOptionsParser {

    private static final String TAG = "eco-ls-options-parser";
    private final String className = "LSOptionsParser";

    public LSOptionsParser(Activity activity) {
        super(activity);
    }

    @Override
    public Observable<AdOptionsCluster> optionsWithDictionary(Map<String, Object> options, AdOptionsCluster cluster) {
        return super.optionsWithDictionary(options, cluster);
    }

    @Override
    protected void parse(AdOptionsCluster cluster, Observable<Map<String, Object>> options) {
        // Assumes the base parser supplies an LSOptionsCluster; any other cluster type fails here
        // with ClassCastException.
        LSOptionsCluster lsCluster = (LSOptionsCluster) cluster;
        maxDurationTime(lsCluster, options);
        offerOptions(lsCluster, options);
        mode(lsCluster, options);
        event(lsCluster, options);
    }

    private void maxDurationTime(LSOptionsCluster cluster, Observable<Map<String, Object>> options) {
        // Applies only when max_duration_time is absent; a present value that is not an Integer,
        // such as the String "10", fails the cast and is reported as a max_duration_time error
        // instead of defaulting.
        final int defaultTimeInSeconds = 10;

        options.filter(dictionary -> dictionary.containsKey("max_duration_time"))
                .map(dictionary -> (Integer) dictionary.get("max_duration_time"))
                .defaultIfEmpty(defaultTimeInSeconds)
                .doOnNext(cluster::setMaxDurationTime)

                .onErrorResumeNext((err) -> Observable.error(new EcoParametersParsingException("max_duration_time", className, err)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("max_duration_time", className)))

                .subscribe((seconds) -> Logger.d(TAG, String.format("max_duration_time: %s", seconds))
                        , (err) -> setException((EcoRuntimeException)err)
                );
    }

    private void offerOptions(LSOptionsCluster cluster, Observable<Map<String, Object>> options) {

        // Without an offer_options key, the empty map still goes through the LSOfferOptions
        // constructor, which throws because offer_path is missing, so the result is an
        // offer_options error rather than a default object; a section lacking offer_path ends the
        // same way.
        options.filter(dictionary -> dictionary.containsKey("offer_options"))
                .map(dictionary -> (Map<String, Object>) dictionary.get("offer_options"))
                .defaultIfEmpty(new HashMap<String, Object>())
                .map(LSOfferOptions::new)
                .doOnNext(cluster::setOfferOptions)

                .onErrorResumeNext((err) -> Observable.error(new EcoParametersParsingException("offer_options", className, err)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("offer_options", className)))

                .subscribe((offerOptions) -> Logger.d(TAG, String.format("offer_options: %s", offerOptions))
                        , (err) -> setException((EcoRuntimeException)err)
                );
    }

    private void event(LSOptionsCluster cluster,
                       Observable<Map<String, Object>> options) {
        final String defaultEvent = "launch_screen_offer";
        options.filter(dictionary -> dictionary.containsKey("event"))
                .map(dictionary -> (String) dictionary.get("event"))
                .defaultIfEmpty(defaultEvent)
                .doOnNext(cluster::setEvent)

                .onErrorResumeNext((err) -> Observable.error(new EcoParametersParsingException("event", className, err)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("event", className)))

                .subscribe((event) -> Logger.d(TAG, String.format("event: %s", event))
                        , (err) -> setException((EcoRuntimeException)err)
                );
    }

    private void mode(LSOptionsCluster cluster,
                      Observable<Map<String, Object>> options) {
        final String defaultMode = "forced";

        // A key present with a null value makes map return null, which RxJava 2 rejects with a
        // NullPointerException, so it is reported as a mode error and the default is not used;
        // event behaves the same way.
        options.filter(dictionary -> dictionary.containsKey("mode"))
                .map(dictionary -> (String) dictionary.get("mode"))
                .defaultIfEmpty(defaultMode)
                .doOnNext(cluster::setMode)

                .onErrorResumeNext((err) -> Observable.error(new EcoParametersParsingException("mode", className, err)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("mode", className)))

                .subscribe((mode) -> Logger.d(TAG, String.format("mode: %s", mode))
                        , (err) -> setException((EcoRuntimeException)err)
                );
    }
}
