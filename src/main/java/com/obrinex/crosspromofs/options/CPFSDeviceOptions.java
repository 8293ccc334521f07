/*
 * Reads the locale and region strings from a key-value map, each through its own pipeline over the
 * shared source observable. Both default to "en" when their key is missing. A value that is not a
 * String is recorded as a parsing exception in the shared exception field, and the constructor
 * rethrows the stored exception after both pipelines have run.
 */
package com.obrinex.crosspromofs.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class CPFSDeviceOptions extends AdOption {
    private static final transient String TAG = "eco-cpfs-options-device";
    private String locale;
    private String region;

    private final String className = "CPFSDeviceOptions";
    /**
     * The last failure wins here. If both keys hold non-string values, the error from region,
     * which runs second, is the one thrown.
     */
    private transient EcoRuntimeException exception = null;

    public CPFSDeviceOptions(Map<String, Object> options) {
        Observable<Map<String, Object>> source = RxUtils.parseMapFromMap(options);
        locale(source);
        region(source);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * defaultIfEmpty comes before the field write, so the fallback "en" is stored in the field as
     * well as logged. The same holds for locale.
     */
    private void region(Observable<Map<String, Object>> source) {
        source.filter(map -> map.containsKey("region"))
                .map(map -> (String) map.get("region"))
                .defaultIfEmpty("en")
                .map(s -> {
                    this.region = s;
                    return s;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("region", className, e)))
                .subscribe(s -> Logger.d(TAG, String.format("region: %s", s)), e -> this.exception = (EcoRuntimeException) e);
    }

    private void locale(Observable<Map<String, Object>> source) {
        source.filter(map -> map.containsKey("locale"))
                .map(map -> (String) map.get("locale"))
                .defaultIfEmpty("en")
                .map(s -> {
                    this.locale = s;
                    return s;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("locale", className, e)))
                .subscribe(s -> Logger.d(TAG, String.format("locale: %s", s)), e -> this.exception = (EcoRuntimeException) e);
    }

    public String getLocale() {
        return locale;
    }

    public String getRegion() {
        return region;
    }
}
