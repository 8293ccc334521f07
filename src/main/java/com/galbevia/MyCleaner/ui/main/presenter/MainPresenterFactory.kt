/*
 * Builds a MainPresenterImpl by creating its repositories and nine use cases in one call. The two
 * storage use cases share one StorageRepositoryImpl over a StorageControllerImpl built from the
 * given context. The initialization and media repositories are both built from
 * App.app.mediaDataSource, the same source the presenter reads directly for cached contact and app
 * counts. Nothing is kept between calls, so each call returns a fresh presenter with fresh
 * repositories.
 */
package com.galbevia.MyCleaner.ui.main.presenter

import android.content.Context
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.controllers.storage.StorageController
import com.galbevia.MyCleaner.data.controllers.storage.StorageControllerImpl
import com.galbevia.MyCleaner.data.repository.InitializationRepositoryImpl
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.data.repository.StorageRepositoryImpl
import com.galbevia.MyCleaner.domain.repository.InitializationRepository
import com.galbevia.MyCleaner.domain.repository.MediaRepository
import com.galbevia.MyCleaner.domain.repository.StorageRepository
import com.galbevia.MyCleaner.domain.usecases.initialization.InitAppsUseCase
import com.galbevia.MyCleaner.domain.usecases.initialization.InitContactsUseCase
import com.galbevia.MyCleaner.domain.usecases.initialization.InitPhotoUseCase
import com.galbevia.MyCleaner.domain.usecases.initialization.InitVideoUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetVideosUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetAvailableStorageUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetTotalStorageUseCase

class MainPresenterFactory {
    companion object {
        fun createPresenter(context: Context): MainPresenter {
            // Only the storage side uses the passed context; the media side takes its source from
            // App.app.
            val storageController: StorageController = StorageControllerImpl(context)
            val storageRepository: StorageRepository = StorageRepositoryImpl(storageController)
            val getTotalStorageUseCase = GetTotalStorageUseCase(storageRepository)
            val getAvailableStorageUseCase = GetAvailableStorageUseCase(storageRepository)

            val mediaRepository: MediaRepository = MediaRepositoryImpl(App.app.mediaDataSource)
            // The four Init use cases go through this repository and the three Get use cases
            // through mediaRepository.
            val initializationRepository: InitializationRepository =
                InitializationRepositoryImpl(App.app.mediaDataSource)

            // Arguments follow the constructor's positional order; the use case types all differ,
            // so a swap fails to compile.
            return MainPresenterImpl(
                InitPhotoUseCase(initializationRepository),
                InitVideoUseCase(initializationRepository),
                InitContactsUseCase(initializationRepository),
                InitAppsUseCase(initializationRepository),
                GetDuplicatesUseCase(mediaRepository),
                GetScreenshotsUseCase(mediaRepository),
                GetVideosUseCase(mediaRepository),
                getTotalStorageUseCase,
                getAvailableStorageUseCase
            )
        }
    }
}
