/*
 * Parses the options of one native ad request from a map into typed fields, and throws if any
 * required one is missing or of the wrong type. The constructor wraps the map in an Observable
 * with RxUtils.parseMapFromMap and runs one small Rx chain per field against it. Each chain either
 * sets its field or records an EcoRuntimeException in exception. The constructor checks exception
 * only after all seven chains, so it depends on that Observable emitting synchronously during
 * subscribe.
 */
package com.obrinex.crosspromonative.options;

import android.view.View;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class NativeAdOptions extends AdOption {

    private static final transient String TAG = "eco-native-options-ad";
    private final String className = NativeAdOptions.class.getSimpleName();

    private String bannerId;
    private String eventName;
    private String type;
    private String adKind;
    private String promoId;
    private String behaviorVersion;
    private View view;

    /**
     * transient leaves the recorded parse failure out of Java serialization of these options.
     */
    private transient EcoRuntimeException exception = null;

    public NativeAdOptions(Map<String, Object> options) {

        Observable<Map<String, Object>> map = RxUtils.parseMapFromMap(options);

        // Each failing parser overwrites exception, so when several fields are bad the one
        // reported is the last in this order. For example, a bad banner_id together with a bad
        // smartads_behaviour surfaces as the smartads_behaviour error.
        bannerId(map);
        eventName(map);
        type(map);
        adKind(map);
        view(map);
        promoId(map);
        behaviorVersion(map);

        if (exception != null) {
            throw new RuntimeException(exception);
        }

    }

    public String getBehaviorVersion() {
        return behaviorVersion;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getType() {
        return type;
    }

    public String getAdKind() {
        return adKind;
    }

    public View getView() {
        return view;
    }

    public String isPromoId() {
        return promoId;
    }

    /**
     * banner_id is required. A missing key becomes a parsing error through switchIfEmpty, and a
     * non-String value fails the cast and is wrapped, with its cause, by onErrorResumeNext.
     */
    private void bannerId(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("banner_id"))
                .map(params -> (String) params.get("banner_id"))
                .map(bannerId -> {
                    this.bannerId = bannerId;
                    return bannerId;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("banner_id", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("banner_id", className)))
                .subscribe(res -> Logger.v(TAG, String.format("player_item: %s", res)), throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * event_name is required and must be a String, with the same two failure paths as banner_id.
     */
    private void eventName(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("event_name"))
                .map(params -> (String) params.get("event_name"))
                .map(eventName -> {
                    this.eventName = eventName;
                    return eventName;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("event_name", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("event_name", className)))
                .subscribe(r -> Logger.v(TAG, String.format("event_name: %s", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * type follows the same required-String rule and failure paths.
     */
    private void type(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("type"))
                .map(params -> (String) params.get("type"))
                .map(type -> {
                    this.type = type;
                    return type;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("type", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("type", className)))
                .subscribe(r -> Logger.v(TAG, String.format("type: %s", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * The "native" flag is optional and defaults to false, but the mapped result does not depend
     * on it: adKind becomes "native" whether the flag is true, false or absent. Only a value that
     * cannot be unboxed as a boolean, such as another type or null, records an "ad_kind" parsing
     * error. No switchIfEmpty is needed because defaultIfEmpty always supplies one item.
     */
    private void adKind(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("native"))
                .map(params -> (boolean) params.get("native"))
                .defaultIfEmpty(false)
                .map(adKind -> {
                    this.adKind = "native";
                    return "native";
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("ad_kind", className, throwable)))
                .subscribe(r -> Logger.v(TAG, String.format("adKind: %s", r)), throwable -> exception = (EcoRuntimeException) throwable);

    }

    /**
     * view is required and is kept as the caller's View object itself. It has the same missing-key
     * and wrong-type errors as the String fields.
     */
    private void view(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("view"))
                .map(params -> (View) params.get("view"))
                .map(view -> {
                    this.view = view;
                    return view;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("view", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("view", className)))
                .subscribe(view -> Logger.v(TAG, String.format("view: ")), throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * promo_id is a required String read from the options map. NativeEntity derives its own
     * promoId from the HTML file name instead.
     */
    private void promoId(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("promo_id"))
                .map(params -> (String) params.get("promo_id"))
                .map(promoId -> {
                    this.promoId = promoId;
                    return promoId;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("promo_id", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("promo_id", className)))
                .subscribe(r -> Logger.v(TAG, String.format("promo_id = %s: ", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * smartads_behaviour is required and kept as the String behaviorVersion. Unlike the other
     * fields, its value is logged at debug level.
     */
    private void behaviorVersion(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("smartads_behaviour"))
                .map(params -> (String) params.get("smartads_behaviour"))
                .map(behaviorVersion -> {
                    this.behaviorVersion = behaviorVersion;
                    return behaviorVersion;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("smartads_behaviour", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("smartads_behaviour", className)))
                .subscribe(r -> Logger.d(TAG, String.format("smartads_behaviour: %s", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }
}
