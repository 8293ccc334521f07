/*
 * Drives the duplicate-photos screen. Each group maps a HeaderItem to a list, and the first entry
 * of that list is treated as the original: the header, select-all and view setup steps skip it.
 * Check handlers change isChecked flags on headers and entries in place. They then refresh the
 * view, the select-all box and the delete button, which all read those same flags back.
 * deleteImage removes checked files from storage, from the screenshot and location lists, and from
 * the groups.
 */
package com.galbevia.MyCleaner.ui.media.photo.duplicates.presenter

import android.util.Log

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetSimilarImagesUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.media.photo.duplicates.DuplicatesView
import com.galbevia.MyCleaner.utils.deleteImages

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

import java.io.File
import java.util.ConcurrentModificationException

/**
 * The map that duplicates() returns is read and changed in place by every handler. Location groups
 * and screenshots are only touched during deletion.
 */
class DuplicatesPresenterImpl(
    private val duplicates: GetDuplicatesUseCase,
    private val similarImages: GetSimilarImagesUseCase,
    private val places: GetLocationUseCase,
    private val screenshots: GetScreenshotsUseCase
):
    BasePresenter<DuplicatesView>(), DuplicatesPresenter{

    /**
     * Counts the entries after each group's first and how many of them are checked, then turns
     * select-all on when the two counts match. For example, one group of three with both copies
     * checked gives 4 of 4 after the two passes, so select-all is on. No groups gives 0 of 0,
     * which is also on.
     */
    override fun viewIsReady() {
        var selectedCount = 0
        var counter = 0
        for ((key, value) in duplicates()) {
            // Drops empty files; the first pass steps over the original without counting it
            val iterator = value.iterator()
            var iteration = 0
            while (iterator.hasNext()) {
                if (iteration == 0) iterator.next()
                if (iteration != 0) {
                    counter++
                    val item = iterator.next()
                    // File.length() returns 0 for a missing file as well as an empty one, so both
                    // are dropped.
                    if (File(item.path).length() == 0L) {
                        iterator.remove()
                    } else {
                        if (item.isChecked) {
                            selectedCount++
                        }
                        if (value.size <= 0) {
                            duplicates().remove(key)
                        }
                    }
                }
                iteration++
            }
            // Second pass over the same list counts the copies again, so both counts double
            // alike; the first pass has already dropped the empty files.
            for ((index, item) in value.withIndex()) {
                if (index != 0) {
                    counter++
                    if (item.isChecked) {
                        selectedCount++
                    }
                    if (File(item.path).length() == 0L) {
                        value.remove(item)
                    }
                    if (value.size <= 0) {
                        duplicates().remove(key)
                    }
                }
            }
        }
        getView()?.setSelectAll(selectedCount == counter)
        getView()?.showDuplicates(similarImages())
    }

    /**
     * Unchecks every header and removes each checked entry from storage, the screenshot list,
     * every location group and its own group. The list is redrawn after each group.
     */
    override fun deleteImage() {
        try {
            // Walks a copy of the groups, so that a group removed below leaves the walk over the
            // remaining groups intact.
            for ((key, value) in duplicates().entries.toList()) {
                val iterator = value.iterator()
                key.isChecked = false
                while (iterator.hasNext()) {
                    val item = iterator.next()

                    if (item.isChecked) {
                        item.isChecked = false
                        deleteImages(App.app, File(item.path))

                        if (screenshots().contains(item)) {
                            screenshots().remove(item)
                        }
                        for ((_, ite) in places()) {
                            if (ite.contains(item))
                                ite.remove(item)
                        }
                        // Removing through the iterator keeps the walk over this group valid.
                        iterator.remove()
                    }
                }
                // Groups left with one entry or none are taken out of the map.
                if (value.size <= 1) {
                    Log.e("Test", "Deleted item: ${duplicates().remove(key)}")

                    duplicates().remove(key)
                }
                getView()?.showDuplicates(duplicates())
            }
        } catch (e: ConcurrentModificationException) {
            Log.e("Test", "Exc: ${e.localizedMessage}")
        }

    }

    /**
     * Toggles the entry at position in the group whose key matches header, where position indexes
     * that list and 0 is the original. The header is then checked only when every other entry is
     * checked and the first is not. For example, in a group of three with entries 1 and 2 checked
     * and 0 unchecked, selectedSum is 2, which equals size - 1, so the header turns on.
     */
    override fun onDuplicatedItemCheck(
        section: Section,
        header: HeaderItem,
        position: Int,
        isChecked: Boolean
    ) {
        var selectedSum = 0
        for ((key, value) in duplicates()) {
            if (key.key == header.key) {
                value[position].isChecked = isChecked
                for (item in value) {
                    if (item.isChecked) {
                        selectedSum++
                    }
                }
            }
            val headerUpToDate = key.isChecked == (selectedSum == value.size - 1)
            // Only the matching group's header is reset and redrawn, and only when its flag
            // disagrees with the count.
            if (key.key == header.key && !headerUpToDate) {
                key.isChecked = selectedSum == (value.size - 1) && !value[0].isChecked
                getView()?.updateHeader(section, position)
            }
        }

        showDeleteButton()
    }

    /**
     * Counts checked entries across all groups, first entries included, for the confirmation
     * dialog.
     */
    override fun onDeletedItem() {
        var allChecked = 0
        for ((_, value) in duplicates()) {
            val checkedCount = value.filter { it.isChecked }.count()
            allChecked += checkedCount
        }
        getView()?.showDeleteDialog(allChecked)
    }

    /**
     * Applies the header's new state to every entry but the first in its group and redraws each
     * changed row. Select-all turns on only when every group's header is checked, and an empty map
     * counts as all checked.
     */
    override fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean) {
        var selectedHeaders = 0
        for ((key, value) in duplicates()) {
            if (key.key == header.key) {
                if (header.isChecked != isChecked) {
                    header.isChecked = isChecked
                    key.isChecked = isChecked
                }
                for ((index, item) in value.withIndex()) {
                    if (index != 0) {
                        if (item.isChecked != isChecked || header.isChecked != isChecked) {
                            item.isChecked = isChecked
                            getView()?.updateSection(section, index)
                        }
                    }
                }
            }
            if (key.isChecked) {
                selectedHeaders++
            }
        }
        showDeleteButton()
        getView()?.setSelectAll(selectedHeaders == duplicates().size)
    }

    /**
     * Sets every header, and every entry except each group's first, to the new state, then
     * refreshes the totals and the whole list.
     */
    override fun onAllSelectClick(isChecked: Boolean) {
        for ((key, value) in duplicates()) {
            if (key.isChecked != isChecked) {
                key.isChecked = isChecked
            }
            for ((index, item) in value.withIndex()) {
                if (index != 0) {
                    item.isChecked = isChecked
                }
            }
        }
        showDeleteButton()
        getView()?.update()
    }


    /**
     * Totals the checked entries and their file sizes in bytes, held as a Float, with first
     * entries included. For example, checked files of 1500 and 2500 bytes give 2 and 4000.0, and a
     * missing file adds 0.
     */
    private fun showDeleteButton() {
        var selectedSum = 0
        var selectedSize = 0F
        for ((_, value) in duplicates()) {
            for (item in value) {
                if (item.isChecked) {
                    selectedSum++
                    selectedSize += File(item.path).length().toFloat()
                }
            }
        }
        getView()?.showDeleteButton(selectedSum, selectedSize)
    }
}
