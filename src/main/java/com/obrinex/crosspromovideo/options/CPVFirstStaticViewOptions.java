/*
 * Parses display settings from a key–value map, one RxJava chain per key over the Observable from
 * RxUtils.parseMapFromMap: title text and color, an icon, a background color and image, a
 * duration, an active flag, and a get-app button's text, colors and image. text_of_Title and icon
 * are required; background_image and image_of_get_app_btn are optional with no default, and the
 * rest fall back to fixed defaults. Images are kept as byte arrays, which the getters decode on
 * demand, returning null when no image was given. Any chain failure lands in the shared exception
 * field and is rethrown by the constructor after all eleven parsers have run.
 */
package com.obrinex.crosspromovideo.options;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.Map;

public class CPVFirstStaticViewOptions implements Serializable {

    private static final transient String TAG = "eco-cpv-fsv";

    private int backgroundColor;
    /**
     * This and the other image fields hold encoded bytes from RxUtils.bitmapToByte, which keeps
     * the class writable by Java serialization. The getters decode a fresh Bitmap on every call
     * and return null while a field is unset.
     */
    private byte[] backgroundImage;
    private int  durationTime;
    private byte[] icon;
    private byte[] imageOfGetAppBtn;
    private int backgroundColorOfGetAppBtn;
    private boolean isActive;
    private int textColorOfGetAppBtn;
    private int  textColorOfTitle;
    private String textOfTitle;
    private String textOfGetAppBtn;

    private final String className = CPVFirstStaticViewOptions.class.getSimpleName();


    /**
     * transient. The last failing chain overwrites it, so only one error is reported when several
     * keys are bad.
     */
    private transient EcoRuntimeException exception = null;


    /**
     * The parsers do not read each other's fields, so their order only decides which error is kept
     * when several fail.
     */
    public CPVFirstStaticViewOptions(Map<String, Object> map) {

        Observable<Map<String, Object>> innerMap = RxUtils.parseMapFromMap(map);

        backgroundColor(innerMap);
        backgroundColorOfGetAppBtn(innerMap);
        backgroundImage(innerMap);
        durationTime(innerMap);
        icon(innerMap);
        imageOfGetAppBtn(innerMap);
        isActive(innerMap);
        textColorOfGetAppBtn(innerMap);
        textColorOfTitle(innerMap);
        textOfTitle(innerMap);
        textOfGetAppBtn(innerMap);

        // Relies on each subscribe above having delivered its result before this line; an error
        // that arrived later would not be seen.
        if(exception != null) {
            throw new RuntimeException (exception);
        }

    }

    public int getBackgroundColor (){
        return backgroundColor;
    }

    public int getBackgroundColorOfGetAppBtn (){
        return backgroundColorOfGetAppBtn;
    }

