/*
 * Main screen presenter contract: starts each category's load, clears cached load state, and
 * reports total and available storage.
 */
package com.galbevia.MyCleaner.ui.main.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.main.MainView

interface MainPresenter : MvpPresenter<MainView> {

    fun initPhoto()

    fun initVideo()

    fun initContacts()

    fun initApps()

    fun refreshData()

    fun getTotalStorage(): Float

    fun getAvailableStorage(): Float

}
