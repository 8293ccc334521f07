/*
 * Parses the display options of a native cross-promo: corner position, active flag and background
 * colour, each with a default when its key is absent. As in the other option classes, each field
 * has its own Rx chain over the map from RxUtils.parseMapFromMap. Failures are stored in
 * exception, and the constructor throws after all three chains have run. isTextClose is not read
 * from the map and stays false until setTextClose is called.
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

public class NativeCrossOptions extends AdOption {

    private static final transient String TAG = "eco-native-options-cross";
    private final String className = NativeCrossOptions.class.getSimpleName();

    private String position;
    private boolean isActive;
    private int backgroundColor;
    private boolean isTextClose;

    private transient EcoRuntimeException exception = null;

    public NativeCrossOptions(Map<String, Object> options) {
        Observable<Map<String, Object>> map = RxUtils.parseMapFromMap(options);

        position(map);
        isActive(map);
        backgroundColor(map);

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }


    private void position(Observable<Map<String, Object>> data) {
        data
                .filter(params -> params.containsKey("position"))
                .map(params -> (String) params.get("position"))
                .defaultIfEmpty("top-left")
                .flatMap(this::parsePosition)
                .doOnNext(position -> {
                    this.position = position;
                })
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("position", className, throwable)))
                .subscribe(r -> Logger.d(TAG, String.format("position: %s", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }


    private void isActive(Observable<Map<String, Object>> data) {
        data
                .filter(params -> params.containsKey("is_active"))
                .map(params -> (int) params.get("is_active"))
                .map(num -> num != 0)
                .defaultIfEmpty(true)
                .map(isActive -> this.isActive = isActive)
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("is_active", className, throwable)))
                .subscribe(r -> Logger.d(TAG, String.format("is_active: %s", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }


    private void backgroundColor(Observable<Map<String, Object>> data) {
        data
                .filter(params -> params.containsKey("background_color"))
                .map(params -> (String) params.get("background_color"))
                .map(com.obrinex.utils.Color::rgbaToArgb)
                .map(android.graphics.Color::parseColor)
                .defaultIfEmpty(Color.argb(127, 0, 0, 0))
                .map(color -> this.backgroundColor = color)
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("background_color", className, throwable)))
                .subscribe(r -> Logger.d(TAG, String.format("background_color: %d", r)), throwable -> exception = (EcoRuntimeException) throwable);
    }


    public boolean isActive() {
        return isActive;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getPosition() {
        return position;
    }

    private Observable<String> parsePosition(String position) {
        return Observable
                .just(position)
                .map(this::checkAndGetRandomPosition);
    }

    // "random" is replaced by a randomly chosen corner.
    private String checkAndGetRandomPosition(String position) {
        String result = position;
        if (result.equals("random")) {
            StringBuilder resultPosition = new StringBuilder();
            Random random = new Random();
            // nextInt(2) returns 0 or 1, so each choice is a fair coin and the four corners are
            // equally likely. Draws of 1 then 0 give "bottom-left".
            boolean isBottom = random.nextInt(2) > 0;
            resultPosition.append(isBottom ? "bottom" : "top");
            boolean isRight = random.nextInt(2) > 0;
            resultPosition.append("-")
                    .append(isRight ? "right" : "left");
            result = resultPosition.toString();
        }
        return result;
    }

    public boolean isTextClose() {
        return isTextClose;
    }

    public void setTextClose(boolean textClose) {
        isTextClose = textClose;
    }
}
