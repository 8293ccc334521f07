/*
 * Presenter for the screenshots list that keeps selection state as flags on the items returned by
 * the use case and pushes results to an attached view. Check callbacks update those flags and
 * report the checked count and byte total. Deletion removes checked files and refreshes the list.
 * View calls are skipped when no view is attached.
 */
package com.galbevia.MyCleaner.ui.media.photo.screenshots.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.media.photo.screenshots.ScreenshotsView
import com.galbevia.MyCleaner.utils.deleteImages
import java.io.File

class ScreenshotsPresenterImpl(private val getScreenshots: GetScreenshotsUseCase) : ScreenshotsPresenter,
    BasePresenter<ScreenshotsView>() {

    override fun viewIsReady() {
        view?.showScreenshots(getScreenshots())
    }

    /**
     * Each checked item's file goes to deleteImages, and the item is removed through the iterator,
     * because removing from the list inside the loop would throw a concurrent modification error.
     */
    override fun deleteImage() {
        val iterator = getScreenshots().iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.isChecked) {
                val f = File(item.path)
                deleteImages(App.app, f)
                iterator.remove()
            }
        }
        view?.showScreenshots(getScreenshots())
    }

    override fun onAllSelectClick(isChecked: Boolean) {
        // Unchecking yields count 0 and size 0. Checking sums file lengths in bytes, e.g. files of
        // 1000 and 500 bytes report 2 and 1500.
        var count = 0
        var size = 0f
        for (screenshot in getScreenshots()) {
            screenshot.isChecked = isChecked
            if (isChecked) {
                count++
                val f = File(screenshot.path)
                size += f.length()
            }
        }
        view?.showDeleteButton(count, size)
        view?.showScreenshots(getScreenshots())
    }

    override fun onSingleItemCheck(position: Int, isChecked: Boolean) {
        getScreenshots()[position].isChecked = isChecked
        var count = 0
        var size = 0f
        for (screenshot in getScreenshots()) {
            if (screenshot.isChecked) {
                count++
                val f = File(screenshot.path)
                size += f.length()
            }
        }
        view?.setAllSelect(count == getScreenshots().size)
        view?.showDeleteButton(count, size)
    }

    override fun onDeletedImage() {
        var count = 0
        for (screenshot in getScreenshots()) {
            if (screenshot.isChecked) {
                count++
            }
        }
        view?.showDeleteDialog(count)
    }
}
