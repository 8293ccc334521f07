/*
 * Parses the settings of an ad's cross control from a raw map: a background colour, a bitmap, an
 * active flag and a screen position. As in the ad options, one RxJava chain per setting runs over
 * the observable from RxUtils.parseMapFromMap, stores its result in a field and sends any failure,
 * wrapped with the key name, to the shared exception field. The constructor rethrows that failure.
 * Every key here is optional and falls back to a default through defaultIfEmpty, but a present
 * value that is malformed still fails.
 */
package com.obrinex.crosspromohtml.options;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Pair;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.crosspromohtml.R;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Random;

public class CPHtmlCrossOptions extends AdOption {

    private static final transient String TAG = "eco-cpfs-options-cross";

    private final String className = "CPHtmlCrossOptions";

    /**
     * Stored as bytes rather than as a Bitmap, so getImageCross decodes a new Bitmap from them on
     * every call.
     */
    private byte[] imageCrossByte;
    private int backgroundColor;
    private boolean isActive;
    private boolean isTextClose;
    private int horizontalPosition;
    private int verticalPosition;

    private transient EcoRuntimeException exception = null;

    public CPHtmlCrossOptions(Map<String, Object> options, Activity activity) {

        Observable<Map<String, Object>> parameters = RxUtils.parseMapFromMap(options);

        backgroundColor(parameters);
        image(activity, parameters);
        isActive(parameters);
        position(parameters);

        if (exception != null)
            throw new RuntimeException(exception);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Bitmap getImageCross() {
        return BitmapFactory.decodeByteArray(imageCrossByte, 0, imageCrossByte.length);
    }

    public boolean isActive() {
        return isActive;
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

    /**
     * A missing key defaults to top-left. For example, bottom-right gives the pair (12, 11). Any
     * other string, such as center, gives (10, 9), because only the bottom prefix and the right
     * suffix are tested.
     */
    private void position(Observable<Map<String, Object>> parameters) {
        parameters
                .filter((map) -> map.containsKey("position"))
                .map((map) -> (String) map.get("position"))
                .defaultIfEmpty("top-left")
                .flatMap((value) -> {
                    return parsePosition(value);
                })
                .doOnNext((positions) -> verticalPosition = positions.first) // 12 or 10 - bottom or top
                .doOnNext((positions) -> horizontalPosition = positions.second) // 11 or 9 - right or left
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("position", className, e)))
                .subscribe(
                        (positions) -> Logger.d(TAG, String.format("position: %d:%d", positions.first, positions.second)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    /**
     * Accepts a Boolean or an Integer, where any non-zero integer means true (2 gives true, 0
     * gives false). Any other value type fails the cast and is reported as a parsing error. A
     * missing key means active.
     */
    private void isActive(Observable<Map<String, Object>> parameters) {
        parameters.filter((map) -> map.containsKey("is_active"))
                .map((map) -> {
                    if (map.get("is_active") instanceof Boolean)
                        return (boolean) map.get("is_active");
                    else
                        return (int) map.get("is_active") != 0;
                })
                .defaultIfEmpty(true)
                .map((value) -> isActive = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("is_active", className, e)))
                .subscribe(
                        (value) -> Logger.d(TAG, String.format("is_active: %s", value)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    /**
     * The default bitmap is decoded from resources when this chain is built, so it is loaded even
     * when the map supplies an image. A supplied value that is not a Bitmap fails the cast.
     */
    private void image(Activity activity, Observable<Map<String, Object>> parameters) {
        parameters
                .filter((map) -> map.containsKey("image"))
                .map((map) -> (Bitmap) map.get("image"))
                .defaultIfEmpty(BitmapFactory.decodeResource(activity.getResources(), R.drawable.close_btn))
                .flatMap(RxUtils::bitmapToByte)
                .map((value) -> imageCrossByte = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("image", className, e)))
                .subscribe(
                        (value) -> Logger.d(TAG, String.format("image find")),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    /**
     * The string goes through rgbaToArgb before Color.parseColor, and an unparseable result makes
     * parseColor throw, which is reported as a background_color error. A missing key gives black
     * at alpha 127 of 255, which skips both conversions.
     */
    private void backgroundColor(Observable<Map<String, Object>> parameters) {
        parameters.filter((map) -> map.containsKey("background_color"))
                .map((map) -> (String) map.get("background_color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(127, 0, 0, 0))
                .map((value) -> backgroundColor = value)
                .onErrorResumeNext((Throwable e) -> Observable.error(new EcoParametersParsingException("background_color", className, e)))
                .subscribe(
                        (backColor) -> Logger.d(TAG, String.format("background_color: %d", backColor)),
                        (e) -> exception = (EcoRuntimeException) e);
    }

    /**
     * Sets isTextClose from the raw value before random is resolved, so the value text gives true
     * and lays out as top-left. The pair puts the vertical code first and the horizontal code
     * second, which is the order position() reads them in.
     */
    private Observable<Pair<Integer, Integer>> parsePosition(String position) {
        return Observable.just(position)
                .doOnNext((t) -> isTextClose = position.equals("text"))
                .map(this::checkAndGetRandomPosition)
                .map((result) -> Pair.create(parseVerticalPosition(result), parseHorizontalPosition(result)));
    }

    /**
     * Returns any value other than random unchanged. For random, it makes two independent coin
     * flips with a new Random, giving bottom-right, bottom-left, top-right or top-left, each with
     * probability one quarter.
     */
    private String checkAndGetRandomPosition(String position){
        if(!position.equals("random"))
            return position;

        Random rnd = new Random();

        if(rnd.nextInt(2) > 0)
            position = "bottom";
        else
            position = "top";
        position += "-";
        if(rnd.nextInt(2) > 0)
            position += "right";
        else
            position += "left";

        return position;
    }

    private int parseVerticalPosition(String position){
        return position.startsWith("bottom") ? 12 : 10;
    }

    private int parseHorizontalPosition(String position){
        return position.endsWith("right") ? 11 : 9;
    }
}
