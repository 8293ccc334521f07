/*
 * Pulls two caller-supplied Observable streams out of a params map, one for the current
 * preferences and one for preference changes. Both keys are optional: an absent key leaves its
 * field null. A value that is not an Observable becomes a parsing error that the constructor
 * rethrows.
 */
package com.obrinex.crosspromonative.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;

import io.reactivex.Observable;

import java.util.Map;

public class NativePreferenceExtras extends AdOption {

    private static final transient String TAG = "eco-cpfs-options-preference";

    private final String className = NativePreferenceExtras.class.getSimpleName();

    /**
     * Package-private, and null unless the matching key held an Observable.
     */
    Observable<String> onCurrentPreferences;
    Observable<String> onPreferenceChange;

    private transient EcoRuntimeException exception = null;

    public NativePreferenceExtras(Map<String, Object> params) {
        Observable<Map<String, Object>> map = RxUtils.parseMapFromMap(params);

        // preferenceChange runs first, so if both values are bad the onCurrentPreferences error
        // overwrites it and is the one thrown.
        preferenceChange(map);
        currentPreference(map);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    private void currentPreference(Observable<Map<String, Object>> map) {
        map
                .filter(paramsMap -> paramsMap.containsKey("onCurrentPreferences"))
                .map(paramsMap -> paramsMap.get("onCurrentPreferences"))
                .cast(Observable.class)
                .map(observable -> {
                    onCurrentPreferences = observable;
                    return onCurrentPreferences;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("onCurrentPreferences", className, throwable)))
                .subscribe(r -> {}, throwable -> exception = (EcoRuntimeException) throwable);
    }

    private void preferenceChange(Observable<Map<String, Object>> map) {
        map
                .filter(paramsMap -> paramsMap.containsKey("onPreferenceChange"))
                .map(paramsMap -> paramsMap.get("onPreferenceChange"))
                .cast(Observable.class)
                .map(observable -> {
                    onPreferenceChange = observable;
                    return onPreferenceChange;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("onPreferenceChange", className, throwable)))
                .subscribe(r -> {}, throwable -> exception = (EcoRuntimeException) throwable);
    }

    public Observable<String> getOnPreferenceChange() {
        return onPreferenceChange;
    }

    public Observable<String> getOnCurrentPreferences() {
        return onCurrentPreferences;
    }
}
