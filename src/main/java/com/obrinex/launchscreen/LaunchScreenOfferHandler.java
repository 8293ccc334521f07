/*
 * Decides when a launch-screen offer is ready: its listener gathers the keys of all ready content
 * and, if the configured event name is among them, emits that name into a BehaviorSubject. The
 * name is emitted only in forced mode. LaunchScreenManager reads the subject when the screen
 * closes, to log the event.
 */
package com.obrinex.launchscreen;

import com.obrinex.launchscreen.options.LSOptionsCluster;
import com.obrinex.sadmanager.SAdManagerListener;
import com.obrinex.sadmanager.SAdManagerListenerImpl;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.Map;

public class LaunchScreenOfferHandler {

    private static final String TAG = "eco-launchScreen-offer";

    private final boolean isForceEvent;
    private final String eventName;
    private final SAdManagerListener launchScreenContentSAdManagerListener;
    /**
     * A BehaviorSubject, so a subscriber that arrives after the emission, such as the manager on
     * close, still receives the latest event name.
     */
    private final BehaviorSubject<String> launchScreenOfferEvent = BehaviorSubject.create();


    public SAdManagerListener getLaunchScreenContentSAdManagerListener() {
        return launchScreenContentSAdManagerListener;
    }

    public BehaviorSubject<String> getLaunchScreenOfferEvent() {
        return launchScreenOfferEvent;
    }

    public LaunchScreenOfferHandler(LSOptionsCluster optionsCluster) {
        // Only the mode "forced" enables emission; with any other mode, sendReadyToShowEventName
        // only logs.
        isForceEvent = optionsCluster.getMode().equals("forced");
        eventName = optionsCluster.getEvent();

        launchScreenContentSAdManagerListener = new SAdManagerListenerImpl() {
            @Override
            public void contentIsReady(List<Map<String, Map<String, Object>>> launchScreenEntities) {
                super.contentIsReady(launchScreenEntities);
                // Merges the keys of every entity map into one distinct list. For example, maps
                // with keys {a,b} and {b,c} give [a,b,c], and an eventName of c then passes the
                // filter. Empty input gives an empty list, so nothing is sent.
                Observable.fromIterable(launchScreenEntities)
                        .map(Map::keySet)
                        .flatMap(Observable::fromIterable)
                        .distinct()
                        .toList()
                        .filter(this::checkAvailabilityLSEventName)
                        .doOnSuccess(keys -> sendReadyToShowEventName())
                        .subscribe(s -> Logger.v(TAG, eventName + " ready to show"), throwable -> Logger.e(TAG, "check avalable eventname error " + throwable.getMessage()));
            }

            private boolean checkAvailabilityLSEventName(List<String> keyList) {
                return keyList.contains(eventName);
            }



        };

    }

    /**
     * Can emit more than once, once for each matching contentIsReady call; the subject keeps only
     * the latest value.
     */
    public void sendReadyToShowEventName() {
        if (isForceEvent) {
            Logger.v(TAG, eventName + " sendReadyToShowEventName");
            launchScreenOfferEvent.onNext(eventName);
        } else {
            Logger.v(TAG, " sendReadyToShowEventName failed because ls mode is not force");
        }
    }

}
