/*
 * Launches a coroutine in the given scope that runs a block once after a delay, or repeatedly at
 * that interval; the returned Job cancels it.
 */
package com.example.feature_stories.utils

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
    onRepeat: Boolean = true,
    block: () -> Unit
): Job {
    return coroutineScope.launch(dispatcher) {
        if (!onRepeat) {
            delay(durationInMillis)
            block()
        }
        // onRepeat never changes, so this loop runs only in repeat mode and stops only when the
        // Job is cancelled.
        while (onRepeat) {
            delay(durationInMillis)
            block()
        }
    }
}
