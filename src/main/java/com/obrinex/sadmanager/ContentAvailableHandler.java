/*
 * Records which banner ids have ad content ready, and of which ad kinds, then decides which
 * configured content items may be shown. Maps from the buffered stream carry banner_id, type and
 * ad_kind, and are merged into readyIdSmartAdWithType. Non-standard kinds are recorded at once; on
 * a first config, standard ones wait until condition turns true on the first config-update error
 * or flow item. checkReadyContent expands a banner space's items against that map, filters them by
 * flow and writes an ad_kind into their arguments. It then drops any item blocked by ad status,
 * connectivity or readiness.
 */
package com.obrinex.sadmanager;

import com.obrinex.rxbase.Rx;
import com.obrinex.sadmanager.base.IBannerSpaceContent;
import com.obrinex.sadmanager.base.IContentItem;
import com.obrinex.utils.DictionaryUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentAvailableHandler {


    private static String TAG = "eco-sad-content-available";
    private final Disposable loadAdDisposable;
    private final Disposable conditionDisposeable;
    private final Disposable loadStandardDisposable;
    /**
     * Maps a banner id to its banner_id, latest type and one flag per reported ad kind, e.g.
     * {banner_id: b1, type: t, interstitial: true, standard: true}.
     */
    private final Map<String, Map<String,Object>> readyIdSmartAdWithType = new ConcurrentHashMap<>();
    /**
     * Set to true by the conditionDisposeable chain; standard items on a first config are released
     * only after that.
     */
    private final BehaviorSubject<Boolean> condition = BehaviorSubject.create();

    public ContentAvailableHandler(Observable<Map<String, Object>> buffered, boolean isFirstConfig) {
        // Non-standard kinds are recorded as soon as they arrive, whatever isFirstConfig is.
        loadAdDisposable = buffered

                .filter(s -> !s.get("ad_kind").equals("standard"))
                .doOnNext(s -> Logger.d(TAG, "loadAdDisposable(isFirstConfig:" + isFirstConfig +
                        ",[" + s +
                        "]loaded())"))
                .doOnNext(this::addReadySmartAd)
                .subscribe();

        // take(1) stops the merge after its first signal, which is what sets condition to true.
        conditionDisposeable  = Observable.merge(
                SadManager.getConfigManager()
                .flatMap(c-> c.errorUpdateConfig()
                .doOnNext(s -> Logger.e(TAG, "loadStandardDisposable:errorUpdateConfig"))),
                SadManager.getFlow()
                .flatMap(fw -> fw
                .getFlowItem(3)
                .doOnNext(flowItem -> Logger.e(TAG,
                        "loadStandardDisposable:currentFlow:" + flowItem)))
        ).doOnNext(res -> condition.onNext(true))
        .take(1L)
                .subscribe();

        // On a first config, each standard item subscribes to condition and is re-emitted for each
        // condition value. Because condition is a BehaviorSubject, items that arrive before it is
        // set wait, and later ones pass straight through. Otherwise standard items are recorded
        // immediately.
        loadStandardDisposable = ((isFirstConfig) ?

                buffered.filter(s -> s.get("ad_kind").equals("standard"))
                        .doOnNext(s -> Logger.d(TAG, "loadStandardDisposable(isFirstConfig:" + isFirstConfig +
                        ",[" + s +
                        "]buffered())"))
                        .flatMap((items) -> condition, (item, cond) -> item)
                        .doOnNext(s -> Logger.d(TAG, "loadStandardDisposable(isFirstConfig:" + isFirstConfig +
                                ",[" + String.valueOf(s) +
                                "]loaded())"))
                        .doOnNext(this::addReadySmartAd)
                        .subscribe()
                :
                buffered.filter(s -> s.get("ad_kind").equals("standard"))
                        .doOnNext(s -> Logger.d(TAG, "loadStandardDisposable(isFirstConfig:" + isFirstConfig +
                        ",[" + s +
                        "]loaded())"))
                        .doOnNext(this::addReadySmartAd)
                        .subscribe()
        );
    }


    public void dispose(){
        Logger.v(TAG, toString() + "dispose()");
        loadAdDisposable.dispose();
        conditionDisposeable.dispose();
        loadStandardDisposable.dispose();
        // After clearing, the ready checks find nothing, and isAdKindContentReady returns false.
        readyIdSmartAdWithType.clear();
    }

    public Map<String, Map<String,Object>> getReadyIdSmartAdWithType(){
        return readyIdSmartAdWithType;
    }

    private void addReadySmartAd(Map<String, Object> params){
        Logger.v(TAG, toString() + ".addReadySmartAd(" +params +")");
        String mBannerId = (String) params.get("banner_id");
        String mType = (String) params.get("type");
        String mAdKind = (String) params.get("ad_kind");
        // A later report for the same banner adds its kind flag to the existing entry and
        // overwrites its type.
        Map<String,Object> newValue = readyIdSmartAdWithType.get(mBannerId);
        if (newValue == null){
            newValue = new HashMap<>();
        }
        newValue.put("banner_id", mBannerId);
        newValue.put("type",mType);
        newValue.put(mAdKind, true);
        readyIdSmartAdWithType.put(mBannerId,newValue);

        // Tells listeners that readiness changed; the event carries only the sender tag.
        Rx.publish("ready_smart_ad_status_changed",TAG);
    }

    /**
     * stringObjectMap is the banner's ready entry and readySmartMap the item's arguments. The
     * result is true when the entry has a key for the item's ad_kind. For standard and native,
     * presence alone is enough; other kinds use the stored Boolean, which addReadySmartAd sets to
     * true.
     */
    private boolean checkAdKindReady(Map<String, Object> stringObjectMap, Map<String, Object> readySmartMap){

        String adKind = (String) readySmartMap.get("ad_kind");
        boolean returnValue = false;
        if (stringObjectMap.containsKey(adKind)){

            returnValue = true;
            if (!adKind.equals("standard") && !adKind.equals("native"))
                returnValue = (boolean) stringObjectMap.get(adKind);
        }
        Logger.v(TAG,"checkAdKindReady(" + adKind + ")->" + returnValue);
        return returnValue;
    }

    /**
     * Forced items skip the flow check. Otherwise the item is emitted once for each flow item that
     * shares its id or its ready type, merged each time with that flow item's settings. If the
     * banner has standard content ready, it is emitted once for every flow item. With no match it
     * is dropped.
     */
    private Observable<IContentItem> filterItemByFlow(IContentItem item, List<IContentItem> cfi, Boolean isForced) {
        return  (isForced ?
                Observable.just(item)
                :
                Observable.fromIterable(cfi)
                        .cast(IContentItem.class)
                        .filter(i -> {
                            // The get calls rely on item.id() being a ready key, which
                            // checkAndGetItemsFromType ensures when it creates the item.
                            boolean result = (i.id().equals(item.id())
                                    || i.type().equals(readyIdSmartAdWithType.get(item.id()).get("type"))
                                    || Boolean.TRUE.equals(readyIdSmartAdWithType.get(item.id()).get("standard")));
                            if (!result){
                                Logger.v(TAG,"item " + item +" blocked by Flow");
                            }
                            return result;
                        })
                        .map(iContentItem-> addSettingsFromFlow(item, iContentItem))
        );

    }

    public Observable<IContentItem> checkReadyContent(IBannerSpaceContent bse, List<IContentItem> cfi, String bannerId) {
        Map<String, Object> settingsMap = bse.settings();
        String CTAG = TAG + "-" + bannerId;
        // A missing forced setting counts as false.
        boolean isForced = settingsMap.containsKey("forced") ? (boolean) settingsMap.get("forced") : false;
         // concatMap keeps the banner space's item order while each item expands into its ready
         // clones. ad_kind is written into the arguments before isAllowed, isInternetAllowed and
         // checkAdKindReady read it.
         return  Observable.just(bse.listContentItems())
                .doOnNext(items -> Logger.d(CTAG,"checkReadyContent(bse:{" + bse.listContentItems()
                        + "},cfi{" + cfi +"}")
                )
                .flatMap(Observable::fromIterable)
                .concatMap(item -> this.checkAndGetItemsFromType(item))
                .flatMap(item -> filterItemByFlow(item, cfi, isForced)
                )
                .doOnNext(item -> addKindsToOptions(readyIdSmartAdWithType.get(item.id()),item.arguments()))
                .filter(item -> {
                    boolean result = (isAllowed(item.arguments()));
                    if (!result) Logger.v(CTAG,"blocked by isAllowed");
                    return result;
                })
                .filter(item -> {
                    boolean result = (isInternetAllowed(item.arguments()));
                    if (!result) Logger.v(CTAG,"blocked by isInternetAllowed");
                    return result;
                })
                .filter(item -> {
                    boolean result = checkAdKindReady(readyIdSmartAdWithType.get(item.id()), item.arguments());
                    if (!result) Logger.v(CTAG,"blocked by checkAdKindReady");
                    return result;
                });

    }

    /**
     * id and type are removed from the flow arguments so the merge never copies them onto the
     * banner item.
     */
    private IContentItem addSettingsFromFlow(IContentItem bsItem, IContentItem flowItem){
        Map<String, Object> flowArguments = flowItem.arguments();
        flowArguments.remove("id");
        flowArguments.remove("type");
        Map<String, Object> buffArguments = new HashMap<>();
        // If the merge throws, buffArguments stays empty and the item keeps its arguments as they
        // were.
        try {
            buffArguments = unionArguments(flowArguments, bsItem.arguments());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "error union flow and bs arguments " + e.getMessage());
        }
        bsItem.arguments().putAll(buffArguments);
        return bsItem;
    }

    /**
     * Flow keys missing from the banner arguments are copied in, and banner values win. The
     * exception is options, which is merged key by key: flow {a: 1, options: {x: 1, y: 2}} and
     * banner {options: {y: 5}} give {a: 1, options: {x: 1, y: 5}}. getJSONObject throws
     * JSONException if either options value is not a JSON object.
     */
    private Map<String, Object> unionArguments(Map<String, Object> fi, Map<String, Object> bsi) throws JSONException {
        JSONObject fiJson = DictionaryUtils.toJSONObject(fi);
        JSONObject bsiJson = DictionaryUtils.toJSONObject(bsi);

        Iterator<String> keys = fiJson.keys();

        while (keys.hasNext()){
            String currentKey = keys.next();
            if (!bsiJson.has(currentKey)){
                bsiJson.put(currentKey, fiJson.get(currentKey));
            }else {
                if (currentKey.equals("options")){
                    bsiJson.put("options", unionOptions(fiJson.getJSONObject("options"), bsiJson.getJSONObject("options")));
                }
            }
        }
        return DictionaryUtils.toMap(bsiJson);
    }

    private JSONObject unionOptions(JSONObject fiOptions, JSONObject bsiOptions) throws JSONException {
        Iterator<String> keys = fiOptions.keys();
        while (keys.hasNext()){
            String currentKey = keys.next();
            if (!bsiOptions.has(currentKey)){
                bsiOptions.put(currentKey, fiOptions.get(currentKey));
            }
        }
        return bsiOptions;
    }

    /**
     * Expands one configured item into clones whose ids are ready banner ids.
     */
    private Observable<IContentItem> checkAndGetItemsFromType(IContentItem item){
        if (readyIdSmartAdWithType.containsKey(item.id())){
           // The item id is itself a ready banner, so a single clone keeps that id and takes the
           // ready type.
           return Observable.just(item.cloneWithNewId(item.id()))
                    .doOnNext(newItem -> newItem.setType((String) readyIdSmartAdWithType.get(newItem.id()).get("type")));


        }else {
            // One clone is made for each ready banner of the same type. An interstitial item with
            // ready b1 (interstitial) and b2 (banner) yields one clone with id b1; no match yields
            // nothing.
            return Observable.fromIterable(readyIdSmartAdWithType.entrySet())
                           .filter(i -> i.getValue().get("type").equals(item.type()))
                           .map(i -> item.cloneWithNewId(i.getKey()))
                           .map(i -> {return i;});

        }
    }

    /**
     * value is the banner's ready entry and options the item's arguments; ad_kind is written at
     * the top level of the arguments.
     */
    private void addKindsToOptions(Map<String, Object> value, Map<String, Object> options) {
        Map<String,Object> optionsDict = options;
        // The rewarded flag is read from the nested options map when one exists, otherwise from
        // the arguments themselves.
        if (!options.isEmpty() && options.get("options") != null){
            optionsDict = (Map) options.get("options");
        }


        // Only Boolean entries count, so banner_id and type are skipped. The first known kind
        // decides and returns, except native, which is set and can then be overwritten by a later
        // entry; entries follow the map's iteration order. interstitial and rewarded both become
        // rewarded when rewarded is true, and interstitial otherwise.
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            if (!(entry.getValue() instanceof Boolean)) continue;
            switch (entry.getKey()) {
                case "interstitial":
                    if (
                            optionsDict.containsKey("rewarded") && (boolean)optionsDict.get("rewarded")
                            ){
                        options.put("ad_kind", "rewarded");
                        return;
                    } else {
                        options.put("ad_kind", "interstitial");
                        return;
                    }

                case "rewarded":
                    if (
                            optionsDict.containsKey("rewarded") && (boolean)optionsDict.get("rewarded")
                            ){
                        options.put("ad_kind", "rewarded");
                        return;
                    } else {
                        options.put("ad_kind", "interstitial");
                        return;
                    }
                case "internal":
                    options.put("ad_kind", "internal");
                    return;
                case "offer":
                    options.put("ad_kind", "offer");
                    return;
                case "launch_screen":
                    options.put("ad_kind", "launch_screen");
                    return;
                case "standard":
                    options.put("ad_kind", "standard");
                    return;
                case "native":
                    options.put("ad_kind", "native");
                    continue;
            }
        }

    }

    /**
     * With no ad status yet, nothing is allowed. Under RewardsOnly, for example, an interstitial
     * item is blocked.
     */
    private boolean isAllowed(Map<String, Object> eligibleValue){
        String eligibleValueAdKind = (String) eligibleValue.get("ad_kind");
        if (AdStatusHandler.getAdStatus().hasValue()){
            switch (AdStatusHandler.getAdStatus().getValue()){
                case RewardsOnly:
                    return eligibleValueAdKind.equals("rewarded");
                case OffersOnly:
                    return eligibleValueAdKind.equals("offer")
                            || eligibleValueAdKind.equals("launch_screen");
                case RewardsAndOffers:
                    return eligibleValueAdKind.equals("rewarded")
                            || eligibleValueAdKind.equals("offer")
                            || eligibleValueAdKind.equals("launch_screen");
                case AllElemets:
                    return true;
                default:
                    return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Offers and launch screens pass even offline; every other kind needs the internet state to be
     * true.
     */
    private boolean isInternetAllowed(Map<String, Object> eligibleValue){
        String eligibleValueAdKind = (String) eligibleValue.get("ad_kind");
        boolean internetState = AdStatusHandler.getInternetState().getState();
        return (eligibleValueAdKind.equals("offer")
                || eligibleValueAdKind.equals("launch_screen")
                || internetState);
    }

    /**
     * Returns true as soon as any banner has the given kind flagged true.
     */
    public boolean isAdKindContentReady(String adKind) {
        boolean returnValue = false;
        for (Map.Entry<String, Map<String, Object>> entry: readyIdSmartAdWithType.entrySet()){
            if (entry.getValue().containsKey(adKind)
                    && Boolean.TRUE.equals(entry.getValue().get(adKind))){
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    @Override
    public String toString() {
        // Used as a log prefix to tell handler instances apart.
        return  getClass().getSimpleName() + "@" + hashCode();
    }

}
