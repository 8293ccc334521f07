/*
 * Reads the device locale and region from an options map, defaulting each to "en" when its key is
 * absent. The constructor throws if either value is present but not a String.
 */
package com.obrinex.crosspromonative.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class NativeDeviceOptions extends AdOption {

    private static final transient String TAG = "eco-cpfs-options-device";

    private final String className = NativeDeviceOptions.class.getSimpleName();

    private String locale;
    private String region;

    /**
     * Holds the last parse failure. It is set from inside the subscribe error handlers and checked
     * once at the end of the constructor.
     */
    private transient EcoRuntimeException exception = null;

    public NativeDeviceOptions(Map<String, Object> options) {
        Observable<Map<String, Object>> map = RxUtils.parseMapFromMap(options);
        // locale is parsed before region, so if both are bad the region error overwrites the
        // locale one and is the one thrown.
        locale(map);

        region(map);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * A region value of another type fails the String cast. onErrorResumeNext wraps it as a
     * "region" parsing error, which is recorded in exception rather than thrown.
     */
    private void region(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("region"))
                .map(params -> (String) params.get("region"))
                .defaultIfEmpty("en")
                .map(region -> this.region = region)
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("region", className, throwable)))
                .subscribe(r -> Logger.d(TAG, String.format("region: %s", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }

    private void locale(Observable<Map<String, Object>> map) {
        map
                .filter(params -> params.containsKey("locale"))
                .map(params -> (String) params.get("locale"))
                .defaultIfEmpty("en")
                .map(locale -> this.locale = locale)
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("locale", className, throwable)))
                .subscribe(r -> Logger.d(TAG, String.format("locale: %s", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }

    public String getLocale() {
        return locale;
    }

    public String getRegion() {
        return region;
    }
}
