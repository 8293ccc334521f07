/*
 * Contract for the photo summary screen: a presenter passes duplicate groups, screenshots and
 * location groups for display in one call.
 */
package com.galbevia.MyCleaner.ui.media.photo

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView

interface PhotoView : MvpView {
    fun showInfo(
        duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>,
        screenshots: ArrayList<MediaItem>,
        locations: HashMap<HeaderItem, ArrayList<MediaItem>>
    )
}
