/*
 * Turns a loosely typed parameter map into typed, serializable settings for a view with a title, a
 * rating shown as star images and a count, a get-app button, an icon and a background. The
 * constructor runs one Rx pipeline per key. Each pipeline keeps the map only if it has its key,
 * casts or converts the value, falls back to a default where one exists, and writes the field as a
 * side effect. Any failure is wrapped in an EcoParametersParsingException naming the key and
 * stored in the shared exception field, which the constructor checks once every pipeline has been
 * set up. Images are kept as bytes, and the getters decode them back into Bitmaps.
 */
package com.obrinex.crosspromovideo.options;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.obrinex.crosspromovideo.R;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Map;

/**
 * All state that gets serialized is primitives, Strings and byte arrays; the exception field is
 * transient and is left out.
 */
public class CPVSecondStaticViewOptions implements Serializable {
    private final static transient String TAG = "eco-cpv-ssv";

    /**
     * Passed to every EcoParametersParsingException, so an error reports this class together with
     * the key that failed.
     */
    private final String className = "CPVSecondStaticViewOptions";

    private int backgroundColor;
    private int backgroundColorOfGetAppBtn;
    /**
     * Image fields hold the bytes produced by RxUtils.bitmapToByte instead of Bitmap objects,
     * because Bitmap does not implement Serializable; the optional ones stay null when their key
     * is absent.
     */
    private byte[] backgroundImage;
    private int countOfRating;
    private double countOfRatingStars;
    private byte[] icon;
    private byte[] imageOfEmptyStar;
    private byte[] imageOfFullStar;
    private byte[] imageOfHalfStar;
    private byte[] imageOfGetAppBtn;
    private boolean isActive;
    private boolean isHiddenCountOfRating;
    private int textColorOfCountOfRating;
    private int textColorOfGetAppBtn;
    private int textColorOfTitle;
    private String textOfTitle;
    private String textOfGetAppBtn;

    /**
     * Each failing pipeline overwrites this field, so after the constructor runs it holds only the
     * error recorded last.
     */
    private transient EcoRuntimeException exception = null;

    /**
     * The activity is used only to load the drawable defaults for the three star images.
     */
    public CPVSecondStaticViewOptions(Map<String, Object> parameters, Activity activity) {
        // Every parser below subscribes separately to this same observable, so each one reads the
        // whole map on its own.
        Observable<Map<String, Object>> options = RxUtils.parseMapFromMap(parameters);

        // The order of these calls decides which error survives: if the icon is missing and the
        // title is also bad, only the title error remains, because textOfTitle runs after icon and
        // overwrites the field.
        backgroundColor(options);
        backgroundColorOfGetAppBtn(options);
        backgroundImage(options);
        countOfRating(options);
        countOfRatingStars(options);
        icon(options);
        imageOfEmptyStar(activity, options);
        imageOfFullStar(activity, options);
        imageOfHalfStar(activity, options);
        imageOfGetAppBtn(options);
        isActive(options);
        hiddenCountOfRating(options);
        textColorOfCountOfRating(options);
        textColorOfGetAppBtn(options);
        textColorOfTitle(options);
        textOfTitle(options);
        textOfGetAppBtn(options);

        // The check only sees errors recorded by the time the calls above return, and it rethrows
        // just the latest one inside a plain RuntimeException.
        if (exception != null) throw new RuntimeException(exception);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundColorOfGetAppBtn() {
        return backgroundColorOfGetAppBtn;
    }

    /**
     * The stored bytes are decoded again on every call, so each call returns a new Bitmap.
     */
    public Bitmap getBackgroundImage() {
        return backgroundImage != null ? BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length) : null;
    }

    public int getCountOfRating() {
        return countOfRating;
    }

    public double getCountOfRatingStars() {
        return countOfRatingStars;
    }

    public Bitmap getIcon() {
        // The images without a default (icon, background, get-app button) check for null before
        // decoding.
        return icon != null ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null;
    }

