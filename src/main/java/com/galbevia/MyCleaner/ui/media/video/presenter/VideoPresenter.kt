/*
 * Declares the actions a video screen's view forwards to its presenter: select-all and single-item
 * checks, delete confirmation and deletion.
 */
package com.galbevia.MyCleaner.ui.media.video.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.media.video.VideoView

interface VideoPresenter: MvpPresenter<VideoView> {
    fun onAllSelectClick(isChecked: Boolean)
    fun onSingleItemCheck(position: Int, isChecked: Boolean)
    fun deleteVideo()
    fun onDeletedVideo()
}
