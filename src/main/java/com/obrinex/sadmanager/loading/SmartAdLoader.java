/*
 * Coordinates ad loading through process-wide RxJava subjects. An instance expands a flow queue
 * plus standard and banner-space entries into banner ids, then emits each ad item on the shared
 * load subject; engines watch that subject through load(type, engine) and answer via notifyLoaded
 * or notifyError. makePriorityLoadingQueue records ids in a shared pending list before emitting
 * them, and priorityLoad removes ids as loaded reports arrive and emits true once the list is
 * empty. The subjects and the list are static, so every instance shares them.
 */
package com.obrinex.sadmanager.loading;

import com.obrinex.sadmanager.smartads.SmartAds;
import com.obrinex.sadmanager.smartadsbehavior.bannerSpace.BannerSpace;
import com.obrinex.sadmanager.smartadsbehavior.flow.Flow;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartAdLoader {
    private static final String STATIC_TAG = "eco-smartads-queue";
    private final String TAG = STATIC_TAG + "[" + hashCode() + "]";

    /**
     * As BehaviorSubjects these replay their latest value to new subscribers, so an engine that
     * subscribes late to load() still sees the last item if it matches.
     */
    private static final BehaviorSubject<Map<String, Object>> load = BehaviorSubject.create();
    private static final BehaviorSubject<Map<String, Object>> loaded = BehaviorSubject.create();
    private static final BehaviorSubject<String> loadedFail = BehaviorSubject.create();
    private static final List<String> unloadedItem = new ArrayList<>();

    private final SmartAds smartAds;

    public SmartAdLoader(SmartAds smartAd) {
        Logger.v(TAG, toString() + "(" + smartAd + ")");
        this.smartAds = smartAd;
    }

    public static void notifyLoaded(Map<String, Object> objectItems) {
        loaded.onNext(objectItems);
    }

    public static void notifyLoaded(String bannerId, String smartAdType, String smartAdEngine) {
        Logger.v(STATIC_TAG, String.format("notifyLoaded(%s,%s,%s)", bannerId, smartAdType, smartAdEngine));
        Map<String, Object> objectItems = new HashMap<String, Object>() {{
            put("banner_id", bannerId);
            put("type", smartAdType);
            put("ad_kind", smartAdEngine);
        }};
        loaded.onNext(objectItems);
    }

    public static void notifyError(String bannerId) {
        Logger.v(STATIC_TAG, String.format("notifyError(%s)", bannerId));
        loadedFail.onNext(bannerId);
    }

    /**
     * Both filters call equals on the map value, so each emitted item must carry type and engine
     * keys.
     */
    public static Observable<Map<String, Object>> load(String smartAdType, final String smartAdEngine) {
        return load
                .filter((key) -> key.get("type").equals(smartAdType))
                .filter((key) -> key.get("engine").equals(smartAdEngine));
    }

    public static Observable<Map<String, Object>> loaded() {
        return loaded.observeOn(Schedulers.io());
    }


    public static Observable<Boolean> priorityLoad() {
        // No copy is made: removals in priorityLoaded shrink unloadedItem itself.
        List<String> priorityItem = unloadedItem;
        Logger.v(STATIC_TAG, "unloadedItem -> " + priorityItem);
        // Only true is emitted. With pending [a, b], a report for a yields nothing and a report
        // for b yields true; reports for ids that are not pending never reach this map.
        return priorityLoaded(priorityItem)
                .map(__ -> unloadedItem.isEmpty())
                .doOnNext(empty -> Logger.v(STATIC_TAG, "unloadedItem.isEmpty() -> " + empty))
                .filter(empty -> empty);
    }

    // Removes each loaded priority item from the pending list
    private static Observable<Map<String, Object>> priorityLoaded(List<String> priorityItem) {
        // The contains check runs before removal, so a repeated report for an already removed id
        // is dropped.
        return loaded()
                .doOnNext((item) -> Logger.d(STATIC_TAG, "loadedHandle(" + item.get("banner_id") + ")"))
                .filter((item) -> priorityItem.contains(item.get("banner_id")))
                .doOnNext((item) -> priorityItem.remove(item.get("banner_id")));
    }

    public static Observable<String> priorityError() {
        // Failures do not remove the id, so a later success can still complete priorityLoad.
        return loadedFail.filter((bannerId) -> unloadedItem.contains(bannerId));
    }


    /**
     * Because take(1) follows the zip, only the first flow queue paired with the first
     * banner-space list is loaded, and later emissions are ignored.
     */
    public void makeLoadingQueue(Flow flow, BannerSpace bannerSpace) {
        final Map<String, Map<String, Object>> smartAdItems = smartAds.getSmartAdItems();
        final Map<String, String> idType = smartAds.getIdWithType();
        final List<String> standardBannersId = smartAds.getStandardBannersId();
        flow.getFlowQueue()
                .map((flowQueue) -> addStandardItem(flowQueue, standardBannersId))
                .zipWith(bannerSpace.getAllItems(), (listFlow, listBs) -> {
                    // The combined order is flow entries, then standard ids, then banner-space
                    // entries; addStandardItem appended in place to the list the flow emitted.
                    listFlow.addAll(listBs);
                    return listFlow;
                })
                .observeOn(Schedulers.io())
                .take(1)
                .doOnNext((queue) -> loadSmartAdsItems(queue, idType, smartAdItems))
                .subscribe();
    }

    private List<String> addStandardItem(List<String> flowQueue, List<String> standardBannersId) {
        flowQueue.addAll(standardBannersId);
        return flowQueue;
    }

    private void loadSmartAdsItems(List<String> queue, Map<String, String> idType, Map<String, Map<String, Object>> smartAdItems) {
        Logger.v(TAG, "queue" + queue);
        // For example, queue [b1, interstitial, b1] with idType {b1: banner, b2: interstitial}
        // loads b1 and b2 once each. An error anywhere ends the whole batch and is only logged.
        Observable.fromIterable(queue)
                .distinct()
                .flatMap((type) -> getItems(type, idType))
                .distinct()
                .flatMap((bannerId) -> loadSmartAdsItem(bannerId, smartAdItems))
                .subscribe(
                        (smartAdItem) -> {},
                        (throwable) -> {
                            Logger.e(TAG, throwable.getMessage());
                        }
                );
    }

    private Observable<Map<String, Object>> loadSmartAdsItem(String bannerId, Map<String, Map<String, Object>> smartAdItems) {
        return Observable.just(smartAdItems.get(bannerId))
                .doOnNext((smartAdItem) -> initLoad(smartAdItem, false));
    }

    private Observable<String> getItems(String queue, Map<String, String> idType) {
        return Observable.just(queue)
                .concatMap((key) -> (idType.containsKey(key)) ? Observable.just(key) : getIdByType(key, idType));
    }

    public void makePriorityLoadingQueue(List<String> highPriorityType) {
        for (Map.Entry<String, Map<String, Object>> item : smartAds.getSmartAdItems().entrySet()) {
            // An item qualifies by its banner id or by its type. The id is recorded before
            // initLoad so that a loaded report sent during the emission already finds it pending.
            if (highPriorityType.contains(item.getKey())) {
                unloadedItem.add((String) item.getKey());
                initLoad(item.getValue(), true);
            } else if (highPriorityType.contains(item.getValue().get("type"))) {
                unloadedItem.add((String) item.getKey());
                initLoad(item.getValue(), true);
            }

        }
    }


    private Observable<String> getIdByType(String bannerType, Map<String, String> idType) {
        // groupBy emits one group per distinct key, so each id of bannerType appears once, and
        // every other entry collapses into one empty-string group that the filter drops.
        return Observable.fromIterable(idType.entrySet())
                .groupBy((bannerMapItem) -> (bannerMapItem.getValue().equals(bannerType)) ? bannerMapItem.getKey() : "")
                .map(GroupedObservable::getKey)
                .filter((key) -> ! key.isEmpty());
    }

    private void initLoad(Map<String, Object> item, boolean isHighPriority) {
        final String bannerId = (String) item.get("banner_id");
        final String type = (String) item.get("type");
        final String engine = (String) item.get("engine");
        // The priority flag only affects logging; both paths emit the same item.
        final String priority = (isHighPriority) ? "priority" : "non_priority";
        Logger.d(TAG, "initLoad[ " + bannerId + " : " + priority + ":" + type + "," + engine);
        load.onNext(item);
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + hashCode();
    }
}
