/*
 * Reads display settings (colors, line width and indent, duration, an active flag and a screen
 * corner) from a key-value map into plain int and boolean fields, which the getters then expose.
 * The constructor runs one private parser per setting over the same map stream. Each parser takes
 * the key's value, or a default when the key is absent, stores it in its field and logs it. A
 * parsing failure is wrapped with its key name and parked in the shared exception field instead of
 * being thrown inside the stream. Once all parsers have run, the constructor rethrows the parked
 * failure as a RuntimeException, so any bad value aborts construction.
 */
package com.obrinex.crosspromofs.options;

import android.graphics.Color;
import android.util.Pair;
import android.widget.RelativeLayout;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Random;

public class CPFSTimerOptions extends AdOption {
    private transient static final String TAG = "eco-cpfs-options-timer";
    private final String className = "CPFSTimerOptions";

    /**
     * Shared by all parsers, and each failing one overwrites it, so when several keys are bad only
     * the last one in constructor order is rethrown. transient keeps it out of Java serialization.
     */
    private transient EcoRuntimeException exception = null;

    private int colorOfTimerLine;
    private int backgroundColor;
    private int textColorOfNumber;
    private int widthOfTimerLine;
    private int indentFromEdgeOfTimerLine;
    private boolean isActive;
    private int durationTime;
    /**
     * Holds RelativeLayout.ALIGN_PARENT_TOP or ALIGN_PARENT_BOTTOM, and horizontalPosition holds
     * ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT, both as chosen by parsePosition.
     */
    private int verticalPosition;
    private int horizontalPosition;

