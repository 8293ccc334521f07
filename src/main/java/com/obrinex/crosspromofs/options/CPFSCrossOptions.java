/*
 * Builds display settings for the cross overlay from a key-value map and an Activity: background
 * color, button image, active flag and screen corner. Each setting has its own pipeline over the
 * shared source observable, with a fallback when its key is missing, so only malformed values
 * fail. A failure is stored in the shared exception field, and the constructor rethrows the stored
 * exception. The position pipeline runs through parsePosition, checkAndGetRandomPosition and the
 * two alignment helpers, which turn a string such as "bottom-right" into RelativeLayout rule
 * constants.
 */
package com.obrinex.crosspromofs.options;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Pair;
import android.widget.RelativeLayout;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.crosspromofs.R;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Random;

public class CPFSCrossOptions extends AdOption {
    private static final transient String TAG = "eco-cpfs-options-cross";
    private boolean isActive;
    private boolean isTextClose;
    /**
     * The image is held as bytes and rebuilt into a Bitmap on each getImageCross call.
     */
    private byte[] imageCrossByte;
    private int verticalPosition;
    private int horizontalPosition;
    private int backgroundColor;

    private final String className = "CPFSCrossOptions";
    private transient EcoRuntimeException exception = null;

    public CPFSCrossOptions(Map<String, Object> options, Activity activity) {
        Observable<Map<String, Object>> source = RxUtils.parseMapFromMap(options);
        backgroundColor(source);
        image(activity, source);
        isActive(source);
        position(source);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Decodes a new Bitmap from the stored bytes on every call, so each caller gets its own
     * instance. It relies on the image pipeline having set the bytes.
     */
    public Bitmap getImageCross() {
        return BitmapFactory.decodeByteArray(this.imageCrossByte, 0, this.imageCrossByte.length);
    }

    public boolean isActive() {
        return this.isActive;
    }

    public boolean isTextClose() {
        return isTextClose;
    }

    public int getHorizontalPosition() {
        return horizontalPosition;
    }

    public int getVerticalPosition() {
        return verticalPosition;
    }

    private void position(Observable<Map<String, Object>> source) {
        // A missing key defaults to "top-left". The pair's first element is the vertical rule and
        // its second the horizontal rule, so "bottom-right" gives ALIGN_PARENT_BOTTOM and
        // ALIGN_PARENT_RIGHT.
        source.filter(map -> map.containsKey("position"))
                .map(map -> (String) map.get("position"))
                .defaultIfEmpty("top-left")
                .flatMap(this::parsePosition)
                .doOnNext(pair -> verticalPosition = pair.first)
                .doOnNext(pair -> horizontalPosition = pair.second)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("position", className, e)))
                .subscribe(pair -> Logger.d(TAG, String.format("position: %d:%d", pair.first, pair.second)), e -> this.exception = (EcoRuntimeException) e);
    }

    private void isActive(Observable<Map<String, Object>> source) {
        // Accepts a Boolean or an Integer, and any non-zero integer such as 2 means true. Values
        // of other types fail the cast and are wrapped with the key name. A missing key defaults
        // to true.
        source.filter(map -> map.containsKey("is_active"))
                .map(map -> (map.get("is_active") instanceof Boolean) ? (Boolean) map.get("is_active") : (Integer) map.get("is_active") != 0)
                .defaultIfEmpty(true)
                .map(b -> this.isActive = b)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("is_active", className, e)))
                .subscribe(b -> Logger.d(TAG, String.format("is_active: %s", b)), e -> this.exception = (EcoRuntimeException) e);
    }

    private void image(Activity activity, Observable<Map<String, Object>> source) {
        // defaultIfEmpty takes a ready value, so the fallback bitmap is decoded from resources
        // when this chain is built. That decode happens even when the map supplies its own image.
        source.filter(map -> map.containsKey("image"))
                .map(map -> (Bitmap) map.get("image"))
                .defaultIfEmpty(BitmapFactory.decodeResource(activity.getResources(), R.drawable.close_btn))
                .flatMap(bitmap -> RxUtils.bitmapToByte(bitmap))
                .map(bytes -> {
                    this.imageCrossByte = bytes;
                    return bytes;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("image", className, e)))
                .subscribe(bytes -> Logger.d(TAG, String.format("image find")), e -> this.exception = (EcoRuntimeException) e);
    }

    private void backgroundColor(Observable<Map<String, Object>> source) {
        // The default is black with alpha 127 out of 255, about half transparent. It sits after
        // parseColor, so it applies only when the key is missing. A string that parseColor rejects
        // becomes an error rather than falling back to the default.
        source.filter(map -> map.containsKey("background_color"))
                .map(map -> (String) map.get("background_color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(127, 0, 0, 0))
                .map(color -> this.backgroundColor = color)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("background_color", className, e)))
                .subscribe(color -> Logger.d(TAG, String.format("background_color: %d", color)), e -> this.exception = (EcoRuntimeException) e);
    }

    /**
     * isTextClose becomes true only for the exact value "text". That value matches neither the
     * "bottom" prefix nor the "right" suffix, so it aligns top-left.
     */
    private Observable<Pair<Integer, Integer>> parsePosition(String position) {
        return Observable.just(position)
                .doOnNext(s -> this.isTextClose = position.equals("text"))
                .map(this::checkAndGetRandomPosition)
                .map(s -> Pair.create(parseVerticalPosition(s), parseHorizontalPosition(s)));
    }

    /**
     * "random" is replaced by one of four corners. Each nextInt(2) call returns 0 or 1, so every
     * corner has a one-in-four chance. Any other string passes through unchanged.
     */
    private String checkAndGetRandomPosition(String s) {
        if (!s.equals("random")) return s;

        Random random = new Random();

        String position = "";

        position += (random.nextInt(2) > 0) ? "bottom" : "top";
        position += "-";
        position += (random.nextInt(2) > 0) ? "right" : "left";

        return position;
    }

    /**
     * Any string not ending in "right" aligns left, including unknown values.
     */
    private int parseHorizontalPosition(String s) {
        return s.endsWith("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
    }

    /**
     * Any string not starting with "bottom" aligns top, including "text" and unknown values.
     */
    private int parseVerticalPosition(String s) {
        return s.startsWith("bottom") ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
    }
}
