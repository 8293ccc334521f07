/*
 * Parses a progress line's color, active flag and width from a key–value map, one RxJava chain per
 * key over the Observable from RxUtils.parseMapFromMap, each with a default for an absent key.
 * Errors go into the exception field and are rethrown as a RuntimeException after all three chains
 * have run, which relies on each chain finishing inside its subscribe call.
 */
package com.obrinex.crosspromovideo.options;

import android.graphics.Color;

import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Map;

public class CPVProgressOptions implements Serializable {

    private static final transient String TAG = "eco-cpv-timer";

    private int color;
    private boolean isActive;
    private int widthOfProgressLine;
    private final String className = CPVProgressOptions.class.getSimpleName();

    /**
     * transient. It holds the last chain error and is overwritten if more than one key fails.
     */
    private transient EcoRuntimeException exception = null;

    public CPVProgressOptions(Map<String, Object> map) {

        Observable<Map<String, Object>> innerMap = RxUtils.parseMapFromMap(map);

        color(innerMap);
        isActive(innerMap);
        width(innerMap);

        if(exception != null) {
            throw new RuntimeException (exception);
        }
    }

    public int getColor (){
        return color;
    }

    public boolean isActive () {
        return isActive;
    }

    public int getWidthOfProgressLine (){
        return widthOfProgressLine;
    }

    /**
     * The cast needs an Integer value, so another number type becomes a parsing error. An absent
     * key gives a width of 1.
     */
    private void width(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("width_of_progress_line"))
                .map(map -> (Integer) map.get("width_of_progress_line"))
                .defaultIfEmpty(1)
                .map(value -> widthOfProgressLine = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("width_of_progress_line", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("width_of_progress_line: %d", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * Accepts a Boolean or an Integer, with non-zero meaning true. Unlike the other option classes
     * here, an absent key means inactive.
     */
    private void isActive(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("is_active"))
                .map(map -> (map.get("is_active") instanceof Boolean) ? (Boolean)map.get("is_active") : (Integer)map.get("is_active") != 0)
                .defaultIfEmpty(false)
                .map(value -> isActive = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("is_active", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("is_active: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * The default, -1, read as an Android color int is 0xFFFFFFFF, opaque white. It applies only
     * to a missing key, since a bad color string raises an error before defaultIfEmpty is reached.
     */
    private void color(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("color"))
                .map(map -> map.get("color"))
                .map(value -> com.obrinex.utils.Color.rgbaToArgb((String) value))
                .map(Color::parseColor)
                .defaultIfEmpty(-1)
                .map(value ->  color = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("color", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("color: %d", value)), e -> exception = (EcoRuntimeException)e);
    }
}
