/*
 * Builds the burst presenter, and each call returns a new BurstPresenterImpl instance.
 */
package com.galbevia.MyCleaner.ui.media.photo.burst.presenter

class BurstPresenterFactory {

    companion object {

        fun createPresenter(): BurstPresenter {
            return BurstPresenterImpl()
        }
    }
}
