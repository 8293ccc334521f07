/*
 * Presenter for the cleaner's media screen: the mediaType string picks which use case feeds the
 * view and whether items are shown as a flat list (video, screenshots) or as groups keyed by
 * HeaderItem (duplicates, places). Selection lives in the isChecked flags of the MediaItem objects
 * the use cases return, and each later call reads those flags back through the use cases to work
 * out counts, byte totals and header states for the view. Deletion removes checked files from disk
 * and from the in-memory collections, capped by a per-type limit stored through PreferencesHelper
 * unless the purchase flag is set. In map modes, a deleted item is also taken out of the
 * screenshots list and the other grouping.
 */
package com.galbevia.MyCleaner.ui.gallery.media.presenter

import android.util.Log
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetVideosUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.gallery.media.view.MediaView
import com.galbevia.MyCleaner.utils.deleteImages
import com.galbevia.MyCleaner.utils.deleteVideo
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import java.io.File
import java.util.ConcurrentModificationException

/**
 * mediaType is matched against fixed strings in every method; a value outside those branches
 * leaves most calls doing nothing.
 */
class MediaPresenterImpl(private val mediaType: String,
                         private val duplicates: GetDuplicatesUseCase,
                         private val screenshots: GetScreenshotsUseCase,
                         private val places: GetLocationUseCase,
                         private val videos: GetVideosUseCase)
    : BasePresenter<MediaView>(), MediaPresenter {
    /**
     * Pushes the initial data to the view: list modes go to showListOfItems and map modes to
     * showMapOfItems, while burst and live photos get an empty list.
     */
    override fun viewIsReady() {
        when (mediaType) {
            "video" -> {
                view?.showListOfItems(videos())
            }
            "screenshots" -> view?.showListOfItems(screenshots())
            "places" -> {
                view?.showMapOfItems(places())
            }
            "duplicates" -> {

                // Both counters are raised for non-first items, so all-select is shown only when
                // no extra copy is left unchecked; with one of two extras unchecked, count ends
                // lower and setAllSelect gets false.
                var count = 0
                var savingCount = 0

                // Drop empty files from each group and count the checked ones
                duplicates().forEach {
                    // An explicit iterator is used so zero-length files can be dropped with
                    // iterator.remove() during the walk.
                    val iterator = it.value.iterator()
                    var index = 0
                    while (iterator.hasNext()) {
                        // The first item is the kept original: stepped over, never counted or
                        // dropped.
                        if (index == 0) iterator.next()
                        if (index != 0) {
                            savingCount++
                            val mediaItem = iterator.next()
                            // File.length() is also 0 when the path no longer exists, so missing
                            // files are dropped too.
                            if (File(mediaItem.path).length() == 0L) {
                                iterator.remove()
                            } else {
                                if (mediaItem.isChecked) {
                                    count++
                                }
                                // A group that has no items left is removed from the duplicates
                                // map.
                                if (it.value.size <= 0)
                                    duplicates().remove(it.key)
                            }
                        }
                        index++
                    }
                    // Second pass over what remains in the group, counting the extra copies again
                    // and dropping any zero-length ones.
                    it.value.forEachIndexed { index, mediaItem ->
                        if (index != 0) {
                            savingCount++
                            if (mediaItem.isChecked) {
                                count++
                            }
                            if (File(mediaItem.path).length() == 0L) {
                                it.value.remove(mediaItem)
                            }
                            if (it.value.size <= 0)
                                duplicates().remove(it.key)
                        }
                    }
                }

                view?.setAllSelect(count == savingCount)
                view?.showMapOfItems(duplicates())
            }
            "burst_photos" -> {
                view?.showListOfItems(arrayListOf())
            }
            "live_photos" -> {
                view?.showListOfItems(arrayListOf())
            }
        }
    }

    /**
     * Stores the new flag in the list item at the adapter position, then recounts every checked
     * item and sums their sizes in bytes. For example, checked files of 1000 and 500 bytes give
     * showDeleteButton(2, 1500f).
     */
    override fun onListItemCheck(position: Int, isChecked: Boolean) {
        when (mediaType) {
            "video" -> {
                videos()[position].isChecked = isChecked
            }
            "screenshots" -> {
                screenshots()[position].isChecked = isChecked
            }
        }

        var savingSize = 0f
        var count = 0

        // Only valid in video or screenshots mode; getIterator returns null otherwise and !!
        // throws.
        getIterator()!!.forEach {
            if (it.isChecked) {
                count++
                savingSize += File(it.path).length()
            }
        }

        when (mediaType) {
            "video" -> view?.setAllSelect(count == videos().size)
            "screenshots" -> view?.setAllSelect(count == screenshots().size)
        }

        view?.showDeleteButton(count, savingSize)
    }

    /**
     * Walks every group, and for the group whose key matches the header it sets the item's flag
     * and counts that group's checked items to decide whether the header checkbox must change.
     */
    override fun onMapItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean) {
        var checkedCount = 0
        getMap().forEach { (key, value) ->
            if (key.key == header.key) {
                value[position].isChecked = isChecked
                value.forEach {
                    if (it.isChecked) {
                        checkedCount++
                    }
                }
            }

            // Whether the header state already matches its items
            val headerUpToDate = when (mediaType) {
                "places" -> key.isChecked == (checkedCount == selectableCount(value.size))
                "duplicates" -> key.isChecked == (checkedCount == selectableCount(value.size) && !value[0].isChecked)
                else -> false
            }

            if ((key.key == header.key) && !headerUpToDate) {
                key.isChecked = checkedCount == selectableCount(value.size)
                // Only the header whose state changed is redrawn.
                view?.updateHeader(section, position)
            }
        }
        // Recomputes count and size across all groups after the change.
        showDeleteButton()
    }

    /**
     * Applies a header click to its group: selectable items take the new state and redraw one by
     * one, while the first duplicate is forced unchecked so the kept original is never selected.
     * checkedHeaders counts checked headers over all groups, and all-select turns on only when
     * every header is checked.
     */
    override fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean) {
        var checkedHeaders = 0
        getMap().forEach { (key, value) ->
            if (key.key == header.key) {
                if (header.isChecked != isChecked) {
                    header.isChecked = isChecked
                    key.isChecked = isChecked
                }
                value.forEachIndexed { index, mediaItem ->
                    if (isSelectable(index)) {
                        if ((mediaItem.isChecked != isChecked) || (header.isChecked != isChecked)) {
                            mediaItem.isChecked = isChecked
                            view?.updateSection(section, index)
                        }
                    } else {
                        mediaItem.isChecked = false
                    }
                }
            }
            if (key.isChecked) checkedHeaders++
        }
        showDeleteButton()
        view?.setAllSelect(checkedHeaders == getMap().size)
    }

    /**
     * Count of checked list items shown in the delete confirmation; list modes only.
     */
    override fun onDeletedItem() {
        val count = getIterator()?.asSequence()?.count { it.isChecked }
        view?.showDeleteDialog(count!!)
    }

    override fun onDeletedMapItem() {
        view?.showDeleteDialog(getMapDeletedCount())
    }


    /**
     * Three paths. With purchase set, every checked item is deleted and the limit is left alone.
     * When the count fits the limit, every checked item is deleted and the limit shrinks.
     * Otherwise only the first deleteLimit checked items in list order are deleted and the limit
     * drops to 0. For example, a limit of 5 with 8 checked deletes 5, leaves 3 checked, and stores
     * 0.
     */
    override fun deleteItem() {
        var deleteLimit = getLimit()
        val count = getIterator()!!.asSequence().count { it.isChecked }
        val purchase = PreferencesHelper.newInstance(App.app).isPurchase!!

        if (purchase) {
            val iterator = getIterator()!!
            // Iterator.forEach walks this same iterator, so iterator.remove() drops the current
            // item from the use case's list.
            iterator.forEach {
                if (it.isChecked) {
                    if (mediaType == "video") deleteVideo(App.app, File(it.path))
                    else deleteImages(App.app, File(it.path))
                    iterator.remove()
                }
            }
            // Redraws the list after the removals.
            showItems()
        } else if (count <= deleteLimit) {
            val iterator = getIterator()!!
            iterator.forEach {
                if (it.isChecked) {
                    if (mediaType == "video") deleteVideo(App.app, File(it.path))
                    else deleteImages(App.app, File(it.path))
                    iterator.remove()
                }
            }
            showItems()

            // For example, a limit of 5 with 3 items deleted stores 2.
            deleteLimit -= count
            setLimit(deleteLimit)
        } else if (count > deleteLimit) {
            // Only the first deleteLimit checked items are deleted
            var checked = 0
            val iterator = getIterator()!!
            iterator.forEach {
                if (it.isChecked) {
                    if (++checked <= deleteLimit) {

                        if (mediaType == "video") deleteVideo(App.app, File(it.path))
                        else deleteImages(App.app, File(it.path))

                        iterator.remove()
                    }
                }
            }
            showItems()

            setLimit(0)
        }
    }

    /**
     * Processes groups one at a time: count is a running total of checked items over the groups
     * seen so far, and the purchase flag and limit branch are chosen again for each group. Deleted
     * files are also removed from the screenshots list and the other map so neither keeps showing
     * them. A ConcurrentModificationException anywhere in the walk stops the remaining groups and
     * is only logged.
     */
    override fun deleteMapItem() {
        var deleteLimit = getLimit()
        try {
            val i = getMap().iterator()
            var count = 0
            while (i.hasNext()) {
                val it = i.next()
                val key = it.key
                val v = it.value
                count += v.count { it.isChecked }
                val purchase = PreferencesHelper.newInstance(App.app).isPurchase!!
                if (purchase) {
                    val im = v.iterator()
                    // The purchase path also clears the header flag and the flag of each item it
                    // deletes.
                    key.isChecked = false
                    while (im.hasNext()) {
                        val i = im.next()
                        if (i.isChecked) {
                            i.isChecked = false
                            deleteImages(App.app, File(i.path))
                            if (screenshots().contains(i)) screenshots().remove(i)
                            getOtherMap().forEach { (_, value) ->
                                if (value.contains(i)) value.remove(i)
                            }
                            im.remove()
                        }
                    }
                    // A group left with one item or none is dropped from the map through the outer
                    // iterator.
                    if (v.size <= 1) {
                        i.remove()
                    }
                    view?.showMapOfItems(getMap())

                } else if (count <= deleteLimit) {
                    val im = v.iterator()
                    while (im.hasNext()) {
                        val i = im.next()
                        if (i.isChecked) {
                            deleteImages(App.app, File(i.path))
                            if (screenshots().contains(i))
                                screenshots().remove(i)
                            getOtherMap().forEach { (_, value) ->
                                if (value.contains(i)) value.remove(i)
                            }
                            im.remove()
                        }
                    }
                    // The reduced limit is stored after each group that fits.
                    deleteLimit -= count
                    setLimit(deleteLimit)
                    if (v.size <= 1) {
                        i.remove()
                    }
                    view?.showMapOfItems(getMap())

                } else if (count > deleteLimit) {
                    // x counts checked items within this group; checked items past the limit stay
                    // in the group, still checked, and the stored limit then becomes 0.
                    var x = 0
                    val im = v.iterator()
                    while (im.hasNext()) {
                        val i = im.next()
                        if (i.isChecked) {
                            if (++x <= deleteLimit) {
                                deleteImages(App.app, File(i.path))
                                if (screenshots().contains(i)) screenshots().remove(i)
                                getOtherMap().forEach { (_, value) ->
                                    if (value.contains(i)) value.remove(i)
                                }
                                im.remove()
                            }
                        }
                    }
                    view?.showMapOfItems(getMap())
                    setLimit(0)
                }
            }
        } catch (e: ConcurrentModificationException) {
            Log.e("Test", "Exc: ${e.localizedMessage}")
        }
    }

    /**
     * Sets every list item to the same state; when unchecking, the view gets (0, 0f).
     */
    override fun onAllSelectClick(isChecked: Boolean) {
        var savingSize = 0f
        var count = 0

        getIterator()!!.forEach {
            it.isChecked = isChecked
            if (isChecked) {
                savingSize += File(it.path).length()
                count++
            }
        }

        view?.showDeleteButton(count, savingSize)
        showItems()
    }

    /**
     * Sets every header and every selectable item; the first item of a duplicates group is left as
     * it is, then the whole view is refreshed.
     */
    override fun onAllMapSelectClick(isChecked: Boolean) {
        getMap().forEach { (key, value) ->
            if (key.isChecked != isChecked) {
                key.isChecked = isChecked
            }
            value.forEachIndexed { index, mediaItem ->
                if (isSelectable(index)) {
                    mediaItem.isChecked = isChecked
                }
            }
        }

        showDeleteButton()
        view?.update()
    }

    /**
     * Redraws list modes only; map modes are redrawn by their own callers.
     */
    private fun showItems() {
        when (mediaType) {
            "video" -> view?.showListOfItems(videos())
            "screenshots" -> view?.showListOfItems(screenshots())
        }
    }

    /**
     * Mutable iterator over the use case's list, so callers can remove items; null in map modes.
     */
    private fun getIterator(): MutableIterator<MediaItem>? {
        return when (mediaType) {
            "video" -> videos().iterator()
            "screenshots" -> screenshots().iterator()
            else -> null
        }
    }

    /**
     * Counts every checked item across all groups of the current map mode, which is the number
     * shown in the map delete dialog.
     */
    private fun getMapDeletedCount(): Int {
        var count = 0
        when (mediaType) {
            "duplicates" -> {
                for (pair in duplicates())
                    for (item in pair.value)
                        if (item.isChecked) {
                            count++
                        }
            }
            "places" -> {
                for (pair in places())
                    for (item in pair.value)
                        if (item.isChecked) {
                            count++
                        }
            }
        }
        return count
    }

    /**
     * Totals checked items and their bytes across the current map; in list modes the map is empty
     * and the view gets (0, 0f).
     */
    private fun showDeleteButton() {
        var count = 0
        var savingSize = 0f
        for ((_, value) in getMap()) {
            for (item in value) {
                if (item.isChecked) {
                    savingSize += File(item.path).length()
                    count++
                }
            }
        }
        view?.showDeleteButton(count, savingSize)
    }

    /**
     * Reads the remaining delete allowance for this media type; other types get 0.
     */
    private fun getLimit(): Int {
        return when (mediaType) {
            "video" -> PreferencesHelper.newInstance(App.app).videoDeleteLimit!!
            "duplicates" -> PreferencesHelper.newInstance(App.app).photoDeleteLimit!!
            "places" -> PreferencesHelper.newInstance(App.app).placesDeleteLimit!!
            "screenshots" -> PreferencesHelper.newInstance(App.app).screenDeleteLimit!!
            else -> 0
        }
    }

    /**
     * Stores the allowance for this media type; other types are ignored.
     */
    private fun setLimit(deleteLimit: Int) {
        when (mediaType) {
            "video" -> PreferencesHelper.newInstance(App.app).videoDeleteLimit = deleteLimit
            "duplicates" -> PreferencesHelper.newInstance(App.app).photoDeleteLimit = deleteLimit
            "places" -> PreferencesHelper.newInstance(App.app).placesDeleteLimit = deleteLimit
            "screenshots" -> PreferencesHelper.newInstance(App.app).screenDeleteLimit = deleteLimit
        }
    }

    /**
     * List modes get a fresh empty map, so map operations there change nothing.
     */
    private fun getMap() : HashMap<HeaderItem, ArrayList<MediaItem>> {

        return when (mediaType) {
            "duplicates" -> duplicates()
            "places" -> places()
            else -> hashMapOf()
        }
    }

    /**
     * The grouping opposite to the current one, so a file deleted under duplicates also leaves
     * places and the reverse.
     */
    private fun getOtherMap() : HashMap<HeaderItem, ArrayList<MediaItem>> {
        return when (mediaType) {
            "duplicates" -> places()
            "places" -> duplicates()
            else -> hashMapOf()
        }
    }

    /**
     * In duplicates, index 0 is the kept original and can't be selected; in places, every index
     * can.
     */
    private fun isSelectable(index: Int) : Boolean {
        return when (mediaType) {
            "duplicates" -> index != 0
            "places" -> index >= 0
            else -> false
        }
    }

    /**
     * Number of items a group needs checked for its header to count as fully checked. A group of 4
     * gives 3 for duplicates and 4 for places; other modes give false.
     */
    private fun selectableCount(size: Int) : Any{
        return when (mediaType) {
            "duplicates" -> size - 1
            "places" -> size - 0
            else -> false
        }
    }
}
