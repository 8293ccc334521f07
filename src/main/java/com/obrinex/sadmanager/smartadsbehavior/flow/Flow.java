/*
 * Drives a looping sequence of delay and ad items, parsed from a config map and ordered by their
 * index. The constructor parses the items into a static sorted map, trims items already played up
 * to the launch screen when this is not the first config, and publishes the ad id queue. startFlow
 * then wires the subject pipelines and emits the first item into currentItem. Each delay item runs
 * min and max timers in seconds that stop on background, resume on foreground with the elapsed
 * time, and can be held or forced through timerStopperResumer and flowForce. When a timer emits,
 * the flow drops the item if it is a fixed item and moves to the next index, wrapping to the
 * first.
 */
package com.obrinex.sadmanager.smartadsbehavior.flow;

import com.obrinex.rxbase.ComponentCallback;
import com.obrinex.rxbase.Rx;
import com.obrinex.rxbase.Wrapper;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.sadmanager.SadManager;
import com.obrinex.sadmanager.base.IContentItem;
import com.obrinex.sadmanager.exceptions.FlowEndedException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unchecked"})
public class Flow implements IFlow {

    private static final String TAG = "eco-sad-behavior-flow";
    public String TAG() {
        // The instance hashCode is added so that log lines from several Flow instances can be told
        // apart.
        return TAG + "[" + hashCode() + "]";
    }

    // Counts every Flow constructed in the process. From the second config on it is above 1, which
    // turns on flowRemoveCompletedItems.
    private static int configNumber = 0;
    public static int getConfigNumber() {
        return configNumber;
    }

    // A BehaviorSubject keeps the last queue, so a subscriber that calls getFlowQueue after the
    // constructor still receives it.
    BehaviorSubject<List<String>> flowQueue = BehaviorSubject.create();

    //region = Flow Items =
    private static TreeMap<Integer, FlowItem> flowItems;

    // Entries that are not maps are skipped. A later item with the same index replaces the earlier
    // one, and the TreeMap keeps the keys in ascending order for all later lookups.
    private TreeMap<Integer, FlowItem> flowItemsHandler(List<Object> items) {
        TreeMap<Integer, FlowItem> ret = new TreeMap<>();
        for (Object oItem : items) {
            if (oItem instanceof Map) {
                Map<String, Object> mapItem = (Map<String, Object>) oItem;
                FlowItem flowItem = createArrayFlowItem(mapItem);
                ret.put(flowItem.getIndex(), flowItem);
            }
        }
        return ret;
    }
    //endregion

    //region = Constructors =

    public Flow(Map<String, Object> config) {
        configNumber++;
        if (!config.containsKey("items")) throw new EcoParametersParsingException("items","flow");
        Object oItems = config.get("items");
        // Assigns the static map, so it replaces the items seen by any earlier Flow instance that
        // is still running.
        flowItems = flowItemsHandler((List<Object>)oItems);
        // Trimming must come after parsing and before the queue is built, so the queue lists only
        // the items that remain.
        flowRemoveCompletedItems();
        setQueueSmartAdsItems();
    }
    //endregion

    //region = Public =

    //region + FlowQueue +
    @Override
    public Observable<List<String>> getFlowQueue() {
        return flowQueue;
    }
    //endregion

    //region + Flow +
    private void setQueueSmartAdsItems() {
        Logger.d(TAG(), "setQueueSmartAdsItems");

        // fromIterable with no scheduler runs on the calling thread, so the queue is emitted
        // before the constructor returns. Content items with an empty id are listed by their type
        // instead.
        Observable.fromIterable(flowItems.entrySet())
                .map(Map.Entry::getValue)
                .filter(s -> s instanceof AdItem)
                .cast(AdItem.class)
                .flatMap(adItem -> Observable.fromIterable(adItem.getAllItems()))
                .map(item -> item.id().isEmpty() ? item.type() : item.id())
                .toList()
                .doOnSuccess(flowQueue::onNext)
                .subscribe(q -> Logger.d(TAG(), "set queue smartAds " + q.toString())
                        ,e -> Logger.e(TAG(), "setQueueSmartAdsItems error: " + e.getMessage()));
    }
    //endregion

