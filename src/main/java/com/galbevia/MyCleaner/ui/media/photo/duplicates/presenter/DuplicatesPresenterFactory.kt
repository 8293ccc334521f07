/*
 * Builds a duplicates presenter. One MediaRepositoryImpl over the app's media data source is
 * shared by all four use cases.
 */
package com.galbevia.MyCleaner.ui.media.photo.duplicates.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetSimilarImagesUseCase

class DuplicatesPresenterFactory {
    companion object {
        fun createPresenter(): DuplicatesPresenter {
            // Each call creates a new repository and a new presenter, so nothing is shared between
            // screens that call this.
            val mediaRepository = MediaRepositoryImpl(
                App.app.mediaDataSource
            )
            return DuplicatesPresenterImpl(
                GetDuplicatesUseCase(mediaRepository),
                GetSimilarImagesUseCase(mediaRepository),
                GetLocationUseCase(mediaRepository),
                GetScreenshotsUseCase(mediaRepository)
            )
        }
    }
}
