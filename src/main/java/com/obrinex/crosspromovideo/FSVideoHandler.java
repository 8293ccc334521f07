/*
 * Turns a parsed FSVideo into the nested option map the ad factory consumes, then shows it by
 * launching VideoActivity. setOptions runs a fixed chain of set* steps over the "options" submap.
 * Each step writes one group of values (ad options, cached bitmaps, icon, title, video path,
 * market URL, rating, votes, orientation) under section keys such as first_static_view and
 * second_static_view. Bitmaps and paths come from resourceManager, which is rebuilt for each
 * activity the host subject emits and is null until it emits. generateAdContent hands the options
 * cluster to VideoActivity through a static setter and starts it on the main thread.
 */
package com.obrinex.crosspromovideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.obrinex.adfactory.AdHandler;
import com.obrinex.adfactory.base.IBaseEntity;
import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.crosspromovideo.options.CPVOptionsCluster;
import com.obrinex.resourcemanager.SadResourceManager;
import com.obrinex.rxbase.Rx;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.Map;

public
class FSVideoHandler extends AdHandler {
	private final static String TAG = "eco-cpv-handler";

	private SadResourceManager resourceManager;

	/**
	 * Replays the last config passed to setLatestBanner to every new subscriber.
	 */
	BehaviorSubject<Map<String, Object>> latestBanner = BehaviorSubject.create();

	FSVideoHandler(final BehaviorSubject<Activity> host) {
		super(host);

		// A BehaviorSubject replays its current activity on subscribe, so a host that already
		// holds one sets resourceManager at once, and each later activity replaces it.
		host.doOnNext(activity -> resourceManager = new SadResourceManager(activity, "eco_video")).subscribe();
	}

	private
	Map<String, Object> setIcon(String iconPath, Map<String, Object> config) {
		final Map<String, Object> iconMap = new HashMap<>();

		// resourceManager must already be set, as for every lookup here. iconPath is used whole,
		// not cut to its last segment like the optional images, and the same icon map goes to both
		// views.
		iconMap.put("icon", resourceManager.getIOExtension().getImage(iconPath));
		setOptionsItemToConfig("first_static_view", iconMap, config);
		setOptionsItemToConfig("second_static_view", iconMap, config);

		return config;
	}

	private
	Map<String, Object> setOptionalResources(Map<String, Object> config) {
		final HashMap<String, Object> resMap = new HashMap<>();

		// Each view's images are loaded when its config is present, the second's without the first.
		setFirstStaticView(config, resMap);
		// resMap is shared, so the second view also receives the first view's background bitmap
		// unless its own background_image replaces it.
		setSecondStaticView(config, resMap);

		return config;
	}

	private
	boolean setFirstStaticView(Map<String, Object> config, Map<String, Object> resMap) {
		if (!config.containsKey("first_static_view"))
			return true;

		Map e = (Map) config.get("first_static_view");
		for (Object o : e.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			switch ((String) entry.getKey()) {
				case "background_image":
					if (!(entry.getValue() instanceof String)) break;
					// Only the last path segment is looked up, matching the name
					// FSVideo.loadResource passes to loadFile; for example, "a/b/bg.jpg" looks up
					// "bg.jpg". A bitmap that is not found is left out.
					String[] array = ((String) entry.getValue()).split("/");
					Bitmap backgroundImage = resourceManager.getIOExtension().getImage(array[array.length - 1]);
					if (backgroundImage != null)
						resMap.put((String) entry.getKey(), backgroundImage);
					break;
				default:
					break;
			}
		}
		setOptionsItemToConfig("first_static_view", resMap, config);
		return false;
	}

