/*
 * Computes storage figures for the storage screen and pushes them to the attached view in one
 * synchronous pass. The four injected use cases supply total, available, image and video sizes.
 * The presenter derives the other-storage and used-percentage figures from those four values.
 */
package com.galbevia.MyCleaner.ui.storage.presenter

import com.galbevia.MyCleaner.domain.usecases.storage.GetAvailableStorageUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetImageSizeUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetTotalStorageUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetVideosSizeUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.storage.StorageView

import javax.inject.Inject

class StoragePresenterImpl @Inject constructor(
    private val getTotalStorage: GetTotalStorageUseCase,
    private val getAvailableStorage: GetAvailableStorageUseCase,
    private val getImageSizeUseCase: GetImageSizeUseCase,
    private val getVideosSizeUseCase: GetVideosSizeUseCase
) : StoragePresenter, BasePresenter<StorageView>() {

    /**
     * The use cases are invoked again for each derived figure instead of being cached. If no view
     * is attached, the safe calls skip every update.
     */
    override fun viewIsReady() {
        view?.showTotalStorage(getTotalStorage.invoke())
        view?.showAvailableStorage(getAvailableStorage.invoke())
        view?.showImageStorage(getImageSizeUseCase.invoke())
        view?.showVideoStorage(getVideosSizeUseCase.invoke())
        // Other storage is total minus free, images and videos: with total 64, free 20, images 10
        // and videos 5, it is 29.
        view?.showOtherStorage(
            getTotalStorage.invoke() - (getAvailableStorage.invoke()
                    + getImageSizeUseCase.invoke()
                    + getVideosSizeUseCase.invoke())
        )
        // Used space is multiplied by 100 before dividing by total, for example (64 - 20) * 100 /
        // 64; the second argument is the used amount, 44.
        view?.showLoadPercent(
            (getTotalStorage.invoke() - getAvailableStorage.invoke()) * 100 / getTotalStorage.invoke(),
            getTotalStorage.invoke() - getAvailableStorage.invoke()
        )
    }
}
