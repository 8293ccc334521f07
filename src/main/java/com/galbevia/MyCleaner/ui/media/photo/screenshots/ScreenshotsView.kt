/*
 * Defines the calls a screenshots presenter makes back into its view: list display, delete bar
 * state, select-all sync and confirmation.
 */
package com.galbevia.MyCleaner.ui.media.photo.screenshots

import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView

interface ScreenshotsView : MvpView {

    fun showScreenshots(screenshots: ArrayList<MediaItem>)
    fun showDeleteButton(deletedCount: Int, deletedSize: Float)
    fun setAllSelect(isChecked: Boolean)
    fun showDeleteDialog(deletedCount: Int)
}
