/*
 * Publishes network Events to LiveData observers; notify uses postValue, so it works off the main
 * thread.
 */
package com.galbevia.MyCleaner.utils

import androidx.lifecycle.LiveData

object NetworkEvents : LiveData<Event>(){
    internal fun notify(event: Event) = postValue(event)

}
