/*
 * Drives a WebView that shows a full-screen offer page and passes values both ways through RxJava
 * subjects. The constructor configures the WebView and installs the JavaScript interface and
 * OfferWebViewClient. It also wires each BehaviorSubject to a javascript: call that waits for the
 * first page-finish signal. Callers store the offer path, call start() to load it, and may push
 * values through the setters before or after loading. The PublishSubjects are returned from the
 * callback interface methods, so OfferWebViewClient can emit on them and others can subscribe. The
 * activity's onDestroyed drops the view reference.
 */
package com.obrinex.crosspromofs.offerView;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrinex.rxbase.Rx;
import com.obrinex.rxbase.Wrapper;
import com.obrinex.sadmanager.base.RxActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;

public class CPFSView implements LoadOfferCallback, OfferCallback {
    private static final String TAG = "eco-cpfs-player";
    private WebView offerView;
    private String offerPath;
    private RxActivity rxActivity;
    /**
     * Set when the activity's onDestroyed fires; it is read only to fill error reports.
     */
    private boolean isDestroyed = false;

    /**
     * Load signals that OfferWebViewClient emits on: page finished, shown 500 ms after that, and
     * resource or HTTP errors. The combiners in this class ignore the integer.
     */
    private PublishSubject<Integer> onFSError = PublishSubject.create();
    private PublishSubject<Integer> onFSFinishLoad = PublishSubject.create();
    private PublishSubject<Integer> onFSShown = PublishSubject.create();

    /**
     * Outgoing event streams with no replay, so a subscriber sees only emissions made after it
     * subscribes.
     */
    PublishSubject<String> purchase = PublishSubject.create();
    PublishSubject<String> restorePurchases = PublishSubject.create();
    PublishSubject<String> durationTimeToSpecialOfferIsUp = PublishSubject.create();
    PublishSubject<String> needClose = PublishSubject.create();
    PublishSubject<String> bannerSpaceWorked = PublishSubject.create();
    PublishSubject<String> setPreference = PublishSubject.create();
    PublishSubject<String> getPreference = PublishSubject.create();

    /**
     * Values pushed into the page. A BehaviorSubject keeps its latest value, so a value set before
     * the page finishes is still delivered when the first finish signal arrives.
     */
    BehaviorSubject<String> language = BehaviorSubject.create();
    BehaviorSubject<String> region = BehaviorSubject.create();
    BehaviorSubject<String> autoDismissTimeForSpecialOffer = BehaviorSubject.create();
    BehaviorSubject<String> sale = BehaviorSubject.create();
    BehaviorSubject<String> purchasesInformation = BehaviorSubject.create();
    BehaviorSubject<String> textForClose = BehaviorSubject.create();
    BehaviorSubject<String> customOptions = BehaviorSubject.create();
    BehaviorSubject<String> didPurchase = BehaviorSubject.create();
    BehaviorSubject<String> didRestore = BehaviorSubject.create();
    BehaviorSubject<String> preferencesDidChange = BehaviorSubject.create();
    BehaviorSubject<String> currentPreferences = BehaviorSubject.create();

