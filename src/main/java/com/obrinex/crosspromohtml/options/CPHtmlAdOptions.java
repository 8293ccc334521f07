/*
 * Builds ad settings from a raw key-value map by running one RxJava chain per setting over the
 * observable returned by RxUtils.parseMapFromMap, with each chain writing its field as a side
 * effect. Every chain wraps its failure in an EcoParametersParsingException that names the key and
 * this class, then stores it in the shared exception field. The constructor checks that field
 * after all five chains are subscribed. The banner_id, config, type and smartads_behaviour keys
 * are required, because switchIfEmpty turns a chain with no value into an error. adKind is never
 * read from the map.
 */
package com.obrinex.crosspromohtml.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class CPHtmlAdOptions extends AdOption {

    private static final transient String TAG = "eco-cpfs-options-ad";

    private final String className = "CPHtmlAdOptions";

    private String bannerId;
    private String config;
    private String adKind;
    private String type;
    private String behaviorVersion;

    /**
     * Holds only the latest failure, because each error consumer overwrites it. When several keys
     * fail, the constructor reports the one parsed last in call order: if banner_id and type are
     * both missing, it reports type.
     */
    private transient EcoRuntimeException exception = null;

    public CPHtmlAdOptions(Map<String, Object> options) {
        Observable<Map<String, Object>> parameters = RxUtils.parseMapFromMap(options);

        bannerId(parameters);
        config(parameters);
        offer(parameters);
        type(parameters);
        behaviorVersion(parameters);

        // This check only sees errors delivered before it runs, so the chains above must emit
        // synchronously for it to catch them. The parsing exception is wrapped again in a plain
        // RuntimeException.
        if (exception != null)
            throw new RuntimeException(exception);
    }

    public String getConfig() {
        return config;
    }

    private void type(Observable<Map<String, Object>> parameters) {
        // A present key whose value is not a String fails the cast. A null value also fails,
        // because RxJava 2's map rejects null results. Both errors pass through onErrorResumeNext
        // and are reported as a type parsing error.
        parameters
                .filter((map) -> map.containsKey("type"))
                .map((map) -> (String) map.get("type"))
                .map((value) -> type = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("type", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("type", className)))
                .subscribe(
                        (s) -> Logger.d(TAG, String.format("type: %s", s)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    private void config(Observable<Map<String, Object>> parameters) {
        parameters
                .filter((map) -> map.containsKey("config"))
                .map((map) -> (String) map.get("config"))
                .map((value) -> config = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("config", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("config", className)))
                .subscribe(
                        (s) -> Logger.d(TAG, String.format("config: %s", s)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    /**
     * Sets adKind to the fixed string offer whatever the map holds, and take(1) limits this to the
     * first emitted map. With no switchIfEmpty here, an empty parameters stream leaves adKind null
     * and raises no error.
     */
    private void offer(Observable<Map<String, Object>> parameters) {
        parameters
                .take(1)
                .map((map) -> {
                    adKind = "offer";
                    return "offer";
                })
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("ad_kind", className, e)))
                .subscribe(
                        (s) -> Logger.d(TAG, String.format("adKind: %s", s)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    private void bannerId(Observable<Map<String, Object>> parameters) {
        parameters
                .filter((map) -> map.containsKey("banner_id"))
                .map((map) -> (String) map.get("banner_id"))
                .map((value) -> bannerId = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("banner_id", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("banner_id", className)))
                .subscribe(
                        (s) -> Logger.d(TAG, String.format("banner_id: %s", s)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    private void behaviorVersion(Observable<Map<String, Object>> parameters) {
        parameters
                .filter((map) -> map.containsKey("smartads_behaviour"))
                .map((map) -> (String) map.get("smartads_behaviour"))
                .map((value) -> behaviorVersion = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("smartads_behaviour", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("smartads_behaviour", className)))
                .subscribe(
                        (s) -> Logger.d(TAG, String.format("smartads_behaviour: %s", s)),
                        (e) -> exception = (EcoRuntimeException) e);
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
