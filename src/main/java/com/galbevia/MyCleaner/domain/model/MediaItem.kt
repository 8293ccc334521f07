/*
 * Holds a path and selection flag, with md5, location and labels defaulting to empty.
 */
package com.galbevia.MyCleaner.domain.model

/**
 * The labels default builds a new list for each instance, so items never share one.
 */
data class MediaItem(
    var path:String,
    var isChecked:Boolean,
    var md5:String = "",
    var location:String = "",
    var labels:ArrayList<String> = arrayListOf()

)
