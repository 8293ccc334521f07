/*
 * Builds a SmartCleanPresenter from one MediaRepositoryImpl over the media data source read from
 * App.app. The four media use cases share that repository. It takes no Context, and each call
 * makes a new repository and new use cases.
 */
package com.galbevia.MyCleaner.ui.smartclean.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.domain.repository.MediaRepository
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetVideosUseCase

class SmartCleanPresenterFactory {

    companion object {

        fun createPresenter(): SmartCleanPresenter {
            val mediaRepository: MediaRepository = MediaRepositoryImpl(App.app.mediaDataSource)
            val getDuplicatesUseCase = GetDuplicatesUseCase(mediaRepository)
            val getVideosUseCase = GetVideosUseCase(mediaRepository)
            val getScreenshotsUseCase = GetScreenshotsUseCase(mediaRepository)
            val getLocationUseCase = GetLocationUseCase(mediaRepository)

            // The arguments must stay in constructor order: duplicates, videos, screenshots,
            // location.
            return SmartCleanPresenterImpl(getDuplicatesUseCase, getVideosUseCase, getScreenshotsUseCase, getLocationUseCase)
        }
    }
}
