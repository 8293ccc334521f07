/*
 * Builds a MediaPresenterImpl for the given media type. Each call makes a new repository over the
 * app-wide media data source. The duplicates, screenshots, location and videos use cases all share
 * that one repository, and the media type is passed to the presenter unchanged.
 */
package com.galbevia.MyCleaner.ui.gallery.media.presenter

import android.annotation.SuppressLint
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.domain.repository.MediaRepository
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetVideosUseCase

class MediaPresenterFactory {
    companion object {
        @SuppressLint("CheckResult")
        fun createPresenter(mediaType: String): MediaPresenter {
            val repository: MediaRepository = MediaRepositoryImpl(App.app.mediaDataSource)
            return MediaPresenterImpl(
                mediaType,
                GetDuplicatesUseCase(repository),
                GetScreenshotsUseCase(repository),
                GetLocationUseCase(repository),
                GetVideosUseCase(repository)
            )
        }
    }
}
