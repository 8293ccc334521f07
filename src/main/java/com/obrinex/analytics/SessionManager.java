/*
 * Keeps launch and session bookkeeping for several analytics in one JSON string stored in
 * SharedPreferences: one entry per analytic name with a session counter and a per-day session
 * counter, plus a first-launch flag, the last day key and the last seen app version. init wires
 * everything up. The first activity assigns the preferences, runs the first-launch and version
 * checks synchronously, then calls Rx.publish with "session_start". Background and foreground
 * callbacks decide when a later session begins. Items arriving on the "session_start" subscription
 * run a read, ensure-entry, day-reset, increment and write pipeline. The getters read the stored
 * JSON back, so everything depends on the static sharedPreferences having been assigned first.
 */
package com.obrinex.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.obrinex.preferences.PreferenceStorage;
import com.obrinex.rxbase.ComponentCallback;
import com.obrinex.rxbase.Rx;
import com.obrinex.utils.Logger;
import com.obrinex.utils.info.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytic API for storing and incrementing session numbers and session day numbers between
 * different analytic.
 */
public final class SessionManager implements SessionInfoApi {

    /**
     * @return session numbers keyed by analytic name, or null if the stored json can't be read
     */
    static JSONObject getSessionsJson() {
        // Flattens the stored "sessions" array into an object keyed by analytic name, e.g.
        // [{"analytic":"SessionManager","session_number":3,"session_day_number":1}] becomes
        // {"SessionManager":{"session_number":3,"session_day_number":1}}. When nothing is stored
        // yet, getString returns defaultAnalyticJson, so the result is that single entry with
        // zeros.
        try {
            JSONObject jsonOnReturn = new JSONObject();
            JSONObject jsonObject = new JSONObject(sharedPreferences
                    .getString(ANALYTIC_JSON, defaultAnalyticJson));

            JSONArray literalJSONArray =
                    jsonObject.getJSONArray("sessions");
            int arrayCount = literalJSONArray.length();
            for (int i = 0; i < arrayCount; i++) {
                JSONObject literalSessionInfo = literalJSONArray.getJSONObject(i);

                JSONObject tempJSONOnReturn = new JSONObject();
                tempJSONOnReturn.put(SessionManager.SESSION_NUMBER
                        , literalSessionInfo.optInt(SessionManager.SESSION_NUMBER, 0))
                        .put(SessionManager.SESSION_DAY_NUMBER
                                , literalSessionInfo.optInt(SESSION_DAY_NUMBER, 0));

                // Missing counters become 0, but a missing "analytic" key throws and the whole
                // result is null; if two entries share a name, the later one replaces the earlier.
                jsonOnReturn.put(literalSessionInfo.getString("analytic"), tempJSONOnReturn);
            }

            return jsonOnReturn;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Reached when sharedPreferences is still unassigned, i.e. before init has seen its
            // first activity.
            e.printStackTrace();
        }

        return null;
    }

    static final String TAG = "eco-analytic-base-session-manager";

    /**
     * Null until the first activity reaches init; every read and write below dereferences it.
     */
    private static SharedPreferences sharedPreferences;


    /**
     * Used whenever nothing is stored under analytic_json; first_launch starts true so the first
     * read counts as a first launch, and "today" starts empty so the first session always resets
     * day counters.
     */
    private static final String defaultAnalyticJson = "{\n" +
            "\t\"first_launch\": true,\n" +
            "\t\"today\": \"\",\n" +
            "\t\"modified_version\": \"\",\n" +
            "\t\"target_version\": \"\",\n" +
            "\t\"sessions\": [{\n" +
            "\t\t\"analytic\": \"" + SessionManager.SESSION_MANAGER + "\",\n" +
            "\t\t\"session_number\": 0,\n" +
            "\t\t\"session_day_number\": 0\n" +
            "\t}]\n" +
            "}";

    public static final String SESSION_MANAGER = "SessionManager";
    public static final String SESSION_NUMBER = "session_number";
    public static final String SESSION_DAY_NUMBER = "session_day_number";

