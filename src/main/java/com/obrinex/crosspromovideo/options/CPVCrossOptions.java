/*
 * Parses close-button settings from a key–value map: an ARGB background color, the button image as
 * bytes, an active flag, and a corner placement given as RelativeLayout alignment rules. Each key
 * runs its own RxJava chain over the Observable from RxUtils.parseMapFromMap and falls back to a
 * default when the key is absent. Any failure is stored and rethrown as a RuntimeException once
 * all four chains have run.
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

public class CPVCrossOptions implements Serializable {

    private static final transient String TAG = "eco-cpv-cross";

    private int backgroundColor;
    /**
     * Encoded bytes from RxUtils.bitmapToByte, which Java serialization can write where a Bitmap
     * cannot. getImageCross decodes a new Bitmap from them on every call.
     */
    private byte[] imageCrossByte;
    private boolean isActive;
    private Position position;
    /**
     * Ends up true only when the map asked for the exact string random (see
     * checkAndGetRandomPosition).
     */
    private boolean isRandomPosition;
    private boolean isTextClose;


    private final String className = CPVCrossOptions.class.getSimpleName();

    /**
     * transient, so it is not serialized. It holds the last chain error and is overwritten if
     * several keys fail.
     */
    private transient EcoRuntimeException exception = null;

    public CPVCrossOptions(Map<String, Object> map, Activity activity) {

        Observable<Map<String, Object>> innerMap = RxUtils.parseMapFromMap(map);

        backgroundColor(innerMap);
        image(activity, innerMap);
        isActive(innerMap);
        position(innerMap);

        if(exception != null) {
            throw new RuntimeException (exception);
        }
    }

    public int  getBackgroundColor (){
        return backgroundColor;
    }

    public Bitmap getImageCross (){
        return BitmapFactory.decodeByteArray(imageCrossByte, 0, imageCrossByte.length);
    }

    public boolean isActive () {
        return isActive;
    }

    public boolean isRandomPosition(){
        return isRandomPosition;
    }

    public Position getPosition(){
        return position;
    }

    /**
     * getDefaultValue() is evaluated while the chain is built, even when the key is present, so it
     * first sets isRandomPosition to true; checkAndGetRandomPosition then overwrites the flag.
     * Example with no position key: top_left gives isRandomPosition false, ALIGN_PARENT_TOP and
     * ALIGN_PARENT_LEFT.
     */
    private void position(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("position"))
                .map(map -> map.get("position"))
                .defaultIfEmpty(getDefaultValue())
                .flatMap(s -> parsePosition((String) s))
                .doOnNext(position -> this.position = position)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("position", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("position: %d:%d", value.getHorizontalPosition(), value.getVerticalPosition())), e -> exception = (EcoRuntimeException)e);

    }

    private void isActive(Observable<Map<String, Object>> observable){
        // Accepts a Boolean or an Integer, where any non-zero Integer means true. Any other type
        // fails the Integer cast and becomes a parsing error. An absent key means active.
        observable.filter(map -> map.containsKey("is_active"))
                .map(map -> map.get("is_active") instanceof Boolean ? (Boolean)map.get("is_active") : (Integer)map.get("is_active") != 0)
                .defaultIfEmpty(true)
                .map(value -> isActive = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("is_active", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("is_active: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * The close_btn default is decoded while the chain is built, whether or not the map supplies
     * an image. A supplied value must be a Bitmap, or the cast fails.
     */
    private void image( Activity activity, Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("image"))
                .map(map -> map.get("image"))
                .defaultIfEmpty(BitmapFactory.decodeResource(activity.getResources(), R.drawable.close_btn))
                .flatMap(value -> RxUtils.bitmapToByte((Bitmap)value))
                .map(imageCrossByte -> this.imageCrossByte = imageCrossByte)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("image", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("image find")), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * The string goes through rgbaToArgb before Color.parseColor. A missing key gives
     * Color.argb(127, 0, 0, 0), black at about half opacity (0x7F000000).
     */
    private void backgroundColor(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("background_color"))
                .map(map -> map.get("background_color"))
                .map(value -> com.obrinex.utils.Color.rgbaToArgb((String) value))
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(127, 0, 0, 0))
                .map(value ->  backgroundColor = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("background_color", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("background_color: %d", value)), e -> exception = (EcoRuntimeException)e);
    }

    private Observable<Position> parsePosition(String position){
        return Observable.just(position)
                .map(this::checkAndGetRandomPosition)
                .map(value -> new Position(parseVerticalPosition(value), parseHorizontalPosition(value)));
    }

    /**
     * Only the exact string random sets the flag and is replaced by a random corner. Any other
     * string is returned unchanged.
     */
    private String checkAndGetRandomPosition(String position){
        isRandomPosition = position.equals("random");
        return position.equals("random") ? getRandomPosition() : position;
    }

    private String getRandomPosition(){
        Random random = new Random();
         // Two independent coin flips pick one of four corners, such as bottom-left. The parsers
         // below look only at the prefix and suffix, so the hyphen here and the underscore in the
         // default both work.
         return (random.nextInt(2) > 0 ? "bottom" : "top") + "-" + (random.nextInt(2) > 0 ? "right" : "left");
    }

    private String getDefaultValue(){
        isRandomPosition = true;
        return "top_left";
    }

    /**
     * Any string that does not start with bottom maps to top, including unknown values. Likewise,
     * anything that does not end with right maps to left.
     */
    private int parseVerticalPosition(String position){
        return position.startsWith("bottom") ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
    }

    private int parseHorizontalPosition(String position){
        return position.endsWith("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
    }

}
