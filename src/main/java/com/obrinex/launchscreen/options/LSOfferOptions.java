/*
 * Reads the offer_path entry from an options map into a field, and makes the constructor throw
 * when that entry is missing or is not a String.
 */
package com.obrinex.launchscreen.options;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public class LSOfferOptions extends AdOption {

    private static final transient String TAG = "eco-ls-options-offer";
    private final String className = "LSOfferOptions";

    private String offerPath;

    /**
     * Filled only by the error branch of the offerPath pipeline; the constructor reads it right
     * after that call and rethrows it wrapped in a RuntimeException.
     */
    private transient EcoRuntimeException exception = null;

    public LSOfferOptions(Map<String, Object> options) {
        offerPath(RxUtils.parseMapFromMap(options));

        if (exception != null) throw new RuntimeException(exception);
    }

    public String getOfferPath() {
        return offerPath;
    }

    private void offerPath(Observable<Map<String, Object>> options) {
        // A map without offer_path leaves the stream empty, so switchIfEmpty raises a parsing
        // error; a non-String value fails the cast and is rewrapped with its cause.
        options.filter(dictionary -> dictionary.containsKey("offer_path"))
                .map(dictionary -> (String) dictionary.get("offer_path"))
                .map(value -> { offerPath = value; return value; })

                .onErrorResumeNext((err) -> Observable.error(new EcoParametersParsingException("offer_path", className, err)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("offer_path", className)))

                .subscribe((offerPath) -> Logger.d(TAG, String.format("offer_path: %s", offerPath))
                        , err -> exception = (EcoRuntimeException) err
                );
    }

}
