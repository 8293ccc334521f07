/*
 * Reads the video source path and the starting volume flag from a parameter map. player_item is
 * required and is_volume_on defaults to true. Each pipeline either stores its value in a field or
 * records an EcoParametersParsingException, which the constructor rethrows wrapped in a
 * RuntimeException.
 */
package com.obrinex.crosspromovideo.options;

import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Map;

public class CPVVideoOptions implements Serializable {

    private transient static final String TAG = "eco-cpv-video";

    /**
     * The pipeline in isVolumeOn overwrites this initializer with the given value, or with true,
     * whenever it emits.
     */
    private boolean isVolumeOn = true;

    private String videoPath;

    private final String className = "CPVVideoOptions";
    private transient EcoRuntimeException exception = null;

    public CPVVideoOptions(Map<String, Object> params) {
        Observable<Map<String, Object>> parse = RxUtils.parseMapFromMap(params);

        // If both settings fail, the error recorded last is the one thrown.
        isVolumeOn(parse);
        playerItem(parse);

        if (exception != null) throw new RuntimeException(exception);
    }

    public boolean isVolumeOn() {
        return isVolumeOn;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * This path is required: a missing key becomes a player_item error with no cause through
     * switchIfEmpty. A value that is not a String fails the cast in the map that stores it.
     */
    private void playerItem(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("player_item"))
                .map(it -> it.get("player_item"))
                .map(it -> videoPath = (String) it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("player_item", this.className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("player_item", this.className)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("player_item: %s", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * A non-boolean value is recorded in the exception field as a parsing error for is_volume_on.
     */
    private void isVolumeOn(Observable<Map<String, Object>> observable) {
        // A missing key gives true, so sound is on unless the map says otherwise.
        observable.filter(it -> it.containsKey("is_volume_on"))
                .map(it -> (boolean) it.get("is_volume_on"))
                .defaultIfEmpty(true)
                .map(it -> isVolumeOn = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("is_volume_on", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("is_volume_on: %s", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }
}