    //region + IFlow override +
    @Override
    public void startFlow() {
        Logger.v(TAG(), "startFlow()");
        // Each DelayItem on currentItem starts its timers with zero seconds passed. switchMap
        // drops the previous delay's timers only when another DelayItem arrives. When a timer
        // emits, the current item is removed if it is fixed, the next item is pushed back into
        // currentItem, and that push feeds this same pipeline again.
        delayDisposable = currentItem
                .observeOn(Schedulers.computation())
                .filter(s -> s instanceof DelayItem)
                .cast(DelayItem.class)
                .doOnNext(delayItem -> Logger.d(TAG(),"delay item:"+ delayItem + ",configNumber:" + configNumber))
                .doOnNext(delayItem -> { if (isFirstAdItem) isFirstAdItem = false; })
                .switchMap(delayItem -> timerHandler(delayItem,0))
                .doOnNext(delayItem -> Logger.v(TAG(), "timerHandler() ended"))
                .flatMap(delayItem -> removeCurentFixedItemFlow(currentItem.getValue().getIndex()))
                .flatMap(this::getNextItemFlow)
                .doOnNext(it->Logger.v(TAG(), "getNextItemFlow() ended"))
                .doOnNext(item -> currentItem.onNext(item))
                .doOnError(err -> Wrapper.ecoErrorSend("sadmanager",err,new HashMap<String, String>() {{
                    put("flow_index",String.valueOf(currentItem.getValue().getIndex()));
                    put("config_number",String.valueOf(configNumber));
                    put("activity",SadManager.getCurrentContext().getClass().getSimpleName());
                }}))
                .onErrorResumeNext((Throwable end) -> Observable.empty())
                .doOnDispose(()->Logger.v(TAG()+hashCode(),"delayDisposable disposed"))
                .doOnSubscribe(it->Logger.v(TAG()+hashCode(),"delayDisposable subscribed"))
                .subscribe();

        adDisposable = currentItem
                .observeOn(Schedulers.computation())
                .filter(s -> s instanceof AdItem)
                .cast(AdItem.class)
                .doOnNext(delayItem -> Logger.d(TAG(),"ad item:"+ delayItem + ",configNumber:" + configNumber))
                .doOnDispose(()->Logger.v(TAG()+hashCode(),"adDisposable disposed"))
                .doOnSubscribe(it->Logger.v(TAG()+hashCode(),"adDisposable subscribed"))
                .subscribe();

        // The background flag is consumed by the takeUntil in timerInit, which stops the running
        // timers and stamps stopTimer.
        pauseTimerDisposable = ComponentCallback.onBackground
                .observeOn(Schedulers.computation())
                .doOnNext(it->timerOnBackground.onNext(true))
                .doOnDispose(()->Logger.v(TAG()+hashCode(),"pauseTimerDisposable disposed"))
                .doOnSubscribe(it->Logger.v(TAG()+hashCode(),"pauseTimerDisposable subscribed"))
                .subscribe();

        // Only close events from ads whose kind is neither standard nor native release the hold on
        // timerStopperResumer, which lets ruleNextItem continue.
        nextItemDisposable = Rx.subscribeOnComputation("item_closed")
                .observeOn(Schedulers.computation())
                .filter(p->!p.get("ad_kind").equals("standard"))
                .filter(p->!p.get("ad_kind").equals("native"))
                .doOnNext(it->Logger.v(TAG(),"item_closed timerStopperResumer"))
                .doOnNext(it->timerStopperResumer.onNext(false))
                .doOnDispose(()->Logger.v(TAG()+hashCode(),"nextItemDisposable disposed"))
                .doOnSubscribe(it->Logger.v(TAG()+hashCode(),"nextItemDisposable subscribed"))
                .subscribe();

        // The pipelines are subscribed before the first item is emitted. firstEntry is read
        // directly, so the map must hold at least one item at this point.
        currentIndex.onNext(flowItems.firstEntry().getKey());
        currentItem.onNext(flowItems.get(currentIndex.getValue()));
    }

