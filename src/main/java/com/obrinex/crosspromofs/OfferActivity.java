/*
 * Full-screen activity that shows a cross-promotion offer in a WebView through CPFSView,
 * configured from a static options cluster that setCPFSOptions must fill before launch. onCreate
 * styles the close cross, countdown timer and progress bar, then wires the view's purchase,
 * restore, preference and close events to Rx.publish and to the purchase and preference extras,
 * sending prices and purchase results back to the view as JSON strings. When the view first
 * reports the offer shown, startTimer gets the duration in milliseconds; a 30 ms interval
 * publishes elapsed time on timerInterval, which drives the progress bar and countdown text, and
 * once the duration is reached the cross is shown. On destroy, after a start, the stored
 * subscriptions are disposed, item_closed is published and the static options are cleared.
 */
package com.obrinex.crosspromofs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obrinex.adfactory.ui.ProgressTimer;
import com.obrinex.crosspromofs.offerView.CPFSView;
import com.obrinex.crosspromofs.options.CPFSAdOptions;
import com.obrinex.crosspromofs.options.CPFSCrossOptions;
import com.obrinex.crosspromofs.options.CPFSCustomOptions;
import com.obrinex.crosspromofs.options.CPFSDeviceOptions;
import com.obrinex.crosspromofs.options.CPFSOfferOptions;
import com.obrinex.crosspromofs.options.CPFSOptionsCluster;
import com.obrinex.crosspromofs.options.CPFSPreferenceExtras;
import com.obrinex.crosspromofs.options.CPFSProgressOptions;
import com.obrinex.crosspromofs.options.CPFSPurchaseExtras;
import com.obrinex.crosspromofs.options.CPFSPurchaseOptions;
import com.obrinex.crosspromofs.options.CPFSTimerOptions;
import com.obrinex.rxbase.ComponentCallback;
import com.obrinex.rxbase.Rx;
import com.obrinex.sadmanager.base.RxActivity;
import com.obrinex.utils.DictionaryUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferActivity extends RxActivity  {

    /**
     * Key under which this activity is passed with purchase events, so subscribers can use it as
     * the launching activity.
     */
    public static final String ACTIVITY = "activity";
    /**
     * Event name for forwarding onActivityResult data through Rx.publish.
     */
    public static final String ACTIVITY_RESULT = "activityResult";

    private static final String TAG = "offer";

    private CPFSAdOptions cpfsAdOptions;
    private CPFSCrossOptions crossOptions;
    private CPFSProgressOptions progressOptions;
    private CPFSOfferOptions cpfsOfferOptions;
    private CPFSPurchaseOptions cpfsPurchaseOptions;
    private CPFSDeviceOptions cpfsDeviceOptions;
    private CPFSPurchaseExtras cpfsPurchaseExtras;
    private CPFSPreferenceExtras cpfsPreferenceExtras;
    private CPFSCustomOptions cpfsCustomOptions;
    private CPFSTimerOptions timerOptions;

    private Disposable didPurchaseDisposeable;
    private Disposable didRestoreDisposeable;
    private Disposable curPreferenceDisposeable;
    private Disposable changePreferenceDisposeable;

    /**
     * Static, so it outlives any one instance; onCreate finishes at once if it is null, and
     * teardown sets it back to null after an activity that had started is destroyed.
     */
    private static CPFSOptionsCluster cpfsOptions;

    private ImageView crossView;
    private WebView offerView;
    private ProgressTimer timerView;
    private ProgressBar progressBar;

    private CPFSView cpfsView;

    /**
     * Each value is a countdown length in milliseconds; a new value restarts the countdown chains
     * through switchMap.
     */
    private BehaviorSubject<Integer> startTimer = BehaviorSubject.create();
    /**
     * Elapsed milliseconds since the latest start, always a multiple of PERIOD; as a
     * BehaviorSubject it replays the last value to new subscribers.
     */
    private BehaviorSubject<Long> timerInterval = BehaviorSubject.create();

    // After the app returns from background, restart the timer with the remaining time
    private final Disposable timerDisposable = startTimer.switchMap(integer -> {
        // The zip pairs a background emission with a foreground one, then reads the replayed
        // elapsed time and restarts with what is left, e.g. 5000 ms with 1800 elapsed restarts at
        // 3200; that new startTimer value makes switchMap drop this inner chain, and onTimerFinish
        // disposes the whole chain.
        return Observable.zip(ComponentCallback.onBackground, ComponentCallback.onForeground, (activity, activity2) -> activity)
                .take(1)
                .flatMap(activity -> timerInterval)
                .doOnNext(time -> {
                    startTimer.onNext(integer - time.intValue());
                });

    }).subscribe();

    /**
     * Tick length in milliseconds; elapsed time is tick count times PERIOD.
     */
    public static final int PERIOD = 30;

    public OfferActivity() {
    }

    /**
     * Must be called before the activity starts, since onCreate reads the options only from this
     * static field.
     */
    public static void setCPFSOptions(CPFSOptionsCluster optionsCluster) {
        cpfsOptions = optionsCluster;
    }

    @Override
    protected void onCreate(Bundle savedInstanceStacte) {
        super.onCreate(savedInstanceStacte);
        // Zero resource ids turn off the open transition animation.
        overridePendingTransition(0, 0);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.offer_activity);

        // Views are bound before the null check so finish() runs with the layout already set.
        bindViews();

        // Returning here also means none of the teardown subscriptions below are created.
        if (cpfsOptions == null) {
            finish();
            return;
        }

        cpfsAdOptions = cpfsOptions.getCpfsAdOptions();

        crossOptions = cpfsOptions.getCpfsCrossOptions();

        timerOptions = cpfsOptions.getCpfsTimerOptions();

        progressOptions = cpfsOptions.getCpfsProgressOptions();

        cpfsOfferOptions = cpfsOptions.getCpfsOfferOptions();
        cpfsPurchaseOptions = cpfsOptions.getCpfsPurchaseOptions();
        cpfsDeviceOptions = cpfsOptions.getCpfsDeviceOptions();
        cpfsPurchaseExtras = cpfsOptions.getCpfsPurchaseExtras();
        cpfsPreferenceExtras = cpfsOptions.getCpfsPreferenceExtras();
        cpfsCustomOptions = cpfsOptions.getCpfsCustomOptions();

        // Computed once so item_shown and item_closed carry the same map.
        final Map<String, String> analyticData = analyticData();

        // Only these two values lock orientation, with the sensor variants allowing either
        // direction of it; any other value leaves the default.
        if (cpfsOptions.getOrientation().equals("portrait") || cpfsOptions.getOrientation().equals("landscape")) {
            setRequestedOrientation(
                    cpfsOptions.getOrientation().equals("portrait")?
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            );
        }

        // The XML alignment rules are cleared first so the option's rule verbs are not combined
        // with them.
        final RelativeLayout.LayoutParams crossLayoutParams =  (RelativeLayout.LayoutParams) crossView.getLayoutParams();
        clearLayoutParams(crossLayoutParams);
        crossLayoutParams.addRule(crossOptions.getVerticalPosition());
        crossLayoutParams.addRule(crossOptions.getHorizontalPosition());

        crossView.setImageBitmap(crossOptions.getImageCross());
        // The cross stays hidden until onTimerFinish decides whether to show it.
        crossView.setVisibility(View.GONE);
        GradientDrawable draw = (GradientDrawable) getResources().getDrawable(R.drawable.round);
        draw.setColor(crossOptions.getBackgroundColor());
        crossView.setBackground(draw);

        final RelativeLayout.LayoutParams timerLayoutParams =  (RelativeLayout.LayoutParams) timerView.getLayoutParams();
        clearLayoutParams(timerLayoutParams);
        timerLayoutParams.addRule(timerOptions.getVerticalPosition());
        timerLayoutParams.addRule(timerOptions.getHorizontalPosition());

        timerView.setTextColor(timerOptions.getTextColorOfNumber());
        timerView.setBackgroundColor(timerOptions.getBackgroundColor());
        timerView.setWithOfTimerLine(timerOptions.getWidthOfTimerLine());
        timerView.setProgressColor(timerOptions.getColorOfTimerLine());

        // SRC_IN recolours only the drawn pixels; the option's line width becomes the bar's
        // height, at full width.
        progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(progressOptions.getColor(), PorterDuff.Mode.SRC_IN));
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, progressOptions.getWidthOfProgressLine()));

        // The offer path must be set before start() so the view knows what to load.
        cpfsView = new CPFSView(offerView, this);
        cpfsView.setFSOfferPath(cpfsOfferOptions.getOfferPath());

        cpfsView.start();

        // A restore tap first pushes "restore" into the restore subject, then publishes
        // restorePurchases.
        cpfsView.onRestorePurchases().doOnNext(a -> cpfsPurchaseExtras.getRestoreProduct().onNext("restore")).subscribe(a -> {
            Rx.publish("restorePurchases", "offer");
        });

        // The tapped product name is looked up by its "name" entry in both lists and published as
        // purchaseInApp or purchaseSubscription with its map; a name in neither list emits
        // nothing, and a name in both emits once per match.
        cpfsView.onPurchase().flatMap(inapp -> Observable.merge(
                Observable.fromIterable(cpfsPurchaseOptions.getInapps()),
                Observable.fromIterable(cpfsPurchaseOptions.getSubscriptions()))
                .filter(m -> inapp.equals(m.get("name")))
        ).map(m -> cpfsPurchaseOptions.getInapps().contains(m) ? Pair.create("purchaseInApp",m) :
                cpfsPurchaseOptions.getSubscriptions().contains(m) ? Pair.create("purchaseSubscription",m) : Pair.create("","")
        ).subscribe(pair ->
                Rx.publish(pair.first,"offer", "value", pair.second, ACTIVITY, OfferActivity.this)
        );

        // Separate subscription that always forwards the product name with the ad type, whether or
        // not the lookup above matched.
        cpfsView.onPurchase().subscribe(inapp ->  {
                cpfsPurchaseExtras.getPurchaseProduct().onNext(
                        Pair.create(inapp, cpfsAdOptions.getType())
                );
        });

        cpfsView.setTextForClose(cpfsOptions.getCpfsCrossOptions().isTextClose());
        cpfsView.setLanguage(cpfsDeviceOptions.getLocale());
        cpfsView.setRegion(cpfsDeviceOptions.getRegion());

        // On JSONException the customization is skipped and only logged.
        try {
            JSONObject jsonCustomOptions = DictionaryUtils.toJSONObject(cpfsCustomOptions.getParams());
            cpfsView.setCustomization(jsonCustomOptions.toString());
        } catch (JSONException e) {
            Logger.d(TAG, "not found custom options");
            e.printStackTrace();
        }

        // One JSONObject is shared by both stages: the first puts "inapps" on each initial or
        // updated list (updates are also saved back to the options), the second adds
        // "subscriptions", and the mutated object is re-serialized for the view each time, so
        // earlier keys persist between updates.
        Observable.just(new JSONObject())
                .flatMap(jsonObject ->
                        Observable.just(cpfsPurchaseOptions.getInapps())
                                .mergeWith(cpfsPurchaseExtras.getInAppsDidUpdate()
                                        .doOnNext(inapps -> cpfsPurchaseOptions.setInapps(inapps))
                                )
                                .flatMap(inapps -> setJson("inapps", jsonObject, inapps))
                )
                .flatMap(jsonObject ->
                        Observable.just(cpfsPurchaseOptions.getSubscriptions())
                                .mergeWith(cpfsPurchaseExtras.getSubscriptionsDidUpdate()
                                        .doOnNext(inapps -> cpfsPurchaseOptions.setSubscriptions(inapps))
                                )
                                .flatMap(inapps -> setJson("subscriptions", jsonObject, inapps))
                ).takeUntil(onDestroyed)
                .map(JSONObject::toString)
                .subscribe(inapps ->
                        cpfsView.setPurchasesInformation(inapps)
                );
        // Already-built purchase JSON bypasses setJson and goes straight to the view.
        cpfsPurchaseExtras.getUpdatePurchaseProduct()
                .takeUntil(onDestroyed)
                .map(JSONObject::toString)
                .subscribe(inapps -> {
                    cpfsView.setPurchasesInformation(inapps);
                });

        // Per-type results are wrapped under "inapps" or "subscriptions" by handleParams, while
        // the generic result is already JSON; the disposable is released in teardown.
        didPurchaseDisposeable = Observable.merge(
                cpfsPurchaseExtras.getInAppPurchaseDidComplete()
                        .flatMap(purchaseDict -> handleParams("inapps",purchaseDict)),
                cpfsPurchaseExtras.getSubscriptionPurchaseDidComplete()
                        .flatMap(purchaseDict -> handleParams("subscriptions",purchaseDict)),
                cpfsPurchaseExtras.getPurchaseDidComplete()
                        .map(JSONObject::toString)
        ).subscribe(purchase ->
                cpfsView.setDidPurchase(purchase)
        );

        // Same shape as the purchase merge, but results go to setDidRestore.
        didRestoreDisposeable = Observable.merge(
                cpfsPurchaseExtras.getInAppRestoreDidComplete()
                        .flatMap(purchaseDict -> handleParams("inapps",purchaseDict)),
                cpfsPurchaseExtras.getSubscriptionRestoreDidComplete()
                        .flatMap(purchaseDict -> handleParams("subscriptions",purchaseDict)),
                cpfsPurchaseExtras.getRestoreDidCompete()
                        .map(JSONObject::toString)
        ).subscribe(purchase ->
                cpfsView.setDidRestore(purchase)
        );

        // Restore failures reach the view through the restore callback, wrapped under "errors".
        cpfsPurchaseExtras.getRestoreDidFailWithError()
                .flatMap(errorDict -> handleParams("errors", errorDict))
                .subscribe(error -> {
                    cpfsView.setDidRestore(error);
                });

        // Failure to load product lists is reported through the purchases-information callback,
        // wrapped under "errors".
        cpfsPurchaseExtras.getDidFailToUpdateInAppsAndSubscriptionsWithError()
                .flatMap(inAppsError -> handleParams("errors", inAppsError))
                .subscribe(error -> {
                    cpfsView.setPurchasesInformation(error);
                });

        // Both preference streams only forward to the view; their disposables are released in
        // teardown.
        curPreferenceDisposeable = cpfsPreferenceExtras.getOnCurrentPreferences()
                .doOnNext(cpfsView::currentPreferences)
                .subscribe();

        changePreferenceDisposeable = cpfsPreferenceExtras.getOnPreferenceChange()
                .doOnNext(key -> cpfsView.preferencesDidChange())
                .subscribe();

        cpfsView.onNeedClose().subscribe(aBoolean -> finish());


        // The request arrives as a JSON array string and is published as a list of its elements; a
        // parse error is logged and ends this subscription, so later requests are not published.
        cpfsView.onGetPreferences()
                .map(JSONArray::new)
                .flatMap(jsonArray ->
                        Observable.range(0, jsonArray.length())
                                .map(jsonArray::get)
                                .toList()
                                .toObservable()
                )
                .doOnError(error -> Logger.e(TAG, error.getMessage()))
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribe(objects -> {
                    Rx.publish("get_preference", "offer", objects);
                });

        cpfsView.onSetPreferences().subscribe(json -> {
            Rx.publish("set_preference", "offer", json);
        });

        // take(1) limits item_shown to the first resume.
        onResumed.take(1).doOnNext(activity ->
                Rx.publish("item_shown", cpfsOptions.getSdkName(), "banner_id", cpfsAdOptions.getBannerId(), "type", cpfsAdOptions.getType(),
                        "ad_kind", cpfsAdOptions.getAdKind(), "analytic_data", analyticData)
        ).subscribe();

        // zipWith onStarted.take(1) makes teardown run only if the activity had started, and only
        // on the first destroy; the steps run in order, so the static options are cleared only
        // after item_closed has read them.
        onDestroyed.zipWith(onStarted.take(1), (a,b) -> a)
                .filter(activity -> cpfsOptions != null)
                .doOnNext(activity -> didPurchaseDisposeable.dispose())
                .doOnNext(activity -> didRestoreDisposeable.dispose())
                .doOnNext(activity -> curPreferenceDisposeable.dispose())
                .doOnNext(activity -> changePreferenceDisposeable.dispose())
                .doOnNext(activity -> Rx.publish("item_closed",  cpfsOptions.getSdkName(), "banner_id", cpfsAdOptions.getBannerId(), "type", cpfsAdOptions.getType(),
                        "ad_kind", cpfsAdOptions.getAdKind(), "analytic_data", analyticData))
                .doOnNext(activity -> cpfsOptions = null)
                .subscribe((activity) -> Logger.d(TAG, "offer activity destroyed"));

        // Only the first shown event starts the countdown, with the duration in seconds.
        cpfsView.onFSShown().take(1)
                .doOnNext(aBoolean -> Logger.d(TAG, "shown offer"))
                .doOnNext(aBoolean -> {
                    startCrossTimer(timerOptions.getDurationTime());
                }).subscribe();


        // Each start sets visibility, then counts 30 ms ticks on the computation scheduler until
        // backgrounding, e.g. a 5000 ms run ends on tick 167 at 5010 elapsed, since 4980 is still
        // short; take(1) finishes the whole chain after that.
        startTimer.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(milliseconds -> {
                    onTimerStart(timerOptions.isActive(), progressOptions.isActive());
                })
                .observeOn(Schedulers.computation())

                .switchMap(milliseconds -> Observable.interval(PERIOD, TimeUnit.MILLISECONDS)
                    .takeUntil(ComponentCallback.onBackground)
                    .map(elapsedIntervals -> elapsedIntervals * PERIOD)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(time -> {
                        timerInterval.onNext(time);
                    })
                    .filter(elapsedTime -> elapsedTime >= milliseconds)
                )
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(time -> {
                    onTimerFinish(crossOptions.isActive());
                })
                .subscribe();


        // Shows the full duration before the first tick, e.g. 5 seconds gives 5000 ms and the text
        // "5".
        updateTimerView(0L, timerOptions.getDurationTime()*1000);

        // take(1) fixes milliseconds to the first duration while the latest startTimer value is
        // the shift, so after a background restart the bar continues, e.g. 5000 minus 3200 plus 0
        // elapsed resumes at 1800.
        startTimer.take(1)
                .switchMap(milliseconds -> {
                    return timerInterval
                            .observeOn(AndroidSchedulers.mainThread())
                            .withLatestFrom(startTimer, Pair::create)
                            .doOnNext(pair -> {
                                updateProgressBar(milliseconds, pair.first, pair.second);
                            })
                            .doOnNext(pair -> {
                                updateTimerView(pair.first, pair.second);
                            });
                })
                .subscribe();
    }

    /**
     * promo_id is the last path segment with everything from its first dot removed, e.g.
     * "offers/spring.html" gives "spring".
     */
    private Map<String, String> analyticData() {
        String promoId = cpfsOfferOptions.getOfferPath().split("/")[cpfsOfferOptions.getOfferPath().split("/").length-1];
        promoId = promoId.replaceAll("\\..+","");
        Map<String, String> analyticData = new HashMap<>();
        analyticData.put("promo_id", promoId);
        analyticData.put("ad_type", cpfsAdOptions.getType());
        analyticData.put("ad_net", cpfsOptions.getSdkName());
        analyticData.put("smartads_behaviour", cpfsAdOptions.getBehaviorVersion());
        return analyticData;
    }

    /**
     * Passing 0 as the anchor removes a rule; only these four parent alignments are cleared.
     */
    private void clearLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    }

    /**
     * Builds a name-to-{price, price_with_sale} object from non-empty maps, and only after all of
     * them does takeLast(1) put it under type in the shared object; an empty list leaves that
     * object unchanged through defaultIfEmpty. Example: [{name "pro", price "1.99",
     * price_with_sale "0.99"}] sets "inapps" to {"pro":{"price":"1.99","price_with_sale":"0.99"}}.
     */
    private Observable<JSONObject> setJson(String type, JSONObject purchases, List<Map<String, Object>> list) {
        JSONObject jsonMainObject = new JSONObject();
        return Observable.fromIterable(list)
                .filter(map -> map.size() > 0)
                .flatMap(map ->
                    Observable.just(new JSONObject())
                            .doOnNext(priceObject -> priceObject.put("price", map.get("price")))
                            .doOnNext(priceObject -> priceObject.put("price_with_sale", map.get("price_with_sale")))
                            .doOnNext(priceObject -> jsonMainObject.put((String) map.get("name"), priceObject))
                )
                .takeLast(1)
                .doOnNext(jsonObject -> {
                    purchases.put(type, jsonMainObject);
                })
                .map(jsonObject -> purchases)
                .defaultIfEmpty(purchases);
    }

    /**
     * Wraps a map under one key and serializes it, e.g. "errors" with {code 3} gives
     * {"errors":{"code":3}}.
     */
    private Observable<String> handleParams(String type, Map<String, Object> purchaseDict) {
        return Observable.just(new JSONObject())
                .doOnNext(jsonObject -> jsonObject.put(type, new JSONObject(purchaseDict)))
                .map(JSONObject::toString);
    }

    private JSONObject getPeriodJson(Object object) {
        JSONObject periodObject = new JSONObject();
        Map<String, Object> map = (HashMap<String, Object>) object;
        try {
            periodObject.put("name", map.get("name"));
            periodObject.put("value", map.get("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return periodObject;
    }

    private void bindViews() {
        crossView = findViewById(R.id.close);
        offerView = findViewById(R.id.mywebview);
        timerView = findViewById(R.id.progress_timer);
        progressBar = findViewById(R.id.progress);
        // Hidden until onTimerStart applies the progress option.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Seconds become milliseconds, so both max values and all progress figures are in
     * milliseconds.
     */
    public void startCrossTimer(int seconds) {
        startTimer.onNext(seconds * 1000);

        progressBar.setMax(seconds * 1000);
        timerView.setMax(seconds * 1000);
    }

    private void onTimerStart(boolean startedTimer, boolean startedProgress) {
        progressBar.setVisibility(startedProgress ? View.VISIBLE : View.GONE);

        timerView.setVisibility(startedTimer ? View.VISIBLE : View.GONE);
        // The cross is hidden for the whole countdown, including after a restart.
        crossView.setVisibility(View.GONE);
    }

    private void onTimerFinish(boolean closeIsActive) {
        // Disposing the restart chain stops a later return from background from starting the
        // countdown again.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        timerView.setVisibility(View.GONE);

        crossView.setVisibility(closeIsActive ? View.VISIBLE : View.GONE);
        // The empty listener replaces any earlier close action when the cross is inactive.
        crossView.setOnClickListener(closeIsActive ? v -> finish() : v -> {});

    }

    private void updateTimerView(Long time, Integer seconds){
        // Elapsed values are multiples of PERIOD (30), so this check passes on every tick and for
        // the initial 0.
        if (time % 10 != 0) {
            return;
        }
        int currentSec = millisecondsToSeconds(seconds - time);

        timerView.setText(""+currentSec);
    }

    /**
     * Rounds up above one second, e.g. 3200 ms becomes 4199 / 1000 = 4; anything up to 1000 ms,
     * including zero or negative, shows 1, so the text never drops below 1.
     */
    private int millisecondsToSeconds(long milliseconds) {
        if (milliseconds > 1000) {
            return (int) Math.floor((milliseconds + 999) / 1000);
        } else {
            return 1;
        }

    }

    private void updateProgressBar(Integer milliseconds, Long time, Integer shift) {
        // Original duration minus current start value plus elapsed gives total elapsed across
        // restarts.
        progressBar.setProgress(milliseconds - shift + time.intValue());

        timerView.setProgress(milliseconds - shift + time.intValue());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code, result code and the raw intent are published together as one map.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("requestCode", requestCode);
        result.put("resultCode", resultCode);
        result.put("data", data);

        Rx.publish(ACTIVITY_RESULT, "offer", result);
    }
}
