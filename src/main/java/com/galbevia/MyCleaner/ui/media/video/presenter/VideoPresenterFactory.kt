/*
 * Builds a VideoPresenter by passing the app-wide media data source through a MediaRepositoryImpl
 * into a GetVideosUseCase; App.app must already be set up when createPresenter runs, since the
 * data source is read from it.
 */
package com.galbevia.MyCleaner.ui.media.video.presenter

import android.content.Context
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.media.GetVideosUseCase

class VideoPresenterFactory {
    companion object{
        fun createPresenter(context: Context):VideoPresenter{
            val mediaDataSource = App.app.mediaDataSource
            val mediaRepository = MediaRepositoryImpl(mediaDataSource)
            val getVideosUseCase = GetVideosUseCase(mediaRepository)

            return VideoPresenterImpl(getVideosUseCase)
        }
    }
}