    @Override
    public Observable<FlowItem> getFlowItem(int n) {
        Iterator<Integer> iterator = flowItems.navigableKeySet().iterator();
        if ((flowItems.size() < n) || (n < 0)) {
            return Observable.empty();
        }
        // For keys 10, 20, 30: an n of 0 or 1 selects 10, 2 selects 20 and 3 selects 30. An n of 4
        // or more returns empty.
        if (n > 0) {
            for (int i = 0; i < n - 1; i++) {
                iterator.next();
            }
        }
        Integer reqIndex = iterator.next();
        // reqIndex is fixed when this method is called. The observable emits only when currentItem
        // later holds the item with that index.
        return currentItem
                .doOnNext(it->Logger.v(TAG(), "getFlowItem(" + n + ")"
                        + "requiredIndex={" + reqIndex + "};"
                        + "item={" + it +"}"))
                .filter(s->s.getIndex()==reqIndex);
    }

    @Override
    public Observable<FlowItem> currentFlow() {
        return currentItem;
    }

    @Override
    public void setNextFlowItem(boolean instant) {
        Logger.v(TAG(), "setNextFlowItem(" + instant + ")");
        // flowForce is a PublishSubject, so the value reaches only a delay's timerForcedStop that
        // is subscribed at that moment. Otherwise it is lost.
        flowForce.onNext(instant);
    }

    @Override
    public void refreshCurrentItem() {
        Logger.v(TAG(),"refreshCurrentItem()");
    }
    //endregion

    //endregion

    //region = Private =

    //region + Subjects/Observables +
    private final BehaviorSubject<Integer> currentIndex = BehaviorSubject.create();
    private final BehaviorSubject<FlowItem> currentItem = BehaviorSubject.create();
    private final BehaviorSubject<Long> startTimer = BehaviorSubject.create();
    private final BehaviorSubject<Long> stopTimer = BehaviorSubject.create();
    private final BehaviorSubject<Long> timePassed = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> timerOnBackground = BehaviorSubject.createDefault(false);
    // This flag is static and shared by all Flow instances. While it is true it holds delay timers
    // and blocks the min timer. Setting it back to false releases ruleNextItem.
    private static final BehaviorSubject<Boolean> timerStopperResumer = BehaviorSubject.createDefault(false);
    private final PublishSubject<Boolean> flowForce = PublishSubject.create();
    private Disposable delayDisposable, adDisposable, nextItemDisposable, pauseTimerDisposable;
    private boolean isFirstAdItem;
    //endregion

    //region + Main +
    private FlowItem createArrayFlowItem(Map<String,Object> map) {
        if (!map.containsKey("index")) throw new EcoParametersParsingException("index","flow_item");
        if (!map.containsKey("content")) throw new EcoParametersParsingException("content","flow_item");
        if (!map.containsKey("flow_type")) throw new EcoParametersParsingException("flow_type","flow_item");
        if (!map.containsKey("id")) throw new EcoParametersParsingException("id","flow_item");
        FlowItem flowItem;
        int index = (Integer)map.get("index");
        String flowType = (String)map.get("flow_type");
        String id = (String)map.get("id");
        Map<String,Object> content = (Map<String,Object>)map.get("content");
        // The item becomes a DelayItem when its first typed content item has the type "delay".
        // Otherwise it is an AdItem.
        if (isDelay((List<Object>)content.get("items"))) flowItem = new DelayItem(id,index,flowType);
        else flowItem = new AdItem(id,index,flowType);
        flowItem.setContent(content);
        return flowItem;
    }

    /** True when the first item that declares a type is a delay **/
    private Boolean isDelay(List<Object> items) {
        // Entries that are not maps or have no type are skipped. A list with no typed entry counts
        // as not a delay.
        for (Object oItem: items) {
            if ((oItem instanceof Map) && (((Map<String, Object>) oItem).containsKey("type"))) {
                return ((Map<String, Object>) oItem).get("type").equals("delay");
            }
        }
        return false;
    }

