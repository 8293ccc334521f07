/*
 * Hands the gallery view its media groups once the view reports it is ready. Three use cases
 * supply duplicates, screenshots and locations, while videos come straight from the shared data
 * source.
 */
package com.galbevia.MyCleaner.ui.gallery.main.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.gallery.main.view.GalleryView

class GalleryPresenterImpl(
    private val getDuplicates: GetDuplicatesUseCase,
    private val getScreenshots: GetScreenshotsUseCase,
    private val getLocations: GetLocationUseCase
) : BasePresenter<GalleryView>(), GalleryPresenter {

    override fun viewIsReady() {
        // When no view is attached, the safe call skips showInfo entirely, and its arguments are
        // not evaluated, so none of the use cases run.
        view?.showInfo(
            getDuplicates.invoke(),
            getScreenshots.invoke(),
            getLocations.invoke(),
            App.app.mediaDataSource.mediaModel.videos
        )
    }
}
