/*
 * Screen contract for the media screens, covering the calls a presenter makes to show flat or
 * grouped items, refresh sections or headers, set select-all state, and show delete totals or a
 * confirm dialog.
 */
package com.galbevia.MyCleaner.ui.gallery.media.view

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section

interface MediaView: MvpView {
    fun showListOfItems(list: ArrayList<MediaItem>)
    fun showMapOfItems(map: Map<HeaderItem, ArrayList<MediaItem>>)
    fun showDeleteButton(deletedCount: Int, deletedSize: Float)
    fun updateSection(section: Section, position: Int)
    fun updateHeader(section: Section, position: Int)
    fun update()
    fun setAllSelect(isChecked: Boolean)
    fun showDeleteDialog(deletedCount: Int)
}
