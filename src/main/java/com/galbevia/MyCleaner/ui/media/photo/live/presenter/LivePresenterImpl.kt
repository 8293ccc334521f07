/*
 * On viewIsReady, pushes an empty map to any attached view, which then shows the no-photo label.
 */
package com.galbevia.MyCleaner.ui.media.photo.live.presenter

import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.media.photo.live.LiveView

class LivePresenterImpl : BasePresenter<LiveView>(), LivePresenter {

    override fun viewIsReady() {
        view?.showLive(hashMapOf())
    }
}
