/*
 * Holds one native cross-promo creative, downloads its HTML file through SadResourceManager and
 * shows it in a WebView. parseParams must run first, filling htmlFilePath from the "html" entry or
 * throwing. loadResource fetches sourceFolderPath + htmlFilePath and on success cuts htmlFilePath
 * down to its last path segment. getView then uses that segment both to derive promoId and as the
 * page that getWebView resolves and loads. The page runs JavaScript and sees a JavaScriptInterface
 * under the name "Android".
 */
package com.obrinex.crosspromonative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obrinex.adfactory.base.BaseEntity;
import com.obrinex.crosspromonative.javascript.JavaScriptCallbackNative;
import com.obrinex.crosspromonative.javascript.JavaScriptInterface;
import com.obrinex.resourcemanager.SAdResourceListener;
import com.obrinex.resourcemanager.SadResourceManager;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NativeEntity extends BaseEntity {

    private static final String TAG = "eco-native-entity";

    private final String className = NativeEntity.class.getSimpleName();

    private String htmlFilePath;

    private String promoId;

    private String adKind;

    public NativeEntity(Map<String, Object> entityParams) {
        super(entityParams);
    }

    /**
     * A missing "html" key leaves the chain empty, and switchIfEmpty turns that into a parsing
     * error. A non-String value fails the cast, and onErrorResumeNext wraps it with its cause.
     * Because switchIfEmpty comes after onErrorResumeNext, the missing-key error is not wrapped
     * twice. Failures go to the inherited exception field rather than being thrown.
     */
    private void html() {
        getParams()
                .filter(params -> params.containsKey("html"))
                .map(params -> (String) params.get("html"))
                .map(value -> {
                    htmlFilePath = value;
                    return value;
                })
                .onErrorResumeNext(throwable -> Observable.error
                        (new EcoParametersParsingException("html", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("html", className)))
                .subscribe(res -> Logger.v(TAG, String.format("html: %s", res)), throwable -> exception = (EcoRuntimeException) throwable);
    }

    public String getHtmlFilePath() {
        return htmlFilePath;
    }

    @Override
    public void parseParams(Map<String, Object> objectMap) {
        super.parseParams(objectMap);

        html();

        // This check only sees a failure if getParams() emits synchronously, so that the error
        // handler in html() has already run by this point.
        if(exception != null){
            throw new RuntimeException(exception);
        }
    }

    @Override
    public Observable<Object> loadResource(final Context context, String sourceFolderPath) {

        final SadResourceManager sadResourceManager = new SadResourceManager(context, "eco_context");

        return Observable.create(emitter -> {

            // Computed at subscription time, so htmlFilePath must already be set:
            // "promos/summer/index.html" gives "index.html".
            String localFileName = htmlFilePath.split("/")[htmlFilePath.split("/").length - 1];

            SAdResourceListener adResourceListener = new SAdResourceListener() {
                @Override
                public void didLoadResource(String filePath) {
                    // htmlFilePath is now just the local name, so a later subscription would
                    // request sourceFolderPath + "index.html" instead of the original relative
                    // path.
                    htmlFilePath = localFileName;
                    emitter.onNext(filePath);
                }

                @Override
                public void didFailToLoadResource(String filePath, Throwable error) {
                    // tryOnError drops the error if the subscriber has already disposed, instead
                    // of passing it to the global RxJava error handler.
                    emitter.tryOnError(error);
                }
            };

            sadResourceManager.loadFile(sourceFolderPath + htmlFilePath, localFileName, adResourceListener);
        });
    }

    // Rewrites webkit message handler calls to the Android JavaScript interface.
    private String replaceWebKitMessageHandlersPostMessage(String html) {
        Pattern pattern = Pattern.compile("(webkit.messageHandlers).(\\w+).(postMessage)");
        Matcher matcher = pattern.matcher(html);

        while (matcher.find()) {
            String jsMethodName = matcher.group(2);
            // One pass replaces every occurrence of this handler name. The matcher keeps scanning
            // the original text, so a repeated name repeats a replacement that finds nothing. For
            // example, "webkit.messageHandlers.close.postMessage(1)" becomes "Android.close(1)".
            html = html.replaceAll("webkit.messageHandlers." + jsMethodName + ".postMessage",
                    "Android." + jsMethodName);
            Logger.d(TAG, jsMethodName);
        }

        return html;
    }

    public View getView(Context context) {
        // promoId is the last path segment with everything from its first dot removed:
        // "index.html" gives "index" and "a.b.html" gives "a". After a successful loadResource,
        // this segment is the whole of htmlFilePath.
        promoId = getHtmlFilePath().split("/")[getHtmlFilePath().split("/").length - 1].replaceAll("\\..+", "");
        return getWebView(context, getHtmlFilePath());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView getWebView(final Context context, String sourceFolderPath) {
        // WebView must be created on the main thread. blockingGet waits for it; called from the
        // main thread itself, it is built right there.
        return Single
                .just("")
                .observeOn(Looper.myLooper() == Looper.getMainLooper() ? Schedulers.trampoline() : AndroidSchedulers.mainThread())
                .map(o -> {
                    SadResourceManager sadResourceManager = new SadResourceManager(context, "eco_context");
                    String sourceIndexFilePath = sadResourceManager.getPath(sourceFolderPath);
                    WebView webView = new WebView(context);

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(true);

                    // These two setters exist from API 16. With both off, pages opened from file
                    // URLs cannot use JavaScript to read other files or origins, while
                    // setAllowFileAccess still lets the local page itself load.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webSettings.setAllowFileAccessFromFileURLs(false);
                        webSettings.setAllowUniversalAccessFromFileURLs(false);
                    }

                    webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    // "Android" is also the prefix that replaceWebKitMessageHandlersPostMessage
                    // rewrites webkit handler calls to.
                    webView.addJavascriptInterface(new JavaScriptInterface(JavaScriptCallbackNative.getInstance()), "Android");
                    webView.loadUrl(sourceIndexFilePath);
                    return webView;
                }).blockingGet();
    }

    public String getPromoId() {
        return promoId;
    }

    public String getAdKind() {
        return adKind;
    }

    /**
     * Same pattern as html() for "ad_kind": a missing key or non-String value is stored in
     * exception as a parsing error, otherwise adKind is set.
     */
    private void adKind() {
        getParams()
                .filter(params -> params.containsKey("ad_kind"))
                .map(params -> (String) params.get("ad_kind"))
                .map(value -> {
                    adKind = value;
                    return value;
                })
                .onErrorResumeNext(throwable -> Observable.error
                        (new EcoParametersParsingException("ad_kind", className, throwable)))
                .switchIfEmpty(Observable.error(new EcoParametersParsingException("ad_kind", className)))
                .subscribe(
                        res -> Logger.v(TAG, String.format("ad_kind: %s", res)),
                        throwable -> exception = (EcoRuntimeException) throwable);
    }
}
