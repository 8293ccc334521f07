/*
 * Reads the location of an HTML archive for a launch screen and, when loadResource is subscribed,
 * resolves it to a file URL for an HTML page. It tries bundled assets first, then files the
 * resource manager already extracted, then loading the archive through the resource manager and
 * unzipping it. The asset and extracted steps fall back to the archive step, and the archive step
 * falls back to a default splash page. Each path sets htmlFilePath and then emits one item joining
 * the banner id and type.
 */
package com.obrinex.launchscreen;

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

public class LaunchScreenEntity extends BaseEntity {
    private final String className;

    private static final String TAG = "eco-launchScreen-entity";

    /**
     * Set from archive_html; after a successful archive load it is replaced by the bare archive
     * file name.
     */
    private String archiveFilePath;
    private String htmlFilePath;

    protected LaunchScreenEntity(Map<String, Object> params) {
        super(params);
        className = "LaunchScreenEntity";
    }

    @Override
    public void parseParams(Map<String, Object> params) {
        super.parseParams(params);
        // Runs after the base parsing, and the inherited exception field is checked once for
        // errors from either step.
        archiveHtml();
        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    private void archiveHtml() {
        getParams()
                .filter(map -> map.containsKey("archive_html"))
                .map(map -> (String) map.get("archive_html"))
                .defaultIfEmpty("")
                .map(archiveFilePath -> {
                    this.archiveFilePath = archiveFilePath;
                    return archiveFilePath;
                })
                .onErrorResumeNext(e -> Observable.error(new EcoParametersParsingException("archive_html", className, e)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("archive_html", className)))
                .subscribe(s -> Logger.v(TAG, String.format("archive_html: %s", s)), e -> exception = (EcoRuntimeException) e);
    }

    public String getHtmlFilePath() {
        return htmlFilePath;
    }

    @Override
    public Observable<Object> loadResource(Context context, String directory) {
        SadResourceManager resourceManager = new SadResourceManager(context, "launch_screen");
        return Observable
                .create(emitter -> {
                    emitter.setCancellable(() -> Logger.v(TAG, "emitter canceled"));

                    // Takes the last path segment and strips only its final extension. For
                    // example, ads/promo/splash.v2.zip gives splash.v2.zip and then splash.v2; an
                    // empty archive path gives an empty name.
                    String fileWithExtension = archiveFilePath.split("/")[archiveFilePath.split("/").length - 1];
                    String fileName = fileWithExtension.replaceAll("\\.[\\w]+$", "");
                    if (resourceManager.checkExistFileInAssets(fileName)) {
                        Logger.v(TAG, "loadAssets");
                        loadAssets(directory, resourceManager, emitter, fileWithExtension);
                    } else if (resourceManager.checkExist(fileName)) {
                        Logger.v(TAG, "loadExtracted");
                        loadExtracted(directory, resourceManager, emitter, fileWithExtension);
                    } else {
                        Logger.v(TAG, "loadCompressed");
                        loadCompressed(directory, resourceManager, emitter, fileWithExtension);
                    }
                });
    }

    private void loadAssets(String directory, SadResourceManager resourceManager, ObservableEmitter<Object> emitter, String zipResourceName) {
        Observable.just(zipResourceName)
                .map(e -> e.replaceAll("\\..+", ""))
                .map(assetDirName -> {
                    String url = "";
                    for (String filename : resourceManager.getIOExtension().getListAssets(assetDirName)) {
                        if (filename.endsWith(".html")) {
                            url = "file:///android_asset/" + assetDirName + "/" + filename;
                            return url;
                        }
                    }
                    // An asset folder with no HTML file raises an error, which the handler below
                    // turns into an attempt to load the archive instead.
                    throw new Exception();
                })
                .doOnNext(resource -> htmlFilePath = resource)
                .blockingSubscribe(success -> {
                    Logger.v(TAG, "loadAssets success");
                    emitter.onNext(getBannerId() + "," + getType());
                }, error -> {
                    loadCompressed(directory, resourceManager, emitter, zipResourceName);
                });
    }

    private void loadExtracted(String directory, SadResourceManager resourceManager, ObservableEmitter<Object> emitter, String zipResourceName) {
        Observable.just(directory)
                .map(path -> resourceManager.getIOExtension().getAllLoadedPaths())
                .map(list -> {
                    for (String filePath : list) {
                        if (filePath.endsWith(".html")) {
                            return filePath;
                        }
                    }
                    throw new Exception();
                })
                .doOnNext(resource -> htmlFilePath = "file://" + resource)
                .blockingSubscribe(success ->  {
                    Logger.v(TAG, "loadExtracted success");
                    emitter.onNext(getBannerId() + "," + getType());
                }, error -> {
                    loadCompressed(directory, resourceManager, emitter, zipResourceName);
                });
    }

    private void loadCompressed(String directory, SadResourceManager resourceManager, ObservableEmitter<Object> emitter, String zipResourceName) {
        // The directory and archive path are concatenated directly, so any separator between them
        // must already be part of one of the two strings.
        resourceManager.loadFile(directory + archiveFilePath, zipResourceName, new SAdResourceListener() {

            @Override
            public void didLoadResource(String filePath) {
                // Storing the bare file name means a later loadResource derives the same file name
                // without the original folders.
                archiveFilePath = zipResourceName;
                Observable.just(filePath)
                        .map(zipPath -> resourceManager.getIOExtension().unzip(zipPath))
                        .map(list -> {
                            for (String path : list) {
                                if (path.endsWith(".html")) {
                                    return path;
                                }
                            }
                            throw new Exception();
                        })
                        .doOnNext(resource -> htmlFilePath = "file://" + resource)
                        .blockingSubscribe(success -> {
                            Logger.v(TAG, "loadCompressed success");
                            emitter.onNext(getBannerId() + "," + getType());
                        }, error -> {
                            // An unzip failure or an archive without an HTML file falls back to
                            // the default page, as does a failed load below.
                            onFailedToLoadFile(resourceManager, emitter);
                        });
            }

            @Override
            public void didFailToLoadResource(String zipFile, Throwable e) {
                onFailedToLoadFile(resourceManager, emitter);
            }
        });
    }

    /**
     * Points htmlFilePath at the manager's splash.html path and emits the same item as a
     * successful load, so subscribers cannot tell the fallback apart from the item alone.
     */
    protected void onFailedToLoadFile(SadResourceManager resourceManager, ObservableEmitter<Object> emitter) {
        Logger.v(TAG, "loadCompressed fail");
        htmlFilePath = resourceManager.getPath("splash.html");
        emitter.onNext(getBannerId() + "," + getType());
    }
}
