package com.obrinex.resourcemanager;

import android.content.Context;

import com.obrinex.utils.Logger;
import com.ssd.rest.HttpRequester;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SadResourceManager {

    private static final String TAG = "resource-manager";

    private final File cachePath;
    private Context context;
    private final String environment;
    private HttpRequester httpRequester;

    protected File getCachePath() {
        return cachePath;
    }

    protected Context getContext() {
        return context;
    }

    public SadResourceManager(Context context) {
        this(context, "");
    }

    public SadResourceManager(Context context, String environment) {
        this.environment = environment;
        this.cachePath = findCachePath(context, this.environment);
        this.context = context;

        this.httpRequester = new HttpRequester();
    }

    public IOResourcesExtension getIOExtension() {
        return new IOResourcesExtension(context, this.environment);
    }

    /**
     * Checks cache, then raw resources, then assets, stopping at the first hit.
     */
    public boolean checkExist(String url) {
        return checkExistFileInCache(url) ||
                checkExistFileInRes(url) ||
                checkExistFileInAssets(url);
    }

    public boolean checkExistFileInCache(String fileName) {
        File file = new File(cachePath.getPath(), fileName);
        return file.exists();
    }

    public boolean checkExistFileInRes(String fileName) {
        // Raw resource names drop the extension: the regex removes everything from the first dot,
        // so intro.splash.png is looked up as intro, and getIdentifier returns 0 when no such
        // resource exists.
        int resId = context.getResources().getIdentifier(fileName.replaceAll("\\..+", ""), "raw", context.getPackageName());
        return resId != 0x0;
    }

    public boolean checkExistFileInAssets(String fileName) {
        try {
            // Only the top level of assets is listed, so a name with a directory part never
            // matches here.
            String[] file_list = context.getAssets().list("");
            for (String s : file_list) {
                if (s.equals(fileName)) return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    //Load url file to cache and report its name to the listener
    public void loadFile(String url, SAdResourceListener resourceListener) {
        // Takes the last segment after splitting on the separator, so a URL ending in
        // /img/logo.png is cached as logo.png; any query string stays part of the name.
        String[] url_array = url.split(File.separator);
        loadFile(url, url_array[url_array.length - 1], resourceListener);
    }

    //Load url file to cache and report its name to the listener
    public void loadFile(String url, String fileName, SAdResourceListener resourceListener) {
        if (fileName == null) {
            loadFile(url, resourceListener);
            return;
        }

        // If the name exists in any source, the Single emits it at once and nothing is downloaded;
        // otherwise the listener hears from an io thread after the download and the write finish.
        loadFileResource(fileName, url)
                .subscribe(resourceListener::didLoadResource, error -> {
                    resourceListener.didFailToLoadResource(fileName, error);
                });
    }

    private void saveByteToFile(byte[] bytes, String filename) throws IOException {
        File file = new File(cachePath, filename);
        if (file.exists()) file.delete();

        FileOutputStream outputStream = new FileOutputStream(file);
        // The stream is closed in finally so a failed write does not leave it open; the
        // IOException still reaches the caller.
        try {
            outputStream.write(bytes);
        } finally {
            outputStream.close();
        }
    }

    public void removeFile(String url) {
        if (url == null) return;

        File file = new File(cachePath, url);
        if (file.exists()) file.delete();
    }

    public String getPath(String fileName) {
        // Checks raw resources before assets and cache, yet getResPath itself prefers the cache,
        // so a name present in both the cache and raw resources resolves to the cached file; a
        // name found nowhere gives an empty string.
        if (checkExistFileInRes(fileName)) {
            return getResPath(fileName);
        } else if (checkExistFileInAssets(fileName)) {
            return getAssetsPath(fileName);
        } else {
            return getCachePath(fileName);
        }
    }

    public String getCachePath(String fileName) {
        if (fileName != null) {
            File file = new File(cachePath, fileName);
            if (file.exists()) {
                return "file://" + file.getPath();
            }
        }

        return "";
    }

    public String getResPath(String fileName) {
        String pathToFile = "";

        if (checkExistFileInCache(fileName)) {
            pathToFile = cachePath.getPath() + File.separator + fileName;
        } else if(checkExistFileInRes(fileName)){
            fileName = fileName.replaceAll("\\..+", "");
            pathToFile = "/android_res/raw/" + fileName;
        }

        return "file://" + pathToFile;
    }

    public String getAssetsPath(String fileName) {
        String assetsPath = "";

        if (checkExistFileInAssets(fileName)) assetsPath = "/android_asset/" + fileName;
        return "file://" + assetsPath;
    }

    public List<String> getAllLoadedPaths() {
        List<String> result = new ArrayList<>();
        // listFiles returns null when the cache directory is missing or unreadable, so an empty
        // list is returned instead of walking it.
        File[] files = cachePath.listFiles();
        if (files == null) return result;

        getResPath(result, cachePath);

        return result;
    }

    public List<String> getListAssets() {
        return getListAssets("");
    }

    public List<String> getListAssets(String dirName) {
        // Strips from the first dot as for raw resources, so a directory name containing a dot is
        // listed under its shortened name.
        dirName = dirName.replaceAll("\\..+", "");
        List<String> assets = new ArrayList<>();
        try {
            String[] file_list = context.getAssets().list(dirName);
            for (String s : file_list) {
                assets.add(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assets;
    }

    public List<String> getAllLoadedResources() {
        List<String> result = new ArrayList<>();
        File[] files = cachePath.listFiles();
        if (files == null) return result;

        getResNames(result, cachePath);

        return result;
    }

    protected void getResPath(List<String> result, File curDir) {
        for (File file : curDir.listFiles()) {
            if (file.isFile()) {
                result.add(file.getAbsolutePath());
            }
            if (file.isDirectory()) {
                getResPath(result, file);
            }
        }
    }

    protected void getResNames(List<String> result, File curDir) {
        for (File file : curDir.listFiles()) {
            if (file.isFile()) {
                result.add(file.getName());
            }
            if (file.isDirectory()) {
                getResNames(result, file);
            }
        }
    }

    private File findCachePath(Context context, String env) {
        // prefer the external cache, fall back to the internal one
        File parent = (context.getExternalCacheDir() == null) ? context.getCacheDir() : context.getExternalCacheDir();
        String path = parent.getPath();

        File cache = new File(path, env);
        // Created up front so saveByteToFile can write into it without making directories itself.
        cache.mkdirs();

        return cache;
    }

    private Single<String> loadFileResource(String fileName, String path) {
        return this.checkExist(fileName) ? Single.just(fileName) : downloadFileResource(fileName, path);
    }

    private Single<String> downloadFileResource(String fileName, String path) {
        // Both scheduler calls use io, so the request, the write and the downstream callbacks in
        // loadFile all run on an io thread; a failure at any step, including the write, reaches
        // didFailToLoadResource.
        return Single.just(httpRequester.create(ResourceLoader.Loader.class))
                .doOnSuccess(loader -> Logger.e(TAG, "Not found resource " + fileName + " in cache or raw"))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                    .map(service -> service.getResource(path))
                    .map(response -> response.body().bytes())
                    .doOnSuccess((zipBytes) -> {
                        this.saveByteToFile(zipBytes, fileName);
                    })
                    .map((zipBytes) -> fileName);

    }
}
