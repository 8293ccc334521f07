/*
 * Contract the apps presenter uses to show the list, update the delete controls and start an
 * uninstall.
 */
package com.galbevia.MyCleaner.ui.apps.view

import com.galbevia.MyCleaner.domain.model.AppModel
import com.galbevia.MyCleaner.mvp.MvpView

interface AppsView: MvpView {

    fun showApps(apps: ArrayList<AppModel>)

    fun showDeleteButtons(count: Int, size: Int)

    fun deleteApp(packageName: String, position: Int)

}
