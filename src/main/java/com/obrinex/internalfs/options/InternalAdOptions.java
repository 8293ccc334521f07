/*
 * Parses a raw parameter map into four ad option strings, each read by its own reactive chain over
 * one observable derived from the map. The constructor runs the banner id, ad kind, type and
 * behaviour version readers in that order. Each chain records a wrapped parsing error in a shared
 * field instead of throwing. The constructor then rethrows any error recorded by that point as an
 * unchecked exception.
 */
package com.obrinex.internalfs.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class InternalAdOptions extends AdOption {
    private static final transient String TAG = "eco-internal-options-ad";
    private final String className;
    /**
     * Holds the error from whichever reader reported last; a later failure overwrites an earlier
     * one, so only one problem is reported even when several keys are absent.
     */
    private transient EcoRuntimeException exception = null;

    private String type;
    private String adKind;
    private String bannerId;
    private String behaviorVersion;

    public InternalAdOptions(Map<String, Object> params) {
        className = "InternalAdOptions";
        Observable<Map<String, Object>> paramsObservable = RxUtils.parseMapFromMap(params);

        bannerId(paramsObservable);
        offer(paramsObservable);
        type(paramsObservable);
        behaviorVersion(paramsObservable);
        // Wrapping in RuntimeException lets construction fail without a checked throws clause; the
        // parser catches this inside its own chain and reports it under ad_options.
        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * A missing type key empties the stream, and switchIfEmpty turns that into a parsing error
     * without a cause. A non-String value fails the cast and a null value is rejected by RxJava's
     * map; both become a parsing error carrying the original cause.
     */
    private void type(Observable<Map<String, Object>> paramsObservable) {
        paramsObservable
                .filter(map -> map.containsKey("type"))
                .map(map -> (String) map.get("type"))
                .map(type -> {
                    this.type = type;
                    return type;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("type", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("type", className)))
                .subscribe(s -> Logger.d(TAG, String.format("type: %s", s)), e -> exception = ((EcoRuntimeException) e));
    }

    /**
     * Ignores the map's contents and sets the kind to the constant internal for the first emitted
     * map; with no switchIfEmpty here, an empty stream leaves the kind null and records no error.
     */
    private void offer(Observable<Map<String, Object>> paramsObservable) {
        paramsObservable
                .take(1)
                .map(map -> {
                    adKind = "internal";
                    return adKind;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("ad_kind", className, e)))
                .subscribe(s -> Logger.d(TAG, String.format("adKind: %s", s)), e -> exception = ((EcoRuntimeException) e));
    }

    private void bannerId(Observable<Map<String, Object>> paramsObservable) {
        paramsObservable
                .filter(map -> map.containsKey("banner_id"))
                .map(map -> (String) map.get("banner_id"))
                .map(bannerId -> {
                    this.bannerId = bannerId;
                    return bannerId;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("banner_id", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("banner_id", className)))
                .subscribe(s -> Logger.d(TAG, String.format("banner_id: %s", s)), e -> exception = ((EcoRuntimeException) e));
    }

    /**
     * Reads smartads_behaviour under the same missing, cast and null rules as the type reader.
     */
    private void behaviorVersion(Observable<Map<String, Object>> paramsObservable) {
        paramsObservable
                .filter(map -> map.containsKey("smartads_behaviour"))
                .map(map -> (String) map.get("smartads_behaviour"))
                .map(behaviorVersion -> {
                    this.behaviorVersion = behaviorVersion;
                    return behaviorVersion;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("smartads_behaviour", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("smartads_behaviour", className)))
                .subscribe(s -> Logger.d(TAG, String.format("smartads_behaviour: %s", s)), e -> exception = ((EcoRuntimeException) e));
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getType() {
        return type;
    }

    public String getAdKind() {
        return adKind;
    }

    public String getBehaviorVersion() {
        return behaviorVersion;
    }
}