    /**
     * ANALYTIC_JSON is the key holding the whole JSON; APP_INSTALL_PREF is the preferences file
     * name passed to getSharedPreferences.
     */
    private static final String ANALYTIC_JSON = "analytic_json";
    private static final String TODAY = "today";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String APP_INSTALL_PREF = "app_install";
    private static final String MODIFIED_VERSION = "modified_version";
    private static final String TARGET_VERSION = "target_version";

    private static BehaviorSubject<Integer> innerSessionNumber = BehaviorSubject.create();

    private static BehaviorSubject<Integer> innerSessionDayNumber = BehaviorSubject.create();

    /**
     * Set when the class loads and again when a new session starts, so getSessionDuration measures
     * the current session.
     */
    private static BehaviorSubject<Long> innerSessionStartTime = BehaviorSubject
            .createDefault(new Date().getTime());

    /**
     * Compared with strict greater-than in the foreground filter, so a gap of exactly 300000 ms
     * does not start a new session.
     */
    private static final int SESSION_END_THRESHOLD = 300000; // 5 * 60 * 1000 milliseconds = 5 min;

    /**
     * fromCallable runs the parse on the subscribing thread; observeOn only moves the downstream
     * steps to the io scheduler.
     */
    private static Single<JSONObject> readJson() {
        return Single.fromCallable(() -> new JSONObject(sharedPreferences
                .getString(ANALYTIC_JSON, defaultAnalyticJson)))
                .observeOn(Schedulers.io());
    }

    private static void writeJson(JSONObject jsonObject) {
        // apply updates the in-memory preferences at once and writes to disk later, so a readJson
        // right after sees the new string.
        sharedPreferences.edit().putString(ANALYTIC_JSON, jsonObject.toString()).apply();
    }

    static void init(BehaviorSubject<Activity> currentActivity) {
        // concatMap handles one analytic name at a time, so each read-modify-write finishes and is
        // written before the next read starts; with a merging operator two reads could see the
        // same counters and one increment would be lost. Day reset must precede the increment so
        // the first session of a new day ends at day number 1, not 0.
        Rx.subscribePublisher("session_start")
                .concatMap(analyticName -> readJson()
                        .map(jsonObject -> Pair.create(jsonObject, analyticName))
                        .flatMap(SessionManager::analyticExist)
                        .flatMap(SessionManager::firstLaunchOfDay)
                        .flatMap(SessionManager::incSessionNumbers)
                        .toObservable()
                        .doOnNext(jsonObjectStringPair -> Logger
                                .d(TAG, jsonObjectStringPair.toString()))
                        .map(jsonObjectStringPair -> jsonObjectStringPair.first)
                ).subscribe(SessionManager::writeJson,
                throwable -> {
                    // Any error terminates this subscription, after which further "session_start"
                    // items are no longer counted.
                    throw new OnErrorNotImplementedException(throwable);
                });

        // The preferences are assigned from the first activity only. That assignment must come
        // before firstLaunchAfterInstall and the session_start publish, because both read
        // sharedPreferences. firstLaunchAfterInstall has written its copy of the stored JSON
        // before session_start reads it.
        currentActivity
                .take(1)
                .doOnNext(activity -> sharedPreferences = activity
                        .getSharedPreferences(APP_INSTALL_PREF, Context.MODE_PRIVATE))
                .doOnNext(SessionManager::firstLaunchAfterInstall)
                .doOnNext(activity -> Analytic.newSession.onNext(activity))
                .subscribe(activity -> Rx.publish("session_start", SESSION_MANAGER, activity));


        // The background time is stored under session_end_track_timer so the foreground chain can
        // read it back; e.g. background at 1,000,000 ms and foreground at 1,400,000 ms gives
        // 400,000 > 300,000, so a new session starts, whereas foreground at 1,200,000 gives
        // 200,000 and nothing happens. A zero reading is skipped.
        ComponentCallback.onBackground
                .doOnNext(activity -> Analytic.appHide.onNext(activity))
                .map(obj -> DeviceInfo.getSystemTime())
                .doOnNext(time -> PreferenceStorage
                        .putLong(currentActivity.getValue(), "analytic_base_preference"
                                , "session_end_track_timer", time))
                .subscribe(time -> Logger.d(TAG, "onBackground:" + DeviceInfo.getSystemTime()),
                        throwable -> {
                            throw new OnErrorNotImplementedException(throwable);
                        });

        // A new session starts when the app was in background longer than the threshold
        ComponentCallback.onForeground
                .map(app -> PreferenceStorage.getLong(currentActivity.getValue()
                        , "analytic_base_preference", "session_end_track_timer"))
                .doOnNext(time -> Logger
                        .d(TAG, "onForeground:" + DeviceInfo.getSystemTime()))
                .filter(time -> time != 0)
                .doOnNext(time -> Logger
                        .d(TAG, "timer_diff:" +
                                (DeviceInfo.getSystemTime() - time)
                                + " milliseconds"))
                .filter(time -> (DeviceInfo.getSystemTime() - time) > SESSION_END_THRESHOLD)
                .map(time -> currentActivity.getValue())
                .doOnNext(activity -> innerSessionStartTime.onNext(new Date().getTime()))
                .doOnNext(activity -> Analytic.newSession.onNext(activity))
                .doOnNext(act -> Logger.d(TAG, "session_start"))
                .subscribe(activity -> Rx.publish("session_start", SESSION_MANAGER, activity),
                        throwable -> {
                            throw new OnErrorNotImplementedException(throwable);
                        });
    }

