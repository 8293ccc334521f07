/*
 * Binds the generic MvpPresenter contract to LiveView for the live screen.
 */
package com.galbevia.MyCleaner.ui.media.photo.live.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.media.photo.live.LiveView

interface LivePresenter : MvpPresenter<LiveView>
