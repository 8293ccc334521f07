package com.obrinex.rxbase;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Stand-in for the ad SDK's event bus (the SDK is not served): events are maps on Wrapper.events
 * with an "id", a "sender" and the given key/value pairs, or one "value".
 */
public final class Rx {
    private Rx() {
    }

    public static void publish(String id, String sender, Object... params) {
        Map<String, Object> event = new HashMap<>();
        event.put("id", id);
        event.put("sender", sender);
        if (params.length == 1) {
            event.put("value", params[0]);
        } else {
            for (int i = 0; i + 1 < params.length; i += 2) {
                event.put(String.valueOf(params[i]), params[i + 1]);
            }
        }
        Wrapper.events.onNext(event);
    }

    public static Observable<Map<String, Object>> subscribe(String id) {
        return Wrapper.events.filter(event -> id.equals(event.get("id")));
    }

    public static <T> Observable<T> subscribe(String id, Class<T> valueClass) {
        return subscribe(id).filter(event -> valueClass.isInstance(event.get("value")))
                .map(event -> valueClass.cast(event.get("value")));
    }
}
