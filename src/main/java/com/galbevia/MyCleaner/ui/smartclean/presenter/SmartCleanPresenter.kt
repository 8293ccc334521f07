/*
 * Adds the smart-clean screen's user actions to the MVP presenter contract: select-all toggles for
 * videos and duplicates, per-item and per-header checks within sections, and delete requests for
 * videos and images.
 */
package com.galbevia.MyCleaner.ui.smartclean.presenter

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.smartclean.SmartCleanView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section

interface SmartCleanPresenter : MvpPresenter<SmartCleanView> {
    fun onAllVideoSelectClick(isChecked: Boolean)
    fun onAllDuplicatesSelectClick(isChecked: Boolean)
    fun onDeleteItem()
    fun onSingleItemCheck(position: Int, isChecked: Boolean)
    fun onDuplicatedItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean)
    fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean)
    fun deleteVideo()
    fun deleteImage()
}
