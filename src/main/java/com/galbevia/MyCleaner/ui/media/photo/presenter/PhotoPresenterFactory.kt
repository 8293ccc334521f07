/*
 * Builds a PhotoPresenterImpl by hand. One MediaRepositoryImpl wraps the app-wide media data
 * source, and that same repository is shared by the duplicates, screenshots and location use
 * cases. Each call returns a new presenter with new use cases, and nothing is cached.
 */
package com.galbevia.MyCleaner.ui.media.photo.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.domain.repository.MediaRepository
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase

class PhotoPresenterFactory {

    companion object {
        fun createPresenter(): PhotoPresenter {
            val repository: MediaRepository = MediaRepositoryImpl(App.app.mediaDataSource)
            return PhotoPresenterImpl(
                GetDuplicatesUseCase(repository),
                GetScreenshotsUseCase(repository),
                GetLocationUseCase(repository)
            )
        }
    }


}
