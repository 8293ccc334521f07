/*
 * Turns a loosely typed settings map for an on-screen countdown timer into typed fields that are
 * read through getters. The constructor wraps the map in one Observable and runs one private
 * pipeline per setting. Each pipeline keeps the map only if its key is present, casts or parses
 * the value, substitutes a default when the key is absent, and stores the field as a side effect.
 * Failures are wrapped with the key name and saved in one shared field, which the constructor
 * checks after every pipeline has been subscribed.
 */
package com.obrinex.crosspromohtml.options;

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

public class CPHtmlTimerOptions extends AdOption {
    private static final transient String TAG = "eco-cpfs-options-timer";
    /**
     * Passed to each EcoParametersParsingException so the error names this class as well as the
     * failing key.
     */
    private final String className = "CPHtmlTimerOptions";

    private int backgroundColor;
    private int colorOfTimerLine;
    private int durationTime;
    private int indentFromEdgeOfTimerLine;
    private boolean isActive;
    private int horizontalPosition;
    private int verticalPosition;
    private int textColorOfNumber;
    private int widthOfTimerLine;

    /**
     * Shared by all pipelines; every error handler overwrites it, so when several keys fail only
     * the failure stored last is rethrown.
     */
    private transient EcoRuntimeException exception = null;

    /**
     * Each key is parsed independently, so one bad key does not stop the remaining fields from
     * being set before the constructor throws.
     */
    public CPHtmlTimerOptions(Map<String, Object> optionsMap) {
        Observable<Map<String, Object>> mapObservable = RxUtils.parseMapFromMap(optionsMap);
        backgroundColor(mapObservable);
        colorOfTimerLine(mapObservable);
        durationTime(mapObservable);
        indentFromEdgeOfTimerLine(mapObservable);
        isActive(mapObservable);
        position(mapObservable);
        textColorOfNumber(mapObservable);
        widthOfTimerLine(mapObservable);

        // handle exceptions
        if (exception != null) {
            // Wrapping in RuntimeException makes a bad map fail construction with an unchecked
            // exception rather than leave a half-parsed object.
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

    /**
     * Both position getters return RelativeLayout alignment rule constants, not pixel coordinates.
     */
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
     * The value must be a boxed Integer; a Long, Double or null fails the cast or unboxing and is
     * reported under this key. Defaults to 1.
     */
    private void widthOfTimerLine(Observable<Map<String, Object>> mapObservable) {
        mapObservable
                .filter(map -> map.containsKey("width_of_timer_line"))
                .map(map -> (int)map.get("width_of_timer_line"))
                .defaultIfEmpty(1)
                .map(width -> widthOfTimerLine = width)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("width_of_timer_line", className, throwable)))
                .subscribe(width -> Logger.d(TAG, String.format("width_of_timer_line: %d", width)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * The string first goes through rgbaToArgb and then Color.parseColor, which throws on a string
     * it cannot parse, so a malformed colour surfaces as a parsing error for this key. Defaults to
     * opaque white.
     */
    private void textColorOfNumber(Observable<Map<String, Object>> mapObservable) {
        mapObservable
                .filter(map -> map.containsKey("text_color_of_number"))
                .map(map -> (String)map.get("text_color_of_number"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(color -> textColorOfNumber = color)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("text_color_of_number", className, throwable)))
                .subscribe(color -> Logger.d(TAG, String.format("text_color_of_number: %d", color)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * An unrecognised string still succeeds and yields top-left, because parsing only tests
     * prefixes and suffixes. For example, "bottom_right" gives ALIGN_PARENT_BOTTOM and
     * ALIGN_PARENT_RIGHT, and the default "top_left" gives ALIGN_PARENT_TOP and ALIGN_PARENT_LEFT.
     */
    private void position(Observable<Map<String, Object>> mapObservable) {
        mapObservable
                .filter(map -> map.containsKey("position"))
                .map(map -> (String)map.get("position"))
                .defaultIfEmpty("top_left")
                .flatMap(this::parsePosition)
                .doOnNext(position -> verticalPosition = position.first)
                .doOnNext(position -> horizontalPosition = position.second)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("position", className, throwable)))
                .subscribe(position -> Logger.d(TAG, String.format("position: %d:%d", position.first, position.second)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * Accepts either a Boolean or an int, and any nonzero int means true, so 0 gives false and 2
     * gives true. Any other type, such as a String, fails the int cast and is reported as a
     * parsing error. Defaults to true.
     */
    private void isActive(Observable<Map<String, Object>> mapObservable) {
        mapObservable
                .filter(map -> map.containsKey("is_active"))
                .map(map -> (map.get("is_active") instanceof Boolean) ? (boolean)map.get("is_active") : (int)map.get("is_active")!=0)
                .defaultIfEmpty(true)
                .map(active -> isActive = active)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("is_active", className, throwable)))
                .subscribe(active -> Logger.d(TAG, String.format("is_active: %s", active)),
                        throwable -> exception = (EcoRuntimeException) throwable);

    }

    /**
     * Same Integer-only cast rule as the width; defaults to 0.
     */
    private void indentFromEdgeOfTimerLine(Observable<Map<String, Object>> mapObservable) {
        mapObservable
                .filter(map -> map.containsKey("indent_from_edge_of_timer_line"))
                .map(map -> (int)map.get("indent_from_edge_of_timer_line"))
                .defaultIfEmpty(0)
                .map(indent -> indentFromEdgeOfTimerLine = indent)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("indent_from_edge_of_timer_line", className, throwable)))
                .subscribe(indent -> Logger.d(TAG, String.format("indent_from_edge_of_timer_line: %d", indent)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * Same Integer-only cast rule; defaults to 3.
     */
    private void durationTime(Observable<Map<String, Object>> mapObservable) {
        mapObservable
                .filter(map -> map.containsKey("duration_time"))
                .map(map -> (int)map.get("duration_time"))
                .defaultIfEmpty(3)
                .map(time -> durationTime = time)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("duration_time", className, throwable)))
                .subscribe(time -> Logger.d(TAG, String.format("duration_time: %d", time)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * Parsed the same way as the number colour; defaults to opaque white.
     */
    private void colorOfTimerLine(Observable<Map<String, Object>> mapObservable) {
        mapObservable
                .filter(map -> map.containsKey("color_of_timer_line"))
                .map(map -> (String)map.get("color_of_timer_line"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(color -> colorOfTimerLine = color)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("color_of_timer_line", className, throwable)))
                .subscribe(color -> Logger.d(TAG, String.format("color_of_timer_line: %d", color)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * The default has alpha 127 out of 255, giving black at roughly half opacity.
     */
    private void backgroundColor(Observable<Map<String, Object>> mapObservable) {
        mapObservable
                .filter(map -> map.containsKey("background_color"))
                .map(map -> (String)map.get("background_color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(127, 0, 0, 0))
                .map(color -> backgroundColor = color)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("background_color", className, throwable)))
                .subscribe(color -> Logger.d(TAG, String.format("background_color: %d", color)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }

    /**
     * The Pair holds the vertical rule first and the horizontal rule second, the order the
     * position pipeline relies on when it stores the two fields.
     */
    private Observable<Pair<Integer, Integer>> parsePosition(String rawPosition) {
        return Observable
                .just(rawPosition)
                .map(this::checkAndGetRandomPosition)
                .map(position -> Pair.create(parseVerticalPosition(position), parseHorizontalPosition(position)));
    }

    /**
     * Only the exact string "random" is replaced; any other value, including a malformed one,
     * passes through unchanged.
     */
    private String checkAndGetRandomPosition(String position) {
        if (!position.equals("random")) {
            return position;
        }

        // Two independent nextInt(2) draws pick the vertical and horizontal halves, so each of the
        // four corners comes out with probability one quarter. The hyphen between the halves does
        // not matter, because only the prefix and suffix are inspected later.
        Random random = new Random();
        return (random.nextInt(2) > 0 ? "bottom" : "top") + "-" + (random.nextInt(2) > 0 ? "right" : "left");
    }

    private int parseVerticalPosition(String position) {
        // Anything not starting with "bottom" falls back to aligning with the parent's top.
        return position.startsWith("bottom") ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
    }

    private int parseHorizontalPosition(String position) {
        // Anything not ending with "right" falls back to aligning with the parent's left.
        return position.endsWith("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
    }
}
