/*
 * Builds timer settings for a native ad from a parameter map by running one small RxJava pipeline
 * per setting over the same Observable made from that map. Each pipeline reads its key when
 * present and converts it: an integer cast, a colour string parse, a boolean or number test, or a
 * position with a "random" choice. When no emitted map contains the key, the pipeline falls back
 * to a fixed default and stores the result in a field. A failing pipeline records its wrapped
 * error in a shared field instead of throwing, and the constructor rethrows that error after all
 * eight pipelines have been subscribed.
 */
package com.obrinex.crosspromonative.options;

import android.graphics.Color;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Random;

public class NativeTimerOptions extends AdOption {

    private static final transient String TAG = "eco-native-options-timer";

    /**
     * Passed into each EcoParametersParsingException so a recorded error names this class along
     * with the failing key.
     */
    private final String className = "NativeTimerOptions";

    private String position;
    private int backgroundColor;
    private int colorOfTimerLine;
    private int durationTime;
    private int indentFromEdgeOfTimerLine;
    private boolean isActive;
    private int textColorOfNumber;
    private int widthOfTimerLine;

    /**
     * Holds the last error recorded by any pipeline. Each failure overwrites it, so when several
     * keys are bad only the one parsed latest in the constructor's call order is rethrown. It is
     * marked transient, so serializers that honor the modifier leave it out.
     */
    private transient EcoRuntimeException exception = null;

    public NativeTimerOptions(Map<String, Object> params) {
        Observable<Map<String, Object>> pO = RxUtils.parseMapFromMap(params);

        // This call order decides which error survives in exception when several keys fail; each
        // call subscribes to pO again.
        backgroundColor(pO);
        colorOfTimerLine(pO);
        durationTime(pO);
        indentFromEdgeOfTimerLine(pO);
        isActive(pO);
        position(pO);
        textColorOfNumber(pO);
        widthOfTimerLine(pO);

        // Only errors delivered before this line are seen here, so the check depends on each
        // pipeline finishing on the calling thread during subscribe.
        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getColorOfTimerLine() {
        return colorOfTimerLine;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public int getIndentFromEdgeOfTimerLine() {
        return indentFromEdgeOfTimerLine;
    }

    public boolean isActive() {
        return isActive;
    }

    public int getTextColorOfNumber() {
        return textColorOfNumber;
    }

    public int getWidthOfTimerLine() {
        return widthOfTimerLine;
    }

    private void widthOfTimerLine(Observable<Map<String, Object>> aO) {
        final String KEY = "width_of_timer_line";
        final int DEFAULT = 2;

        // The (int) cast unboxes through Integer, so a Long, Double or String value fails with
        // ClassCastException and a null value with NullPointerException; either one becomes a
        // parsing error for this key. For example, {"width_of_timer_line": 4} stores 4, while an
        // absent key stores 2.
        aO.filter(m -> m.containsKey(KEY))
                .map(m -> (int) m.get(KEY))
                .defaultIfEmpty(DEFAULT)
                .map(i -> widthOfTimerLine = i)
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        i -> Logger.d(TAG, String.format("%s: %d", KEY, i)),
                        e -> exception = (EcoRuntimeException) e
                );
    }

    private void textColorOfNumber(Observable<Map<String, Object>> aO) {
        final String KEY = "text_color_of_number";
        // Opaque white, 0xFFFFFFFF, which the debug line prints as -1 because %d shows the signed
        // int.
        final int DEFAULT = Color.argb(255, 255, 255, 255);

        // The string first goes through rgbaToArgb and then to Color.parseColor, which throws
        // IllegalArgumentException for text it cannot read. A non-string value fails the cast, and
        // a null value ends the stream with an error because RxJava 2 rejects null results from
        // map.
        aO.filter(m -> m.containsKey(KEY))
                .map(m -> (String) m.get(KEY))
                .map(o -> com.obrinex.utils.Color.rgbaToArgb(o))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(DEFAULT)
                .map(i -> textColorOfNumber = i)
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        i -> Logger.d(TAG, String.format("%s: %d", KEY, i)),
                        e -> exception = (EcoRuntimeException) e
                );
    }

