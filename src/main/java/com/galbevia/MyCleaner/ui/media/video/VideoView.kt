/*
 * Callbacks the video presenter uses to drive the list screen: the items, the select-all state,
 * the delete button and the confirm dialog.
 */
package com.galbevia.MyCleaner.ui.media.video

import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView

interface VideoView: MvpView {
    fun showVideos(videos: ArrayList<MediaItem>)
    fun showDeleteButton(deletedCount: Int, deletedSize: Float)
    fun setAllSelect(isChecked: Boolean)
    fun showDeleteDialog(deletedCount: Int)
}
