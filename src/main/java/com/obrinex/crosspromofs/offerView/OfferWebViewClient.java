/*
 * Controls navigation and load signalling for the offer WebView. Any http or https URL that
 * reaches the routing check is handed to an external app through ACTION_VIEW; other schemes stay
 * in the WebView. When a page finishes, a window.webkit.messageHandlers shim is injected that
 * forwards each postMessage to the Android JavaScript interface. The callback's finish signal then
 * fires, followed 500 ms later, on the main thread, by its shown signal. Resource and HTTP errors
 * are reported on the callback's error subject.
 */
package com.obrinex.crosspromofs.offerView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrinex.crosspromofs.CPFSManager;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class OfferWebViewClient extends WebViewClient {

    private static String TAG = "eco-cpfs-webview-client";
    LoadOfferCallback loadOfferCallback;
    Context context;

    public OfferWebViewClient(LoadOfferCallback loadOfferCallback, Context context) {
        this.loadOfferCallback = loadOfferCallback;
        this.context = context;
    }

    /**
     * Returning true stops the WebView from loading the URL itself, so http(s) links leave the
     * page while other schemes navigate in place.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Logger.d(TAG, "shouldOverrideUrlLoading()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return shouldOverrideExternalLink(request.getUrl().toString());
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d(TAG, "shouldOverrideUrlLoading()");
        if (shouldOverrideExternalLink(url))
            return true;
        return false;
    }

    private boolean shouldOverrideExternalLink(String url) {

        if (url.startsWith("http://") || url.startsWith("https://")) {

            new Handler(Looper.getMainLooper()).post(() -> openLinkInBrowser(context, url));

            return true;
       }
       return false;
    }

    public android.webkit.WebResourceResponse shouldInterceptRequest
            (final WebView view, WebResourceRequest request) {

        // Only a page navigation opens the browser; the page's own scripts, images and fonts load
        // in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
            // The return value is ignored here. The browser opens as a side effect, and super's
            // response is still returned.
            shouldOverrideExternalLink(request.getUrl().toString());
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.d(TAG, "onPageStarted()");
        super.onPageStarted(view, url, favicon);
    }

    public android.webkit.WebResourceResponse shouldInterceptRequest
            (final WebView view, String url) {

        // The base request overload that super.shouldInterceptRequest(view, request) runs forwards
        // to this string overload. The version check therefore keeps newer platforms from routing
        // the same URL twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            shouldOverrideExternalLink(url);
        }

        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Runs after every page load, so the shim is reinstalled each time. It is injected before the
     * finish signal, so it precedes the javascript: calls CPFSView sends in response.
     */
    public void onPageFinished(WebView view, String url) {
        view.loadUrl("javascript:window.webkit = { messageHandlers:{purchase:{ postMessage:function(params) { Android.purchase(params) }}," +
                                                            "restorePurchases:{ postMessage:function(params) { Android.restorePurchases(params) }}," +
                                                            "durationTimeToSpecialOfferIsUp:{ postMessage:function(params) { Android.durationTimeToSpecialOfferIsUp(params) }}," +
                                                            "needClose:{ postMessage:function(params) { Android.needClose(params) }}," +
                                                            "bannerSpaceWorked:{postMessage:function(params) { Android.bannerSpaceWorked(params) }}," +
                                                            "getPreferences:{postMessage:function(params) { Android.getPreferences(params) }}," +
                                                            "setPreferences:{postMessage:function(params) { Android.setPreferences(params) }}," +
                                                          "}}");

        // CPFSView ignores the number; only the first emission releases its queued values.
        loadOfferCallback.onFSFinishLoad().onNext(1);

        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> loadOfferCallback.onFSShown().onNext(1),
                        e -> Logger.e("offer-view", "error", e));
    }

    /**
     * Also called for failed subresources such as images, so a single load can emit several
     * errors.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        loadOfferCallback.onFSError().onNext(0);
    }

    /**
     * Fires for any resource answered with status 400 or higher.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        loadOfferCallback.onFSError().onNext(0);
    }


    /**
     * Needs an installed app that handles ACTION_VIEW for the URL. Without one, the failure is
     * logged and reported instead of crashing.
     */
    private void openLinkInBrowser(final Context context, final String url) {

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            context.startActivity(intent);
        }catch (ActivityNotFoundException e) {
            Logger.e(TAG, "Unknown exception. "+"url:"+url+". "+"context:"+context,e);
            CPFSManager.ecoErrorSend(TAG, e, new HashMap<String, String>(){{
                put("url", url);
                put("context", context.getClass().getSimpleName());
            }});
        }
    }

    /**
     * Returns fixed types for script, web-font and svg extensions, and otherwise asks MimeTypeMap,
     * which may return null. For example, fonts/a.woff2 yields application/font-woff2 without a
     * lookup.
     */
    public String getMimeType(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mType = null;

        if (extension != null) {
            if (extension.equals("js")) {
                return "text/javascript";
            }
            else if(extension.equals("woff")) {
                return "application/font-woff";
            }
            else if(extension.equals("woff2")) {
                return "application/font-woff2";
            }
            else if(extension.equals("ttf")) {
                return "application/x-font-ttf";
            }
            else if(extension.equals("eot")) {
                return "application/vnd.ms-fontobject";
            }
            else if(extension.equals("svg")) {
                return "image/svg+xml";
            }

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mType = mime.getMimeTypeFromExtension(extension);
        }



        return mType;
    }

}
