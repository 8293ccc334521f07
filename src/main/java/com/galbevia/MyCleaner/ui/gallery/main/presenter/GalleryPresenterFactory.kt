/*
 * Builds the gallery presenter by hand, wiring the app-wide media data source through one
 * repository into three media use cases. Each call to createPresenter makes a new repository, use
 * cases and presenter around the same data source.
 */
package com.galbevia.MyCleaner.ui.gallery.main.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase

class GalleryPresenterFactory {

    companion object {
        fun createPresenter(): GalleryPresenter {
            val galleryDataSource = App.app.mediaDataSource
            // All three use cases share this one repository instance, so they read from the same
            // data source.
            val mediaRepository = MediaRepositoryImpl(galleryDataSource)
            val getDuplicatesUseCase = GetDuplicatesUseCase(mediaRepository)
            val getScreenshotsUseCase = GetScreenshotsUseCase(mediaRepository)
            val getLocationUseCase = GetLocationUseCase(mediaRepository)
            return GalleryPresenterImpl(
                getDuplicatesUseCase,
                getScreenshotsUseCase,
                getLocationUseCase
            )
        }
    }
}