    /**
     * blockingSubscribe holds the calling thread until the first-launch flag and version check are
     * done and written, so the steps that follow in init's first-activity chain see the updated
     * JSON.
     */
    private static void firstLaunchAfterInstall(Activity activity) {
        readJson()
                .toObservable()
                .flatMap(SessionManager::firstLaunch)
                .map(jsonObject -> checkUpdate(jsonObject, activity))
                .blockingSubscribe(jsonObject -> Logger.d(TAG, ""), throwable -> {
                    throw new OnErrorNotImplementedException(throwable);
                });
    }

    private static Observable<JSONObject> firstLaunch(JSONObject js) {
        // A missing flag counts as true. On a first launch the flag is set to false and written
        // before "first_launch_event" is passed to Rx.publish, so the event is tied to a single
        // launch; otherwise defaultIfEmpty passes the unchanged object on, and both branches emit
        // the same instance.
        return Observable
                .just(js)
                .filter(jsonObject -> jsonObject.optBoolean(FIRST_LAUNCH, true))
                .flatMap(aBoolean -> Observable.fromCallable(() -> js.put(FIRST_LAUNCH, false)))
                .doOnNext(SessionManager::writeJson)
                .doOnNext(json -> Rx.publish("first_launch_event", SESSION_MANAGER))
                .defaultIfEmpty(js);
    }

    private static JSONObject checkUpdate(JSONObject jsonObject, Activity activity)
            throws JSONException {

        String modifiedVersion = jsonObject.optString(MODIFIED_VERSION, "");
        String curVersion = "";
        try {
            // If the package lookup fails, curVersion stays empty and is compared and stored as
            // such.
            curVersion = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Same version as last recorded: nothing is written or published.
        if (curVersion.equals(modifiedVersion)) {
            return jsonObject;
        }

        // An empty stored version means no version was recorded yet, so a fresh install only
        // records its version; e.g. stored "1.2" and current "1.3" publish app_update with
        // modified_version 1.2 and target_version 1.3.
        if (!modifiedVersion.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put(MODIFIED_VERSION, modifiedVersion);
            params.put(TARGET_VERSION, curVersion);
            Rx.publish("analytic_app_event", SESSION_MANAGER
                    , "event_name", "app_update", "map", params);
        }

        // Stores the current version so the update is reported once; the next launch on "1.3"
        // returns at the equality check.
        jsonObject.put(MODIFIED_VERSION, curVersion);
        writeJson(jsonObject);

        return jsonObject;
    }

    private static Single<Pair<JSONObject, String>> analyticExist(
            Pair<JSONObject, String> jsonObject) {

        // Mutates the JSON inside the pair and returns the same pair; incSessionNumbers only
        // updates existing entries, so without this step a new analytic name would never be
        // counted.
        return Single.fromCallable(() -> {
            JSONArray check = jsonObject.first.getJSONArray("sessions");
            boolean isAnalyticExists = false;
            int checkCount = check.length();
            for (int j = 0; j < checkCount; j++) {
                JSONObject temp = check.getJSONObject(j);
                if (temp.getString("analytic").equals(jsonObject.second)) {
                    isAnalyticExists = true;
                    break;
                }
            }

            if (isAnalyticExists) {
                return jsonObject;
            }

            jsonObject.first.getJSONArray("sessions")
                    .put(new JSONObject() {{
                        put("analytic", jsonObject.second);
                        put(SessionManager.SESSION_NUMBER, 0);
                        put(SessionManager.SESSION_DAY_NUMBER, 0);
                    }});

            return jsonObject;
        });
    }

    private static Single<Pair<JSONObject, String>> firstLaunchOfDay(
            Pair<JSONObject, String> jsonObject) {

        // The key is computed when this step runs, in the device's default time zone, so the day
        // rolls over at local midnight.
        String today = getCurDayMonthYear();
        boolean differentDate = !jsonObject.first
                .optString(TODAY, "")
                .equals(today);

        // On a new day every entry's day counter is reset, not only the one for the current
        // analytic; session numbers are kept.
        return differentDate ? Single.fromCallable(() -> {
            jsonObject.first.put(TODAY, today);

            JSONArray array = jsonObject.first.getJSONArray("sessions");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject temp = array.getJSONObject(i);
                temp.put(SESSION_DAY_NUMBER, 0);
            }

            return jsonObject;
        }) : Single.just(jsonObject);
    }

