/*
 * Declares the battery screen's presenter contract: a presenter bound to a BatteryView, plus two
 * battery-level entry points.
 */
package com.galbevia.MyCleaner.ui.battery.presenter

import android.content.Intent

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.battery.view.BatteryView

interface BatteryPresenter : MvpPresenter<BatteryView> {

    fun getBatteryLevel(level: Int)
    fun updateBatteryLevel(intent: Intent)
}
