/*
 * Reads progress-line settings from a key-value map: color, line width and active flag. Each has
 * one pipeline over the shared source, with a fallback when its key is missing. This class
 * implements plain Serializable rather than extending AdOption. Malformed values are stored as a
 * parsing exception in the shared exception field, and the constructor rethrows the stored
 * exception.
 */
package com.obrinex.crosspromofs.options;

import android.graphics.Color;

import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Map;

public class CPFSProgressOptions implements Serializable {
    private static final transient String TAG = "eco-cpv-timer";
    private int color;
    private int widthOfProgressLine;
    private boolean isActive;

    private final String className = "CPFSProgressOptions";
    /**
     * transient keeps the stored error out of the serialized form.
     */
    private transient EcoRuntimeException exception = null;

    public CPFSProgressOptions(Map<String, Object> options) {
        Observable<Map<String, Object>> source = RxUtils.parseMapFromMap(options);
        color(source);
        isActive(source);
        width(source);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    public int getColor() {
        return color;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public int getWidthOfProgressLine() {
        return widthOfProgressLine;
    }

    private void width(Observable<Map<String, Object>> source) {
        // Casting an Object to int requires an Integer, so a Long, Double or String value throws
        // ClassCastException, which is wrapped with the key name. A null value fails when unboxed.
        // A missing key gives width 1.
        source.filter(map -> map.containsKey("width_of_progress_line"))
                .map(map -> (int) map.get("width_of_progress_line"))
                .defaultIfEmpty(1)
                .map(width -> this.widthOfProgressLine = width)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("width_of_progress_line", className, e)))
                .subscribe(width -> Logger.d(TAG, String.format("width_of_progress_line: %d", width)), e -> this.exception = (EcoRuntimeException) e);
    }

    private void isActive(Observable<Map<String, Object>> source) {
        // Uses the same Boolean-or-Integer rule as the cross options, but the default here is
        // false, so the line stays off unless the map turns it on.
        source.filter(map -> map.containsKey("is_active"))
                .map(map -> (map.get("is_active") instanceof Boolean) ? (Boolean) map.get("is_active") : (Integer) map.get("is_active") != 0)
                .defaultIfEmpty(false)
                .map(b -> this.isActive = b)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("is_active", className, e)))
                .subscribe(b -> Logger.d(TAG, String.format("is_active: %s", b)), e -> this.exception = (EcoRuntimeException) e);
    }

    private void color(Observable<Map<String, Object>> source) {
        // A missing key gives opaque white. An unparseable string is an error rather than the
        // default, because defaultIfEmpty comes after parseColor.
        source.filter(map -> map.containsKey("color"))
                .map(map -> (String) map.get("color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(android.graphics.Color.WHITE)
                .map(color -> this.color = color)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("color", className, e)))
                .subscribe(color -> Logger.d(TAG, String.format("color: %d", color)), e -> this.exception = (EcoRuntimeException) e);
    }
}
