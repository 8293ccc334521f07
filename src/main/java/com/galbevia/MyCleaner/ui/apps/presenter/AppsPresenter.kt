/*
 * Actions the apps screen asks of its presenter: toggle an app's selection, clear caches, delete
 * the selected apps.
 */
package com.galbevia.MyCleaner.ui.apps.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.apps.view.AppsView

interface AppsPresenter : MvpPresenter<AppsView> {
    fun appCheck(position: Int, isChecked: Boolean)
    fun clearCache()
    fun deleteApp()
    fun removeItem()
}