    public Bitmap getBackgroundImage (){
        return backgroundImage != null ? BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length) : null;
    }

    public int getDurationTime (){
        return durationTime;
    }

    public Bitmap getIcon (){
        return icon != null ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null;
    }

    public Bitmap getImageOfGetAppBtn (){
        return imageOfGetAppBtn != null ? BitmapFactory.decodeByteArray(imageOfGetAppBtn, 0, imageOfGetAppBtn.length) : null;
    }

    public boolean isActive () {
        return isActive;
    }

    public int getTextColorOfGetAppBtn() {
        return textColorOfGetAppBtn;
    }

    public int getTextColorOfTitle() {
        return textColorOfTitle;
    }

    public String getTextOfTitle() {
        return textOfTitle;
    }

    public String getTextOfGetAppBtn(){
        return textOfGetAppBtn;
    }

    /**
     * Optional: an absent key gives Download. A non-String value fails the cast and is reported
     * under text_of_get_app_btn.
     */
    private void textOfGetAppBtn(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("text_of_get_app_btn"))
                .map(map -> map.get("text_of_get_app_btn"))
                .defaultIfEmpty("Download")
                .map(value -> textOfGetAppBtn = (String) value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("text_of_get_app_btn", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("text_of_get_app_btn: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * Required under the key text_of_Title, capital T included; without that exact key,
     * switchIfEmpty emits a parsing error with no cause. A non-String value fails the cast and is
     * reported with its cause.
     */
    private void textOfTitle(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("text_of_Title"))
                .map(map -> map.get("text_of_Title"))
                .map(value -> textOfTitle = (String) value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("text_of_Title", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("text_of_Title", className)))
                .subscribe(value-> Logger.d(TAG, String.format("text_of_Title: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * The default, Color.argb(255, 255, 255, 255), is opaque white, the int 0xFFFFFFFF (-1). It
     * sits after parseColor, so it replaces only a missing key, never a string that fails to
     * parse.
     */
    private void textColorOfTitle(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("text_color_of_title"))
                .map(map -> map.get("text_color_of_title"))
                .map(value -> com.obrinex.utils.Color.rgbaToArgb((String) value))
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(value ->  textColorOfTitle = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("text_color_of_title", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("text_color_of_title: %d", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * Uses the same parsing and opaque-white default as the title color.
     */
    private void textColorOfGetAppBtn(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("text_color_of_get_app_btn"))
                .map(map -> map.get("text_color_of_get_app_btn"))
                .map(value -> com.obrinex.utils.Color.rgbaToArgb((String) value))
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(value ->  textColorOfGetAppBtn = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("text_color_of_get_app_btn", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("text_color_of_get_app_btn: %d", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * Accepts a Boolean or an Integer, with non-zero meaning true. An absent key means active.
     */
    private void isActive(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("is_active"))
                .map(map -> map.get("is_active") instanceof Boolean ? (Boolean)map.get("is_active") : (Integer)map.get("is_active") != 0)
                .defaultIfEmpty(true)
                .map(value -> CPVFirstStaticViewOptions.this.isActive = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("is_active", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("is_active: %s", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * Optional with no default: an absent key leaves the field null. A value that is not a Bitmap
     * fails the cast and becomes a parsing error.
     */
    private Disposable imageOfGetAppBtn(Observable<Map<String, Object>> observable){
        return observable.filter(map -> map.containsKey("image_of_get_app_btn"))
                .map(map -> map.get("image_of_get_app_btn"))
                .flatMap(value -> RxUtils.bitmapToByte( (Bitmap) value))
                .map(value -> CPVFirstStaticViewOptions.this.imageOfGetAppBtn = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("image_of_get_app_btn", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("image_of_get_app_btn find")), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * Required: switchIfEmpty comes after the conversion, so a missing key and a conversion that
     * emits no bytes both end in a parsing error for icon.
     */
    private void icon(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("icon"))
                .map(map -> map.get("icon"))
                .flatMap(value -> RxUtils.bitmapToByte( (Bitmap) value))
                .map(value -> CPVFirstStaticViewOptions.this.icon = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("icon", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("icon", className)))
                .subscribe(value-> Logger.d(TAG, String.format("icon find")), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * The cast needs an Integer, so a Long or Double value fails and is reported as a parsing
     * error. An absent key gives 8.
     */
    private void durationTime(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("duration_time"))
                .map(map -> (Integer) map.get("duration_time"))
                .defaultIfEmpty(8)
                .map(value -> CPVFirstStaticViewOptions.this.durationTime = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("duration_time", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("duration_time: %d", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * Unlike the other image keys, a value that is not a Bitmap is dropped by the second filter
     * instead of raising an error, which leaves backgroundImage null.
     */
    private void backgroundImage( Observable<Map<String, Object>> observable ){
        observable.filter(map -> map.containsKey("background_image"))
                .filter(map -> map.get("background_image") instanceof Bitmap)
                .map(map -> map.get("background_image"))
                .flatMap(value -> RxUtils.bitmapToByte((Bitmap)value))
                .doOnNext(value -> CPVFirstStaticViewOptions.this.backgroundImage = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("background_image", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("background_image find")), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * An absent key gives Color.argb(0, 0, 0, 0), fully transparent, the int 0.
     */
    private void backgroundColorOfGetAppBtn(Observable<Map<String, Object>> observable){
        observable.filter(map -> map.containsKey("background_color_of_get_app_btn"))
                .map(map -> map.get("background_color_of_get_app_btn"))
                .map(value -> com.obrinex.utils.Color.rgbaToArgb((String) value))
                .map(Color::parseColor)
                .defaultIfEmpty(Color.argb(0, 0, 0, 0))
                .map(value -> backgroundColorOfGetAppBtn = value)
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("background_color_of_get_app_btn", className, e)))
                .subscribe(value-> Logger.d(TAG, String.format("background_color_of_get_app_btn: %d", value)), e -> exception = (EcoRuntimeException)e);
    }

    /**
     * An absent key gives black at alpha 127 (0x7F000000). A string that rgbaToArgb or
     * Color.parseColor rejects is reported as a parsing error, not replaced by the default.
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

}
