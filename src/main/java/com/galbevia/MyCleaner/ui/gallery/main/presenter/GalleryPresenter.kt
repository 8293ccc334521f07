/*
 * Declares the gallery screen's presenter contract, tying the shared MvpPresenter base to
 * GalleryView.
 */
package com.galbevia.MyCleaner.ui.gallery.main.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.gallery.main.view.GalleryView

interface GalleryPresenter : MvpPresenter<GalleryView>
