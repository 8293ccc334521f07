/*
 * Reads the one required touch setting, the market URL, from a parameter map, and fails
 * construction when it is missing or unreadable. The marketUrl pipeline records any failure in the
 * exception field, and the constructor rethrows that failure wrapped in a RuntimeException.
 */
package com.obrinex.crosspromovideo.options;

import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Map;

public class CPVTouchOptions implements Serializable {

    private transient static final String TAG = "eco-cpv-touch";

    private String marketUrl;

    private final String className = "CPVTouchOptions";
    private transient EcoRuntimeException exception = null;

    public CPVTouchOptions(Map<String, Object> params) {
        Observable<Map<String, Object>> parse = RxUtils.parseMapFromMap(params);

        marketUrl(parse);

        if (exception != null) throw new RuntimeException(exception);
    }

    /**
     * Returns an empty string instead of null when no URL is stored.
     */
    public String getMarketUrl() {
        return marketUrl == null ? "" : marketUrl;
    }

    /**
     * Unlike the optional settings, this one has no default: an absent key leaves the stream
     * empty, and switchIfEmpty turns that into a market_url error with no cause. A non-String
     * value fails the cast, and a null value fails because RxJava's map rejects null; both are
     * wrapped with their cause.
     */
    private void marketUrl(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("market_url"))
                .map(it -> (String) it.get("market_url"))
                .map(it -> marketUrl = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("market_url", this.className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("market_url", this.className)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("market_url: %s", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }
}
