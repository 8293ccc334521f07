/*
 * Builds a StoragePresenter by hand rather than through injection. A storage controller and the
 * app-wide media data source are wrapped in two repositories, which feed four use cases that are
 * passed to StoragePresenterImpl in constructor order. Each call creates a fresh object graph, and
 * the media data source is the only piece taken from shared application state.
 */
package com.galbevia.MyCleaner.ui.storage.presenter

import android.content.Context

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.controllers.storage.StorageControllerImpl
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.data.repository.StorageRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.storage.GetAvailableStorageUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetImageSizeUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetTotalStorageUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetVideosSizeUseCase

class StoragePresenterFactory {

    companion object {
        fun createPresenter(context: Context): StoragePresenter {
            val storageController = StorageControllerImpl(context)
            // App.app must already be set up, because its mediaDataSource is read here; the image
            // and video size use cases share this one repository.
            val mediaRepositoryImpl = MediaRepositoryImpl(App.app.mediaDataSource)
            // The total and available storage use cases share this repository, which is backed by
            // the controller built from the given context.
            val storageRepositoryImpl = StorageRepositoryImpl(storageController)
            val getTotalStorage = GetTotalStorageUseCase(storageRepositoryImpl)
            val getAvailableStorage = GetAvailableStorageUseCase(storageRepositoryImpl)
            val getImageSize = GetImageSizeUseCase(mediaRepositoryImpl)
            val getVideoSize = GetVideosSizeUseCase(mediaRepositoryImpl)
            return StoragePresenterImpl(
                getTotalStorage,
                getAvailableStorage,
                getImageSize,
                getVideoSize
            )
        }
    }
}
