/*
 * Reads locale and region strings from a raw settings map with one RxJava chain each, both running
 * over the observable from RxUtils.parseMapFromMap. Each chain stores its value in a field, and
 * the constructor throws if either chain failed.
 */
package com.obrinex.crosspromohtml.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class CPHtmlDeviceOptions extends AdOption {

    private static final transient String TAG = "eco-cpfs-options-device";

    private final String className = "CPHtmlDeviceOptions";

    private String locale;
    private String region;

    /**
     * Overwritten by whichever chain fails. If both keys are bad, the constructor reports region,
     * because it is parsed after locale.
     */
    private transient EcoRuntimeException exception = null;

    public CPHtmlDeviceOptions(Map<String, Object> options) {
        Observable<Map<String, Object>> parameters = RxUtils.parseMapFromMap(options);

        locale(parameters);
        region(parameters);

        if (exception != null)
            throw new RuntimeException(exception);
    }

    /**
     * Region and locale both fall back to en when the key is absent. A present value that is not a
     * String fails the cast and is reported as a parsing error instead of being defaulted. A null
     * value also fails, because RxJava 2's map rejects null.
     */
    private void region(Observable<Map<String, Object>> parameters) {
        parameters
                .filter((map) -> map.containsKey("region"))
                .map((map) -> (String) map.get("region"))
                .defaultIfEmpty("en")
                .map((value) -> region = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("region", className, e)))
                .subscribe(
                        (s) -> Logger.d(TAG, String.format("region: %s", s)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    private void locale(Observable<Map<String, Object>> parameters) {
        parameters
                .filter((map) -> map.containsKey("locale"))
                .map((map) -> (String) map.get("locale"))
                .defaultIfEmpty("en")
                .map((value) -> locale = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("locale", className, e)))
                .subscribe(
                        (s) -> Logger.d(TAG, String.format("locale: %s", s)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    public String getLocale() {
        return locale;
    }

    public String getRegion() {
        return region;
    }

}
