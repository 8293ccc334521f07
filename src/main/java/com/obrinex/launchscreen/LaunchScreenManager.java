/*
 * Drives a launch-screen popup ad through reactive streams kept in static subjects, so the class
 * initializer and every instance share one state. Construction loads the launch-screen offer and
 * waits for showLaunch to publish options. The popup is then built and shown on the main thread,
 * and a successful show emits into launchScreenShowEvent. That first emission starts the
 * item_shown publish, a countdown timer, and watchers for a config interruption or an activity
 * relaunch; whichever fires first publishes item_closed. Closing then logs the offer event,
 * dismisses the popup, drops the offer handler and restores fullscreen.
 */
package com.obrinex.launchscreen;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obrinex.adfactory.AdFactory;
import com.obrinex.adfactory.base.IBaseEntity;
import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.adfactory.options.parser.AdOptionsParser;
import com.obrinex.launchscreen.options.LSOptionsCluster;
import com.obrinex.launchscreen.options.parser.LSOptionsParser;
import com.obrinex.launchscreen.ui.CustomLayout;
import com.obrinex.launchscreen.ui.LaunchScreenPopup;
import com.obrinex.launchscreen.ui.LaunchScreenPopupImpl;
import com.obrinex.rxbase.ActivityCallback;
import com.obrinex.rxbase.Rx;
import com.obrinex.sadmanager.SadManager;
import com.obrinex.sadmanager.loading.SmartAdLoader;
import com.obrinex.sadmanager.smartadsbehavior.bannerSpace.BannerSpaceEvent;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class LaunchScreenManager extends AdFactory {
    protected static final String SDK = "launch_screen";
    private static final String TAG = "eco-launchScreen-manager";

    /**
     * Every item_closed event whose type is launch_screen; the close-side pipelines (finish and
     * progress) subscribe to this stream.
     */
    private static final Observable<Map<String, Object>> lsClosed = Rx.subscribe("item_closed").filter(entry -> entry.get("type").equals("launch_screen"));
    /**
     * Holds the options passed to showLaunch; as a BehaviorSubject it still hands them to
     * subscribers that arrive later, such as the show pipeline and setCustomFragment.
     */
    private static final BehaviorSubject<LSOptionsCluster> optionsMap = BehaviorSubject.create();
    /**
     * Emits "popup" once the popup has actually been shown; most pipelines take only its first
     * value.
     */
    private static final BehaviorSubject<String> launchScreenShowEvent = BehaviorSubject.create();
    /**
     * A ReplaySubject, so a zip that subscribes after the interruption happened still receives the
     * stored true.
     */
    private static final ReplaySubject<Boolean> configInterruption = ReplaySubject.create();
    /**
     * Seconds already counted on the countdown, starting at 0; lets the timer continue from where
     * it stopped when the activity paused.
     */
    private static final BehaviorSubject<Long> startingFromBehaviorSubject = BehaviorSubject.createDefault(0L);
    /**
     * Maximum countdown in seconds, replaced by the options' max duration before the popup is
     * shown.
     */
    private static int duration = 10;
    private static String bannerId;
    private static Map<String, String> analyticData;

    private static LaunchScreenPopup launchScreenPopup = null;
    /**
     * Holds the activity whose window had FLAG_FULLSCREEN when the popup was shown; it stays empty
     * otherwise.
     */
    private static final BehaviorSubject<Activity> isFullscreenEnabled = BehaviorSubject.create();
    private static final LaunchScreenSAdManagerListenerImpl lsSAdManagerListener = new LaunchScreenSAdManagerListenerImpl();

    static {
        // Only the first smart-ads behavior is used: it supplies the version for analytics, and
        // the launch-screen listener is registered once.
        getSmartAdsBehavior().take(1).doOnNext(smartAdsBehavior -> {
            analyticData = getAnalyticData(smartAdsBehavior.getVersion());
            SadManager.addSAdManagerListener(lsSAdManagerListener);

        }).subscribe(smartsadsbehavior -> Logger.v(TAG, "subscribe sadmanagerlistener"));

        // These subscriptions are made once per class load, before any popup exists, so they are
        // already listening when launchScreenShowEvent first fires.
        lsShow();
        lsClose();
        lsNoEventCondition();
        lsFinish();
        setMaxProgressOnTimerInterrupt();

    }


    private static void lsShow() {
        // take(1) means item_shown is published at most once per class load, even if the popup is
        // shown again.
        launchScreenShowEvent.take(1).doOnNext(s -> {
            Rx.publish("item_shown",
                    "launch_screen",
                    "banner_id", bannerId,
                    "type", "launch_screen",
                    "ad_kind", "launch_screen",
                    "analytic_data", analyticData);
        }).subscribe();
    }

    /**
     * Wraps the behaviour version in a one-entry map, which is sent as analytic_data with the
     * shown and closed events.
     */
    private static Map<String, String> getAnalyticData(String smartAdsBehaviorName) {
        Map<String, String> analyticData = new HashMap<>();
        analyticData.put("smartads_behaviour", smartAdsBehaviorName);
        return analyticData;
    }


    private static void lsClose() {
        // After the first show, the first of two signals counts as a config interruption: the
        // first flow item of a getFlow value other than its first, or a config update error.
        // Either one pushes true into configInterruption.
        launchScreenShowEvent.take(1).flatMap(s ->
                Observable.merge(getFlow().doOnNext(flow -> Logger.v(TAG, "configInterruption_flow")).skip(1).flatMap(flow -> flow.getFlowItem(0).doOnNext(flowItem -> Logger.v(TAG, "configInterruption_first_item"))),
                        getConfigManager().flatMap(configManager -> configManager.errorUpdateConfig()).doOnNext(s1 -> Logger.v(TAG, "configInterruption_no_update")))
        ).take(1).doOnNext(s -> configInterruption.onNext(true)).subscribe(
                s -> Logger.v(TAG, "configInterruption_success"),
                throwable -> Logger.e(TAG, "configInterruption_error", throwable),
                () -> Logger.v(TAG, "configInterruption_complete")
        );

        // Zip pairs the show event with the interruption, so this path closes the screen only if
        // the interruption arrives before the activity pauses.
        Observable<String> showLaunchScreenOnCurrentActivity = Observable.zip(launchScreenShowEvent, configInterruption, (s, aBoolean) -> s).takeUntil(ActivityCallback.onPaused);
        // After each pause that follows the show, the next resume paired with the replayed
        // interruption closes the screen; switchMap restarts the wait on every new pause.
        Observable<?> showLaunchScreenOnRelaunchActivity = launchScreenShowEvent.switchMap(s -> ActivityCallback.onPaused).switchMap(s -> Observable.zip(ActivityCallback.onResumed, configInterruption, (s1, aBoolean) -> s1));
        // The timer path also publishes ready_smart_ad_status_changed before it closes the screen.
        Observable<Long> closeLaunchScreenAfterMaxDuration = closeLaunchScreenAfterMaxDuration()
                .doOnNext(aLong -> Rx.publish("ready_smart_ad_status_changed", TAG))
                .doOnNext(aLong -> Logger.v(TAG, "sendReadyToShowEventName after timer expires "));
        // The first of the three paths wins, and take(1) makes sure item_closed is published only
        // once.
        Observable.merge(showLaunchScreenOnCurrentActivity, showLaunchScreenOnRelaunchActivity, closeLaunchScreenAfterMaxDuration).take(1).doOnNext(s -> {
            Rx.publish("item_closed",
                    "launch_screen",
                    "banner_id", bannerId,
                    "type", "launch_screen",
                    "ad_kind", "launch_screen",
                    "analytic_data", analyticData);
        }).subscribe();
    }


    private static void lsNoEventCondition() {
        // groupBy followed by getKey yields each distinct event key of a banner space. When the
        // listener's launch screen event name is absent, the listener is removed, since no event
        // could trigger it.
        getBs().flatMap(bannerSpace ->
                Observable.fromIterable(bannerSpace.getBannerSpaceEventList())
                        .groupBy(BannerSpaceEvent::getEventKey)
                        .map(GroupedObservable::getKey)
                        .toList().toObservable())
                .filter(list -> !list.contains(lsSAdManagerListener.getPresentLaunchScreenEventName()))
                .doOnNext(eventNameList -> removeSAdManagerListener(lsSAdManagerListener))
                .subscribe(eventNameList -> Logger.d(TAG, "No launchscreen event found in current config"));
    }


    private static void lsFinish() {
        // On close, the offer handler's BehaviorSubject replays the event name if contentIsReady
        // already emitted it. In non-forced mode nothing is emitted, so no analytics log is sent.
        Observable<Map<String, Object>> lsClosed = LaunchScreenManager.lsClosed;
        // send event name to event handler
        lsClosed.flatMap(aLong -> launchScreenOfferHandler.getLaunchScreenOfferEvent())
                .take(1).doOnNext(s -> Rx.publish("analytic_inner_log_event", TAG, "event_name", s))
                .subscribe(dismiss -> Logger.v(TAG, "event_sent"));


        // Dismissal waits for whichever comes first: four seconds after the close, or any
        // item_shown whose type is not standard. The UI work then runs on the main thread.
        lsClosed.flatMap(stringObjectMap ->
                Observable.merge(Observable.timer(4, TimeUnit.SECONDS).doOnNext(aLong -> Logger.v(TAG, "lsClosed popup_closed with end timer")),
                        Rx.subscribe("item_shown").doOnNext(s -> Logger.v(TAG, "lsClosed popup_closed with ITEM_SHOWN " + s.get("type")))
                                .filter(stringObjectMap1 -> !stringObjectMap1.get("type").equals("standard"))
                )

        ).take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> dismissPopUp())
                .doOnNext(s -> removeLsOfferHandler())
                .filter(s -> isFullscreenEnabled.hasValue())
                .doOnNext(s -> isFullscreenEnabled.getValue().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN))
                .subscribe(dismiss -> Logger.v(TAG, "popup_closed"), throwable -> Logger.e(TAG, throwable));
    }

    /**
     * The analytics pipeline subscribed to the handler's subject when the close happened, so
     * clearing the field here does not cut that subscription.
     */
    private static void removeLsOfferHandler() {
        SadManager.removeSAdManagerListener(launchScreenOfferHandler.getLaunchScreenContentSAdManagerListener());
        launchScreenOfferHandler = null;
    }

    /**
     * Skipped when showLaunch never created a popup.
     */
    private static void dismissPopUp() {
        if (launchScreenPopup != null) {
            launchScreenPopup.dismissPopUp();
        }
    }


    /**
     * Starts on the first show and on every resume after it, reading the seconds saved so far.
     * Example with duration 10 and no pause: intervalHandler(0) emits 0 after one second and 10
     * after eleven, then skipWhile passes 10 and take(1) ends the timer. If the activity pauses
     * after counter 3, the value 4 is stored and the next resume restarts at 4.
     */
    private static Observable<Long> closeLaunchScreenAfterMaxDuration() {
        // Only logs each stored elapsed value.
        startingFromBehaviorSubject.doOnNext(aLong -> Logger.v(TAG, "startingFromBehaviorSubject : " + aLong)).subscribe();
        return Observable.merge(launchScreenShowEvent.take(1), ActivityCallback.onResumed.skipUntil(launchScreenShowEvent))
                .withLatestFrom(startingFromBehaviorSubject, (s, aLong) -> aLong)
                .switchMap(LaunchScreenManager::intervalHandler)
                .skipWhile(counter -> counter < duration)
                .doOnNext(counter -> Logger.v(TAG, "time > duration"))
                .take(1)
                .doOnError(throwable -> Logger.e(TAG, "popupMaxTimer_error", throwable))
                .doOnNext(aLong -> Logger.v(TAG, "popupMaxTimer_finished"));
    }

    /**
     * After the show, the first launch-screen close calls updateProgressView on the main thread,
     * whichever path caused the close.
     */
    private static void setMaxProgressOnTimerInterrupt() {
        launchScreenShowEvent.switchMap(s -> lsClosed).take(1).observeOn(AndroidSchedulers.mainThread()).doOnNext(stringObjectMap -> launchScreenPopup.updateProgressView()).subscribe(stringObjectMap -> {
        }, throwable -> Logger.e(TAG, throwable));
    }

    private static LaunchScreenOfferHandler launchScreenOfferHandler;

    /**
     * Must run for the show to go ahead, because the constructor's show pipeline waits on
     * optionsMap. Creates the popup, which reruns on configuration change until a close or
     * interruption, and registers the offer handler's listener. The options are published last, so
     * the popup and handler already exist when subscribers react.
     */
    public static void showLaunch(AdOptionsCluster adOptionsCluster) {
        Logger.v(TAG, "launchscrenn will be shown");
        // The cast throws ClassCastException for any other cluster type.
        LSOptionsCluster lsOptionsCluster = (LSOptionsCluster) adOptionsCluster;


        launchScreenPopup = new LaunchScreenPopupImpl(activity, lsOptionsCluster);
        launchScreenPopup.rerunPopUpOnConfigurationChange(Observable.merge(lsClosed, configInterruption));

        launchScreenOfferHandler = new LaunchScreenOfferHandler(lsOptionsCluster);
        SadManager.addSAdManagerListener(launchScreenOfferHandler.getLaunchScreenContentSAdManagerListener());


        optionsMap.onNext(lsOptionsCluster);

    }


    /**
     * Runs for the first loaded offer. Waits for the first options, applies their max duration,
     * then creates and shows the popup on the main thread. Only when showPopup returns true is
     * "popup" emitted, which starts the timer and the close logic.
     */
    private void subscribeEventShowLaunchScreen(Map<String, Object> launchScreenOfferMap) {
        bannerId = (String) launchScreenOfferMap.get("banner_id");
        optionsMap.take(1)
                .doOnNext(lsOptionsCluster -> duration = lsOptionsCluster.getMaxDurationTime())
                .observeOn(AndroidSchedulers.mainThread())
                .map(lsOptionsCluster -> getPopUp())
                .filter(popupWindow -> showPopup())
                .doOnNext(s -> launchScreenShowEvent.onNext("popup"))
                .subscribe(popupWindow -> Logger.d(TAG, "show launch"), throwable -> Logger.e(TAG, throwable));


    }

    private PopupWindow getPopUp() {

        return launchScreenPopup.createPopUp();
    }


    /**
     * Records the activity when its window has FLAG_FULLSCREEN, so lsFinish can add the flag again
     * after dismissal.
     */
    private boolean showPopup() {

        if ((activity.getValue().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            isFullscreenEnabled.onNext(activity.getValue());
        }
        return launchScreenPopup.showPopup();
    }


    /**
     * Emits aLong, aLong+1 and so on, one per second with the first after one second, updating the
     * popup on each tick. takeUntil stops it on pause, and each tick that gets through stores
     * counter+1, so a restart continues from the next second.
     */
    private static Observable<Long> intervalHandler(long aLong) {
        return Observable.interval(1, TimeUnit.SECONDS).map(counter -> counter + aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(counter -> launchScreenPopup.onProgressChanged(counter))
                .takeUntil(ActivityCallback.onPaused.doOnNext(activity -> Logger.d(TAG, "interval onPaused")))
                .doOnNext(counter -> startingFromBehaviorSubject.onNext(counter + 1))
                .doOnNext(counter -> Logger.d(TAG, "launchscreen: " + String.valueOf(counter)));
    }


    /**
     * Applied once options exist: a call after showLaunch takes effect at once, and an earlier
     * call waits for the options.
     */
    public static void setCustomFragment(CustomLayout customFragment) {
        optionsMap.take(1).doOnNext(lsOptionsCluster -> launchScreenPopup.setCustomFragment(customFragment)).subscribe();

    }


    @Override
    protected IBaseEntity getEntity(Map<String, Object> data) {
        return new LaunchScreenEntity(data);
    }

    @Override
    protected AdOptionsParser getParser() {
        return new LSOptionsParser(activity.getValue());
    }


    @Override
    protected AdOptionsCluster getOptionsCluster() {
        return new LSOptionsCluster();
    }

    /**
     * Launch screens list no resource names, so an empty list is returned.
     */
    @Override
    protected List<String> getResourceNames(Map.Entry<String, Map<String, Object>> entry) {
        return new ArrayList<>();
    }

    @Override
    protected String getEngine() {
        return SDK;
    }

    /**
     * SmartAdLoader.load is called twice: the first emission of one call drives the show pipeline,
     * and the other call is handed to loadResources together with the one-SDK set.
     */
    public LaunchScreenManager() {
        SmartAdLoader.load(SDK, SDK).take(1)
                .doOnNext(stringMapMap -> Logger.d(TAG, "loaded:launch"))
                .doOnNext(this::subscribeEventShowLaunchScreen)
                .subscribe(stringMapMap -> {
                }, throwable -> Logger.e(TAG, throwable));

        Set<String> sdks = new HashSet<String>() {{

            add(SDK);
        }};

        initAdHandler(new LaunchScreenHandler(activity));
        loadResources(sdks, SmartAdLoader.load(SDK, SDK));
    }


}
