/*
 * Builds a screenshots presenter by wrapping the app's media data source in a repository, giving
 * that to the screenshots use case, and passing the use case to the implementation.
 */
package com.galbevia.MyCleaner.ui.media.photo.screenshots.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.MediaRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase

class ScreenshotsPresenterFactory {

    companion object {
        fun createPresenter(): ScreenshotsPresenter {
            val mediaRepository = MediaRepositoryImpl(App.app.mediaDataSource)
            val getScreenshotsUseCase = GetScreenshotsUseCase(mediaRepository)
            return ScreenshotsPresenterImpl(getScreenshotsUseCase)
        }
    }
}
