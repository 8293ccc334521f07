/*
 * Presenter type for the burst screen, bound to BurstView through MvpPresenter.
 */
package com.galbevia.MyCleaner.ui.media.photo.burst.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.media.photo.burst.BurstView

interface BurstPresenter : MvpPresenter<BurstView>
