/*
 * Calls a presenter can make on the location screen: replace the grouped photos, show or hide the
 * delete button with a count and byte size, ask for delete confirmation, redraw all or part of the
 * list, and set select-all.
 */
package com.galbevia.MyCleaner.ui.media.photo.location

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

interface LocationView : MvpView {
    fun showPlaceDuplicates(duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>)

    fun showDeleteButton(deletedCount: Int, deletedSize: Float)


    fun showDeleteDialog(deletedCount: Int)

    fun update()
    fun updateHeader(section: Section, position: Int)
    fun updateSection(section: Section, position: Int)

    fun setSelectAll(isChecked: Boolean)
}
