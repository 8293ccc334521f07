/*
 * Wires a location presenter by hand: it wraps the app-wide media data source in a
 * MediaRepositoryImpl and hands that one repository to both use cases.
 */
package com.galbevia.MyCleaner.ui.media.photo.location.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetSimilarImagesUseCase

class LocationPresenterFactory {
    companion object {
        /**
         * Each call builds a new repository and presenter; nothing is cached between calls.
         */
        fun createPresenter(): LocationPresenter {
            val dataSource = App.app.mediaDataSource
            val repository = MediaRepositoryImpl(dataSource)
            return LocationPresenterImpl(GetLocationUseCase(repository), GetSimilarImagesUseCase(repository))
        }
    }
}
