/*
 * Reads the volume button's settings (background color, on and off icons, activity flag and screen
 * corner) from a parameter map, and uses the Activity only to load the built-in icons from
 * resources. One RxJava pipeline per setting stores its field or records a wrapped parsing error,
 * and the constructor rethrows a recorded error inside a RuntimeException. The icons are kept as
 * byte arrays made by RxUtils.bitmapToByte, and each getter call decodes them back into a new
 * Bitmap.
 */
package com.obrinex.crosspromovideo.options;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.obrinex.crosspromovideo.R;
import com.obrinex.crosspromovideo.structs.Position;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;

public class CPVVolumeOptions implements Serializable {

    private transient static final String TAG = "eco-cpv-volume";

    private int backgroundColor;
    /**
     * Kept as bytes rather than a Bitmap, because android.graphics.Bitmap does not implement
     * Serializable while a byte array serializes with the rest of the object.
     */
    private byte[] volumeOnImage;
    private byte[] volumeOffImage;
    private boolean isActive;
    /**
     * Has no key of its own; checkAndGetRandomPosition sets it from the position string, true only
     * for "random".
     */
    private boolean isRandomPosition;
    private Position position;

    private final String className = "CPVVolumeOptions";
    /**
     * Holds the last parsing error recorded by any pipeline; transient, so it is not serialized.
     */
    private transient EcoRuntimeException exception = null;

    /**
     * Both icon methods dereference activity while their chains are built, even when the map
     * supplies both icons.
     */
    public CPVVolumeOptions(Map<String, Object> params, Activity activity) {
        Observable<Map<String, Object>> parse = RxUtils.parseMapFromMap(params);

        backgroundColor(parse);
        // The off icon is parsed before the on icon; if both fail, the on icon's error is recorded
        // last and is the one thrown.
        imageVolumeOff(activity, parse);
        imageVolumeOn(activity, parse);
        isActive(parse);
        position(parse);

        if (exception != null) throw new RuntimeException(exception);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Bitmap getVolumeOnImage() {
        // Each call decodes and returns a new Bitmap from the stored bytes; nothing is cached.
        return BitmapFactory.decodeByteArray(this.volumeOnImage, 0, this.volumeOnImage.length);
    }

    public Bitmap getVolumeOffImage() {
        return BitmapFactory.decodeByteArray(this.volumeOffImage, 0, this.volumeOffImage.length);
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

    /**
     * Uses the same position logic as the timer options, except that the default corner is
     * "top_right".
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
     * A Boolean is taken as is and an Integer as nonzero-means-true, so 0 gives false and 1 gives
     * true. Any other type is an is_active error, and an absent key means active.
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
     * A supplied value must already be a Bitmap; anything else fails the cast inside flatMap and
     * is reported as an image_volume_on error. The default sound_on_btn resource is decoded while
     * the chain is built, even when the key is present, and its bytes are stored only when the key
     * is absent.
     */
    private void imageVolumeOn(Activity activity, Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("image_volume_on"))
                .map(it -> it.get("image_volume_on"))
                .defaultIfEmpty(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sound_on_btn))
                .flatMap(it -> RxUtils.bitmapToByte((Bitmap) it))
                .map(it -> this.volumeOnImage = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("image_volume_on", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("image_volume_on find")),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * Mirrors imageVolumeOn for the off icon, with sound_off_btn as the default.
     */
    private void imageVolumeOff(Activity activity, Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("image_volume_off"))
                .map(it -> it.get("image_volume_off"))
                .defaultIfEmpty(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sound_off_btn))
                .flatMap(it -> RxUtils.bitmapToByte((Bitmap) it))
                .map(it -> this.volumeOffImage = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("image_volume_off", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("image_volume_off find")),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * The color string goes through rgbaToArgb and parseColor; the default Color.argb(127, 233, 0,
     * 0) is red at about half opacity.
     */
    private void backgroundColor(Observable<Map<String, Object>> observable) {
        observable.filter(it -> it.containsKey("background_color"))
                .map(it -> (String) it.get("background_color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(127, 233, 0, 0))
                .map(it -> backgroundColor = it)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("background_color", this.className, e)))
                .subscribe(
                        it -> Logger.d(TAG, String.format("background_color: %d", it)),
                        e -> this.exception = (EcoRuntimeException) e
                );
    }

    /**
     * Example: "bottom-left" becomes Position(ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT), with the
     * vertical rule first.
     */
    private Observable<Position> parsePosition(String s) {
        return Observable.just(s)
                .map(this::checkAndGetRandomPosition)
                .map(it -> new Position(parseVerticalPosition(it), parseHorizontalPosition(it)));
    }

    /**
     * Sets isRandomPosition for each string that reaches it: "random" gives true and one of four
     * corners at even odds, and any other string gives false and is returned unchanged.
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
     * For "top_right", parseVerticalPosition gives ALIGN_PARENT_TOP and parseHorizontalPosition,
     * seeing the "right" suffix, gives ALIGN_PARENT_RIGHT.
     */
    private String getDefaultValue() {
        this.isRandomPosition = true;
        return "top_right";
    }

    /**
     * Any string not starting with "bottom" falls back to the top rule.
     */
    private int parseVerticalPosition(String str) {
        return str.startsWith("bottom") ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
    }

    /**
     * Any string not ending in "right" falls back to the left rule.
     */
    private int parseHorizontalPosition(String str) {
        return str.endsWith("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
    }
}