	private
	boolean setSecondStaticView(Map<String, Object> config, Map<String, Object> resMap) {
		if (!config.containsKey("second_static_view"))
			return true;
		Map map = (Map) config.get("second_static_view");
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			// The three star images and the background are looked up the same way, and other keys
			// and non-String values are ignored.
			switch ((String) entry.getKey()) {
				case "image_of_full_star":
				case "image_of_empty_star":
				case "image_of_half_star":
				case "background_image":
					if (!(entry.getValue() instanceof String)) break;
					String[] array = ((String) entry.getValue()).split("/");
					Bitmap image = resourceManager.getIOExtension().getImage(array[array.length - 1]);
					if (image != null)
						resMap.put((String) entry.getKey(), image);
					break;
				default:
					break;
			}
		}
		setOptionsItemToConfig("second_static_view", resMap, config);
		return false;
	}

	private
	Map<String, Object> setTitle(String title, Map<String, Object> config) {
		final Map<String, Object> nameMap = new HashMap<>();

		nameMap.put("text_of_Title", title);
		setOptionsItemToConfig("first_static_view", nameMap, config);
		setOptionsItemToConfig("second_static_view", nameMap, config);

		return config;
	}

	private
	Map<String, Object> setAdOptions(FSVideo ad, Map<String, Object> optionsMap, String smartadBehaviour) {
		final Map<String, Object> optionsMap1 = new HashMap<>();

		// rewarded and skippable are copied only when present in the options map itself.
		optionsMap1.put("banner_id", ad.getBannerId());
		optionsMap1.put("type", ad.getType());
		optionsMap1.put("smartads_behaviour", smartadBehaviour);

		if (optionsMap.containsKey("rewarded"))
			optionsMap1.put("rewarded", optionsMap.get("rewarded"));
		if (optionsMap.containsKey("skippable"))
			optionsMap1.put("skippable", optionsMap.get("skippable"));

		setOptionsItemToConfig("ad_options", optionsMap1, optionsMap);
		return optionsMap;
	}

	private
	Map<String, Object> setVideo(String videoPath, Map<String, Object> config) {
		final Map<String, Object> videoPathMap = new HashMap<>();

		videoPathMap.put("player_item", resourceManager.getPath(videoPath));
		setOptionsItemToConfig("video_options", videoPathMap, config);

		return config;
	}

	private
	Map<String, Object> setVotes(int votes, Map<String, Object> config) {
		final Map<String, Object> votesMap = new HashMap<>();

		votesMap.put("count_of_rating", votes);
		setOptionsItemToConfig("second_static_view", votesMap, config);

		return config;
	}

	private
	Map<String, Object> setRating(Double rating, Map<String, Object> config) {
		final Map<String, Object> ratingMap = new HashMap<>();

		ratingMap.put("count_of_rating_stars", rating);
		setOptionsItemToConfig("second_static_view", ratingMap, config);

		return config;
	}

	private
	Map<String, Object> setMarketUrl(String url, Map<String, Object> config) {
		final Map<String, Object> urlMap = new HashMap<>();

		urlMap.put("market_url", url);
		setOptionsItemToConfig("touch_options", urlMap, config);

		return config;
	}

	private
	Map<String, Object> setOrientation(FSVideo ad, Map<String, Object> config) {
		// Written at the top level of the options map, unlike the other values, which go under a
		// section key.
		config.put("orientation", ad.getOrientation());
		return config;
	}

	private
	Intent createIntent(CPVOptionsCluster options) {
		// options is not put into the intent. VideoActivity receives it through the static setter
		// called just before in generateAdContent, so that call must come first.
		Intent intent = new Intent(activity.getValue(), VideoActivity.class);
		return intent;
	}

	@Override
	protected
	Observable<Map<String, Object>> setOptions(IBaseEntity ad, Map options, String smartadBehaviour) {
		FSVideo videoAd = (FSVideo) ad;
		// A non-FSVideo ad fails the cast before any Observable is built. The outer map is copied
		// shallowly, so the nested "options" map taken next is the caller's own object and the
		// steps below modify it. A missing or null entry starts from an empty map.
		return Observable
				.just(new HashMap<String, Object>(options))
				.map(map -> map.get("options") == null ? new HashMap<String, Object>() : (Map<String, Object>) map.get("options"))
				.map(map -> setAdOptions(videoAd, map, smartadBehaviour))
				.map(this::setOptionalResources)
				.map(map -> setIcon(videoAd.getImage(), map))
				.map(map -> setTitle(videoAd.getTitle(), map))
				.map(map -> setVideo(videoAd.getVideoFile(), map))
				.map(map -> setMarketUrl(videoAd.getMarketUrl(), map))
				.map(map -> setRating(videoAd.getRating(), map))
				.map(map -> setVotes(videoAd.getVotes(), map))
				.map(map -> setOrientation(videoAd, map));
	}

	/**
	 * A cluster that is not a CPVOptionsCluster fails the cast, is logged and published as
	 * "fail_show_video", and the error still reaches the subscriber. Errors after observeOn, such
	 * as from startActivity, skip those two handlers. startActivity runs on the Android main
	 * thread, and the input options are emitted unchanged.
	 */
	@Override
	protected
	Observable<AdOptionsCluster> generateAdContent(AdOptionsCluster options) {
		return Observable
				.just(options)
				.doOnNext(it -> VideoActivity.setCpvOptions((CPVOptionsCluster) it))
				.map(it -> createIntent((CPVOptionsCluster) it))
				.doOnError(error -> Logger.e(TAG, error))
				.doOnError(error -> Rx.publish("fail_show_video", TAG))
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(it -> Logger.d(TAG, "main thread" + Thread.currentThread().getName()))
				.doOnNext(intent -> activity.getValue().startActivity(intent))
				.map(intent -> options);
	}

	private
	Observable<Map<String, Object>> setLatestBanner(final Map config) {
		latestBanner.onNext(config);
		// Subscribers receive config itself while the caller gets a shallow copy, so top-level
		// changes to the copy are not seen by them.
		return Observable.just(new HashMap(config));
	}
}
