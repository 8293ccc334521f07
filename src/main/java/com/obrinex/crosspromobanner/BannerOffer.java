/*
 * Describes one cross-promotion banner offer. parseParams copies two image paths, a store link and
 * a name out of the parameter map. loadResource downloads whichever image the banner size needs,
 * and getView decodes that local file as an animated Movie inside a view of matching size. The
 * isStandard flag, fixed at construction, chooses between the 320x50 and 728x90 image throughout.
 * Calls go in that order, because loadResource overwrites the image field with the downloaded
 * location that getView then opens, and touches on the view are reported through clickHandler
 * before the store link is opened.
 */
package com.obrinex.crosspromobanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrinex.resourcemanager.SAdResourceListener;
import com.obrinex.resourcemanager.SadResourceManager;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.standardbannerbase.base.BannerBaseEntity;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

public final class BannerOffer extends BannerBaseEntity {

    private static final String TAG = "eco-standard-crosspromo-entity";
    private final String className = "BannerOffer";

    /**
     * Shared by every instance; setBaseUrl pushes a new value, and as a BehaviorSubject it hands
     * the latest value to each later subscriber.
     */
    private static BehaviorSubject<String> baseUrl = BehaviorSubject.create();

    private String promoId;
    private String image320x50;
    private String image728x90;
    private String marketUrl;
    private String name;
    /**
     * Emits this offer each time its view receives ACTION_DOWN; getClickHandler exposes it so
     * callers can subscribe to clicks.
     */
    private PublishSubject<Object> clickHandler = PublishSubject.create();

    /**
     * True selects the 320x50 image and size, false the 728x90 pair; it is kept here as well as
     * passed to the superclass constructor.
     */
    private final boolean isStandard;

    public BannerOffer(Map<String, Object> params, boolean isStandard) {
        super(params, isStandard);
        this.isStandard = isStandard;
    }

    public static void setBaseUrl(String url) {
        baseUrl.onNext(url);
    }

    public String getImage320x50() {
        return image320x50;
    }

