/*
 * Keeps the selection state of photos grouped under location headers and turns it into view
 * updates and file deletions. Each method reads the groups again through the places use case and
 * changes the isChecked flags of headers and items in place. It then tells the LocationView what
 * to redraw. Selection changes end in showDeleteButton, which reports the checked count and total
 * size. deleteImage deletes the checked files, drops them and any emptied groups, and redraws.
 */
package com.galbevia.MyCleaner.ui.media.photo.location.presenter

import android.util.Log

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetSimilarImagesUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.media.photo.location.LocationView
import com.galbevia.MyCleaner.utils.deleteImages

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

import java.io.File
import java.util.ConcurrentModificationException

class LocationPresenterImpl(
    private val places: GetLocationUseCase,
    private val similar: GetSimilarImagesUseCase
): BasePresenter<LocationView>(), LocationPresenter
{
    override fun viewIsReady() {
        // Counts every item and the checked ones across all groups. Select-all is on only when the
        // two counts match, so an empty map (0 == 0) also turns it on.
        var count = 0
        var countSelected = 0
        for (key in places().keys) {
            for (element in places().get(key)!!) {
                count ++
                if (element.isChecked) {
                    countSelected ++
                }
            }
        }
        getView()?.setSelectAll(countSelected == count)
        getView()?.showPlaceDuplicates(places())
    }

    override fun deleteImage() {
        try {
            // Walks a copy of the keys, so that a group emptied and removed below leaves the
            // walk over the remaining groups intact.
            for (key in places().keys.toList()) {
                var countSelected = 0
                // The group's header is unchecked up front, because after this pass the group
                // keeps only unchecked items or is removed.
                key.isChecked = false
                var countItems = 0
                for (element in places().get(key)!!) {
                    countItems ++
                    if (element.isChecked) {
                        countSelected ++
                    }
                }
                // Removing through the iterator keeps the list walk valid. Each checked item has
                // its file deleted before it leaves the list.
                val iter: MutableListIterator<MediaItem> = places().get(key)!!.listIterator()
                while (iter.hasNext()) {
                    val element = iter.next()
                    if (element.isChecked) {
                        element.isChecked = false
                        deleteImages(App.app, File(element.path))
                        iter.remove()
                    }
                }
                // A group left with no items is dropped from the map, so no empty header is shown.
                if (places().get(key)!!.isEmpty()) {
                    Log.e("Test", "Deleting: ${places().remove(key)}")
                    places().remove(key)
                }
                // The view is redrawn after each group rather than once at the end.
                getView()?.showPlaceDuplicates(places())
            }
        } catch (exc: ConcurrentModificationException) {
            Log.e("Test", "Concurrent exc: ${exc.localizedMessage}")
        }
    }

    // Only the group whose header key matches is touched: the item at position takes the new flag,
    // and the header is then checked exactly when all its items are. Example: a group has 3 items
    // with 2 checked, and the third is checked; that gives 3 == 3, so the header flips to checked
    // and updateHeader is called. A header that does not change causes no redraw.
    override fun onDuplicatedItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean) {
        var countSelected = 0
        for (item in places().entries) {
            if (item.key.key == header.key) {
                item.value[position].isChecked = isChecked
                for (i in item.value) {
                    if (i.isChecked) {
                        countSelected++
                    }
                }
            }
            if (item.key.isChecked != (countSelected == item.value.size)
                && item.key.key == header.key) {
                item.key.isChecked = countSelected == item.value.size
                getView()?.updateHeader(section, position)
            }
        }
        showDeleteButton()
    }

    // Applies the flag to every item of the matching group and asks the view to redraw each item
    // position it changes. countAll then counts checked headers over all groups, so select-all
    // turns on only when every group header is checked.
    override fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean) {
        var countAll = 0
        for (item in places().entries) {
            if (item.key.key == header.key) {
                if (header.isChecked != isChecked) {
                    header.isChecked = isChecked
                    item.key.isChecked = isChecked
                }
                for ((i, j) in item.value.withIndex()) {
                    if (j.isChecked != isChecked || header.isChecked != isChecked) {
                        j.isChecked = isChecked
                        getView()?.updateSection(section, i)
                    }
                }
            }
            if (item.key.isChecked) {
                countAll++
            }
        }
        showDeleteButton()
        getView()?.setSelectAll(countAll == places().size)
    }

    // Sets every header and item to the same flag, then asks for one full view update instead of
    // per-item redraws.
    override fun onAllSelectClick(isChecked: Boolean) {
        for (item in places().entries) {
            if (item.key.isChecked != isChecked) {
                item.key.isChecked = isChecked
            }
            for (i in item.value) {
                i.isChecked = isChecked
            }
        }
        showDeleteButton()
        getView()?.update()
    }

    override fun onDeletedItem() {
        getView()?.showDeleteDialog(0)
    }

    // Sums, over checked items only, their count and each file's byte length as a Float. For
    // example, checked files of 1048576 and 524288 bytes give 2 and 1572864. A missing file adds
    // 0, since File.length() returns 0 for it.
    private fun showDeleteButton(){
        var countSelected = 0
        var countSize = 0f
        for (item in places().values) {
            for (i in item) {
                if (i.isChecked) {
                    countSelected++
                    countSize += File(i.path).length().toFloat()
                }
            }
        }
        getView()?.showDeleteButton(countSelected, countSize)
    }
}
