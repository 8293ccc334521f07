/*
 * Holds a string key with a mutable selection flag, unchecked by default.
 */
package com.galbevia.MyCleaner.domain.model

data class HeaderItem (
    var key:String,
    var isChecked:Boolean = false
)