    private static String getCurDayMonthYear() {
        Date curDate = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);

        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int month = cal.get(Calendar.MONTH);
        final int year = cal.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, so the middle part runs 0 to 11; the key only has to
        // differ between days.
        return String.format("%s|%s|%s", day, month, year);
    }

    private static Single<Pair<JSONObject, String>> incSessionNumbers(
            Pair<JSONObject, String> jsonObject) {

        // Every entry with a matching name gets both counters raised by one, e.g. session 4 and
        // day 2 become 5 and 3; after a day reset the day counter goes from 0 to 1.
        return Single.fromCallable(() -> {
            JSONArray array = jsonObject.first.getJSONArray("sessions");
            int arrayCount = array.length();
            for (int i = 0; i < arrayCount; i++) {
                JSONObject temp = array.getJSONObject(i);
                if (temp.getString("analytic").equals(jsonObject.second)) {
                    temp.put(SESSION_NUMBER, temp.optInt(SESSION_NUMBER, 0) + 1)
                            .put(SESSION_DAY_NUMBER, temp
                                    .optInt(SESSION_DAY_NUMBER, 0) + 1);
                }
            }

            return jsonObject;
        });
    }

    @Override
    public int getSessionNumber() {
        // Returns only the SessionManager entry's count, blocking the caller. -1 means reading or
        // parsing failed, including when sharedPreferences is still null, and 0 means no such
        // entry; onErrorReturnItem comes first, so an error never falls through to the 0 default.
        return readJson()
                .toObservable()
                .map(jsonObject -> jsonObject.getJSONArray("sessions"))
                .flatMap(jsonArray -> Observable.range(0, jsonArray.length())
                        .map(jsonArray::getJSONObject))
                .filter(jsonObject ->
                        SESSION_MANAGER.equals(jsonObject.optString("analytic")))
                .firstElement()
                .map(jsonObject -> jsonObject.optInt(SESSION_NUMBER, 0))
                .onErrorReturnItem(-1)
                .defaultIfEmpty(0)
                .blockingGet();
    }

    @Override
    public int getSessionDayNumber() {
        // Same lookup and fallbacks as getSessionNumber, returning the day counter instead.
        return readJson()
                .toObservable()
                .map(jsonObject -> jsonObject.getJSONArray("sessions"))
                .flatMap(jsonArray -> Observable.range(0, jsonArray.length())
                        .map(jsonArray::getJSONObject))
                .filter(jsonObject ->
                        SESSION_MANAGER.equals(jsonObject.optString("analytic")))
                .firstElement()
                .map(jsonObject -> jsonObject.optInt(SESSION_DAY_NUMBER, 0))
                .onErrorReturnItem(-1)
                .defaultIfEmpty(0)
                .blockingGet();
    }

    @Override
    public long getSessionDuration() {
        Date curDate = new Date();
        // Integer division truncates, so 125,999 ms since the start reports 125 seconds.
        return (curDate.getTime() - innerSessionStartTime.getValue()) / 1000;
    }
}
