/*
 * Turns banner-space events into ad displays and publishes which banner spaces have content ready.
 * The constructor starts five subscriptions. Banner-space events, paired with the current flow
 * item, are checked for showable content, enriched with per-id and per-type settings, and routed
 * to a standard, native or fullscreen factory. A combined stream of internet state, readiness
 * changes, flow and ad status recomputes the ready list into a queue and a callback. Fullscreen
 * ads pass through a handshake between the status and tryShow subjects plus a shared active flag,
 * which close and failure events reset.
 */
package com.obrinex.sadmanager.event;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.obrinex.rxbase.Rx;
import com.obrinex.rxbase.Wrapper;
import com.obrinex.sadmanager.AdStatusHandler;
import com.obrinex.sadmanager.CallbackHandler;
import com.obrinex.sadmanager.ContentAvailableHandler;
import com.obrinex.sadmanager.InternalContentProtocol;
import com.obrinex.sadmanager.base.IBannerSpace;
import com.obrinex.sadmanager.base.IBannerSpaceContent;
import com.obrinex.sadmanager.base.IContentItem;
import com.obrinex.sadmanager.event.content.InternalContent;
import com.obrinex.sadmanager.event.content.InterstitialContent;
import com.obrinex.sadmanager.external.ContextAdHandler;
import com.obrinex.sadmanager.smartadsbehavior.bannerSpace.BannerSpace;
import com.obrinex.sadmanager.smartadsbehavior.bannerSpace.BannerSpaceEvent;
import com.obrinex.sadmanager.smartadsbehavior.flow.Flow;
import com.obrinex.sadmanager.smartadsbehavior.settings.content.ContentSettings;
import com.obrinex.sadmanager.smartadsbehavior.settings.global.ContentGlobalSettings;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventHandler {
    private final CallbackHandler callbackHandler;
    private final Disposable bannerSpaceEvent;
    private final Disposable readyEventList;
    /**
     * Latest ready list, as single-entry maps from event key to parameters. handleReadyEventList
     * clears and refills it on each distinct change, so a reader on another thread can see it
     * between the two steps.
     */
    private final Queue<Map<String, Map<String, Object>>> readyBannerSpaceQueue = new ConcurrentLinkedQueue<>();
    /**
     * Fullscreen slot state. It starts inactive so the first active status passes the
     * distinctUntilChanged in interstitialShow. An active status carries the item to show and the
     * forced flag.
     */
    private final BehaviorSubject<EventStatus> status = BehaviorSubject.createDefault(new EventStatus(false, null, false));
    private final Disposable interstitialStatus;
    /**
     * Read each time an internal factory is built, so a listener set later applies only to
     * factories built after that.
     */
    private InternalContentProtocol internalContentListener;
    /**
     * Latest fullscreen show request. Fullscreen factories push an active EventShow here through
     * their delegate; the display itself happens in interstitialShow.
     */
    private final BehaviorSubject<EventShow> tryShow = BehaviorSubject.createDefault(new EventShow(false, null, false));
    private final Disposable interstitialShow;
    private final Disposable interstitialClose;
    private final ContextAdHandler nativeHandler;

    /**
     * Appends the instance hash so log lines from several handlers can be told apart.
     */
    public String TAG() {
        return TAG + "[" + hashCode() + "]";
    }

    private static final String TAG = "eco-sad-event-handler";

    /**
     * Wires every subscription of this handler; status and tryShow already hold their inactive
     * defaults before any subscription starts.
     */
    @SuppressLint("CheckResult")
    public EventHandler(Flow flow, BannerSpace bannerSpace, ContentSettings contentSettings, ContentGlobalSettings contentGlobalSettings, ContentAvailableHandler availableHandler, CallbackHandler callbackHandler, ContextAdHandler nativeHandler) {
        this.callbackHandler = callbackHandler;
        this.nativeHandler = nativeHandler;

        // Flag shared by the three fullscreen subscriptions. Its initial false reaches
        // interstitialStatus at once, which pushes inactive values matching the subjects'
        // defaults.
        BehaviorSubject<Boolean> isInterstitialActive = BehaviorSubject.createDefault(false);

        // Logs every value of the flag for tracing.
        isInterstitialActive
                .doOnNext(b -> Logger.v(TAG(), "isInterstitialActive->" + b))
                .subscribe();

        bannerSpaceEvent = handleBannerSpaceEvent(flow, bannerSpace, contentSettings, contentGlobalSettings, availableHandler);

        readyEventList = handleReadyEventList(flow, bannerSpace, availableHandler);

        interstitialStatus = interstitialStatus(isInterstitialActive);

        interstitialShow = interstitialShow(flow, isInterstitialActive);

        interstitialClose = interstitialClose(isInterstitialActive);
    }

    /**
     * Disposes the five stored subscriptions; after this none of them processes further events.
     */
    public void dispose() {
        bannerSpaceEvent.dispose();
        readyEventList.dispose();
        interstitialStatus.dispose();
        interstitialShow.dispose();
        interstitialClose.dispose();
    }

    public void setInternalContentListener(InternalContentProtocol listener) {
        this.internalContentListener = listener;
    }

    /**
     * Returns the live queue itself, not a snapshot, so its contents change whenever the ready
     * list is recomputed.
     */
    public Queue<Map<String, Map<String, Object>>> getReadyBannerSpaceQueue() {
        return readyBannerSpaceQueue;
    }

    /**
     * Обработчик событий с баннерных мест
     */
    @SuppressLint("CheckResult")
    private Disposable handleBannerSpaceEvent(Flow flow,
                                              BannerSpace bannerSpace,
                                              ContentSettings contentSettings,
                                              ContentGlobalSettings contentGlobalSettings,
                                              ContentAvailableHandler availableHandler) {
        // Each banner-space event is paired with the latest flow item via withLatestFrom, so
        // events emitted before the flow has produced any item are dropped. Work moves to the
        // computation scheduler before logging and pairing.
        return bannerSpace
                .currentBannerSpaceEvent()
                .observeOn(Schedulers.computation())
                .doOnNext(bannerSpaceEvent -> Logger.d(TAG(), "bse_sad -> eventKey:"
                        + bannerSpaceEvent.getEventKey() + ",listContentItems:" +
                        bannerSpaceEvent.getBannerSpaceContent().listContentItems()))
                .withLatestFrom(flow.currentFlow().doOnNext(flowItem -> Logger.d(TAG(), "flow[" + flow.hashCode() + "]cfi_sad -> index:" + flowItem.getIndex() + ",id:" + flowItem.getId() + ",allItems:" + flowItem.getAllItems())),
                        (bannerSpaceEvent, flowItem) -> Pair.create(bannerSpaceEvent, flowItem))
                .flatMap(objects -> {
                    BannerSpaceEvent bannerEvent = objects.first;
                    List<IContentItem> flowItemAllContentItems = objects.second.getAllItems();
                    IBannerSpaceContent bannerSpaceContent = bannerEvent.getBannerSpaceContent();
                    String eventKey = bannerEvent.getEventKey();
                    Map<String, Object> parameters = bannerEvent.getParameters();

                    // Copies the flow's items into a fresh list; checkAndShowContent also emits
                    // this list when it finishes.
                    List<IContentItem> list = new ArrayList<>();
                    list.addAll(flowItemAllContentItems);

                    // A failure is logged and drops this event only; later events are still handled.
                    return checkAndShowContent(bannerSpaceContent, list, eventKey, parameters,
                            contentSettings, contentGlobalSettings, availableHandler, flow)
                            .doOnError(throwable -> Logger.e(TAG(), throwable))
                            .onErrorResumeNext(Observable.<List<IContentItem>>empty());
                })
                .doOnError(throwable -> Logger.e(TAG(), throwable))
                .doOnDispose(() -> Logger.v(TAG(), "handleBannerSpaceEvent() disposed"))
                .onErrorResumeNext(Observable.empty())
                .subscribe(l -> Logger.v(TAG(), "handleBannerSpaceEvent() finished"));

    }

    /**
     * Получение списка баннерных мест, для которых реклама готова полностью
     * будут обновляться, если изменится набор элементов гео/отобранные для текущедго пользователя
     */
    @SuppressLint("CheckResult")
    private Disposable handleReadyEventList(Flow flow, BannerSpace bannerSpace, ContentAvailableHandler availableHandler
    ) {
        // combineLatest emits only after every source has emitted once, so the internet-state and
        // readiness-change streams are merged with an immediate value (0 and an empty map) to let
        // the first computation run at start. The banner-space list is captured once with
        // Observable.just, so only the other four sources trigger recomputation.
        return Observable.combineLatest(
                AdStatusHandler
                        .getInternetState()
                        .internetStateChanged
                        .mergeWith(Observable.just(0)),

                Rx.subscribeOnComputation("ready_smart_ad_status_changed")
                        .mergeWith(Observable.just(new HashMap<String, Object>())),

                flow.currentFlow(),
                Observable.just(bannerSpace.getBannerSpaceEventList()),
                AdStatusHandler.getAdStatus(),
                (integer, map, flowItem, bseList, adStatus) -> {
                    // Copies both lists for this computation; the internet, readiness and
                    // ad-status values serve only as triggers.
                    List<IBannerSpace> list = new ArrayList<>();
                    list.addAll(bseList);
                    List<IContentItem> cfi = new ArrayList<>();
                    cfi.addAll(flowItem.getAllItems());
                    Logger.d(TAG(), "handleReadyEventList(" + "bse:{" + list + "},\ncfi[" + flowItem.getIndex() + "]{" + cfi + "})");
                    return Pair.create(cfi, list);
                })
                .flatMapSingle(complex -> checkReadyEvent(complex.first, complex.second, availableHandler))
                .map(this::makeComplicatedWrap)
                .distinctUntilChanged()
                .doOnNext(wraps -> readyBannerSpaceQueue.clear())
                .doOnNext(readyBannerSpaceQueue::addAll)

                .doOnNext(readyEventList -> callbackHandler.contentIsReadyCallback().onNext(readyEventList))
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .subscribe(s -> Logger.d(TAG(), "send ready banner space events: " + s),
                        throwable -> Wrapper.ecoErrorSend("sadmanager", throwable, new HashMap<String, String>() {{
                            // The error handler sends the current queue contents with the error
                            // report; after an error the stream has ended and produces no further
                            // ready lists.
                            put("readyBannerSpaceQueue", readyBannerSpaceQueue.toString());
                        }}));

    }

    /**
     * For each item, first merges its per-id content settings, then its per-type global settings,
     * and collects the results in input order. Because existing keys win in deepCopy, values
     * already on the item beat id settings, and id settings beat type settings. The ready-content
     * map is fetched anew for each item.
     */
    private Observable<List<IContentItem>> addArguments(List<IContentItem> items,
                                                        ContentSettings contentSettings,
                                                        ContentGlobalSettings contentGlobalSettings,
                                                        ContentAvailableHandler availableHandler
    ) {
        return Observable
                .fromIterable(items)
                .map(it -> addArgumentsFromContent(it, contentSettings))
                .map(it -> addArgumentsFromContentGlobal(it, availableHandler.getReadyIdSmartAdWithType(), contentGlobalSettings))
                .toList()
                .toObservable();
    }

    /**
     * Narrows the event's content to items ready to show against the flow's items, adds their
     * arguments, and hands them to the factory chosen by the first item. It emits the original
     * flow list once the factory emits. An empty ready list or an error from the readiness check
     * ends with nothing emitted. The forced flag comes from the banner settings' "forced" key and
     * defaults to false.
     */
    private Observable<List<IContentItem>> checkAndShowContent(IBannerSpaceContent bannerSpaceContent,
                                                               List<IContentItem> list,
                                                               String eventKey,
                                                               Map<String, Object> parameters,
                                                               ContentSettings contentSettings,
                                                               ContentGlobalSettings contentGlobalSettings,
                                                               ContentAvailableHandler availableHandler,
                                                               Flow flow) {
        Logger.d(TAG(), "checkAndShowContent(bse:{" + bannerSpaceContent.listContentItems() + "},cfi:{" + list + "},eventName:{" + eventKey + "},params:{" + parameters + "})");
        Logger.d(TAG(), "uploaded content :{" + availableHandler.getReadyIdSmartAdWithType().keySet() + "})");

        return availableHandler
                .checkReadyContent(bannerSpaceContent, list, "show")
                .toList()
                .toObservable()

                .doOnNext(items -> Logger.v(TAG(), "sendToAdKindBranch(" + items + ")"))

                .filter(allow -> !allow.isEmpty())
                .doOnError(error -> Logger.e(TAG(), "not element for show", error))
                .onErrorResumeNext(throwable -> {
                    // Readiness-check errors end this event quietly; errors from later steps still
                    // reach the caller's handler.
                    return Observable.empty();
                })

                .flatMap(allowedContentItems -> addArguments(allowedContentItems,
                        contentSettings, contentGlobalSettings, availableHandler
                ))
                .filter(allowedContentItems -> allowedContentItems.size() > 0)
                .flatMap(allowedContentItems ->
                        sendToAdKindBranch(
                                allowedContentItems,
                                eventKey,
                                parameters,
                                bannerSpaceContent.settings().containsKey("forced") ? (boolean) bannerSpaceContent.settings().get("forced") : false
                        )
                )
                .doOnNext(it -> Logger.v(TAG(), "sendToAdKindBranch() finished"))
                .map(it -> list)
                ;
    }


    /**
     * Keeps each banner space whose readiness check in "ready" mode emits at least one item;
     * take(1) stops after the first, and a check that completes empty drops that space. flatMap
     * merges, so list order follows when the checks emit. Example: with three spaces where only
     * the second check emits, the result is a one-element list holding the second space.
     */
    private Single<List<IBannerSpace>> checkReadyEvent(
            List<IContentItem> itemList,
            List<IBannerSpace> eventList,
            ContentAvailableHandler availableHandler
    ) {

        return Observable
                .fromIterable(eventList)
                .flatMap(it -> availableHandler.checkReadyContent(
                                it.getBannerSpaceContent(),
                                itemList,
                                "ready"
                        ).take(1)
                                .doOnNext(it1 -> Logger.v(TAG(), "eventList->" + it1))

                                .map(allow -> it)
                )
                .toList()
                .doOnSuccess(lst -> Logger.v(TAG(), "eventList.toList()->" + lst))
                ;

    }

    /**
     * Builds the factory once from the items and emits whatever its show call produces for those
     * same items.
     */
    private Observable<IContentItem> sendToAdKindBranch(List<IContentItem> contentItems,
                                                        String eventKey,
                                                        Map<String, Object> parameters,
                                                        boolean forced
                                                        ) {

        return Observable
                .just(getEventFactory(contentItems, eventKey, parameters, forced))
                .flatMap(it -> it.show(contentItems))
                ;
    }

    /**
     * Picks a factory from the first item's "ad_kind" argument. "standard", "native" and
     * "internal" map to their own factories, and anything else, including missing arguments or
     * key, gets an interstitial fullscreen factory. Callers pass only non-empty lists. Fullscreen
     * factories get a delegate that pushes an active EventShow with that factory and the forced
     * flag onto tryShow, leaving the actual display to interstitialShow.
     */
    private IEventFactory getEventFactory(
            List<IContentItem> contentItems,
            String eventKey,
            Map<String, Object> parameters,
            boolean forced
    ) {
        FullscreenFactory.TryShowDelegate delegate = factory -> tryShow.onNext(new EventShow(true, factory, forced));

        Map<String, Object> arguments = contentItems.get(0).arguments();
        if (arguments != null
                && arguments.containsKey("ad_kind")
                && arguments.get("ad_kind").equals("standard")) {
            return new StandardFactory(eventKey, parameters);
        } else if (arguments != null
                && arguments.containsKey("ad_kind")
                && arguments.get("ad_kind").equals("native")) {
            return new NativeFactory(eventKey, nativeHandler);
        } else if (arguments != null
                && arguments.containsKey("ad_kind")
                && arguments.get("ad_kind").equals("internal")) {
            return new FullscreenFactory(new InternalContent(internalContentListener), delegate);
        } else {
            return new FullscreenFactory(new InterstitialContent(), delegate);
        }
    }

    /**
     * Clones the item under its own id and merges the settings registered for that id into the
     * clone's arguments, keeping any key the arguments already have.
     */
    private IContentItem addArgumentsFromContent(IContentItem item,
                                                 ContentSettings contentSettings) {
        final String id = item.id();

        Map<String, Object> idSettings = contentSettings.getIdSettings(id);

        IContentItem result = item.cloneWithNewId(item.id());
        Map<String, Object> arguments = result.arguments();
        arguments.putAll(deepCopy(idSettings, arguments, true));
        return result;
    }

    /**
     * Same merge as addArgumentsFromContent but keyed by content type. When the item's type is
     * empty, it is taken from the "type" entry stored under the item's id in the ready-content
     * map.
     */
    private IContentItem addArgumentsFromContentGlobal(IContentItem item,
                                                       Map<String, Map<String, Object>> cache,
                                                       ContentGlobalSettings globalSettings) {
        final String id = item.id();
        String type = item.type();

        if (type.isEmpty()) {
            type = (String) cache
                    .get(id)
                    .get("type");
        }
        Map<String, Object> typeSettings = globalSettings.getTypeSettings(type);

        IContentItem result = item.cloneWithNewId(item.id());
        Map<String, Object> arguments = result.arguments();
        arguments.putAll(deepCopy(typeSettings, arguments, true));
        return result;
    }

    /**
     * Returns a new map that starts from destiny and adds source entries whose keys destiny lacks.
     * Nested maps from source are copied recursively, and where both sides hold a map under one
     * key the two are merged the same way; a non-map clash keeps the destiny value. Example:
     * source {a:1, b:{x:1, y:2}} with destiny {a:5, b:{x:9}} gives {a:5, b:{x:9, y:2}}.
     */
    private Map<String, Object> deepCopy(Map<String, Object> source, Map<String, Object> destiny, boolean privilegedDestiny) {
        Map<String, Object> result = new HashMap<>(destiny);

        for (Map.Entry<String, Object> entryS : source.entrySet()) {
            if (!destiny.containsKey(entryS.getKey())) {
                if (!(entryS.getValue() instanceof Map)) {
                    result.put(entryS.getKey(), entryS.getValue());
                } else {
                    // Copying into a fresh map keeps nested source maps from being shared with the
                    // result.
                    result.put(entryS.getKey(), deepCopy((Map<String, Object>) entryS.getValue(), new HashMap<>(), privilegedDestiny));
                }
            } else {
                if ((entryS.getValue() instanceof Map)
                        && (result.get(entryS.getKey()) instanceof Map)) {
                    // The recursive call starts from a copy of the nested destiny map, so that map
                    // itself is left unchanged.
                    result.put(entryS.getKey(), deepCopy((Map<String, Object>) entryS.getValue(), (Map<String, Object>) result.get(entryS.getKey()), privilegedDestiny));
                }
            }
        }
        return result;
    }

    /**
     * Turns each banner space into a one-entry map from its event key to its parameters, keeping
     * list order. The queue and the ready callback carry these maps, and distinctUntilChanged
     * compares the lists by equality, so an unchanged ready set is not sent again.
     */
    private List<Map<String, Map<String, Object>>> makeComplicatedWrap(List<IBannerSpace> list
    ) {
        List<Map<String, Map<String, Object>>> result = new ArrayList<>();
        for (IBannerSpace e : list) {
            Map<String, Map<String, Object>> formattedEventInfo = new HashMap<String, Map<String, Object>>() {{
                put(e.getEventKey(), e.getParameters());
            }};
            result.add(formattedEventInfo);
        }
        return result;
    }

    /**
     * Handshake between a show request and the status. A tryShow request that passes validate is
     * emitted, and only after it has reached withLatestFrom does doOnComplete push an active
     * status carrying the factory's item. That status sets the shared flag, advances the flow
     * using the forced flag, and pairs with the stored request, whose factory then shows the item.
     * Active requests arriving while the flag is true are dropped, and distinctUntilChanged on
     * both streams passes only the first active value until interstitialStatus resets them.
     */
    @SuppressLint("CheckResult")
    private Disposable interstitialShow(Flow flow, BehaviorSubject<Boolean> isInterstitialActive) {
        return status.distinctUntilChanged(AbstractEvent::isInterstitialActive)
                .filter(AbstractEvent::isInterstitialActive)
                .doOnNext(eventStatus -> isInterstitialActive.onNext(true))
                .doOnNext(eventStatus -> flow.setNextFlowItem(eventStatus.isForced()))

                .withLatestFrom(
                        tryShow
                                .filter(v -> !v.isInterstitialActive() || !isInterstitialActive.getValue())
                                .distinctUntilChanged(EventShow::isInterstitialActive)
                                .filter(EventShow::isInterstitialActive)

                                .filter(v -> v.getFactory().validate())
                                .flatMap(v -> Observable.just(v).doOnComplete(() -> status.onNext(new EventStatus(true, v.getFactory().item, v.isForced())))),

                        (eventStatus, tryShow) -> {
                            // The item comes from the status, which was built from this same
                            // factory's item in the doOnComplete step.
                            tryShow.getFactory().showAd(eventStatus.getItemToShow());
                            return eventStatus.getItemToShow().id();
                        })
                .subscribe(it -> {
                }, e -> Logger.e(TAG(), e));
    }

    /**
     * Frees the fullscreen slot when an item closes or fails, skipping events whose "ad_kind" is
     * "standard" or "native"; events without that key are treated as fullscreen.
     */
    @SuppressLint("CheckResult")
    private Disposable interstitialClose(BehaviorSubject<Boolean> isInterstitialActive) {
        return Observable
                .merge(
                        Rx.subscribeOnComputation("item_closed")
                                .filter(v -> !"standard".equals(v.get("ad_kind")))
                                .filter(v -> !"native".equals(v.get("ad_kind"))),
                        Rx.subscribeOnComputation("item_failed")
                                .filter(v -> !"standard".equals(v.get("ad_kind")))
                                .filter(v -> !"native".equals(v.get("ad_kind")))
                )
                .doOnNext(v -> isInterstitialActive.onNext(false))
                .subscribe();
    }

    /**
     * Each time the flag turns false, resets status and tryShow to inactive. This lets the next
     * active value pass the distinctUntilChanged steps in interstitialShow, so another fullscreen
     * ad can be shown.
     */
    @SuppressLint("CheckResult")
    private Disposable interstitialStatus(BehaviorSubject<Boolean> isInterstitialActive) {
        return isInterstitialActive
                .doOnNext(isActive -> Logger.v(TAG(), "isInterstitialActive:" + isActive))
                .filter(isActive -> !isActive)
                .doOnNext(b -> status.onNext(new EventStatus(b, null, false)))
                .doOnNext(b -> tryShow.onNext(new EventShow(b, null, false)))

                .subscribe(
                        it -> {
                        },
                        e -> Logger.e(TAG(), e));
    }

    /**
     * State of the fullscreen slot; when active it carries the item to show.
     */
    class EventStatus extends AbstractEvent {
        IContentItem itemToShow;

        public EventStatus(boolean isInterstitialActive, IContentItem itemToShow, boolean isForced) {
            super(isInterstitialActive, isForced);
            this.itemToShow = itemToShow;
        }

        public IContentItem getItemToShow() {
            return itemToShow;
        }

    }

    /**
     * Common base holding the active and forced flags that the distinctUntilChanged and filter
     * steps compare.
     */
    abstract class AbstractEvent {
        boolean isInterstitialActive;
        boolean isForced;

        public AbstractEvent(boolean isInterstitialActive, boolean isForced) {
            this.isInterstitialActive = isInterstitialActive;
            this.isForced = isForced;
        }

        public boolean isInterstitialActive() {
            return isInterstitialActive;
        }

        public boolean isForced() {
            return isForced;
        }
    }

    /**
     * Fullscreen show request; when active it carries the factory that will show the item.
     */
    class EventShow extends AbstractEvent {
        FullscreenFactory factory;

        public EventShow(boolean isInterstitialActive, FullscreenFactory factory, boolean isForced) {
            super(isInterstitialActive, isForced);
            this.factory = factory;
        }

        public FullscreenFactory getFactory() {
            return factory;
        }
    }
}
