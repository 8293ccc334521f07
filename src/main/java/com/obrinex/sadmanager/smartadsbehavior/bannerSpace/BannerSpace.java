/*
 * Parses banner-space configuration into events, each carrying the content of its item, and turns
 * app analytics events into matching banner choices. The constructor validates items, disposes the
 * analytics subscription held statically from an earlier instance, builds the event list,
 * subscribes to four analytics channels and publishes a load queue on bseQueue.
 * SmartAdLoader.makeLoadingQueue zips that queue with the flow queue. Analytics events whose
 * event_name matches a configured key are resolved by getPreparedBanner and re-emitted on
 * currentBannerSpaceEvent.
 */
package com.obrinex.sadmanager.smartadsbehavior.bannerSpace;

import com.obrinex.rxbase.Rx;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.UnexpectedEcoException;
import com.obrinex.sadmanager.base.IContentItem;
import com.obrinex.utils.DictionaryUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerSpace implements IBannerSpace {

    /**
     * This field is static, so only the most recently constructed instance keeps a live analytics
     * subscription.
     */
    private static Disposable disposableSubscribeAnalyticsEvent;

    private static String TAG = "eco-sad-behavior-banner-space";

    private PublishSubject<BannerSpaceEvent> bseEvent = PublishSubject.create();
    private List<BannerSpaceEvent> bannerSpaceEventList;

    /**
     * This is a BehaviorSubject, so a subscriber that arrives after construction still receives
     * the queue built in the constructor.
     */
    private BehaviorSubject<List<String>> bseQueue = BehaviorSubject.create();

    public BannerSpace(Map<String, Object> params) {
        if (! params.containsKey("items")) {
            throw new EcoParametersParsingException("items", "banner_space");
        }
        List<Object> items = (List<Object>) params.get("items");

        // Drop the analytics subscription of a previously created banner space
        clearBannerSpace();

        // Each event is given the content of the item it is listed under, so one item with three
        // events yields three events, each holding that content.
        bannerSpaceEventList = bseHandler(items);

        createSubcriberAnalyticsEvent();

        // This must follow bseHandler, since the queue is built from bannerSpaceEventList. The
        // stream has no scheduler, so bseQueue holds the queue before the constructor returns.
        setQueueBannerSpaceItems(bannerSpaceEventList);
    }

    @Override
    public List<BannerSpaceEvent> getBannerSpaceEventList() {
        return bannerSpaceEventList;
    }


    @Override
    public Observable<BannerSpaceEvent> currentBannerSpaceEvent() {
        return bseEvent;
    }

    @Override
    public Observable<List<String>> getAllItems() {
        return bseQueue;
    }

    @Override
    public List<BannerSpaceEvent> getForcedItems() {
        return null;
    }

    private void clearBannerSpace() {
        if (disposableSubscribeAnalyticsEvent != null)
            disposableSubscribeAnalyticsEvent.dispose();
    }

    private List<BannerSpaceEvent> bseHandler(List<Object> bannerSpaceRawOptions) {
        List<BannerSpaceEvent> bannerSpaceOptions = new ArrayList<>();
        for (Object bannerSpace : bannerSpaceRawOptions) {
            // Entries that are not maps are skipped, but a map missing events or content aborts
            // construction.
            if (bannerSpace instanceof Map) {
                final Map<String, Object> bs = (Map<String, Object>) bannerSpace;
                if (! bs.containsKey("events")) {
                    throw new EcoParametersParsingException("events", "banner_space");
                }
                if (! bs.containsKey("content")) {
                    throw new EcoParametersParsingException("content", "banner_space");
                }
                List<BannerSpaceEvent> bannerSpaceEvents = createBannersSpaceEvents((List<Object>) bs.get("events"));

                for (BannerSpaceEvent bse : bannerSpaceEvents) {
                    bse.setBannerSpaceContent((Map<String, Object>) bs.get("content"));
                }

                bannerSpaceOptions.addAll(bannerSpaceEvents);
            }
        }
        return bannerSpaceOptions;
    }

    private List<BannerSpaceEvent> createBannersSpaceEvents(List<Object> events) {
        List<BannerSpaceEvent> bannerSpaceEvents = new ArrayList<>();
        for (Object event : events) {
            if (event instanceof Map) {
                BannerSpaceEvent bse = getBannerSpaceEvent((Map<String, Object>) event);
                bannerSpaceEvents.add(bse);
            }
        }
        return bannerSpaceEvents;
    }

    private BannerSpaceEvent getBannerSpaceEvent(Map<String, Object> event) {
        String eventName;
        Map<String, Object> parameters = new HashMap<>();
        eventName = (String) event.get("key");
        BannerSpaceEvent bannerSpaceEvent = new BannerSpaceEvent(eventName);
        if (event.containsKey("parameters") && parameters instanceof Map) {
            parameters = (Map<String, Object>) event.get("parameters");
        }
        // When parameters is absent, the event keeps an empty map, which softCompliance treats as
        // a fallback for its key.
        bannerSpaceEvent.setParameters(parameters);
        Logger.v(TAG, "make event " + bannerSpaceEvent.getEventKey());
        return bannerSpaceEvent;
    }

    private void createSubcriberAnalyticsEvent() {
        Logger.d(TAG, "createSubcriberAnalyticsEvent");
        // The filter drops events that no banner listens for before any parameter matching.
        // Maybe.fromCallable completes empty when getPreparedBanner returns null, so such events
        // emit nothing. Matching runs on the Android main thread.
        disposableSubscribeAnalyticsEvent = Observable.merge(
                Rx.subscribeOnComputation("analytic_system_event"),
                Rx.subscribeOnComputation("analytic_log_event"),
                Rx.subscribeOnComputation("analytic_ad_event"),
                Rx.subscribeOnComputation("analytic_custom_event"))
                .observeOn(AndroidSchedulers.mainThread())
                .filter((analyticEvent) -> isListContainsKey(getEventName(analyticEvent)))
                .flatMapMaybe((analyticEvent) -> Maybe.fromCallable(() -> getPreparedBanner(analyticEvent)))
                .doOnNext((bseEvent) -> Logger.v(TAG, "bseEvent->{" + bseEvent + "}"))
                .doOnNext((bseEvent) -> this.bseEvent.onNext(bseEvent))
                .subscribe(
                        (action) -> {},
                        (throwable) -> {
                            // onError is terminal, so any channel failure has already ended the
                            // subscription before it is rethrown wrapped.
                            throw new UnexpectedEcoException(throwable);
                        }
                );
    }

    private void setQueueBannerSpaceItems(List<BannerSpaceEvent> bannerSpaceEventList) {
        Logger.d(TAG, "setQueueBannerSpaceItems");
        List<String> queueItems = new ArrayList<>();
        // The queue order is the launch_screen type, then the types of the content under the
        // launch event, then the distinct ids of forced content. For example, options.event
        // app_open with app_open content [interstitial, banner] gives [launch_screen,
        // interstitial, banner, forced ids...]. Duplicates across these parts remain until
        // SmartAdLoader deduplicates them.
        String launchEventKey = addLaunchScreen(bannerSpaceEventList, queueItems);
        if (launchEventKey != null) {
            addLaunchScreenEvents(bannerSpaceEventList, queueItems, launchEventKey);
        }
        Observable.fromIterable(bannerSpaceEventList)
                .filter((bse) -> isContentHighPriority(bse))
                .flatMap((bse) -> Observable.fromIterable(bse.getBannerSpaceContent().listContentItems()))
                .map((bs) -> (! bs.id().isEmpty()) ? bs.id() : bs.type())
                .distinct().toList()
                .map((a) -> queueItems.addAll(a))
                .doOnSuccess((k) -> bseQueue.onNext(queueItems))
                .subscribe(
                        (key) -> Logger.d(TAG, "set queue bse " + key.toString()),
                        (error) -> {
                            Logger.e(TAG, "setQueueBannerSpaceItems error: " + error.getMessage(), error);
                        }
                );
    }

    private String addLaunchScreen(List<BannerSpaceEvent> bannerSpaceEventList, List<String> queueItems) {
        for (BannerSpaceEvent efse : bannerSpaceEventList) {
            for (IContentItem smartAd : efse.getBannerSpaceContent().listContentItems()) {
                if (smartAd.type().equals("launch_screen")) {
                    queueItems.add(smartAd.type());
                    // Only the first launch_screen item found counts. Its options.event names the
                    // event whose content is queued next, and it defaults to launch_screen_offer.
                    return (smartAd.arguments().containsKey("options") && ((Map) smartAd.arguments().get("options")).containsKey("event")) ? (String) ((Map) smartAd.arguments().get("options")).get("event") : "launch_screen_offer";
                }
            }
        }
        return null;
    }

    private void addLaunchScreenEvents(List<BannerSpaceEvent> bannerSpaceEventList, List<String> queueItems, String eventKey) {
        for (BannerSpaceEvent efse : bannerSpaceEventList) {
            if (efse.getEventKey().equals(eventKey)){
                for (IContentItem smartAd : efse.getBannerSpaceContent().listContentItems()) {
                    queueItems.add(smartAd.type());
                }
                // Only the first event with the matching key contributes, even when several events
                // share it.
                break;
            }
        }
    }

    private boolean isContentHighPriority(BannerSpaceEvent bse) {
        // Content is forced only when its settings hold forced set to true; a missing key means
        // not forced.
        return bse.getBannerSpaceContent().settings().containsKey("forced") && (boolean) bse.getBannerSpaceContent().settings().get("forced");
    }

    /**
     * Returns the first banner whose parameters are non-empty and all agree with the event;
     * otherwise the last matching banner with no parameters; otherwise null, which the event stream
     * skips.
     */
    private BannerSpaceEvent getPreparedBanner(Map<String, Object> event) throws JSONException {

        Map<String, Object> currentParams = mergeParams(event);
        BannerSpaceEvent currentBanner = null;
        Logger.d(TAG, "bannerSpaceEventList:" + bannerSpaceEventList.toString());
        for (BannerSpaceEvent banner : bannerSpaceEventList) {
            if (banner.getEventKey().equals(event.get("event_name"))) {
                Map<String, Object> bannerParams = banner.getParameters();

                // A banner with parameters is taken only if none of them conflicts with the event.
                if (strictCompliance(bannerParams, currentParams) && (!softCompliance(bannerParams))) {
                    currentBanner = banner;
                }

                // The loop stops at the first same-key banner after anything has been picked, once
                // that banner's own strict check is done. With banners A {} and B {x: 1} and event
                // x=1, A becomes the fallback and B replaces it; with A {} and B {}, A is
                // returned.
                if (currentBanner != null) {
                    break;
                }
                if (softCompliance(bannerParams)) {
                    currentBanner = banner;
                }
            }
        }
        return currentBanner;
    }

    private Map<String, Object> mergeParams(Map<String, Object> event) throws JSONException {
        Map<String, Object> currentParams = new HashMap<>();
        if ((((event.get("map") != null)) && (event.get("map") instanceof Map))) {
            // Session manager values are added after the map values, so on a shared key the
            // session value wins.
            currentParams.putAll((Map<String, Object>) event.get("map"));
        }
        if ((((event.get("sessions_json") != null)) && (event.get("sessions_json") instanceof JSONObject))) {
            JSONObject sessionsJSONObject = (JSONObject) event.get("sessions_json");
            JSONObject sessionManagersJSONObject = sessionsJSONObject.optJSONObject("SessionManager");
            currentParams.putAll(DictionaryUtils.toMap(sessionManagersJSONObject));
        }
        return currentParams;
    }

    private boolean strictCompliance(Map<String, Object> bannerParams, Map<String, Object> currentParams) {
        // Only keys the event carries are compared. Banner params {level: 3, tier: gold} pass
        // against an event with {level: 3} and fail against {level: 4}. Values compare with
        // equals, so Integer 3 and Long 3 differ.
        for (Map.Entry<String, Object> param : bannerParams.entrySet()) {
            if (currentParams.containsKey(param.getKey())) {
                if (!(currentParams.get(param.getKey())).equals(param.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean softCompliance(Map<String, Object> bannerParams) {
        // An empty parameter map marks a fallback banner that fits any event with its key.
        return bannerParams.size() == 0;
    }

    private String getEventName(Map<String, Object> event) {
        return (String) event.get("event_name");
    }

    private boolean isListContainsKey(String eventKey) {
        // This is a linear scan over every configured event, run on each incoming analytics event.
        for (BannerSpaceEvent efse : bannerSpaceEventList) {
            if (efse.getEventKey().equals(eventKey)) {
                return true;
            }
        }
        return false;
    }
}
