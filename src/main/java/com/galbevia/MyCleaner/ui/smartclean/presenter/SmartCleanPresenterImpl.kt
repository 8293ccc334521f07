/*
 * Runs the smart-clean screen, where the user picks videos and duplicate images to delete.
 * Selection lives in the `isChecked` flags of the items and headers that the use cases return.
 * Each handler changes those flags in place, recounts them, sums the file sizes on disk and pushes
 * the results to the view. In each duplicate group the item at index 0 is treated as the original,
 * so it is left out of sizes, header state and select-all. Deletion removes files and drops the
 * deleted items from the collections the use cases return.
 */
package com.galbevia.MyCleaner.ui.smartclean.presenter

import android.util.Log
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetVideosUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.smartclean.SmartCleanView
import com.galbevia.MyCleaner.utils.deleteImages
import com.galbevia.MyCleaner.utils.deleteVideo
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import java.io.File
import java.util.ConcurrentModificationException

class SmartCleanPresenterImpl(
    private val duplicates: GetDuplicatesUseCase,
    private val getVideos: GetVideosUseCase,
    private val screenshots: GetScreenshotsUseCase,
    private val places: GetLocationUseCase
) : BasePresenter<SmartCleanView>(), SmartCleanPresenter {
    override fun viewIsReady() {
        // The empty state is shown only when there are neither videos nor duplicate groups;
        // otherwise both lists are shown, even if one of them is empty.
        if (getVideos().isEmpty() && duplicates().isEmpty()) view?.showIsEmpty()
        else {
            var totalSelected = 0
            var allDuplicates = 0
            getVideos().forEach {
                if (it.isChecked) {
                    totalSelected++
                }
            }
            if (getVideos().isNotEmpty()) view?.setAllVideoSelect(totalSelected == getVideos().size)
            var dupTotalSelected = 0
            duplicates().forEach { group ->
                group.value.forEach {
                    if (it.isChecked) {
                        dupTotalSelected++
                    }
                    allDuplicates++
                }
            }
            // Each group has one original, so the number of groups is subtracted. For example, two
            // groups of three give 6 − 2 = 4, so select-all is set when exactly four items are
            // checked. A checked original also counts toward `dupTotalSelected`.
            if (duplicates().isNotEmpty()) view?.setSelectAll(dupTotalSelected == allDuplicates - duplicates().size)
            // Sizes are summed in bytes and divided by 1048576 to get megabytes, which is the unit
            // `convertSize` expects.
            view?.showCleanInfo(convertSize((getVideosSize() + getDuplicatesSize()) / 1048576))
            view?.showVideos(getVideos(), convertSize(getVideosSize() / 1048576))
            view?.showDuplicates(duplicates(), convertSize(getDuplicatesSize() / 1048576))
            showDeleteButton()
        }
    }

    /**
     * Counts every checked item across videos and duplicate groups, including an original if it is
     * checked, so the dialog can show how many files will go.
     */
    override fun onDeleteItem() {
        var totalSelected = 0
        duplicates().forEach {
            it.value.forEach { m ->
                if (m.isChecked) totalSelected++
            }
        }
        getVideos().forEach {
            if (it.isChecked) totalSelected++
        }
        view?.showDeleteDialog(totalSelected)
    }

    override fun deleteImage() {
        Log.e("Test", "Duplicates size before deleting: ${duplicates().size}")
        try {
            // Items and groups are removed through their iterators, so every group is reached
            // while the map shrinks.
            val groups = duplicates().entries.iterator()
            while (groups.hasNext()) {
                val entry = groups.next()
                val key = entry.key
                val temp = entry.value
                Log.e("Test", "key(boolean): ${key.isChecked}")
                // The header is unchecked before its items are removed, so a group that survives
                // starts with no header selection.
                key.isChecked = false
                val iterator = temp.iterator()
                while (iterator.hasNext()) {
                    val p = iterator.next()
                    if (p.isChecked) {
                        deleteImages(App.app, File(p.path))
                        // The deleted image is also removed from the screenshots list and from
                        // every places list, so those lists do not keep a file that no longer
                        // exists.
                        if (screenshots().contains(p)) screenshots().remove(p)
                        for ((_, value) in places()) {
                            if (value.contains(p)) value.remove(p)
                        }
                        iterator.remove()
                    }
                }
                // A group with one item or none left no longer holds duplicates, so it is removed
                // from the map.
                if (temp.size <= 1)
                    groups.remove()
            }
        } catch (e: ConcurrentModificationException) {
            Log.e("Test", "Delete exc: ${e.localizedMessage}")
        }
        Log.e("Test", "Duplicates size after    deleting: ${duplicates().size}")
        view?.showDuplicates(duplicates(), convertSize(getDuplicatesSize() / 1048576))
    }

    override fun onAllVideoSelectClick(isChecked: Boolean) {
        getVideos().forEach {
            it.isChecked = isChecked
        }
        showDeleteButton()
        view?.showVideos(getVideos(), convertSize(getVideosSize() / 1048576))
    }

    override fun deleteVideo() {
        // An explicit iterator allows checked videos to be removed while the list is walked.
        val iterator = getVideos().iterator()
        while (iterator.hasNext()) {
            val video: MediaItem = iterator.next()
            if (video.isChecked) {
                deleteVideo(App.app, File(video.path))
                iterator.remove()
            }
        }
        if (getVideos().isEmpty() && duplicates().isEmpty()) view?.showIsEmpty()
        else view?.showVideos(getVideos(), convertSize(getVideosSize() / 1048576))
    }

    override fun onSingleItemCheck(position: Int, isChecked: Boolean) {
        // `position` indexes the video list directly, so it must lie within `0 until size`.
        getVideos()[position].isChecked = isChecked
        var totalSelected = 0
        getVideos().forEach {
            if (it.isChecked) {
                totalSelected++
            }
        }
        view?.setAllVideoSelect(totalSelected == getVideos().size)
        showDeleteButton()
    }

    private fun getVideosSize(): Float {
        var size = 0f
        getVideos().forEach { size += File(it.path).length().toFloat() }
        return size
    }

    // The first item of each group is the original and is not counted
    private fun getDuplicatesSize(): Float {
        // The sum is kept in bytes as a Float; callers divide it by 1048576.
        var size = 0f
        duplicates().forEach { group ->
            group.value.forEachIndexed { index, dup ->
                if (index != 0) size += File(dup.path).length().toFloat()
            }
        }
        return size
    }

    /**
     * Takes megabytes. Only values whose integer part is above 1024 switch to GB: 1536 gives
     * "1.50" GB, while exactly 1024 stays "1024.00" MB. `String.format` uses the default locale
     * for the decimal separator.
     */
    private fun convertSize(size: Float): String {
        return if (size.toInt() > 1024) String.format("%.2f", size / 1024) + " " +
                App.app.resources.getString(R.string.gbTitle)
        else String.format("%.2f", size) + " " +
                App.app.resources.getString(R.string.mbTitle)
    }

    override fun onDuplicatedItemCheck(
        section: Section,
        header: HeaderItem,
        position: Int,
        isChecked: Boolean
    ) {
        var selected = 0
        duplicates().forEach { group ->
            val main = group.key
            val temp = group.value
            // The group is matched by header key. `selected` counts the checked items of that
            // group, including the original at index 0.
            if (main.key == header.key) {
                temp[position].isChecked = isChecked
                temp.forEach { dup -> if (dup.isChecked) selected++ }
            }
            if (main.key == header.key &&
                main.isChecked != (selected == temp.size - 1 && !temp[0].isChecked)
            ) {
                // The header is checked only when every non-original item is checked and the
                // original is not. In a group of four with items 1 to 3 checked and item 0
                // unchecked, `selected` is 3, which equals 4 − 1. `updateHeader` is called only
                // when this state changes.
                main.isChecked = selected == temp.size - 1 && !temp[0].isChecked
                view?.updateHeader(section, position)
            }
        }
        showDeleteButton()
    }

    override fun onHeaderCheck(
        section: Section,
        header: HeaderItem,
        isChecked: Boolean
    ) {
        var selectedHeaders = 0
        duplicates().forEach { (key, temp) ->
            if (key.key == header.key) {
                // The passed header and the matching map key are both set, so later passes see the
                // same state.
                if (header.isChecked != isChecked) {
                    header.isChecked = isChecked
                    key.isChecked = isChecked
                }
                var pos = 0
                temp.forEach {
                    if (pos != 0) {
                        // Because the header was just set to `isChecked`, only items whose own
                        // state differs are changed and have their row refreshed. The original at
                        // position 0 is skipped.
                        if (it.isChecked != isChecked || header.isChecked != isChecked) {
                            it.isChecked = isChecked
                            view?.updateSection(section, pos)
                        }
                    }
                    pos++
                }
            }
            // Counts checked keys across all groups. Select-all turns on only when every group's
            // key is checked.
            if(key.isChecked) selectedHeaders++
        }
        showDeleteButton()
        view?.setSelectAll(selectedHeaders == duplicates().size)
    }

    override fun onAllDuplicatesSelectClick(isChecked: Boolean) {
        duplicates().forEach { (key, temp) ->
            if (key.isChecked != isChecked) key.isChecked = isChecked
            // The original at index 0 is never toggled by select-all.
            temp.forEachIndexed { pos, it -> if (pos != 0) it.isChecked = isChecked }
        }
        showDeleteButton()
        view?.update()
    }

    /**
     * Unlike the other views, this one receives the size in raw bytes. The count and size include
     * any checked original.
     */
    private fun showDeleteButton() {
        var selectedItems = 0
        var size = 0f
        Log.e("Test", "showDeleteButton")
        getVideos().forEach {
            if (it.isChecked) {
                selectedItems++
                size += File(it.path).length().toFloat()
            }
        }
        duplicates().forEach { group ->
            group.value.forEach { dup ->
                if (dup.isChecked) {
                    selectedItems++
                    size += File(dup.path).length().toFloat()
                }
            }
        }
        Log.e("Test", "Count: $selectedItems")
        Log.e("Test", "Size: $size")
        view?.showDeleteButton(selectedItems, size)
    }
}
