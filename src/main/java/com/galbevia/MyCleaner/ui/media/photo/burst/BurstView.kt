/*
 * Contract through which the burst presenter pushes its item list to the screen.
 */
package com.galbevia.MyCleaner.ui.media.photo.burst

import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView

interface BurstView : MvpView {
    fun showBurst(burst: ArrayList<MediaItem>)
}
