/*
 * Describes an HTML cross-promo item built from a parameter map: parseParams reads the required
 * archive_html path, and loadResource later turns that archive into a local HTML page URL kept in
 * htmlFilePath. Loading tries a folder in the app's assets named after the archive, then already
 * extracted files, then fetching and unpacking the archive itself. The first two fall back to the
 * third on any failure. Parse failures are held in the inherited exception field and rethrown,
 * while load failures reach the returned Observable as errors. loadResource reads archiveFilePath,
 * so parseParams must have succeeded before it is subscribed.
 */
package com.obrinex.crosspromohtml;

import android.content.Context;

import com.obrinex.adfactory.base.BaseEntity;
import com.obrinex.resourcemanager.SadResourceManager;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;
import java.util.Map;

public class CPHtmlEntity extends BaseEntity {

    private final static transient String TAG = "eco-cp-html-entity";
    private final String className = "CPHtmlEntity";

    /**
     * Value of archive_html; also the relative part appended to folderPath when loadCompressed
     * fetches the archive.
     */
    String archiveFilePath;
    String htmlFilePath;

    private String marketUrl;

    private Integer votes;

    private Double rating;

    private String title;
    private String orientation;

    /**
     * orientation is only stored here and returned by getOrientation.
     */
    protected CPHtmlEntity(Map<String, Object> params, String orientation) {
        super(params);
        this.orientation = orientation;
    }

    public String getHtmlFileUrl() {
        return htmlFilePath;
    }

