/*
 * Callback for a row's checkbox, reporting the row's adapter position and its new state.
 */
package com.galbevia.MyCleaner.ui.gallery.media.adapter

interface OnSingleItemCheckListener {
    fun onSingleItemCheck(position: Int, isChecked: Boolean)
}