    public CPFSView(WebView offerView, RxActivity rxActivity) {
        this.offerView = offerView;
        this.rxActivity = rxActivity;
        isDestroyed = false;

        // JavaScript must run for the injected calls and the bridge. file: URLs may load, but
        // pages loaded from them cannot read other files or other origins.
        WebSettings wSettings = offerView.getSettings();
        wSettings.setJavaScriptEnabled(true);
        wSettings.setAllowFileAccess(true);
        wSettings.setAllowFileAccessFromFileURLs(false);
        wSettings.setAllowUniversalAccessFromFileURLs(false);
        // Exposed to page scripts as window.Android, which is what the shim injected in
        // OfferWebViewClient.onPageFinished calls.
        JavaScriptInterface jsi = new JavaScriptInterface(rxActivity, this);
        offerView.addJavascriptInterface(jsi, "Android");

        WebChromeClient webChromeClient = new WebChromeClient();
        offerView.setWebChromeClient(webChromeClient);

        // Receives this object as its LoadOfferCallback, so its finish, shown and error signals
        // land on this class's subjects.
        WebViewClient webViewClient = new OfferWebViewClient(this, rxActivity);
        offerView.setWebViewClient(webViewClient);

        onFSError.takeUntil(rxActivity.onDestroyed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {});

        // After destruction the view reference becomes null and onFSError completes.
        rxActivity.onDestroyed.subscribe(value -> {
            isDestroyed = true;
            this.offerView = null;
            onFSError.onComplete();
        });

        // Each block pairs a value stream with the first page-finish signal. combineLatest emits
        // only once both have produced, and after that every new value emits again alongside the
        // cached finish signal. For example, setLanguage("en") before load waits, then runs
        // setLanguage('en') on finish, while a later setLanguage("de") runs at once. Because of
        // take(1), later page finishes are not seen.
        Observable.combineLatest(
                textForClose.map((s) -> "setTextForClose('" + jsString(s) + "')"),
                onFSFinishLoad.take(1),
                (s, v) -> s)
                .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
                .subscribe(s -> {},
                        e -> {
                            // Reports any error in the chain, such as one thrown while calling
                            // loadUrl. It uses the same fields that getErrorMap builds for the
                            // other blocks.
                            Rx.publish("eco_error", TAG,
                            "module", "crosspromofs",
                            "throwable", e,
                            "params", new HashMap<String, String>() {{
                                put("offerView", String.valueOf(CPFSView.this.offerView));
                                put("isDestroyed", String.valueOf(isDestroyed));
                                put("context", rxActivity.getClass().getSimpleName());
                            }});
                        });

Observable.combineLatest(
        language.map((s) -> "setLanguage('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
        .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
        .subscribe(s -> {},
                e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));


Observable.combineLatest(
        region.map((s) -> "setRegion('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
            .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
            .subscribe(s -> {},
                        e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));


Observable.combineLatest(
        customOptions.map((s) -> "setCustomization('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
            .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
            .subscribe(s -> {},
                        e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));


Observable.combineLatest(
        purchasesInformation.map((s) -> "setPurchasesInformation('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
            .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
            .subscribe( s -> {},
                        e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));


Observable.combineLatest(
        autoDismissTimeForSpecialOffer.map((s) -> "setAutoDismissTimeForSpecialOffer('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
            .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
            .subscribe( s -> {},
                            e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));


Observable.combineLatest(
        sale.map((s) -> "setSale('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
                .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
                    .subscribe(s -> {},
                            e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));

// Callback method for 'purchase' action.
Observable.combineLatest(
        didPurchase.map((s) -> "purchaseDidComplete('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
        .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
        .subscribe(s -> {},
                e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));

Observable.combineLatest(
        didRestore.map((s) -> "purchaseDidRestore('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
        .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
        .subscribe(s -> {},
                e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));

// Fed by the argument-less preferencesDidChange(). Repeats are not filtered, so every call invokes
// the page function again.
Observable.combineLatest(
        preferencesDidChange.map((s) -> "preferencesDidChange('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
        .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
        .subscribe(s -> {},
                e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));

Observable.combineLatest(
        currentPreferences.map((s) -> "currentPreferences('" + jsString(s) + "')"),
        onFSFinishLoad.take(1),
        (s, v) -> s)
        .doOnNext(s -> this.offerView.loadUrl("javascript:" + s))
        .subscribe(s -> {},
                e -> Wrapper.ecoErrorSend(TAG, e, getErrorMap()));

    }

    /**
     * Built on each call, so the fields reflect the state at the moment the error happens.
     */
    private HashMap<String, String> getErrorMap() {
        return new HashMap<String, String>() {{
            put("offerView", String.valueOf(offerView));
            put("isDestroyed", String.valueOf(isDestroyed));
            put("context", rxActivity.getClass().getSimpleName());
        }};
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // A char is at most FFFF, so hex has one to four digits, and this loop pads it to
                // exactly four.
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Only stores the path; nothing loads until start().
     */
    public void setFSOfferPath(String url) {
        offerPath = url;
    }

    /**
     * The load ends in OfferWebViewClient.onPageFinished, whose finish signal releases the values
     * already set.
     */
    public void start() {
        offerView.loadUrl(offerPath);
    }

    /**
     * Sent to the page as 'true' or 'false'. A null argument throws on toString().
     */
    public void setTextForClose(Boolean textForClose) { this.textForClose.onNext(textForClose.toString());}

    public void setCustomization(String customOptions) {this.customOptions.onNext(customOptions);}

    public void setLanguage(String language) { this.language.onNext(language); }

    public void setRegion(String region) { this.region.onNext(region); }

    public void setPurchasesInformation(String purchasesInformation) {this.purchasesInformation.onNext(purchasesInformation); }

    public void setAutoDismissTimeForSpecialOffer(String autoDismissTimeForSpecialOffer) { this.autoDismissTimeForSpecialOffer.onNext(autoDismissTimeForSpecialOffer);}

    public void setSale(String sale) { this.sale.onNext(sale);}

    public void setDidPurchase(String didPurchase) { this.didPurchase.onNext(didPurchase);}

    public void setDidRestore(String didRestore) { this.didRestore.onNext(didRestore);}

    public void preferencesDidChange() { this.preferencesDidChange.onNext("");}

    public void currentPreferences(String preferences) { this.currentPreferences.onNext(preferences);}


    /**
     * The same subject instances are returned on every call, so emitters and subscribers share one
     * stream.
     */
    @Override
    public PublishSubject<Integer> onFSFinishLoad() {
        return onFSFinishLoad;
    }

    @Override
    public PublishSubject<Integer> onFSError() {
        return onFSError;
    }

    @Override
    public PublishSubject<Integer> onFSShown() { return onFSShown;}

    @Override
    public PublishSubject<String> onPurchase() {
        return purchase;
    }

    @Override
    public PublishSubject<String> onRestorePurchases() { return restorePurchases; }

    @Override
    public PublishSubject<String> onDurationTimeToSpecialOfferIsUp() {return durationTimeToSpecialOfferIsUp;}

    @Override
    public PublishSubject<String> onNeedClose() { return needClose; }

    @Override
    public PublishSubject<String> onBannerSpaceWorked() {return bannerSpaceWorked; }

    @Override
    public PublishSubject<String> onSetPreferences() { return setPreference; }

    @Override
    public PublishSubject<String> onGetPreferences() { return getPreference; }



}
