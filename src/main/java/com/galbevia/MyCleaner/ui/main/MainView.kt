/*
 * Screen contract that receives load progress, photo and video sizes, and contact and app counts.
 */
package com.galbevia.MyCleaner.ui.main

import com.galbevia.MyCleaner.mvp.MvpView

interface MainView : MvpView {
    fun showProcess(max: Int, progress: Int)

    fun enabledPhoto(size: Float)

    fun enabledVideo(size: Float)

    fun enabledContacts(count: Int)

    fun enabledApps(count: Int)

    fun initData()
}
