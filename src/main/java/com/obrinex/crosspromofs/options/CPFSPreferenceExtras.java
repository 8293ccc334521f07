/*
 * Collects two optional observables from a key-value map, one for preference changes and one for
 * the current preferences, and exposes them through getters. Each is taken from the map by its own
 * pipeline. A missing key leaves the field null without error. A value that is not an Observable
 * records a parsing exception, which the constructor rethrows.
 */
package com.obrinex.crosspromofs.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;

import io.reactivex.Observable;

import java.util.Map;

public class CPFSPreferenceExtras extends AdOption {
    private static final transient String TAG = "eco-cpfs-options-preference";
    /**
     * These fields are package-private, so classes in this package can read them directly as well
     * as through the getters.
     */
    Observable<String> onPreferenceChange;
    Observable<String> onCurrentPreferences;

    private final String className = "CPFSPreferenceExtras";
    private transient EcoRuntimeException exception = null;

    public CPFSPreferenceExtras(Map<String, Object> options) {
        Observable<Map<String, Object>> source = RxUtils.parseMapFromMap(options);
        preferenceChange(source);
        currentPreference(source);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * cast checks only that the value is an Observable, and the stream is then assigned to an
     * Observable<String> field without checking its items. The success handler is empty because
     * the field is written in map; the subscription only runs the chain and catches errors.
     */
    private void currentPreference(Observable<Map<String, Object>> source) {
        source
                .filter(map -> map.containsKey("onCurrentPreferences"))
                .map(map -> map.get("onCurrentPreferences"))
                .cast(Observable.class)
                .map(observable1 -> {
                    this.onCurrentPreferences = observable1;
                    return observable1;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("onCurrentPreferences", className, e)))
                .subscribe(observable -> {
                }, e -> this.exception = (EcoRuntimeException) e);
    }

    /**
     * This follows the same optional pattern as currentPreference(), for the onPreferenceChange
     * key.
     */
    private void preferenceChange(Observable<Map<String, Object>> source) {
        source
                .filter(map -> map.containsKey("onPreferenceChange"))
                .map(map -> map.get("onPreferenceChange"))
                .cast(Observable.class)
                .map(observable1 -> {
                    this.onPreferenceChange = observable1;
                    return observable1;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("onPreferenceChange", className, e)))
                .subscribe(observable -> {
                }, e -> this.exception = (EcoRuntimeException) e);
    }

    public Observable<String> getOnPreferenceChange() {
        return onPreferenceChange;
    }

    public Observable<String> getOnCurrentPreferences() {
        return onCurrentPreferences;
    }
}
