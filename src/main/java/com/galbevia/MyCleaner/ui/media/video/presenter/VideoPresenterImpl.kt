/*
 * Handles the video screen by reading the list from GetVideosUseCase, changing or counting each
 * item's isChecked flag and pushing results to a view that may be detached, since every call uses
 * view?. Selection changes recount checked items and sum their file sizes in bytes; deletion
 * removes checked files and their list entries, then shows the list again.
 */
package com.galbevia.MyCleaner.ui.media.video.presenter

import android.util.Log
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.domain.usecases.media.GetVideosUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.media.video.VideoView
import com.galbevia.MyCleaner.utils.deleteVideo
import java.io.File

class VideoPresenterImpl(private val getVideos:GetVideosUseCase): BasePresenter<VideoView>(), VideoPresenter {

    override fun viewIsReady() {
        Log.e("Test", "viewIsReady")
        view?.showVideos(getVideos.invoke())
    }

    override fun onDeletedVideo() {
        var cntChecked = 0
        getVideos.invoke().forEach {
            if(it.isChecked){
                cntChecked++
            }
        }
        view?.showDeleteDialog(cntChecked)
    }

    override fun onAllSelectClick(isChecked: Boolean) {
        var videoSize = 0
        var fileSize = 0f
        getVideos.invoke().forEach {
            it.isChecked = isChecked
            if(isChecked){
                videoSize++
                fileSize += File(it.path).length()
            }
        }
        view?.showDeleteButton(videoSize, fileSize)
        view?.showVideos(getVideos.invoke())
    }

    override fun onSingleItemCheck(position: Int, isChecked: Boolean) {
        // position must be a valid index into the returned list; after the flag changes, the loop
        // recounts from scratch instead of adjusting a running total.
        getVideos.invoke()[position].isChecked = isChecked
        var cntChecked = 0
        var fileSize = 0f
        getVideos.invoke().forEach {
            if(it.isChecked){
                cntChecked++
                fileSize += File(it.path).length()
            }
        }
        // Select-all stays on only when every item is checked: 3 of 3 gives true, 2 of 3 gives
        // false, and an empty list also gives true.
        view?.setAllSelect(cntChecked == getVideos.invoke().size )
        view?.showDeleteButton(cntChecked, fileSize)
    }

    override fun deleteVideo() {
        getVideos.invoke().forEach {
            if(it.isChecked){

            }
        }
        val it = getVideos.invoke().iterator()
        while (it.hasNext()) {
            val item = it.next()
            if(item.isChecked){
                deleteVideo(App.app, File(item.path))
                // Removing through the iterator drops each deleted entry without breaking the
                // ongoing iteration.
                it.remove()
            }
        }
        view?.showVideos(getVideos.invoke())
    }
}
