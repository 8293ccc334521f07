/*
 * Reads the timer's display settings (colors, duration, indent, line width, activity flag and
 * screen corner) from a parameter map, and uses a default for each setting whose key is absent.
 * The constructor builds one RxJava pipeline per setting over the Observable from
 * RxUtils.parseMapFromMap. Each pipeline writes its parsed value into its field, or wraps the
 * failure in an EcoParametersParsingException that names the key and records it in the exception
 * field. After all pipelines are set up, a recorded exception is rethrown inside a
 * RuntimeException, and the getters return the fields unchanged.
 */
package com.obrinex.crosspromovideo.options;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.obrinex.crosspromovideo.structs.Position;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;

public class CPVTimerOptions implements Serializable {

    /**
     * Static, so transient has no effect on serialization; used only as the log tag.
     */
    private transient static final String TAG = "eco-cpv-timer";

    private int backgroundColor;
    private int colorOfTimerLine;
    private int durationTime;
    private int indentFromEdgeOfTimerLine;
    private boolean isActive;
    /**
     * Has no key of its own: checkAndGetRandomPosition sets it while the position string is
     * parsed, true for "random" and false for any other string.
     */
    private boolean isRandomPosition;
    private Position position;
    private int textColorOfNumber;
    private int widthOfTimerLine;

    /**
     * Serialized with the object; passed to each parsing exception to name this class.
     */
    private final String className = "CPVTimerOptions";
    /**
     * Holds the last parsing error recorded by any pipeline, so when several settings fail only
     * one error is rethrown; transient, so it is not serialized.
     */
    private transient EcoRuntimeException exception = null;

