package com.obrinex.analytics;

import com.obrinex.rxbase.Rx;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the ad SDK's analytics logger (the SDK is not served): each event goes on the
 * SDK's event bus as "analytic_event" with its name and parameters, instead of to a server.
 */
public class LoggerApi {
    public void logEvent(String eventName) {
        logEvent(eventName, Collections.emptyMap());
    }

    public void logEvent(String eventName, Map<String, Object> params) {
        Rx.publish("analytic_event", "LoggerApi", "event_name", eventName, "params", params);
    }
}