    /**
     * Unlike the optional images, the star getters do no null check; the constructor gives these
     * three fields a drawable default when their key is absent.
     */
    public Bitmap getImageOfEmptyStar() {
        return BitmapFactory.decodeByteArray(imageOfEmptyStar, 0, imageOfEmptyStar.length);
    }

    public Bitmap getImageOfFullStar() {
        return BitmapFactory.decodeByteArray(imageOfFullStar, 0, imageOfFullStar.length);
    }

    public Bitmap getImageOfHalfStar() {
        return BitmapFactory.decodeByteArray(imageOfHalfStar, 0, imageOfHalfStar.length);
    }

    public Bitmap getImageOfGetAppBtn() {
        return imageOfGetAppBtn != null ? BitmapFactory.decodeByteArray(imageOfGetAppBtn, 0, imageOfGetAppBtn.length) : null;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isHiddenCountOfRating() {
        return isHiddenCountOfRating;
    }

    public int getTextColorOfGetAppBtn() {
        return textColorOfGetAppBtn;
    }

    public int getTextColorOfTitle() {
        return textColorOfTitle;
    }

    public int getTextColorOfCountOfRating() {
        return textColorOfCountOfRating;
    }

    public String getTextOfTitle() {
        return textOfTitle;
    }

    public String getTextOfGetAppBtn() {
        return textOfGetAppBtn;
    }

    /**
     * If the key is absent the button text becomes "Download". A value that is not a String fails
     * the cast and is reported under this key.
     */
    private void textOfGetAppBtn(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("text_of_get_app_btn"))
                .map(map -> map.get("text_of_get_app_btn"))
                .defaultIfEmpty("Download")
                .map(textOfGetAppBtn -> this.textOfGetAppBtn = (String) textOfGetAppBtn)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("text_of_get_app_btn", className, error)))
                .subscribe(s -> Logger.d(TAG, String.format("text_of_get_app_btn: %s", s)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * The title is required. switchIfEmpty comes after onErrorResumeNext, so a missing key
     * produces an exception with no cause and is not wrapped a second time. A present but badly
     * typed value is still wrapped with its cause.
     */
    private void textOfTitle(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("text_of_Title"))
                .map(map -> map.get("text_of_Title"))
                .map(textOfTitle -> this.textOfTitle = (String) textOfTitle)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("text_of_Title", className, error)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("text_of_Title", className)))
                .subscribe(s -> Logger.d(TAG, String.format("text_of_Title: %s", s)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Color values must be Strings. Each one passes through rgbaToArgb and then Color.parseColor,
     * which throws IllegalArgumentException on an unknown format; that error is then wrapped under
     * the key. The default is placed after the parsing so it is already an int: argb(255, 0, 0, 0)
     * is opaque black.
     */
    private void textColorOfTitle(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("text_color_of_title"))
                .map(map -> map.get("text_color_of_title"))
                .map(s -> com.obrinex.utils.Color.rgbaToArgb((String) s))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(Color.argb(255, 0, 0, 0))
                .map(integer -> this.textColorOfTitle = integer)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("text_color_of_title", className, error)))
                .subscribe(integer -> Logger.d(TAG, String.format("text_color_of_title: %d", this.textColorOfTitle)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Same color pipeline as the title color. The default argb(255, 255, 255, 255) is opaque
     * white.
     */
    private void textColorOfGetAppBtn(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("text_color_of_get_app_btn"))
                .map(map -> map.get("text_color_of_get_app_btn"))
                .map(s -> com.obrinex.utils.Color.rgbaToArgb((String) s))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(Color.argb(255, 255, 255, 255))
                .map(integer -> this.textColorOfGetAppBtn = integer)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("text_color_of_get_app_btn", className, error)))
                .subscribe(integer -> Logger.d(TAG, String.format("text_color_of_get_app_btn: %d", integer)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Same color pipeline. The default is opaque grey with each of red, green and blue at 140.
     */
    private void textColorOfCountOfRating(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("text_color_of_count_of_rating"))
                .map(map -> map.get("text_color_of_count_of_rating"))
                .map(s -> com.obrinex.utils.Color.rgbaToArgb((String) s))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(Color.argb(255, 140, 140, 140))
                .map(integer -> this.textColorOfCountOfRating = integer)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("text_color_of_count_of_rating", className, error)))
                .subscribe(integer -> Logger.d(TAG, String.format("text_color_of_count_of_rating: %d", integer)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Accepts either a Boolean or an Integer, where any non-zero value counts as true (1 gives
     * true, 0 gives false). A String fails the Integer cast, and a null value fails on unboxing;
     * both are reported under this key. When the key is absent the count is not hidden.
     */
    private void hiddenCountOfRating(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("is_hidden_count_of_rating"))
                .map(map -> map.get("is_hidden_count_of_rating") instanceof Boolean ? (Boolean) map.get("is_hidden_count_of_rating") : (Integer) map.get("is_hidden_count_of_rating") != 0)
                .defaultIfEmpty(false)
                .map(aBoolean -> this.isHiddenCountOfRating = aBoolean)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("is_hidden_count_of_rating", className, error)))
                .subscribe(aBoolean -> Logger.d(TAG, String.format("is_hidden_count_of_rating: %s", aBoolean)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Same Boolean-or-Integer rule as is_hidden_count_of_rating, but an absent key leaves the view
     * active, because the default is true.
     */
    private void isActive(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("is_active"))
                .map(map -> map.get("is_active") instanceof Boolean ? (Boolean) map.get("is_active") : (Integer) map.get("is_active") != 0)
                .defaultIfEmpty(true)
                .map(aBoolean -> this.isActive = aBoolean)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("is_active", className, error)))
                .subscribe(aBoolean -> Logger.d(TAG, String.format("is_active: %s", aBoolean)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Optional image with no default. The value must be a Bitmap, and if the key is absent the
     * field stays null and the getter returns null.
     */
    private void imageOfGetAppBtn(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("image_of_get_app_btn"))
                .map(map -> map.get("image_of_get_app_btn"))
                .flatMap(o -> RxUtils.bitmapToByte((Bitmap) o))
                .map(bytes -> this.imageOfGetAppBtn = bytes)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("image_of_get_app_btn", className, error)))
                .subscribe(bytes -> Logger.d(TAG, String.format("image_of_get_app_btn find")), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * The defaultIfEmpty argument is evaluated while the chain is being built, so the drawable is
     * decoded even when the map supplies its own image. Whichever Bitmap is chosen is converted to
     * bytes the same way.
     */
    private void imageOfHalfStar(Activity activity, Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("image_of_half_star"))
                .map(map -> map.get("image_of_half_star"))
                .defaultIfEmpty(BitmapFactory.decodeResource(activity.getResources(), R.drawable.half_star))
                .flatMap(o -> RxUtils.bitmapToByte((Bitmap) o))
                .map(bytes -> this.imageOfHalfStar = bytes)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("image_of_half_star", className, error)))
                .subscribe(bytes -> Logger.d(TAG, String.format("image_of_half_star find")), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Same as the half star, with the full_star drawable as the default.
     */
    private void imageOfFullStar(Activity activity, Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("image_of_full_star"))
                .map(map -> map.get("image_of_full_star"))
                .defaultIfEmpty(BitmapFactory.decodeResource(activity.getResources(), R.drawable.full_star))
                .flatMap(o -> RxUtils.bitmapToByte((Bitmap) o))
                .map(bytes -> this.imageOfFullStar = bytes)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("image_of_full_star", className, error)))
                .subscribe(bytes -> Logger.d(TAG, String.format("image_of_full_star find")), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Same as the half star, with the empty_star drawable as the default.
     */
    private void imageOfEmptyStar(Activity activity, Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("image_of_empty_star"))
                .map(map -> map.get("image_of_empty_star"))
                .defaultIfEmpty(BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty_star))
                .flatMap(o -> RxUtils.bitmapToByte((Bitmap) o))
                .map(bytes -> this.imageOfEmptyStar = bytes)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("image_of_empty_star", className, error)))
                .subscribe(bytes -> Logger.d(TAG, String.format("image_of_empty_star find")), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * The icon is required. As with the title, a missing key becomes a cause-less parsing
     * exception placed after onErrorResumeNext, and a value that is not a Bitmap fails the cast
     * and is wrapped.
     */
    private void icon(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("icon"))
                .map(map -> map.get("icon"))
                .flatMap(o -> RxUtils.bitmapToByte((Bitmap) o))
                .map(bytes -> this.icon = bytes)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("icon", className, error)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("icon", className)))
                .subscribe(bytes -> Logger.d(TAG, String.format("icon find")), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * The value must already be a Double; an Integer such as 4 fails the cast instead of being
     * widened. When the key is absent the rating is 4.5.
     */
    private void countOfRatingStars(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("count_of_rating_stars"))
                .map(map -> (Double) map.get("count_of_rating_stars"))
                .defaultIfEmpty(4.5d)
                .map(aDouble -> this.countOfRatingStars = aDouble)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("count_of_rating_stars", className, error)))
                .subscribe(aDouble -> Logger.d(TAG, String.format("count_of_rating_stars: %f", aDouble)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * The value must be an Integer, so a Long or Double fails the cast. When the key is absent the
     * count is 87340.
     */
    private void countOfRating(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("count_of_rating"))
                .map(map -> (Integer) map.get("count_of_rating"))
                .defaultIfEmpty(87340)
                .map(integer -> this.countOfRating = integer)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("count_of_rating", className, error)))
                .subscribe(integer -> Logger.d(TAG, String.format("count_of_rating: %d", integer)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Optional image with no default, handled like the get-app button image: the field stays null
     * when the key is absent.
     */
    private void backgroundImage(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("background_image"))
                .map(map -> map.get("background_image"))
                .flatMap(o -> RxUtils.bitmapToByte((Bitmap) o))
                .map(bytes -> this.backgroundImage = bytes)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("background_image", className, error)))
                .subscribe(bytes -> Logger.d(TAG, String.format("background_image find")), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Same color pipeline. The default is opaque, with red 0, green 190 and blue 25.
     */
    private void backgroundColorOfGetAppBtn(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("background_color_of_get_app_btn"))
                .map(map -> map.get("background_color_of_get_app_btn"))
                .map(s -> com.obrinex.utils.Color.rgbaToArgb((String) s))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(Color.argb(255, 0, 190, 25))
                .map(integer -> this.backgroundColorOfGetAppBtn = integer)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("background_color_of_get_app_btn", className, error)))
                .subscribe(integer -> Logger.d(TAG, String.format("background_color_of_get_app_btn: %d", integer)), error -> exception = (EcoRuntimeException) error);
    }

    /**
     * Same color pipeline, but the default has alpha 0, so when no background_color is given the
     * background is fully transparent.
     */
    private void backgroundColor(Observable<Map<String, Object>> options) {
        options
                .filter(map -> map.containsKey("background_color"))
                .map(map -> map.get("background_color"))
                .map(s -> com.obrinex.utils.Color.rgbaToArgb((String) s))
                .map(s -> Color.parseColor(s))
                .defaultIfEmpty(Color.argb(0, 255, 255, 255))
                .map(integer -> backgroundColor = integer)
                .onErrorResumeNext(error -> Observable.error(new EcoParametersParsingException("background_color", className, error)))
                .subscribe(integer -> Logger.d(TAG, String.format("background_color: %d", integer)), error -> exception = (EcoRuntimeException) error);
    }
}
