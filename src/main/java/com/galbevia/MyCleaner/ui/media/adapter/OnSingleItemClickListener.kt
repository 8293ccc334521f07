/*
 * Callback for a tap on a row, given that row's MediaItem.
 */
package com.galbevia.MyCleaner.ui.media.adapter

import com.galbevia.MyCleaner.domain.model.MediaItem

interface OnSingleItemClickListener {
    fun onSingleItemClick(item : MediaItem)
}
