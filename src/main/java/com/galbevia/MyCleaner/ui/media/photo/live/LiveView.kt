/*
 * Lets the presenter push a map of grouped media items to the screen.
 */
package com.galbevia.MyCleaner.ui.media.photo.live

import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView

interface LiveView : MvpView {
    fun showLive(live: HashMap<String, ArrayList<MediaItem>>)
}
