/*
 * Turns a loosely typed parameter map into a typed set of banner settings. The constructor wraps
 * the map in an observable and then calls one private helper per setting. Each helper subscribes
 * its own RxJava chain, which filters for a key, casts the value, stores it in a field and logs
 * it. Errors are not thrown from inside the chains: every error handler writes into the shared
 * exception field. The constructor checks that field after the last helper and rethrows it, so
 * after construction the object only exposes getters.
 */
package com.obrinex.standardbannerbase.options;

import android.view.View;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.Map;

/**
 * Every setting except adKind is required. A missing key ends its chain through switchIfEmpty with
 * a parsing exception that names that key and has no cause.
 */
public class BannerAdOptions extends AdOption {

    private static final transient String TAG = "eco-banner-adoptions";

    public
    BannerAdOptions(Map<String, Object> parameters) {
        super();
        // All twelve helpers receive this one observable, and each subscribes to it separately.
        Observable<Map<String, Object>> mapObservable = RxUtils.parseMapFromMap(parameters);
        bannerId(mapObservable);
        adKind(mapObservable);
        type(mapObservable);
        view(mapObservable);
        height(mapObservable);
        width(mapObservable);
        isStandard(mapObservable);
        clickHandler(mapObservable);
        isAutoRefresh(mapObservable);
        promoId(mapObservable);
        sdk(mapObservable);
        behaviorVersion(mapObservable);

        // Callers get a plain RuntimeException whose cause is the last recorded parsing exception.
        if (exception != null) {
            throw new RuntimeException(exception);
        }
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

    public View getView() {
        return view;
    }


    public boolean isStandard() {
        return isStandard;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAutoRefresh() {
        return isAutoRefresh;
    }

    public String getSdk() {
        return sdk;
    }

    /**
     * Returns the promo_id string, not a flag, despite the is prefix.
     */
    public String isPromoId() {
        return promoId;
    }
    
    public String getBehaviorVersion() {
        return behaviorVersion;
    }

    /**
     * Returns the exact subject taken from the click_handler entry, held by reference, so events
     * pushed into it reach whoever holds the original.
     */
    public PublishSubject<Object> getClickHandler() {
        return clickHandler;
    }

    private String type;
    private String adKind;
    private int width;
    private int height;
    private String bannerId;
    private boolean isStandard; // standard banner
    private boolean isAutoRefresh;
    private View view;
    private String promoId;
    private PublishSubject<Object> clickHandler;
    private String sdk;
    private String behaviorVersion;

    /**
     * Passed as the second argument to every parsing exception built below.
     */
    private final String className = "BannerAdOptions";

    /**
     * Field initializers run before the constructor body, so this is null when the helpers start.
     * transient keeps it out of Java serialization.
     */
    private transient EcoRuntimeException exception = null;

    private void
    bannerId(Observable<Map<String, Object>> mapObservable) {
        // A present key with a non-String value fails the cast. A null value also fails, because
        // RxJava 2 rejects null results from map. Both failures reach onErrorResumeNext and are
        // rewrapped with the key name. switchIfEmpty sits after that step, so the missing-key
        // error it raises is not wrapped a second time.
        mapObservable
                .filter(map -> map.containsKey("banner_id"))
                .map((Function<Map<String, Object>, String>) map -> (String) map.get("banner_id"))
                .map((Function<String, String>) s -> {
                    bannerId = s;
                    return s;
                })
                .onErrorResumeNext((Function<Throwable, ObservableSource<String>>) throwable -> {
                    // The error handler in subscribe casts whatever arrives to
                    // EcoRuntimeException, and what arrives here is always one of the two parsing
                    // exceptions built in this chain.
                    return Observable.error(new EcoParametersParsingException("banner_id", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("banner_id", className)))
                .subscribe(
                        s -> Logger.v(TAG, String.format("player_item: %s", s)),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void
    adKind(Observable<Map<String, Object>> mapObservable) {
        // The value under standard is only cast, never used. true, false and an absent key
        // (through defaultIfEmpty) all leave adKind as "standard". A non-Boolean value such as the
        // string "yes" throws at the cast and is reported under ad_kind, not standard.
        mapObservable
                .filter(map -> map.containsKey("standard"))
                .map((Function<Map<String, Object>, Boolean>) map -> (Boolean) map.get("standard"))
                .defaultIfEmpty(false)
                .map((Function<Boolean, String>) aBoolean -> {
                    this.adKind = "standard";
                    return this.adKind;
                })
                .onErrorResumeNext((Function<Throwable, ObservableSource<String>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("ad_kind", className, throwable));
                })
                .subscribe(
                        s -> Logger.v(TAG, String.format("adKind: %s", s)),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void
    type(Observable<Map<String, Object>> mapObservable) {
        // type comes from its own key and does not depend on adKind, which this class always sets
        // to "standard".
        mapObservable
                .filter(map -> map.containsKey("type"))
                .map((Function<Map<String, Object>, String>) map -> (String) map.get("type"))
                .map((Function<String, String>) s -> {
                    type = s;
                    return s;
                })
                .onErrorResumeNext((Function<Throwable, ObservableSource<String>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("type", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("type", className)))
                .subscribe(
                        s -> Logger.v(TAG, String.format("type: %s", s)),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void
    view(Observable<Map<String, Object>> mapObservable) {
        // Any View subclass passes the cast, and the field keeps the reference taken from the map.
        mapObservable
                .filter(map -> map.containsKey("view"))
                .map((Function<Map<String, Object>, View>) map -> (View) map.get("view"))
                .map((Function<View, View>) view1 -> {
                    view = view1;
                    return view1;
                })
                .onErrorResumeNext((Function<Throwable, ObservableSource<View>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("view", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("view", className)))
                .subscribe(
                        view -> Logger.v(TAG, String.format("view: ")),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void height(Observable<Map<String, Object>> mapObservable) {
        // The value must be a boxed Integer. A Long 250L or a Double 250.0 fails the cast and is
        // reported as a height error. The assignment unboxes into the int field, and its result is
        // the value passed on to the log.
        mapObservable
                .filter(map -> map.containsKey("height"))
                .map((Function<Map<String, Object>, Integer>) map -> (Integer) map.get("height"))
                .map((Function<Integer, Integer>) integer -> height = integer)
                .onErrorResumeNext((Function<Throwable, ObservableSource<Integer>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("height", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("height", className)))
                .subscribe(
                        integer -> Logger.v(TAG, String.format("height = %d: ", integer)),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void width(Observable<Map<String, Object>> mapObservable) {
        // Same rules as height: only a boxed Integer under width is accepted.
        mapObservable
                .filter(map -> map.containsKey("width"))
                .map((Function<Map<String, Object>, Integer>) map -> (Integer) map.get("width"))
                .map((Function<Integer, Integer>) integer -> width = integer)
                .onErrorResumeNext((Function<Throwable, ObservableSource<Integer>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("width", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("width", className)))
                .subscribe(
                        integer -> Logger.v(TAG, String.format("width = %d: ", integer)),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void isStandard(Observable<Map<String, Object>> mapObservable) {
        // Boolean.TRUE.equals never throws, so any present value is accepted. Boolean true gives
        // true, while false, null or the string "true" all give false. Only a missing isStandard
        // key produces an error.
        mapObservable
                .filter(map -> map.containsKey("isStandard"))
                .map((Function<Map<String, Object>, Boolean>) map -> Boolean.TRUE.equals(map.get("isStandard")))
                .map((Function<Boolean, Boolean>) aBoolean -> isStandard = aBoolean)
                .onErrorResumeNext((Function<Throwable, ObservableSource<Boolean>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("isStandard", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("isStandard", className)))
                .subscribe(
                        aBoolean -> Logger.v(TAG, String.format("isStandart = %s: ", aBoolean.toString())),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void clickHandler(Observable<Map<String, Object>> mapObservable) {
        // The cast is to the raw PublishSubject type, so its element type is not checked here.
        // Only a value that is not a PublishSubject, or a null, fails.
        mapObservable
                .filter(map -> map.containsKey("click_handler"))
                .map((Function<Map<String, Object>, PublishSubject>) map -> (PublishSubject) map.get("click_handler"))
                .map((Function<PublishSubject, PublishSubject>) jsonObject -> clickHandler = jsonObject)
                .onErrorResumeNext((Function<Throwable, ObservableSource<PublishSubject>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("click_handler", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("click_handler", className)))
                .subscribe(
                        subject -> Logger.v(TAG, String.format("click_handler : ", subject.toString())),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void isAutoRefresh(Observable<Map<String, Object>> mapObservable) {
        // Same lenient rule as isStandard: only Boolean true sets the flag, and only a missing key
        // is an error.
        mapObservable
                .filter(map -> map.containsKey("isAutoRefresh"))
                .map((Function<Map<String, Object>, Boolean>) map -> Boolean.TRUE.equals(map.get("isAutoRefresh")))
                .map((Function<Boolean, Boolean>) aBoolean -> isAutoRefresh = aBoolean)
                .onErrorResumeNext((Function<Throwable, ObservableSource<Boolean>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("isAutoRefresh", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("isAutoRefresh", className)))
                .subscribe(
                        aBoolean -> Logger.v(TAG, String.format("isAutoRefresh = %s: ", aBoolean.toString())),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void promoId(Observable<Map<String, Object>> mapObservable) {
        // Required like the others, so a map without promo_id makes the constructor throw. An
        // empty string passes, since only presence and type are checked.
        mapObservable
                .filter(map -> map.containsKey("promo_id"))
                .map((Function<Map<String, Object>, String>) map -> (String) map.get("promo_id"))
                .map((Function<String, String>) s -> {
                    promoId = s;
                    return s;
                })
                .onErrorResumeNext((Function<Throwable, ObservableSource<String>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("promo_id", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("promo_id", className)))
                .subscribe(
                        s -> Logger.v(TAG, String.format("promo_id = %s: ", s)),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }


    private void sdk(Observable<Map<String, Object>> mapObservable) {
        // A non-String sdk value, or a missing sdk key, is recorded like any other parsing
        // failure.
        mapObservable
                .filter(map -> map.containsKey("sdk"))
                .map((Function<Map<String, Object>, String>) map -> (String) map.get("sdk"))
                .map((Function<String, String>) s -> {
                    sdk = s;
                    return s;
                })
                .onErrorResumeNext((Function<Throwable, ObservableSource<String>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("sdk", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("sdk", className)))
                .subscribe(
                        s -> Logger.v(TAG, String.format("sdk = %s: ", s)),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

    private void behaviorVersion(Observable<Map<String, Object>> mapObservable) {
        // The map key is smartads_behaviour, which differs from the field name. This is the only
        // helper that logs at debug level rather than verbose.
        mapObservable
                .filter(map -> map.containsKey("smartads_behaviour"))
                .map((Function<Map<String, Object>, String>) map -> (String) map.get("smartads_behaviour"))
                .map((Function<String, String>) s -> {
                    behaviorVersion = s;
                    return s;
                })
                .onErrorResumeNext((Function<Throwable, ObservableSource<String>>) throwable -> {
                    return Observable.error(new EcoParametersParsingException("smartads_behaviour", className, throwable));
                })
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("smartads_behaviour", className)))
                .subscribe(
                        s -> Logger.d(TAG, String.format("smartads_behaviour: %s", s)),
                        throwable -> exception = (EcoRuntimeException) throwable
                );
    }

}