    private void flowRemoveCompletedItems () {
        if (configNumber > 1) {
            for (Map.Entry<Integer,FlowItem> item : flowItems.entrySet()) {
                List<IContentItem> items = item.getValue().getAllItems();

                // Only the first content item of each flow item is checked for the launch screen
                // type.
                if (items.get(0).type().equals("launch_screen")) {
                    int key = item.getKey();
                    // Removes every key from 0 to the launch screen's key. Keys 0 to 3 with the
                    // launch screen at 2 leave only 3. Negative keys are never removed.
                    for (int i = 0; i <= key; i++) {
                        flowItems.remove(i);
                    }
                    // The loop must stop right after removing, because moving on with the
                    // entry-set iterator after a structural change would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }
    //endregion

    //region + dispose +
    public void dispose() {
        // The null checks allow dispose to be called before startFlow has created any
        // subscription.
        if(delayDisposable!=null) delayDisposable.dispose();
        if(adDisposable!=null) adDisposable.dispose();
        if(nextItemDisposable!=null) nextItemDisposable.dispose();
        if(pauseTimerDisposable!=null) pauseTimerDisposable.dispose();
    }
    //endregion

    //region + timerHandler +
    private Observable<Long> timerHandler(DelayItem item, long passed) {
        String TAG = Flow.this.TAG() + "-timer";
        // passed is in seconds and startTimer is in milliseconds. timerResumeCondition combines
        // both when the app returns to the foreground.
        timePassed.onNext(passed);
        startTimer.onNext(Calendar.getInstance().getTimeInMillis());
        Logger.d(TAG,"started");
        return Observable.merge(
                timerInit(item,passed,TAG),
                timerResumeCondition(item,TAG),
                timerForcedStop(item,TAG));
    }

    private Observable<Long> timerInit(DelayItem item, long passed, String TAG) {
        // With min 5, max 30 and passed 0, the min timer fires at 5s and the max timer at 30s.
        // With passed 12, the min is -7 and stays inactive, and the max fires after 18s.
        long distanceToMin = item.getMinTimeInterval() - passed;
        long distanceToMax = item.getMaxTimeInterval() - passed;

        Logger.v(TAG, "timerInit(minT=" + distanceToMin + ",maxT=" + distanceToMax + ")");

        Observable<Long> minTimer = getTimerObservable(distanceToMin, distanceToMin >= 0);
        Observable<Long> maxTimer = getTimerObservable(distanceToMax, distanceToMax > 0);

        return Observable.merge(
                minTimer
                    .doOnNext(a -> Logger.v(TAG, "min init"))
                    .doOnNext(a -> Logger.v(TAG, "timerStopperResumer.getValue() = "
                            + timerStopperResumer.getValue()))
                    .skipWhile(a -> timerStopperResumer.getValue())
                    .doOnNext(a -> Logger.v(TAG, "min completed"))
                ,
                maxTimer
                    .doOnNext(a->skipFlow(item.getIndex()))
                    .doOnNext(a -> Logger.v(TAG, "max completed"))
        )
                .takeUntil(
                        timerStopperResumer
                                .filter(b -> b)
                                .doOnNext(b -> Logger.v(TAG, "takeUntil(timerStopperResumer)"))
                ).takeUntil(
                        timerOnBackground
                                .filter(b->b)
                                .doOnNext(b->Logger.v(TAG, "takeUntil(timerOnBackground)"))
                                .map(b -> Calendar.getInstance().getTimeInMillis())
                                .doOnNext(stopTimer::onNext)
                );
    }

    private Observable<Long> timerForcedStop(DelayItem item,String TAG) {
        Logger.v(TAG, "timerForcedStop()");
        // The first forced request, or the hold turning true, wins. take(1) ignores later ones for
        // this delay item.
        return flowForce
                .mergeWith(timerStopperResumer
                        .doOnNext(b -> Logger.v(TAG, "timerStopperResumer->" + b))
                        .filter(b -> b)
                )
                .take(1)
                .doOnNext(a -> timerStopperResumer.onNext(true))
                .doOnNext(a -> Logger.v(TAG, "timerOnFlowForce->true"))
                .switchMap(a -> ruleNextItem(a, item))
                .doOnNext(b -> Logger.d(TAG, "closed:" + b));
    }

    private Observable<Long> timerResumeCondition(DelayItem item, String TAG) {
        // If the timer started at 1,000,000 ms and was stopped at 1,012,500 ms with 0 passed, the
        // restart gets 12 seconds, because integer division drops the 0.5. A foreground event is
        // ignored until stopTimer, startTimer and timePassed have each emitted.
        return ComponentCallback.onForeground
                .doOnNext(a -> timerOnBackground.onNext(false))
                .withLatestFrom(Observable.combineLatest(stopTimer,startTimer,timePassed,
                        (stopTimeEvent, startTimeEvent, passed) -> (stopTimeEvent - startTimeEvent)/1000 + passed),
                        (a,b) -> b)
                .doOnNext(b -> Logger.d(TAG,"result:"+b))
                .switchMap(passed->timerHandler(item,passed));

    }

    private void skipFlow(int currentIndex) {
        Map.Entry<Integer, FlowItem> nextItem;

        // After the last index, the search wraps to the first entry. It finds nothing only when
        // the map is empty.
        if (flowItems.higherEntry(currentIndex) != null){
            nextItem = flowItems.higherEntry(currentIndex);
        } else {
            nextItem = flowItems.firstEntry();
        }
        if (nextItem != null) {
            Rx.publish("skip_flow", TAG, "map", new HashMap<String, String>() {
                {
                    put("id", nextItem.getValue().getId());
                }
            });
        }
    }

    private Observable<Long> ruleNextItem(Boolean forceItem, FlowItem item) {
        Logger.v(TAG(),"ruleNextItem(" + forceItem + "," + item + ")");
        if (forceItem) {
            // Once the hold is released, the same delay item is pushed into currentItem. The delay
            // pipeline's switchMap then restarts its timers from zero, and this branch itself
            // never emits.
            return timerStopperResumer.filter(b->!b).doOnNext(a -> currentItem.onNext(item))
                    .switchMap(a->Observable.empty());
        } else {
            // Emitting 0 lets the delay pipeline advance to the next item once the hold is
            // released.
            return timerStopperResumer.filter(b->!b).map(a -> 0L);
        }
    }
    //endregion

    private Observable<Long> getTimerObservable(long delay, boolean active) {
        // The delay is in seconds. An inactive timer completes at once without emitting.
        return active ? Observable.timer(delay, TimeUnit.SECONDS) : Observable.empty();
    }

    private Observable<Integer> removeCurentFixedItemFlow(int index) {

        Map.Entry<Integer, FlowItem> nextFlowItem = flowItems.ceilingEntry(index);

        // Only an entry whose key equals index exactly and whose flow type is fixed_item is
        // removed, so fixed items play once while the others keep looping.
        if ((nextFlowItem != null)
                && (nextFlowItem.getKey().equals(index))
                && (flowItems.ceilingEntry(index).getValue().getFlowType().equals("fixed_item"))) {
            flowItems.remove(index);
            Logger.v(TAG(), "removed flow item with index = " + index);
        }

        // FlowEndedException is signalled here whenever the map is empty, so getNextItemFlow
        // receives only indices from a map that still has entries.
        if (flowItems.firstEntry() == null)
            return Observable.error(new FlowEndedException());
        else
            return Observable.just(index);
    }

    private Observable<FlowItem> getNextItemFlow(int index){
        Map.Entry<Integer, FlowItem> nextItem;

        // Keys 1, 3 and 5 with index 3 give 5, and index 5 wraps to 1. A removed index still
        // works, because higherEntry does not need the key to be present.
        if (flowItems.higherEntry(index) != null){
            nextItem = flowItems.higherEntry(index);
        } else {
            nextItem = flowItems.firstEntry();
        }

        if (nextItem != null) {
            return Observable.just(nextItem.getValue());
        } else {
            return null;
        }
    }

    //endregion

}