    public CPVTimerOptions(Map<String, Object> params) {
        // Each setting method below subscribes to this same Observable on its own.
        Observable<Map<String, Object>> parse = RxUtils.parseMapFromMap(params);

        // The order only matters on failure: the error recorded last overwrites the earlier ones
        // in the exception field.
        backgroundColor(parse);
        colorOfTimerLine(parse);
        durationTime(parse);
        indentFromEdgeOfTimerLine(parse);
        isActive(parse);
        position(parse);
        textColorOfNumber(parse);
        widthOfTimerLine(parse);

        // Turns a recorded parsing error into an unchecked failure of the constructor, so no
        // object is returned with some of its settings unparsed.
        if (exception != null) throw new RuntimeException(exception);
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

    public boolean isRandomPosition() {
        return isRandomPosition;
    }

    public Position getPosition() {
        return position;
    }

    public int getTextColorOfNumber() {
        return textColorOfNumber;
    }

    public int getWidthOfTimerLine() {
        return widthOfTimerLine;
    }

    /**
     * A value that is not an Integer fails the cast and becomes a width_of_timer_line error. A
     * null value fails too, because RxJava's map rejects null results. A missing key gives a width
     * of 1.
     */
    private void widthOfTimerLine(Observable<Map<String, Object>> observable) {
        // Выходные типы для succes-method и default-method должны соответствовать
        observable.filter(it -> it.containsKey("width_of_timer_line"))
                .map(it -> (Integer) it.get("width_of_timer_line"))
                .defaultIfEmpty(1) // Какое-нибудь приемлемое значение по умолчанию.
                .map(it -> widthOfTimerLine = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("width_of_timer_line", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("width_of_timer_line: %d", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * The string goes through com.obrinex.utils.Color.rgbaToArgb and then
     * android.graphics.Color.parseColor, and any string parseColor cannot read becomes a
     * text_color_of_number error. A missing key gives opaque white, Color.argb(255, 255, 255,
     * 255).
     */
    private void textColorOfNumber(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("text_color_of_number"))
                .map(it -> (String) it.get("text_color_of_number"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(it -> textColorOfNumber = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("text_color_of_number", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("text_color_of_number: %d", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * The supplied string, or "top_left" when the key is absent, is turned into a Position by
     * parsePosition. getDefaultValue runs once while the chain is built, before any value is
     * checked, even when the key exists. The debug log prints the horizontal rule before the
     * vertical one.
     */
    private void position(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("position"))
                .map(it -> (String) it.get("position"))
                .defaultIfEmpty(getDefaultValue())
                .flatMap(this::parsePosition)
                .doOnNext(it -> this.position = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("position", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("position: %d:%d", it.getHorizontalPosition(), it.getVerticalPosition())),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * Maps a Boolean as is and an Integer as nonzero-means-true: 0 gives false, 2 gives true. Any
     * other type fails the int cast and is reported as an is_active error, and an absent key means
     * active.
     */
    private void isActive(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("is_active"))
                .map(it -> it.get("is_active") instanceof Boolean ? (boolean) it.get("is_active") : (int) it.get("is_active") != 0) // Значение может прийти как Boolean, так и как Integer
                .defaultIfEmpty(true)
                .map(it -> isActive = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("is_active", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("is_active: %s", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * A missing key gives an indent of 0, and a non-Integer value fails the cast and becomes a
     * parsing error.
     */
    private void indentFromEdgeOfTimerLine(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("indent_from_edge_of_timer_line"))
                .map(it -> (Integer) it.get("indent_from_edge_of_timer_line"))
                .defaultIfEmpty(0)
                .map(it -> indentFromEdgeOfTimerLine = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("indent_from_edge_of_timer_line", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("indent_from_edge_of_timer_line: %d", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * Uses the same Integer cast rule as the width; a missing key gives 3.
     */
    private void durationTime(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("duration_time"))
                .map(it -> (Integer) it.get("duration_time"))
                .defaultIfEmpty(3) // Какое-нибудь приемлемое значение по умолчанию.
                .map(it -> durationTime = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("duration_time", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("duration_time: %d", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * Uses the same color path as text_color_of_number, with opaque white as the default.
     */
    private void colorOfTimerLine(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("color_of_timer_line"))
                .map(it -> (String) it.get("color_of_timer_line"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(it -> colorOfTimerLine = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("color_of_timer_line", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("color_of_timer_line: %d", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * Uses the same color path; the default Color.argb(127, 0, 0, 0) is black at about half
     * opacity, alpha 127 of 255.
     */
    private void backgroundColor(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("background_color"))
                .map(it -> (String) it.get("background_color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(127, 0, 0, 0))
                .map(it -> backgroundColor = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("background_color", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("background_color: %d", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * Wraps one string in an Observable so flatMap can splice it into the position pipeline. For
     * example, "bottom-right" becomes Position(ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT), with the
     * vertical rule passed first.
     */
    private Observable<Position> parsePosition(String s) {
        return Observable.just(s)
                .map(this::checkAndGetRandomPosition)
                .map(it -> new Position(parseVerticalPosition(it), parseHorizontalPosition(it)));
    }

    /**
     * Sets isRandomPosition for each string that reaches it, including the default string.
     * "random" gives true and a random corner; any other string gives false and comes back
     * unchanged. Each of the two nextInt(2) draws picks a side with even odds, so each of the four
     * corners comes up a quarter of the time.
     */
    private String checkAndGetRandomPosition(String str) {
        if (!str.equals("random")) {
            this.isRandomPosition = false;
            return str;
        }
        this.isRandomPosition = true;
        Random rand = new Random();
        String rule = rand.nextInt(2) > 0 ? "bottom" : "top";
        rule += "-";
        rule += rand.nextInt(2) > 0 ? "right" : "left";
        return rule;
    }

    /**
     * Evaluated once while the position chain is built, whether or not the key is present.
     */
    private String getDefaultValue() {
        this.isRandomPosition = true;
        return "top_left";
    }

    /**
     * Any string not starting with "bottom" maps to the top rule, so "top_left" and "center" both
     * give ALIGN_PARENT_TOP.
     */
    private int parseVerticalPosition(String str) {
        return str.startsWith("bottom") ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
    }

    /**
     * Only a "right" suffix selects the right rule; "top_left" ends in "left" and "middle" ends in
     * neither, so both give ALIGN_PARENT_LEFT.
     */
    private int parseHorizontalPosition(String str) {
        return str.endsWith("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
    }
}
