/*
 * Callbacks a smart-clean presenter uses to drive its screen. They refresh whole lists or single
 * sections and headers of a sectioned recycler adapter, show duplicate or video results with a
 * size string, and report delete counts, selection state and the empty case.
 */
package com.galbevia.MyCleaner.ui.smartclean

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import java.util.ArrayList
import java.util.HashMap

interface SmartCleanView : MvpView {
    fun update()
    fun updateSection(section: Section, position: Int)
    fun updateHeader(section: Section, position: Int)
    fun showCleanInfo(sSize: String)
    fun setSelectAll(isChecked: Boolean)
    fun showDuplicates(duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>, sSize: String)
    fun showVideos(videos: ArrayList<MediaItem>, sSize: String)
    fun showDeleteButton(deletedCount: Int, deletedSize: Float)
    fun setAllVideoSelect(isChecked: Boolean)
    fun showDeleteDialog(deletedCount: Int)
    fun showIsEmpty()
}
