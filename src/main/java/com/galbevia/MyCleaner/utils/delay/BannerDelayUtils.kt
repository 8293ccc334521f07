/*
 * Offers two ways to run a block after a delay on a coroutine in a caller-supplied scope: once, or
 * on a repeating interval. Each returns its Job so the caller can cancel it.
 */
package com.galbevia.MyCleaner.utils.delay

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun delay(
    coroutineScope: CoroutineScope,
    durationInMillis: Long = 500L,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: () -> Unit
): Job {
    return coroutineScope.launch(dispatcher) {
        delay(durationInMillis)
        block()
    }
}

fun delay(
    coroutineScope: CoroutineScope,
    durationInMillis: Long = 500L,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    onRepeat: Boolean = true,
    block: () -> Unit
): Job {
    return coroutineScope.launch(dispatcher) {
        // The first run plus the loop gives a call every durationInMillis. With the 500 ms
        // default, calls come at about 500, 1000 and 1500 ms until the Job is cancelled.
        if (onRepeat) {
            delay(durationInMillis)
            block()
            while (onRepeat) {
                delay(durationInMillis)
                block()
            }
        } else {
            delay(durationInMillis)
            block()
        }
    }
}
