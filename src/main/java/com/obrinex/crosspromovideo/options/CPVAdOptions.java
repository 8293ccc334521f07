/*
 * Builds ad settings from a key–value map by running one small RxJava chain per key over the
 * Observable from RxUtils.parseMapFromMap; each chain writes its field and logs the value. The
 * keys banner_id, type and smartads_behaviour are required, while rewarded and skippable have
 * defaults. Failures from every chain go into the shared exception field, and the constructor
 * throws once all five chains have run, so one bad key does not stop the others from being parsed.
 */
package com.obrinex.crosspromovideo.options;

import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class CPVAdOptions {

    private static final transient String TAG = "eco-cpv-video";

    private String bannerId;
    private String type;
    private String adKind;
    private boolean skippable;
    private String behaviorVersion;

    private final String className = CPVAdOptions.class.getSimpleName();

    /**
     * Holds the last parsing error. Each failing chain overwrites it, so when several keys fail
     * only the one parsed last is reported.
     */
    private transient EcoRuntimeException exception = null;

    public CPVAdOptions(Map<String, Object> map) {
        Observable<Map<String, Object>> innerMap = RxUtils.parseMapFromMap(map);

        bannerId(innerMap);
        // rewarded must run before skippable because skippable reads the adKind it sets. Swapped,
        // adKind would still be null, and every ad would be treated as interstitial and made
        // skippable.
        type(innerMap);
        rewarded(innerMap);
        skippable(innerMap);
        behaviorVersion(innerMap);

        // This check sees only errors delivered before it runs, so it relies on each chain above
        // finishing inside its subscribe call.
        if(exception != null) {
            throw new RuntimeException (exception);
        }
    }

    public String getBehaviorVersion (){
        return behaviorVersion;
    }

    /**
     * Interstitial ads always end up skippable, whatever the map says; only rewarded ads take the
     * value. Example: rewarded=true with no skippable key gives the default false, which is
     * stored; rewarded=true with skippable=true stores true; a non-Boolean value fails the cast
     * and becomes a parsing error.
     */
    private void skippable(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("skippable"))
                .map(map -> map.get("skippable"))
                .defaultIfEmpty(!"rewarded".equals(adKind))
                .map(value -> skippable = "rewarded".equals(adKind) ? (Boolean) value : true)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("skippable", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("skippable: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * A missing key means interstitial. A value that is not a Boolean fails the cast and is
     * reported as a parsing error for rewarded.
     */
    private void rewarded(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("rewarded"))
                .map(map -> map.get("rewarded"))
                .defaultIfEmpty(false)
                .map(value -> adKind = (Boolean) value ? "rewarded" : "interstitial")
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("rewarded", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("adKind: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * The key is required: when it is absent, switchIfEmpty emits a parsing error with no cause. A
     * non-String value fails the cast and is wrapped, with its cause, by onErrorResumeNext.
     */
    private void type(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("type"))
                .map(map -> map.get("type"))
                .map(value ->  type = (String) value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("type", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("type", className)))
                .subscribe(value-> Logger.d(TAG, String.format("type: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * Required in the same way as type.
     */
    private void bannerId(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("banner_id"))
                .map(map -> map.get("banner_id"))
                .map(value ->  bannerId = (String) value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("banner_id", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("banner_id", className)))
                .subscribe(value-> Logger.d(TAG, String.format("player_item: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    private void behaviorVersion(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("smartads_behaviour"))
                .map(map -> map.get("smartads_behaviour"))
                .map(value ->  behaviorVersion = (String) value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("smartads_behaviour", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("smartads_behaviour", className)))
                .subscribe(value-> Logger.d(TAG, String.format("smartads_behaviour: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getAdType(){
        return type;
    }

    public String getAdKind(){
        return adKind;
    }

    public boolean isSkippable(){
        return skippable;
    }

}
