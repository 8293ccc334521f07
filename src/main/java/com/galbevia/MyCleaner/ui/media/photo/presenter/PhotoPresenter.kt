/*
 * Declares the presenter type that drives a PhotoView, adding nothing beyond MvpPresenter.
 */
package com.galbevia.MyCleaner.ui.media.photo.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.media.photo.PhotoView

interface PhotoPresenter : MvpPresenter<PhotoView>