    /**
     * The order of the parser calls only decides which failure ends up in exception. The check at
     * the end sees only errors delivered before these calls return, so it relies on each
     * subscription running synchronously.
     */
    public CPFSTimerOptions(Map<String, Object> source) {
        Observable<Map<String, Object>> map = RxUtils.parseMapFromMap(source);

        backgroundColor(map);
        colorOfTimerLine(map);
        durationTime(map);
        indentFromEdgeOfTimerLine(map);
        isActive(map);
        position(map);
        textColorOfNumber(map);
        widthOfTimerLine(map);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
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

    public int getHorizontalPosition() {
        return horizontalPosition;
    }

    public int getVerticalPosition() {
        return verticalPosition;
    }

    public int getTextColorOfNumber() {
        return textColorOfNumber;
    }

    public int getWidthOfTimerLine() {
        return widthOfTimerLine;
    }

    /**
     * A missing key gives a width of 1. The value must already be an Integer: a Long, Double or
     * String fails the cast with ClassCastException, and a present null fails unboxing. Either
     * failure is wrapped as a width_of_timer_line parsing error and stored in exception.
     */
    private void widthOfTimerLine(Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("width_of_timer_line"))
                .map(source -> (int) source.get("width_of_timer_line"))
                .defaultIfEmpty(1)
                .map(value -> (widthOfTimerLine = value))
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("width_of_timer_line", className, throwable)))
                .subscribe(value -> Logger.d(TAG, String.format("width_of_timer_line: %d", value)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * Colors arrive as strings, are reordered by rgbaToArgb and then parsed by Color.parseColor,
     * which throws IllegalArgumentException on an unknown format. defaultIfEmpty comes after the
     * parsing steps, so it applies only when the key is missing and gives opaque white. A present
     * but malformed string is an error, not the default.
     */
    private void textColorOfNumber(Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("text_color_of_number"))
                .map(source -> (String) source.get("text_color_of_number"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(value -> textColorOfNumber = value)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("text_color_of_number", className, error)))
                .subscribe(value -> Logger.d(TAG, String.format("text_color_of_number: %d", value)),
                        error -> exception = (EcoRuntimeException) error);
    }

    /**
     * A missing key defaults to "top_left", which parsePosition maps to top and left. Both fields
     * are set from the same emitted Pair before it is logged. On an error neither field is
     * assigned and both stay 0.
     */
    private void position(Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("position"))
                .map(source -> (String) source.get("position"))
                .defaultIfEmpty("top_left")
                .flatMap(this::parsePosition)
                .doOnNext(result -> verticalPosition = result.first)
                .doOnNext(result -> horizontalPosition =result.second)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("position", className, error)))
                .subscribe(value -> Logger.d(TAG, String.format("position: %d:%d", value.first, value.second)),
                    error -> exception = (EcoRuntimeException) error);
    }




    /**
     * Accepts either a Boolean or an Integer, and any non-zero int means true: 0 gives false and 2
     * gives true. Any other type fails the int cast. A missing key means active.
     */
    private void isActive(Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("is_active"))
                .map(source -> (source.get("is_active") instanceof Boolean) ? (boolean) source.get("is_active") : (int) source.get("is_active") != 0)
                .defaultIfEmpty(true)
                .map(active -> (isActive = active))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("is_active", className, error)))
                .subscribe(active -> Logger.d(TAG, String.format("is_active: %s", active)),
                        error -> exception = (EcoRuntimeException) error);
    }

    /**
     * A missing key gives an indent of 0. Like widthOfTimerLine, it accepts only an Integer value.
     */
    private void indentFromEdgeOfTimerLine(Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("indent_from_edge_of_timer_line"))
                .map(source -> (int) source.get("indent_from_edge_of_timer_line"))
                .defaultIfEmpty(0)
                .map(indent -> (indentFromEdgeOfTimerLine = indent))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("indent_from_edge_of_timer_line", className, error)))
                .subscribe(value -> Logger.d(TAG, String.format("indent_from_edge_of_timer_line: %d", value)),
                        error -> exception = (EcoRuntimeException) error);
    }

    /**
     * A missing key gives 3. Like the other numeric keys, it accepts only an Integer value.
     */
    private void durationTime(Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("duration_time"))
                .map(source -> (int) source.get("duration_time"))
                .defaultIfEmpty(3)
                .map(source -> (durationTime = source))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("duration_time", className, error)))
                .subscribe(value -> Logger.d(TAG, String.format("duration_time: %d", value)),
                        error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Uses the same string-to-color path as textColorOfNumber and defaults to opaque white.
     */
    private void colorOfTimerLine(Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("color_of_timer_line"))
                .map(source -> (String) source.get("color_of_timer_line"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(value -> (colorOfTimerLine = value))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("color_of_timer_line", className, error)))
                .subscribe(value -> Logger.d(TAG, String.format("color_of_timer_line: %d", value)),
                        error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Uses the same color path, but the default is black at alpha 127, roughly half transparent.
     */
    private void backgroundColor(Observable<Map<String, Object>> map) {
        map.filter(source -> source.containsKey("background_color"))
                .map(source -> (String) source.get("background_color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(127, 0, 0, 0))
                .map(value -> (backgroundColor = value))
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("background_color", className, error)))
                .subscribe(value -> Logger.d(TAG, String.format("background_color: %d", value)),
                        error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Wrapping the work in an Observable turns any exception from the string checks into a stream
     * error, which flatMap passes on to position's error handler. The Pair's first value is
     * vertical and its second is horizontal.
     */
    private Observable<Pair<Integer, Integer>> parsePosition(String position) {
        return Observable.just(position)
                .map(pos -> checkAndGetRandomPosition(pos))
                .map(pos -> Pair.create(parseVerticalPosition(pos), parseHorizontalPosition(pos)));
    }

    /**
     * Only the exact string "random" is replaced: two independent coin flips build one of four
     * strings, such as "bottom-left". A new Random is made on each call, so the corner can differ
     * each time options are parsed.
     */
    private String checkAndGetRandomPosition(String position) {
        if (!position.equals("random"))
            return position;

        Random rand = new Random();

        return (rand.nextInt(2) > 0 ? "bottom" : "top") + "-" +
                (rand.nextInt(2) > 0 ? "right" : "left");
    }

    /**
     * Only the prefix matters, so any separator works: "bottom_right", "bottom-right" and
     * "bottomright" all give ALIGN_PARENT_BOTTOM. Anything that does not start with "bottom",
     * unknown words included, falls back to top.
     */
    private int parseVerticalPosition(String positionFlattened) {
        return (positionFlattened.startsWith("bottom")) ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
    }

    /**
     * Only the suffix is checked: "top_right" gives ALIGN_PARENT_RIGHT, while "top_left" or
     * "center" give ALIGN_PARENT_LEFT.
     */
    private int parseHorizontalPosition(String positionFlattened) {
        return (positionFlattened.endsWith("right")) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
    }
}
