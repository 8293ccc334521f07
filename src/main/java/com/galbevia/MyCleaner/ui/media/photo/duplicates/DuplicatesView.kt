/*
 * Defines the calls a duplicates presenter makes on its screen: full and per-section list
 * refreshes, the delete button's count and size, the delete confirmation dialog and the select-all
 * box state.
 */
package com.galbevia.MyCleaner.ui.media.photo.duplicates

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

import java.util.ArrayList
import java.util.HashMap

interface DuplicatesView : MvpView {
    fun showDuplicates(duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>)
    fun showDeleteButton(deletedCount: Int, deletedSize: Float)
    fun showDeleteDialog(deletedCount: Int)
    fun update()
    fun updateHeader(section: Section, position: Int)
    fun updateSection(section: Section, position: Int)
    fun setSelectAll(isChecked: Boolean)
}
