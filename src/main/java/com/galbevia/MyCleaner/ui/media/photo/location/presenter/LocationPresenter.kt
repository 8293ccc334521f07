/*
 * Declares the presenter contract for the location screen: bulk, group and single-item selection
 * changes, a delete prompt and the deletion itself, all driven through a LocationView via
 * MvpPresenter.
 */
package com.galbevia.MyCleaner.ui.media.photo.location.presenter

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.media.photo.location.LocationView

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

interface LocationPresenter: MvpPresenter<LocationView> {
    fun onAllSelectClick(isChecked: Boolean)
    fun onDeletedItem()
    fun onDuplicatedItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean)
    fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean)
    fun deleteImage()
}
