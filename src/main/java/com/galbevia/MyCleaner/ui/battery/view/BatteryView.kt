/*
 * Screen contract for the battery feature: showing a charge level and a list of apps.
 */
package com.galbevia.MyCleaner.ui.battery.view

import com.galbevia.MyCleaner.domain.model.AppModel
import com.galbevia.MyCleaner.mvp.MvpView

interface BatteryView: MvpView{
    fun showBatteryLevel(level: Int)
    fun showApps(apps: ArrayList<AppModel>)
}