    public String getImage728x90() {
        return image728x90;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    /**
     * A missing name key leaves the chain empty, so switchIfEmpty turns it into an
     * EcoParametersParsingException, and any other failure is wrapped the same way with its cause;
     * the error handler stores it in the inherited exception field instead of throwing.
     */
    private void name() {
        getParams()
                .filter(p -> p.containsKey("name"))
                .map(p -> p.get("name"))
                .map(name -> this.name = name)
                .onErrorResumeNext(t ->
                        Observable.error(new EcoParametersParsingException("name", className, t))
                )
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("name", className)))
                .subscribe(map -> {
                            Logger.v(TAG, String.format("name: %s", map));
                        },
                        exc -> exception = (EcoRuntimeException) exc);
    }

    /**
     * Same pattern as name for the market_url key; this link is what the view opens when touched.
     */
    private void marketUrl() {
        getParams()
                .filter(p -> p.containsKey("market_url"))
                .map(p -> p.get("market_url"))
                .map(market_url -> this.marketUrl = market_url)
                .onErrorResumeNext(t ->
                        Observable.error(new EcoParametersParsingException("market_url", className, t))
                )
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("market_url", className)))
                .subscribe(map -> {
                            Logger.v(TAG, String.format("market_url: %s", map));
                        },
                        exc -> exception = (EcoRuntimeException) exc);
    }

    /**
     * Same pattern for image_728x90, the wide image used when isStandard is false.
     */
    private void imageBig() {
        getParams()
                .filter(p -> p.containsKey("image_728x90"))
                .map(p -> p.get("image_728x90"))
                .map(image -> this.image728x90 = image)
                .onErrorResumeNext(t ->
                        Observable.error(new EcoParametersParsingException("image_728x90", className, t))
                )
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("image_728x90", className)))
                .subscribe(map -> {
                            Logger.v(TAG, String.format("image728x90: %s", map));
                        },
                        exc -> exception = (EcoRuntimeException) exc);
    }

    /**
     * Same pattern for image_320x50, the image used when isStandard is true.
     */
    private void imageSmall() {
        getParams()
                .filter(p -> p.containsKey("image_320x50"))
                .map(p -> p.get("image_320x50"))
                .map(image -> this.image320x50 = image)
                .onErrorResumeNext(t ->
                        Observable.error(new EcoParametersParsingException("image_320x50", className, t))
                )
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("image_320x50", className)))
                .subscribe(map -> {
                            Logger.v(TAG, String.format("image320x50: %s", map));
                        },
                        exc -> exception = (EcoRuntimeException) exc);
    }

    @Override
    public void parseParams(Map<String, Object> params) {
        super.parseParams(params);
        // Both images are required here even though only one is loaded later; each failing helper
        // overwrites exception, so with several bad keys the latest failure in this order is the
        // one reported.
        imageSmall();
        imageBig();
        marketUrl();
        name();
        // The check runs right after the four subscriptions and rethrows a stored parsing error as
        // an unchecked exception with it as the cause.
        if (exception != null) throw new RuntimeException(exception);
    }

    @Override
    public Observable<Object> loadResource(Context context, String staticUrl) {
        // Files go into the eco_standard area; getAnimatedView opens a manager with the same name
        // to find what is downloaded here.
        SadResourceManager resourceManager = new SadResourceManager(context, "eco_standard");

        return isStandard
                ? Observable.create(emitter -> {
            // The local file name is the last path segment, e.g. promo/a/banner.gif gives
            // banner.gif; the download URL is staticUrl joined directly to the relative path, with
            // no separator added.
            String filename = image320x50
                    .split("/")[image320x50.split("/").length - 1];
            resourceManager.loadFile(staticUrl + image320x50,
                    filename,
                    new SAdResourceListener() {
                        @Override
                        public void didLoadResource(String url) {
                            // Replaces the relative path with the loaded location so that getView
                            // opens the local copy.
                            image320x50 = url;
                            emitter.onNext(url);
                        }

                        @Override
                        public void didFailToLoadResource(String url,
                                                          Throwable error) {
                            // tryOnError does not throw if the subscriber has already gone away.
                            emitter.tryOnError(error);
                        }
                    });
        })
                : Observable.create(emitter -> {
            String filename = image728x90
                    .split("/")[image728x90.split("/").length - 1];
            resourceManager.loadFile(staticUrl + image728x90,
                    filename,
                    new SAdResourceListener() {
                        @Override
                        public void didLoadResource(String url) {
                            image728x90 = url;
                            emitter.onNext(url);
                        }

                        @Override
                        public void didFailToLoadResource(String url, Throwable error) {
                            emitter.tryOnError(error);
                        }
                    });
        });
    }

    @Override
    public View getView(Context context) {
        String path = isStandard ? getImage320x50() : getImage728x90();
        String imagePath = path.split("/")[path.split("/").length - 1];
        // The regex drops everything from the first dot, e.g. banner.gif gives promoId banner and
        // a.b.gif gives a.
        promoId = imagePath.replaceAll("\\..+", "");
        return getAnimatedView(context,
                path,
                isStandard);
    }

    /**
     * Builds the view on the main thread and blocks the caller until it is ready; called from the
     * main thread itself, it is built right there.
     */
    private MovieView getAnimatedView(Context context,
                                      String resourceName,
                                      boolean isStandard) {
        return Single.just("")
                .observeOn(Looper.myLooper() == Looper.getMainLooper() ? Schedulers.trampoline() : AndroidSchedulers.mainThread())
                .map(file -> {
                    InputStream inputStream;

                    SadResourceManager resourceManager
                            = new SadResourceManager(context, "eco_standard");

                    if (resourceManager.checkExistFileInRes(resourceName)) {
                        String path = resourceManager.getPath(resourceName)
                                .replace("file:///", "")
                                .replace("android_res/raw", "android.resource://" +
                                        context.getPackageName() + "/raw");

                        inputStream = context.getContentResolver()
                                .openInputStream(Uri.parse(path));
                    } else {
                        String path = resourceManager.getPath(resourceName)
                                .replace("file://", "");
                        inputStream = new FileInputStream(path);
                    }

                    Movie movie = Movie.decodeStream(inputStream);
                    inputStream.close();
                    MovieView movieView = new MovieView(context, movie);
                    movieView.setOnTouchListener((v, event) -> {
                        // On ACTION_DOWN the click is reported first, and only then is marketUrl
                        // opened with ACTION_VIEW.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            clickHandler.onNext(this);
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(marketUrl)));
                        } else return false;
                        return false;
                    });

                    // Sizes are dp converted to pixels, e.g. 320x50 at density 2.0 gives 640x100.
                    int w, h;
                    if (isStandard) {
                        w = toPixelUnits(320, context);
                        h = toPixelUnits(50, context);
                    } else {
                        w = toPixelUnits(728, context);
                        h = toPixelUnits(90, context);
                    }
                    movieView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                    return movieView;
                })
                .blockingGet();
    }

    @Override
    public String getSdkName() {
        return "cross_promo";
    }

    @Override
    public String getPromoId() {
        return promoId;
    }

    @Override
    public PublishSubject<Object> getClickHandler() {
        return clickHandler;
    }

    /**
     * Multiplies by screen density and rounds, e.g. 50 at density 1.5 gives 75.
     */
    private static int toPixelUnits(int aPixels, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(aPixels * density);
    }
}
