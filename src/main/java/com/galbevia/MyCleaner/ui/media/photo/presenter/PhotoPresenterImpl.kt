/*
 * When the view reports ready, runs the duplicates, screenshots and location use cases on the
 * calling thread and hands all three results to the view in one showInfo call. If no view is
 * attached, Kotlin's safe call evaluates no arguments, so none of the use cases run.
 */
package com.galbevia.MyCleaner.ui.media.photo.presenter

import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetLocationUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.media.photo.PhotoView

class PhotoPresenterImpl(
    private val getDuplicates: GetDuplicatesUseCase,
    private val getScreenshots: GetScreenshotsUseCase,
    private val getLocations: GetLocationUseCase
) : BasePresenter<PhotoView>(), PhotoPresenter {

    override fun viewIsReady() {
        view?.showInfo(
            getDuplicates.invoke(),
            getScreenshots.invoke(),
            getLocations.invoke()
        )
    }
}
