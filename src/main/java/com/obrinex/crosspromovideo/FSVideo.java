/*
 * Holds one full-screen video promo parsed from a parameter map. The constructor picks the video
 * file for the given orientation, parseParams reads the image, title, votes, rating and market
 * URL, and loadResource loads the image and then the video through SadResourceManager. Each parser
 * is an Rx chain over getParams() that writes its field on success and, on failure, stores the
 * error in the shared exception field instead of throwing. parseParams turns a stored error into a
 * RuntimeException only after all its parsers have run. loadResource replaces image and videoFile
 * with the locations the loader reports, so the getters return those afterwards.
 */
package com.obrinex.crosspromovideo;

import android.content.Context;

import com.obrinex.adfactory.base.BaseEntity;
import com.obrinex.resourcemanager.SAdResourceListener;
import com.obrinex.resourcemanager.SadResourceManager;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;

public
class FSVideo extends BaseEntity {
	private static final transient String TAG = "eco-ad-entity-fsvideo";

	/**
	 * Passed to every parsing exception as the context name, so errors from this type identify it.
	 */
	private final String className = "FSVideo";

	private String orientation;
	/**
	 * Set by portrait from the orientation-specific key, then replaced by the loaded path in
	 * loadResource.
	 */
	private String videoFile;

	private String image;
	private String title;
	private int    votes;
	private double rating;
	private String marketUrl;

	/**
	 * orientation must be non-null, since portrait calls equals on it. A missing or empty video
	 * entry does not throw here; it is left in exception.
	 */
	protected
	FSVideo(Map<String, Object> params, String orientation) {
		super(params);
		this.orientation = orientation;

		// get video
		portrait(orientation);
	}

	/*
	Getters
	 */
	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public int getVotes() {
		return votes;
	}

	public double getRating() {
		return rating;
	}

	/*
	Misc
	 */

	public String getMarketUrl() {
		return marketUrl;
	}

	// Video file
	public String getVideoFile() {
		return videoFile;
	}

	private
	void portrait(final String orientation) {
		// Any value other than exactly "portrait", such as "Portrait" or "landscape", selects the
		// landscape key.
		final String key = orientation.equals("portrait") ? "video_file_portrait" : "video_file_landscape";

		// The value must be a non-empty String. A missing or empty value ends in switchIfEmpty's
		// not-found error, and a non-String fails the cast and is wrapped by onErrorResumeNext.
		// videoFile is assigned only on success.
		getParams()
				.filter(params -> params.containsKey(key))
				.map(params -> (String) params.get(key))
				.filter(o -> !o.isEmpty())
				.map(o -> videoFile = o)
				.onErrorResumeNext(error -> Observable
						.error(new EcoParametersParsingException("portrait", className, error)))
				.switchIfEmpty(Observable.<String>error(new EcoParametersParsingException("FSvideo: video not found", className)))
				.subscribe(o -> Logger.v(TAG, String.format("video: %s", o)), error -> this.exception = (EcoRuntimeException) error);
	}

	@Override
	public
	void parseParams(Map<String, Object> params) {
		super.parseParams(params);
		image();
		title();
		votes();
		rating();
		marketUrl();

		// Each parser overwrites exception on failure, so only the last recorded error is wrapped.
		if (this.exception != null) {
			throw new RuntimeException(this.exception);
		}
	}

	private
	void marketUrl() {
		// Required: a missing key becomes a parsing error, and unlike the video no empty-string
		// check is made.
		getParams()
				.filter(params -> params.containsKey("market_url"))
				.map(params -> (String) params.get("market_url"))
				.map(it -> this.marketUrl = it)
				.onErrorResumeNext(error -> Observable
						.error(new EcoParametersParsingException("market_url", className, error)))
				.switchIfEmpty(Observable.<String>error(new EcoParametersParsingException("market_url", className)))
				.subscribe(o -> Logger.v(TAG, String.format("market_url: %s", o)), error -> this.exception = (EcoRuntimeException) error);
	}

