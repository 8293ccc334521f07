/*
 * Defines the one callback through which the gallery screen receives the grouped media lists it
 * displays.
 */
package com.galbevia.MyCleaner.ui.gallery.main.view

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.mvp.MvpView

interface GalleryView : MvpView {

    /**
     * Duplicates and locations come grouped under a HeaderItem key; screenshots and video are flat
     * lists.
     */
    fun showInfo(
        duplicates: HashMap<HeaderItem, java.util.ArrayList<MediaItem>>,
        screenshots: java.util.ArrayList<MediaItem>,
        locations: HashMap<HeaderItem, java.util.ArrayList<MediaItem>>,
        video: java.util.ArrayList<MediaItem>
    )
}
