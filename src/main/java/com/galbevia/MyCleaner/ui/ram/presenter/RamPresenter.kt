/*
 * Presenter contract for the RAM screen, typed to RamView, with no extra methods.
 */
package com.galbevia.MyCleaner.ui.ram.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.ram.RamView

interface RamPresenter : MvpPresenter<RamView>
