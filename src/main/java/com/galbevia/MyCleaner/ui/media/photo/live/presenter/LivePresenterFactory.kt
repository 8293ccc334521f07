/*
 * Returns a fresh LivePresenterImpl, typed as LivePresenter, on every call.
 */
package com.galbevia.MyCleaner.ui.media.photo.live.presenter

class LivePresenterFactory {
    companion object {
        fun createPresenter() : LivePresenter{
            return LivePresenterImpl()
        }
    }
}
