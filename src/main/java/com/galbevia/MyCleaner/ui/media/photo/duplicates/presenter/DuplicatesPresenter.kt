/*
 * Declares what the duplicates screen sends to its presenter: select-all, a toggle on one item or
 * on a whole group, a request to delete, and the deletion itself.
 */
package com.galbevia.MyCleaner.ui.media.photo.duplicates.presenter

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.media.photo.duplicates.DuplicatesView

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

interface DuplicatesPresenter : MvpPresenter<DuplicatesView> {
    fun onAllSelectClick(isChecked: Boolean)
    fun onDeletedItem()
    fun onDuplicatedItemCheck(
        section: Section,
        header: HeaderItem,
        position: Int,
        isChecked: Boolean
    )

    fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean)
    fun deleteImage()
}
