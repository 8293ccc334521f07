/*
 * Answers each viewIsReady with an empty list, which the fragment shows as its no-photo state.
 */
package com.galbevia.MyCleaner.ui.media.photo.burst.presenter

import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.media.photo.burst.BurstView

class BurstPresenterImpl : BasePresenter<BurstView>(), BurstPresenter {

    override fun viewIsReady() {
        view?.showBurst(arrayListOf())
    }

}
