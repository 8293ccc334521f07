/*
 * Pulls a single required offer_path string out of a key-value map. Its pipeline either stores the
 * value or records a parsing exception, which the constructor then rethrows.
 */
package com.obrinex.crosspromofs.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class CPFSOfferOptions extends AdOption {
    private static final transient String TAG = "eco-cpfs-options-video";
    private String offerPath;

    private final String className = "CPFSOfferOptions";
    private transient EcoRuntimeException exception = null;

    public CPFSOfferOptions(Map<String, Object> options) {
        Observable<Map<String, Object>> source = RxUtils.parseMapFromMap(options);
        offerPath(source);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    public String getOfferPath() {
        return offerPath;
    }

    /**
     * A missing offer_path is an error, not a fallback. switchIfEmpty raises that error after
     * onErrorResumeNext, so it is not wrapped twice. A non-String or null value is wrapped by
     * onErrorResumeNext with the key name.
     */
    private void offerPath(Observable<Map<String, Object>> source) {
        source
                .filter(map -> map.containsKey("offer_path"))
                .map(map -> (String) map.get("offer_path"))
                .map(s -> {
                    this.offerPath = s;
                    return s;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("offer_path", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("offer_path", className)))
                .subscribe(s -> Logger.d(TAG, String.format("offer_path: %s", s)), e -> this.exception = (EcoRuntimeException) e);
    }
}
