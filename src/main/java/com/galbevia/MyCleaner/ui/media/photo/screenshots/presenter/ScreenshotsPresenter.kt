/*
 * Contract for the screenshots screen's presenter: deleting checked images, select-all,
 * single-item checks and the delete-confirmation request.
 */
package com.galbevia.MyCleaner.ui.media.photo.screenshots.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.media.photo.screenshots.ScreenshotsView

interface ScreenshotsPresenter : MvpPresenter<ScreenshotsView> {
    fun deleteImage()
    fun onAllSelectClick(isChecked: Boolean)
    fun onDeletedImage()
    fun onSingleItemCheck(position: Int, isChecked: Boolean)
}
