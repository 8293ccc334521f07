/*
 * Sends analytics events to the Analytic logger with no parameters, one key-value pair or a whole
 * map, and mirrors each to Logcat at error level under tag XUITA.
 */
package com.lanvetor.shared_hms_iap.data

import android.util.Log
import com.obrinex.analytics.Analytic

fun logEvent(event: String,) {
    Analytic.getLoggerApi().logEvent(event)
    Log.e("XUITA", "logEvent1: event: $event, " )
}

fun logEvent(event: String, key: String, value: Any) {
    val params = HashMap<String, Any>()
    params[key] = value
    Analytic.getLoggerApi().logEvent(event, params)
    Log.e("XUITA", "logEvent3: event: $event, key: $key, value: $value" )
}
fun logEvent(event: String, map: Map<String, Any>) {
    Analytic.getLoggerApi().logEvent(event, map)
    Log.e("XUITA", "logEvent3: event: $event, key: ${map.keys}, value: ${map.values}")
}