    private void archive() {

        // A missing key leaves the stream empty, and switchIfEmpty turns that into a parsing
        // error. A non-String value (ClassCastException) or a null value (RxJava rejects null from
        // map) is wrapped with its cause. The error is stored in exception rather than thrown, for
        // parseParams to check.
        getParams()
                .filter(p -> p.containsKey("archive_html"))
                .map(p -> (String) p.get("archive_html"))
                .map(p -> archiveFilePath = p)
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("archive_html", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("archive_html", className)))
                .subscribe(
                        param -> Logger.v(TAG, String.format("archive_html: %s", param)),
                        throwable -> exception = ((EcoRuntimeException) throwable));
    }

    @Override
    public void parseParams(Map<String, Object> params) {
        super.parseParams(params);

        // archive_html is the only key required here; the check below sees only a failure that
        // archive() recorded before returning.
        archive();

        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    private void title() {
        getParams()
                .filter(p -> p.containsKey("title"))
                .map(p -> (String) p.get("title"))
                .map(p -> title = p)
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("title", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("title", className)))
                .subscribe(
                        param -> Logger.v(TAG, String.format("title: %s", param)),
                        throwable -> exception = ((EcoRuntimeException) throwable));
    }

    private void votes() {
        getParams()
                .filter(p -> p.containsKey("votes"))
                .map(p -> ((Integer) p.get("votes")).intValue())
                .map(p -> votes = p)
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("votes", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("votes", className)))
                .subscribe(
                        param -> Logger.v(TAG, String.format("votes: %s", param)),
                        throwable -> exception = ((EcoRuntimeException) throwable));
    }

    private void stars() {
        getParams()
                .filter(p -> p.containsKey("rating"))
                .map(p -> ((Double) p.get("rating")).doubleValue())
                .map(p -> rating = p)
                .onErrorResumeNext(throwable -> Observable.error(new EcoParametersParsingException("rating", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("rating", className)))
                .subscribe(
                        param -> Logger.v(TAG, String.format("rating: %s", param)),
                        throwable -> exception = ((EcoRuntimeException) throwable));
    }

    public String getOrientation() {
        return orientation;
    }

    @Override
    public Observable<Object> loadResource(final Context context, final String folderPath) {

        // Created per call under the fs_html name and shared by all three load paths.
        final SadResourceManager resourceManager = new SadResourceManager(context, "fs_html");

        return Observable.create(e -> {
            // Runs only on subscription, and a null archiveFilePath throws here and reaches
            // subscribers as an error. The last path segment is the file name, e.g.
            // "promo/pack.zip" gives fileName "pack.zip" and foldPath "pack"; only the last
            // extension is removed, so "pack.tar.gz" gives "pack.tar".
            String fileName = archiveFilePath.split("/")[archiveFilePath.split("/").length - 1];
            // archive name without its extension is the folder the content unpacks to
            String foldPath = fileName.replaceAll("\\.[\\w]+$", "");
            if (resourceManager.checkExistFileInAssets(foldPath)) {
                loadAssets(folderPath, resourceManager, e, fileName);
            } else if (resourceManager.checkExist(foldPath)) {
                loadExtracted(folderPath, resourceManager, e, fileName);
            } else {
                loadCompressed(folderPath, resourceManager, e, fileName);
            }
        });
    }

    private void loadAssets(String folderPath, SadResourceManager resourceManager, ObservableEmitter<Object> e, String fileName) {
        // Unlike foldPath, this strips everything from the first dot, so "pack.tar.gz" lists
        // assets under "pack". The first .html entry becomes the asset URL; if none is found an
        // exception is thrown and the error handler falls back to loadCompressed.
        // blockingSubscribe keeps this on the subscribing thread, and success emits folderPath
        // rather than the page URL.
        Observable.just(fileName)
                .map(f -> f.replaceAll("\\..+", ""))
                .map(path -> {
                    for (String s : resourceManager.getIOExtension().getListAssets(path)) {
                        if (s.endsWith(".html"))
                            return "file:///android_asset/" + path + "/" + s;

                    }
                    throw new Exception();
                }).doOnNext(path -> htmlFilePath = path)
                .blockingSubscribe(ok -> e.onNext(folderPath),
                        throwable -> loadCompressed(folderPath, resourceManager, e, fileName));
    }

    private void loadExtracted(String folderPath, SadResourceManager resourceManager, ObservableEmitter<Object> e, String fileName) {
        // Takes the first path ending in .html among all paths the IO extension reports as loaded,
        // so with several pages their order decides. If none is found, or anything fails, it falls
        // back to loadCompressed.
        Observable.just(folderPath)
                .map(f -> resourceManager.getIOExtension().getAllLoadedPaths())
                .map(paths -> {
                    for (String s : paths) {
                        if (s.endsWith(".html"))
                            return s;

                    }
                    throw new Exception();
                }).doOnNext(path -> htmlFilePath = "file://" + path)
                .blockingSubscribe(ok -> e.onNext(folderPath),
                        throwable -> loadCompressed(folderPath, resourceManager, e, fileName));
    }

    private void loadCompressed(String folderPath, SadResourceManager resourceManager, ObservableEmitter<Object> e, String fileName) {
        // folderPath and archiveFilePath are joined with no separator added. The callback drives
        // the emitter: progress is ignored and a load failure becomes an error.
        resourceManager.loadFile(folderPath + archiveFilePath, fileName, new OnFileLoadComplete() {
            @Override
            public void onFileLoadProgress(String filePath, String path, float progress) {
            }

            @Override
            public void onFileLoaded(String filePath, String fileName) {
                // fileName here is the callback's argument, which shadows the method's. The unpack
                // target drops a trailing "fileName.<ext>" from filePath and appends fileName
                // minus its last extension, e.g. filePath "/d/pack.zip" with fileName "pack" gives
                // "/d/pack".
                Logger.d(TAG, String.format("File %s has been loaded at %s",
                        fileName, filePath));

                // A loaded .html file skips unpacking, and anything else is unpacked. Either way,
                // the page is then picked from getAllLoadedPaths, overwriting htmlFilePath.
                // unpackZip is called while the chain is built even for .html, but its output is
                // used only when the filter leaves nothing.
                Observable.just(filePath)
                        .filter(file -> file.endsWith(".html"))
                        .map(file -> htmlFilePath = "file://" + filePath)
                        .switchIfEmpty(resourceManager.getIOExtension().unpackZip(
                                filePath,
                                filePath.replaceAll(fileName + "\\.[\\w\\.]+$", "") + fileName.replaceAll("\\.[\\w]+$", "")))
                        .map(path -> resourceManager.getIOExtension().getAllLoadedPaths())
                        .map(paths -> {
                            for (String s : paths) {
                                if (s.endsWith(".html"))
                                    return s;

                            }
                            throw new Exception();
                        }).doOnNext(file -> htmlFilePath = "file://" + file)
                        .subscribe(
                                path -> {
                                    Logger.v(TAG, String.format("fh path: %s", path));
                                    // This branch emits the page path, whereas the assets and
                                    // extracted branches emit folderPath.
                                    e.onNext(path);
                                },
                                throwable -> {
                                    Logger.v(TAG, throwable.getMessage());
                                    onFailedToLoadFile(e, throwable);
                                });
            }

            @Override
            public void onFileLoadFailed(String path, String fileName, Throwable error) {
                onFailedToLoadFile(e, error);
            }
        });
    }

    /**
     * Single exit for load errors; protected so subclasses can override how the error reaches the
     * emitter.
     */
    protected void onFailedToLoadFile(ObservableEmitter<Object> e, Throwable throwable) {
        e.onError(throwable);
    }
}
