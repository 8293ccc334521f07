/*
 * Callback for a tap on a row, receiving that row's media item.
 */
package com.galbevia.MyCleaner.ui.gallery.media.adapter

import com.galbevia.MyCleaner.domain.model.MediaItem

interface OnSingleItemClickListener {

    fun onSingleItemClick(item: MediaItem)
}
