/*
 * Builds an apps presenter by wrapping the data source read from App.app in a repository, then a
 * use case, then the presenter, creating new wrappers on each call.
 */
package com.galbevia.MyCleaner.ui.apps.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.InitializationRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.initialization.InitAppsUseCase

class AppsPresenterFactory {
    companion object {
        fun createPresenter(): AppsPresenter {
            val mediaDataSource = App.app.mediaDataSource
            val initializationRepository = InitializationRepositoryImpl(mediaDataSource)
            val initAppsUseCase = InitAppsUseCase(initializationRepository)
            return AppsPresenterImpl(initAppsUseCase)
        }
    }
}
