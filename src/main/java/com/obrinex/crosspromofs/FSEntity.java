/*
 * Represents a full-screen HTML offer: parseParams reads the html parameter, and loadResource
 * turns it into a local HTML file whose location is written back into htmlFilePath for
 * getHtmlFilePath. Loading first tries an archive route, which picks a folder bundled in assets,
 * one already extracted on disk, or downloads and unzips the archive. If that route errors, it
 * falls back to downloading the file directly through loadHtml. The archive routes emit the banner
 * id and type joined by a comma, while loadHtml emits the resolved path. htmlFilePath is state
 * that every route reads and rewrites, so parseParams must run before loading.
 */
package com.obrinex.crosspromofs;

import android.content.Context;

import com.obrinex.adfactory.base.BaseEntity;
import com.obrinex.resourcemanager.SAdResourceListener;
import com.obrinex.resourcemanager.SadResourceManager;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FSEntity extends BaseEntity {

    private static final transient String TAG = "eco-ad-entity-offer";

    /**
     * Starts as the relative path from the html parameter and is replaced by the local location
     * once a load succeeds.
     */
    private String htmlFilePath;
    private final String orientation;
    private final String className = "FSEntity";

    protected FSEntity(Map<String, Object> params, String orientation) {
        super(params);
        this.orientation = orientation;
    }

    /**
     * A missing html key becomes an EcoParametersParsingException through switchIfEmpty; it and
     * any wrapped failure are stored in the inherited exception field, which parseParams rethrows.
     */
    private void html() {
        getParams()
                .filter(p -> p.containsKey("html"))
                .map(p -> p.get("html"))
                .map(html -> this.htmlFilePath = html)
                .onErrorResumeNext(t ->
                        Observable.error(new EcoParametersParsingException("html", className, t))
                )
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("html", className)))
                .subscribe(map -> {
                            Logger.v(TAG, String.format("html: %s", map));
                        },
                        exc -> exception = (EcoRuntimeException) exc);
    }

    public String getHtmlFilePath() {
        return htmlFilePath;
    }

    public String getOrientation() {
        return orientation;
    }

    @Override
    public void parseParams(Map<String, Object> params) {
        super.parseParams(params);
        html();
        if (exception != null) throw new RuntimeException(exception);
    }

    @Override
    public Observable<Object> loadResource(Context context, String staticUrl) {
        Logger.d(TAG, "loadResource");

        SadResourceManager resourceManager = new SadResourceManager(context, "eco_fs");

        // loadHtml is only assembled here; Observable.create defers its download until
        // subscription, so after an archive error it starts when onErrorResumeNext subscribes,
        // reading htmlFilePath at that moment.
        return loadArchiveHtml(resourceManager, context, staticUrl)
                .onErrorResumeNext(loadHtml(resourceManager, context, staticUrl))
                .defaultIfEmpty(loadHtml(resourceManager, context, staticUrl));
    }

    public Observable<Object> loadHtml(
            SadResourceManager resourceManager,
            Context context,
            String staticUrl
    ) {
        Logger.d(TAG, "loadHtml");

        return Observable.create(emitter -> {
            // The last path segment becomes the local file name, e.g. offers/x/page.html gives
            // page.html.
            String filename = htmlFilePath.split("/")[htmlFilePath.split("/").length - 1];
            resourceManager.loadFile(staticUrl + htmlFilePath,
                    filename,
                    new SAdResourceListener() {
                        @Override
                        public void didLoadResource(String url) {
                            Logger.d(TAG, "loadHtml_didLoadResource");
                            // The downloaded URL is resolved with a fresh manager for eco_fs, the
                            // same area that loadResource's manager uses.
                            SadResourceManager rm = new SadResourceManager(context, "eco_fs");
                            String path = rm.getPath(url);
                            htmlFilePath = path;
                            emitter.onNext(path);
                        }

                        @Override
                        public void didFailToLoadResource(String url, Throwable error) {
                            Logger.d(TAG, "loadHtml_didFailToLoadResource");
                            emitter.tryOnError(error);
                        }
                    });
        });
    }

    public Observable<Object> loadArchiveHtml(
            SadResourceManager resourceManager,
            Context context,
            String staticUrl
    ) {
        Logger.d(TAG, "loadArchiveHtml");

        return Observable.create(emitter -> {
            String filename = htmlFilePath.split("/")[htmlFilePath.split("/").length - 1];
            // Drops only the last extension, e.g. offer.zip gives offer; that name is looked up as
            // an assets folder first, then as an existing extracted folder, and only otherwise is
            // the archive fetched.
            String filenameWithoutExtension = filename.replaceAll("\\.[\\w]+$", "");

            if (resourceManager.checkExistFileInAssets(filenameWithoutExtension)) {
                loadAssets(staticUrl, resourceManager, emitter, filename);
            } else if (resourceManager.checkExist(filenameWithoutExtension)) {
                loadExtracted(staticUrl, resourceManager, emitter, filename);
            } else {
                loadCompressed(staticUrl, resourceManager, emitter, filename);
            }
        });
    }

    private String replaceWebKitMessageHandlersPostMessage(String file) {
        // The dots are unescaped, so each one matches any character; each match turns the webkit
        // bridge call into Android plus the handler name, e.g.
        // webkit.messageHandlers.close.postMessage(1) becomes Android.close(1).
        Pattern pattern = Pattern.compile("(webkit.messageHandlers).(\\w+).(postMessage)");
        Matcher matcher = pattern.matcher(file);

        // The matcher keeps scanning the original text, so a handler name seen twice is replaced
        // on its first hit, and later passes change nothing.
        while (matcher.find()) {
            String group = matcher.group(2);
            file = file.replaceAll("webkit.messageHandlers." + group + ".postMessage",
                    "Android." + group);
            Logger.d(TAG, group);
        }

        return file;
    }

    private void loadAssets(String staticUrl,
            SadResourceManager resourceManager,
            ObservableEmitter<Object> emitter,
            String filename) {
        Observable.just(filename)
                .map(file -> file.replaceAll("\\..+", ""))
                .map(subFolder -> {
                    String[] listAssets = resourceManager.getIOExtension().getListAssets(subFolder);
                    for (String listAsset : listAssets) {
                        if (listAsset.endsWith(".html")) return "file:///android_asset/" + subFolder + "/" + listAsset;
                    }
                    throw new Exception();
                })
                .doOnNext(path -> htmlFilePath = path)
                .blockingSubscribe(ok -> {
                    Logger.v(TAG, "loadAssets success");
                    emitter.onNext(getBannerId() + "," + getType());
                }, error -> {
                    loadCompressed(staticUrl, resourceManager, emitter, filename);
                });
    }

    private void loadExtracted(
            String staticUrl,
            SadResourceManager resourceManager,
            ObservableEmitter<Object> emitter,
            String filename
    ) {
        Observable.just(staticUrl)
                .map(s -> resourceManager.getIOExtension().getAllLoadedPaths())
                .map(paths -> {
                    // Only this offer's folder, named by the file name without its extension.
                    String folder = "/" + filename.replaceAll("\\.[\\w]+$", "") + "/";
                    for (String path : paths) {
                        // The first .html path under that folder is taken; with no match, the
                        // error handler falls back to loadCompressed.
                        if (path.endsWith(".html") && path.contains(folder)) return path;
                    }
                    throw new Exception();
                })
                .doOnNext(path -> htmlFilePath = "file://" + path)
                .blockingSubscribe(ok -> {
                    Logger.v(TAG, "loadExtracted success");
                    emitter.onNext(getBannerId() + "," + getType());
                }, error -> {
                    loadCompressed(staticUrl, resourceManager, emitter, filename);
                });
    }

    private void loadCompressed(
            String staticUrl,
            SadResourceManager resourceManager,
            ObservableEmitter<Object> emitter,
            String filename
    ) {
        // htmlFilePath still holds the relative path here, because the earlier routes only
        // overwrite it on success.
        resourceManager.loadFile(staticUrl + htmlFilePath,
                filename,
                new SAdResourceListener() {
                    @Override
                    public void didLoadResource(String zipPath) {
                        htmlFilePath = filename;
                        Observable.just(zipPath)
                                .map(zip -> resourceManager.getIOExtension().unzip(zip))
                                .map(paths -> {
                                    // The first .html path among the unzipped files is used;
                                    // having none, or an unzip failure, reaches the emitter as an
                                    // error, which loadResource answers by trying loadHtml.
                                    for (String path : paths) {
                                        if (path.endsWith(".html")) return path;
                                    }
                                    throw new Exception();
                                })
                                .doOnNext(path -> htmlFilePath = "file://" + path)
                                .blockingSubscribe(ok -> {
                                    Logger.v(TAG, "loadCompressed success");
                                    emitter.onNext(getBannerId() + "," + getType());
                                }, emitter::tryOnError);
                    }

                    @Override
                    public void didFailToLoadResource(String url, Throwable error) {
                        // A failed download ends the archive route with an error, the case handled
                        // by onErrorResumeNext in loadResource.
                        emitter.tryOnError(error);
                    }
                });
    }
}
