/*
 * Contract for the media screen's presenter, with one set of calls for the flat list and another
 * for grouped sections, whose header and item checks carry the section and its header.
 */
package com.galbevia.MyCleaner.ui.gallery.media.presenter

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.gallery.media.view.MediaView

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

interface MediaPresenter: MvpPresenter<MediaView> {
    fun deleteItem()
    fun onDeletedItem()
    fun onAllSelectClick(isChecked: Boolean)
    fun onListItemCheck(position: Int, isChecked: Boolean)
    fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean)
    fun onMapItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean)
    fun onAllMapSelectClick(isChecked: Boolean)
    fun deleteMapItem()
    fun onDeletedMapItem()
}
