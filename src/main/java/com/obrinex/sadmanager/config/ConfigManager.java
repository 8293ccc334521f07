/*
 * Drives the fetching, validation and applying of remote ad configuration through
 * ACSConfigManager. The constructor registers a listener and requests a fetch for the providers
 * listed under acs.options. When a fetch arrives, the smartads and smartads_behaviour providers go
 * through validation: it builds a temporary SmartAds, SmartAdLoader and ContentAvailableHandler
 * and priority-loads the first ads of the behaviour flow. If that load succeeds, those objects are
 * stored in the fields and ACSConfigManager applies the waiting config. When an update is
 * reported, updateConfig parses the behaviour into a SmartAdsBehavior and publishes an
 * UpdateConfig built with the stored objects. Error messages go out through errorUpdateConfig()
 * and results through successUpdateConfig().
 */
package com.obrinex.sadmanager.config;

import android.util.Pair;

import com.obrinex.acsconfig.ACSConfigManager;
import com.obrinex.acsconfig.ACSConfigManagerListener;
import com.obrinex.acsconfig.ACSProvider;
import com.obrinex.acsconfig.ACSProviderConfig;
import com.obrinex.acsconfig.AcsConfig;
import com.obrinex.sadmanager.ContentAvailableHandler;
import com.obrinex.sadmanager.loading.SmartAdLoader;
import com.obrinex.sadmanager.smartads.SmartAds;
import com.obrinex.sadmanager.smartadsbehavior.SmartAdsBehavior;
import com.obrinex.sadmanager.smartadsbehavior.bannerSpace.BannerSpace;
import com.obrinex.sadmanager.smartadsbehavior.flow.Flow;
import com.obrinex.sadmanager.smartadsbehavior.settings.content.ContentSettings;
import com.obrinex.sadmanager.smartadsbehavior.settings.global.ContentGlobalSettings;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.DictionaryUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.SingleSubject;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager implements IConfigManager {

    private SmartAds smartAds;

    private SmartAdLoader loader;

    private ContentAvailableHandler available;

    /**
     * Pairs an error message with the providers it concerns. As a BehaviorSubject, it replays the
     * latest pair to each new subscriber.
     */
    private BehaviorSubject<Pair<String, List<ACSProvider>>> errorUpdateConfig = BehaviorSubject.create();

    /**
     * Holds the latest UpdateConfig published by updateConfig and replays it to late subscribers.
     */
    private BehaviorSubject<IUpdateConfig> updateConfig = BehaviorSubject.create();

    /**
     * Replaced on every validation; succeeds with the provider list once the priority load of that
     * validation emits.
     */
    private SingleSubject<List<ACSProvider>> responseValidation = SingleSubject.create();

    public ConfigManager(JSONObject sadConfig) {
        if (sadConfig.has("acs")) {
            try {
                JSONObject acsConfig = sadConfig.getJSONObject("acs");
                if (acsConfig.has("options")) {
                    // The listener is registered before the fetch is requested, so callbacks from
                    // this fetch reach it.
                    ACSConfigManager.addListener(this.acsConfigManagerListener);
                    ACSConfigManager.fetchConfigForProviders(this.getSmartAdsProviderFromOptions(acsConfig.optJSONArray("options")));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Accepts every option, so each entry of options becomes a provider.
     */
    private static boolean checkSmartAdsProvider(JSONObject provider) {
        return true;
    }

    private List<ACSProvider> getSmartAdsProviderFromOptions(JSONArray options) {
        // Runs synchronously through blockingGet; each option object becomes an ACSProvider keyed
        // by its "provider" string and keeps the whole object.
        return Observable.range(0, options.length()).map(options::getJSONObject).filter(ConfigManager::checkSmartAdsProvider).map(provider -> new ACSProvider(provider.optString("provider"), provider)).toList().blockingGet();
    }

    @Override
    public void requestValidation(String provider, AcsConfig acsConfig, List<ACSProvider> providers) {
        Logger.v(TAG, "requestValidation(" + provider + "," + acsConfig + "," + providers + ")");

        ACSProviderConfig currentProviderConfig = ACSConfigManager.currentConfig().getConfigForProvidersKeys(provider);
        ACSProviderConfig waitingProviderConfig = ACSConfigManager.waitingConfig().getConfigForProvidersKeys(provider);

        // A differing version means the fetched config is newer than the applied one
        JSONObject behavior = new JSONObject();
        if (!currentProviderConfig.getVersion().equals(waitingProviderConfig.getVersion())) {
            behavior = (JSONObject) acsConfig.getConfigForProvidersKeys(provider).getContentValue("config");
        } else {
            behavior = ACSConfigManager.currentConfig().getConfigForProvidersKeys(provider).getConfig();
        }
        // Ad definitions always come from the fetched smartads provider, whichever behaviour
        // source was chosen above.
        JSONArray items = (JSONArray) acsConfig.getConfigForProvidersKeys("smartads").getContentValue("items");

        try {
            SmartAds tempSmartAds = new SmartAds(DictionaryUtils.toList(items));
            SmartAdLoader tempSmartAdLoader = new SmartAdLoader(tempSmartAds);
            ContentAvailableHandler tempContentAvailableHandler = new ContentAvailableHandler(tempSmartAdLoader.loaded(), false);

            // The loader puts the ads that the flow shows first at the head of its queue.
            tempSmartAdLoader.makePriorityLoadingQueue(ConfigManager.this.getFirstAdTypeOrId(behavior));

            // On the first priority-load emission, the temporary objects become the live fields,
            // in this order, and then responseValidation succeeds. An emission from priorityError
            // only pushes a message to errorUpdateConfig.
            Observable<Serializable> update = Observable.merge(tempSmartAdLoader.priorityLoad().doOnNext(__ -> smartAds = tempSmartAds).doOnNext(__ -> loader = tempSmartAdLoader).doOnNext(__ -> available = tempContentAvailableHandler).doOnNext(__ -> responseValidation.onSuccess(providers)), tempSmartAdLoader.priorityError().doOnNext(__ -> errorUpdateConfig.onNext(Pair.create("no need to update provider[" + provider + "]", providers))));
            Observable<Long> timeLimit = Observable.timer(2, TimeUnit.SECONDS);

            // combineLatest emits only after both the 2-second timer and update have emitted. If
            // the load finishes at 0.5 s, the fields are set at 0.5 s but this subscriber sees the
            // value at 2 s.
            Observable.combineLatest(timeLimit, update, (t, u) -> u).take(1).doOnError(e -> {
                errorUpdateConfig.onNext(Pair.create("no need to update provider[" + provider + "]", providers));
            }).subscribe(updateConfig -> {
                Logger.v(TAG, "validation passed for providers:" + providers);
            }, error -> Logger.e(TAG, "validation error", error));
        } catch (JSONException e) {
            // Reached when building the temporary SmartAds throws JSONException; nothing is stored
            // and responseValidation is not signalled.
            errorUpdateConfig.onNext(Pair.create("no need to update provider[" + provider + "] because exception error", providers));
        }
    }

    private List<String> getFirstAdTypeOrId(JSONObject behavior) {
        // Walks flow.items, then each item's content.items, skips leading launch_screen and delay
        // entries, and takes entries up to and including the next delay. For types [launch_screen,
        // delay, A, B, delay, C] the run is [A, B, delay]. If the behaviour has no flow, the
        // result is an empty list.
        return Observable.just(behavior).filter(c -> c.has("flow")).map(c -> c.optJSONObject("flow")).filter(c -> c.has(("items"))).map(c -> c.optJSONArray("items")).flatMap(RxUtils::fromJsonArray).filter(c -> c.has("content")).map(c -> c.optJSONObject("content")).filter(c -> c.has("items")).map(c -> c.optJSONArray("items")).flatMap(RxUtils::fromJsonArray).skipWhile(c -> {
            if (c.optString("type").equals("launch_screen") || (c.optString("type").equals("delay"))) {
                return true;
            }
            return false;
        }).takeUntil(c -> {
            if (c.optString("type").equals(("delay"))) {
                return true;
            }
            return false;
        }).map(c -> {
            // An entry without a type contributes its id instead.
            return c.has(("type")) ? c.optString("type") : c.optString("id");
        }).toList().toObservable().doOnNext((list) -> {
            // Drop the last collected entry, the one that ended the run
            if (!list.isEmpty()) list.remove(list.size() - 1);
        }).map(list -> list).singleOrError().blockingGet();
    }

    private Single<List<String>> updateConfig(AcsConfig acsConfig, List<String> updatedProviders) {
        // A provider counts as present if it was just updated or if the config already holds it.
        boolean isContainSmartAds = (updatedProviders.contains("smartads") || acsConfig.getConfigForProvidersKeys("smartads") != null);
        boolean isContainBehaviour = (updatedProviders.contains("smartads_behaviour") || acsConfig.getConfigForProvidersKeys("smartads_behaviour") != null);

        if (!isContainSmartAds || !isContainBehaviour) {
            return Single.error(new RuntimeException("No smartads or smartads_behavior in config"));
        }

        String version = (String) acsConfig.getConfigForProvidersKeys("smartads_behaviour").getContentValue("version");

        // The behaviour config must hold flow, content_global_settings, banner_space and
        // content_settings. If any is missing, the filter empties the stream and singleOrError
        // fails with NoSuchElementException. The work runs on the computation scheduler and starts
        // only when the returned Single is subscribed.
        return Observable.just((JSONObject) acsConfig.getConfigForProvidersKeys("smartads_behaviour").getContentValue("config")).observeOn(Schedulers.computation()).filter(behavior -> behavior.has("flow") && behavior.has("content_global_settings") && behavior.has("banner_space") && behavior.has("content_settings")).singleOrError().doOnSuccess(behavior -> {
            JSONObject flowJson = behavior.optJSONObject("flow");
            JSONObject bannerSpaceJson = behavior.optJSONObject("banner_space");
            JSONObject globalSettingsJson = behavior.optJSONObject("content_global_settings");
            JSONObject contentSettingsJson = behavior.optJSONObject("content_settings");

            Flow flow = new Flow(DictionaryUtils.toMap(flowJson));
            BannerSpace bannerSpace = new BannerSpace(DictionaryUtils.toMap(bannerSpaceJson));
            ContentSettings contentSettings = new ContentSettings(DictionaryUtils.toMap(contentSettingsJson));
            ContentGlobalSettings globalSettings = new ContentGlobalSettings(DictionaryUtils.toMap(globalSettingsJson));

            SmartAdsBehavior smartAdsBehavior = new SmartAdsBehavior(version, flow, bannerSpace, contentSettings, globalSettings);

            // smartAds is still null only if no validation has stored its objects; it is then
            // built directly from the config, with true passed to ContentAvailableHandler where
            // validation passes false.
            if (this.smartAds == null) {
                JSONArray items = (JSONArray) acsConfig.getConfigForProvidersKeys("smartads").getContentValue("items");
                this.smartAds = new SmartAds(DictionaryUtils.toList(items));
                this.loader = new SmartAdLoader(smartAds);
                this.available = new ContentAvailableHandler(loader.loaded(), true);
            }

            UpdateConfig updateConfig = new UpdateConfig(this.smartAds, smartAdsBehavior, this.loader, this.available);

            Logger.v(TAG, "successUpdateConfig ->" + updateConfig);
            this.updateConfig.onNext((UpdateConfig) updateConfig);
        }).map(config -> updatedProviders);
    }

    @Override
    public Observable<String> errorUpdateConfig() {
        // Only errors whose provider list includes smartads or smartads_behaviour are passed on,
        // and only their message is emitted.
        return this.errorUpdateConfig.filter(error -> {
            for (ACSProvider provider : error.second) {
                if (provider.getKeyProvider().equals("smartads") || provider.getKeyProvider().equals("smartads_behaviour")) {
                    return true;
                }
            }
            return false;
        }).map(error -> error.first);
    }

    @Override
    public Observable<IUpdateConfig> successUpdateConfig() {
        return this.updateConfig;
    }

    private static String TAG = "eco-sad-config-manager";

    private ACSConfigManagerListener acsConfigManagerListener = new ACSConfigManagerListener() {
        @Override
        public void didFetchConfigForProviders(AcsConfig config, List<ACSProvider> providers) {
            Logger.v(TAG, "didFetchConfigForProviders");

            // Only the two ad providers continue. If none match, validation still runs with an
            // empty list, and any error it reports is then dropped by errorUpdateConfig().
            Observable.fromIterable(providers).observeOn(Schedulers.io()).filter(provider -> {
                if (provider.getKeyProvider().equals("smartads_behaviour") || provider.getKeyProvider().equals("smartads")) {
                    return true;
                }
                // ACSConfigManager applies the waiting config only after responseValidation
                // succeeds; the providers returned by that call are logged.
                return false;
            }).toList().flatMap(updatedProviders -> ConfigManager.this.validation(config, updatedProviders)).map(ACSConfigManager::applyWaitingConfigForProviders).subscribe(updatedProviders -> Logger.d(TAG, "applyWaitingConfigForProviders " + updatedProviders), error -> Logger.e(TAG, error.getMessage()));
        }

        @Override
        public void didFailToFetchConfigWithErrorForProviders(String error, List<ACSProvider> providers) {
            Logger.v(TAG, "didFailToFetchConfigWithErrorForProviders:" + providers);
            // Fetch failures are forwarded unchanged with the provider list, so the filter in
            // errorUpdateConfig() can decide whether to publish them.
            errorUpdateConfig.onNext(Pair.create(error, providers));
        }

        @Override
        public void didUpdateConfigForProviders(AcsConfig config, List<String> updatedProviders) {
            Logger.v(TAG, "didUpdateConfigForProviders");
            // Subscribing here is what runs updateConfig. Failures such as missing providers or
            // behaviour keys are only logged.
            ConfigManager.this.updateConfig(config, updatedProviders).subscribe((res) -> {
            }, (error) -> {
                Logger.e(TAG, error);
            });
        }
    };

    private Single<List<ACSProvider>> validation(AcsConfig acsConfig, List<ACSProvider> updatedProviders) {
        // Validation is always run against the smartads_behaviour provider. Each fetch gets a new
        // SingleSubject, which succeeds only when its own validation passes.
        this.responseValidation = SingleSubject.create();
        // The field must be replaced before requestValidation, because the success callback reads
        // responseValidation when the load emits.
        this.requestValidation("smartads_behaviour", acsConfig, updatedProviders);
        return this.responseValidation;
    }
}