	private
	void rating() {
		// Optional: a missing key yields 4.5. The cast unboxes a Double, so a value stored as an
		// Integer, such as 4, fails with ClassCastException and is recorded as a rating error,
		// while 4.0 passes.
		getParams()
				.filter(params -> params.containsKey("rating"))
				.map(params -> (double) params.get("rating"))
				.defaultIfEmpty(4.5d)
				.map(it -> this.rating = it)
				.onErrorResumeNext(error -> Observable
						.error(new EcoParametersParsingException("rating", className, error)))
				.subscribe(o -> Logger.v(TAG, String.format("rating: %s", o)), error -> this.exception = (EcoRuntimeException) error);
	}

	private
	void votes() {
		// Optional with default 87340. The value must be an Integer, so a Long such as 100L is
		// recorded as a votes error.
		getParams()
				.filter(params -> params.containsKey("votes"))
				.map(params -> (int) params.get("votes"))
				.defaultIfEmpty(87340)
				.map(it -> this.votes = it)
				.onErrorResumeNext(error -> Observable
						.error(new EcoParametersParsingException("votes", className, error)))
				.subscribe(o -> Logger.v(TAG, String.format("votes: %s", o)), error -> this.exception = (EcoRuntimeException) error);
	}

	private
	void title() {
		// Required like the image and market URL: a missing key, or a value that is not a String,
		// is recorded in exception.
		getParams()
				.filter(params -> params.containsKey("title"))
				.map(params -> (String) params.get("title"))
				.map(it -> this.title = it)
				.onErrorResumeNext(error -> Observable
						.error(new EcoParametersParsingException("title", className, error)))
				.switchIfEmpty(Observable.<String>error(new EcoParametersParsingException("title", className)))
				.subscribe(o -> Logger.v(TAG, String.format("title: %s", o)), error -> this.exception = (EcoRuntimeException) error);
	}

	/*
	Parsing
	 */
	private
	void image() {
		getParams()
				.filter(params -> params.containsKey("image"))
				.map(params -> (String) params.get("image"))
				.map(it -> this.image = it)
				.onErrorResumeNext(error -> Observable
						.error(new EcoParametersParsingException("image", className, error)))
				.switchIfEmpty(Observable.<String>error(new EcoParametersParsingException("image", className)))
				.subscribe(o -> Logger.v(TAG, String.format("image: %s", o)), error -> this.exception = (EcoRuntimeException) error);
	}

	public
	String getOrientation() {
		return orientation;
	}

	@Override
	public
	Observable<Object> loadResource(Context context, String folderPath) {
		// Each call builds its own manager for the "eco_video" store.
		final SadResourceManager resourceManager = new SadResourceManager(context, "eco_video");

		return Observable
				.create(emitter -> {
					// image
					String[] array = image.split("/");

					// The last path segment names the file, so "promo/icons/app.png" gives
					// "app.png". The source is folderPath + image.
					String filename = array[array.length - 1];
					resourceManager.loadFile(folderPath + image, filename, new SAdResourceListener() {
						@Override
						public
						void didLoadResource(String url) {
							// From here getImage returns the loaded location rather than the
							// parsed one.
							image = url;

							emitter.onNext(url);
						}

						@Override
						public
						void didFailToLoadResource(String url, Throwable e) {
							// tryOnError drops the error if the stream is already disposed instead
							// of sending it to the global handler. An error here stops the chain
							// before the video step.
							emitter.tryOnError(e);
						}
					});
				})
				.flatMap(o -> Observable.<String>create(emitter -> {
					// video
					String[] array = videoFile.split("/");

					// The video starts loading only after the image emits, and the resulting
					// Observable emits the video's path.
					String filename = array[array.length - 1];
					resourceManager.loadFile(folderPath + videoFile, filename, new SAdResourceListener() {
						@Override
						public
						void didLoadResource(String path) {
							videoFile = path;

							emitter.onNext(path);
						}

						@Override
						public
						void didFailToLoadResource(String path, Throwable error) {
							emitter.tryOnError(error);
						}
					});
				}));
	}

}