    private void position(Observable<Map<String, Object>> aO) {
        final String KEY = "position";
        // Used only when the key is missing; the default still passes through parsePosition like a
        // supplied value.
        final String DEFAULT = "top-left";

        // Sets the field in doOnNext rather than through a map that returns the assignment; either
        // way the field ends up holding the last emitted position.
        aO.filter(m -> m.containsKey(KEY))
                .map(m -> (String) m.get(KEY))
                .defaultIfEmpty(DEFAULT)
                .flatMap(s -> parsePosition(s))
                .doOnNext(p -> this.position = p)
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        s -> Logger.d(TAG, String.format("%s: %s", KEY, s)),
                        e -> exception = (EcoRuntimeException) e
                );

    }

    private void isActive(Observable<Map<String, Object>> aO) {
        final String KEY = "is_active";
        final boolean DEFAULT = true;

        aO.filter(m -> m.containsKey(KEY))
                .map(m -> {
                    // Booleans are taken as they are. Any other value must unbox as Integer, with
                    // 0 giving false and any other number true, so 5 gives true. A Long, Double or
                    // string value fails the cast and is recorded as a parsing error.
                    boolean isBoolean = m.get(KEY) instanceof Boolean;
                    return isBoolean ?
                            (boolean) m.get(KEY) :
                            (int) m.get(KEY) != 0;
                })
                .defaultIfEmpty(DEFAULT)
                .map(b -> isActive = b)
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        b -> Logger.d(TAG, String.format("%s: %s", KEY, b)),
                        e -> exception = (EcoRuntimeException) e
                );
    }

    private void indentFromEdgeOfTimerLine(Observable<Map<String, Object>> aO) {
        final String KEY = "indent_from_edge_of_timer_line";
        // No range check follows, so zero or negative values are stored exactly as given.
        final int DEFAULT = 2;

        aO.filter(m -> m.containsKey(KEY))
                .map(m -> (int) m.get(KEY))
                .defaultIfEmpty(DEFAULT)
                .map(i -> indentFromEdgeOfTimerLine = i)
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        i -> Logger.d(TAG, String.format("%s: %d", KEY, i)),
                        e -> exception = (EcoRuntimeException) e
                );
    }

    private void durationTime(Observable<Map<String, Object>> aO) {
        final String KEY = "duration_time";
        // Stored as given with no unit conversion or range check; 3 is used only when the key is
        // absent.
        final int DEFAULT = 3;

        aO.filter(m -> m.containsKey(KEY))
                .map(m -> (int) m.get(KEY))
                .defaultIfEmpty(DEFAULT)
                .map(i -> durationTime = i)
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        i -> Logger.d(TAG, String.format("%s: %d", KEY, i)),
                        e -> exception = (EcoRuntimeException) e
                );
    }

    private void colorOfTimerLine(Observable<Map<String, Object>> aO) {
        final String KEY = "color_of_timer_line";
        // Uses the same opaque white default as textColorOfNumber, so the line and the number text
        // match when neither key is set.
        final int DEFAULT = Color.argb(255, 255, 255, 255);

        aO.filter(m -> m.containsKey(KEY))
                .map(m -> (String) m.get(KEY))
                .map(o -> com.obrinex.utils.Color.rgbaToArgb(o))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(DEFAULT)
                .map(i -> colorOfTimerLine = i)
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        i -> Logger.d(TAG, String.format("%s: %d", KEY, i)),
                        e -> exception = (EcoRuntimeException) e
                );
    }

    private void backgroundColor(Observable<Map<String, Object>> aO) {
        final String KEY = "background_color";
        // Black at alpha 127, 0x7F000000, which is logged as 2130706432; this is the only colour
        // here that does not default to opaque white.
        final int DEFAULT = Color.argb(127, 0, 0, 0);

        aO.filter(m -> m.containsKey(KEY))
                .map(m -> (String) m.get(KEY))
                .map(o -> com.obrinex.utils.Color.rgbaToArgb(o))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(DEFAULT)
                .map(i -> backgroundColor = i)
                .onErrorResumeNext(e -> {
                    return Observable.error(new EcoParametersParsingException(KEY, className, e));
                })
                .subscribe(
                        i -> Logger.d(TAG, String.format("%s: %d", KEY, i)),
                        e -> exception = (EcoRuntimeException) e
                );
    }

    /**
     * Wraps the string in a one-item Observable so flatMap in position can splice it in; an
     * exception from checkAndGetRandomPosition becomes that stream's error.
     */
    private Observable<String> parsePosition(String o) {
        return Observable.just(o)
                .map(s -> checkAndGetRandomPosition(s));

    }

    private String checkAndGetRandomPosition(String s) {
        // Any string other than "random" is returned unchanged, with no check that it names a real
        // corner.
        if (!s.equals("random")) return s;

        // Creates a fresh Random on each call, so each options object built from "random" draws
        // its corner independently.
        Random r = new Random();

        // nextInt(2) returns 0 or 1, so each half is an even coin flip and the four corners are
        // equally likely. For example, draws of 1 then 0 give "bottom-left".
        String side = r.nextInt(2) > 0 ? "bottom" : "top";
        String edge = r.nextInt(2) > 0 ? "right" : "left";

        return side + "-" + edge;
    }
}
