/*
 * Reads ad settings from a key-value map into four string fields, using one reactive pipeline per
 * key over the same source observable. The constructor runs the pipelines in a fixed order:
 * banner, ad kind, type, behaviour. Each pipeline either writes its field or stores a parsing
 * exception in the shared exception field, and the constructor rethrows the stored exception
 * wrapped in a RuntimeException. The keys banner_id, type and smartads_behaviour are required,
 * while adKind is set to "offer" for the first map the source emits, whatever that map contains.
 */
package com.obrinex.crosspromofs.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class CPFSAdOptions extends AdOption {
    private static final transient String TAG = "eco-cpfs-options-ad";
    private String type;
    private String adKind;
    private String bannerId;
    private String behaviorVersion;

    private final String className = "CPFSAdOptions";
    /**
     * This is the shared error slot for all four pipelines, and each failure overwrites it. If
     * banner_id and type are both missing, the thrown exception names type, because its pipeline
     * runs later.
     */
    private transient EcoRuntimeException exception = null;

    public CPFSAdOptions(Map<String, Object> options) {
        Observable<Map<String, Object>> source = RxUtils.parseMapFromMap(options);
        bannerId(source);
        offer(source);
        type(source);
        behaviorVersion(source);

        // Only errors already delivered to the pipelines' error handlers by this point cause a
        // throw.
        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * A missing key empties the stream at filter, so switchIfEmpty turns the empty stream into an
     * error. A value that is not a String fails the cast, and a null value fails because RxJava 2
     * rejects null items. onErrorResumeNext wraps both with the key name. switchIfEmpty comes
     * after onErrorResumeNext, so the missing-key error is not wrapped a second time.
     */
    private void type(Observable<Map<String, Object>> source) {
        source.filter(map -> map.containsKey("type"))
                .map(map -> (String) map.get("type"))
                .map(type -> {
                    this.type = type;
                    return type;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("type", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("type", className)))
                .subscribe(s -> Logger.d(TAG, String.format("type: %s", s)), e -> this.exception = (EcoRuntimeException) e);
    }

    private void offer(Observable<Map<String, Object>> source) {
        // take(1) keeps only the first map, and the field is written without reading any key from
        // it. An empty source leaves adKind null and raises no error.
        source.take(1)
                .map(map -> {
                    this.adKind = "offer";
                    return this.adKind;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("ad_kind", className, e)))
                .subscribe(s -> Logger.d(TAG, String.format("adKind: %s", s)), e -> this.exception = (EcoRuntimeException) e);
    }

    /**
     * This uses the same required-key pattern as type(), applied to banner_id.
     */
    private void bannerId(Observable<Map<String, Object>> source) {
        source.filter(map -> map.containsKey("banner_id"))
                .map(map -> (String) map.get("banner_id"))
                .map(s -> {
                    this.bannerId = s;
                    return s;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("banner_id", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("banner_id", className)))
                .subscribe(s -> Logger.d(TAG, String.format("banner_id: %s", s)), e -> this.exception = (EcoRuntimeException) e);
    }

    /**
     * This uses the same required-key pattern as type(), applied to smartads_behaviour.
     */
    private void behaviorVersion(Observable<Map<String, Object>> source) {
        source.filter(map -> map.containsKey("smartads_behaviour"))
                .map(map -> (String) map.get("smartads_behaviour"))
                .map(s -> {
                    this.behaviorVersion = s;
                    return s;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("smartads_behaviour", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("smartads_behaviour", className)))
                .subscribe(s -> Logger.d(TAG, String.format("smartads_behaviour: %s", s)), e -> this.exception = (EcoRuntimeException) e);
    }

    public String getBannerId() {
        return this.bannerId;
    }

    public String getType() {
        return this.type;
    }

    public String getAdKind() {
        return this.adKind;
    }

    public String getBehaviorVersion() {
        return behaviorVersion;
    }
}
