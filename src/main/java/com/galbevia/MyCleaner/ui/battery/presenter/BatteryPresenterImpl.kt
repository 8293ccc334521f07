/*
 * Loads app usage through GetUsageBatteryUseCase once the view is ready and passes an ordered,
 * filtered list to showApps. Also turns a battery status Intent into a whole percentage for
 * showBatteryLevel. Every view call uses getView()?, so nothing is shown once no view is attached.
 */
package com.galbevia.MyCleaner.ui.battery.presenter

import android.content.Intent
import android.os.BatteryManager

import com.galbevia.MyCleaner.domain.model.AppModel
import com.galbevia.MyCleaner.domain.usecases.battery.AppUsageListener
import com.galbevia.MyCleaner.domain.usecases.battery.GetUsageBatteryUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.battery.view.BatteryView

class BatteryPresenterImpl(
    private val getApps: GetUsageBatteryUseCase,
) : BasePresenter<BatteryView>(), BatteryPresenter {

    /**
     * Only assigned in onLoadSuccess, so reading it before a successful load throws.
     */
    private lateinit var mApps: ArrayList<AppModel>

    override fun viewIsReady() {

        getApps.invoke(object : AppUsageListener {
            override fun onLoadSuccess(apps: ArrayList<AppModel>) {
                mApps = ArrayList()
                mApps.addAll(apps)
                // Highest usage first, unused apps dropped, stopped apps moved to the end
                mApps.sortBy { it.usageDuration }
                // sortBy is ascending, so reversing gives descending usage duration.
                mApps.reverse()
                val iterator = mApps.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // Removal goes through the iterator, so the list is not changed behind an
                    // active loop.
                    if (item.usageDuration == 0L) iterator.remove()
                }
                // Booleans sort false before true, and sortBy is stable, so within each group the
                // usage order stays descending.
                mApps.sortBy { it.isStopped }

                getView()?.showApps(mApps)
            }

            override fun onLoadFailure(msg: String) {
                // Shown as no usage, so the loading progress ends.
                getView()?.showApps(ArrayList())
            }
        })


    }

    override fun getBatteryLevel(level: Int) {
    }

    override fun updateBatteryLevel(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        if (level != -1 && scale != -1) {
            // The level is divided by the scale as a float, so integer division does not truncate
            // it. For example, level 45 with scale 50 gives 90.0.
            val batteryPct = level / scale.toFloat() * 100
            // toInt truncates rather than rounds, so 87.9 becomes 87.
            val batteryLevelPercent = batteryPct.toInt()
            getView()?.showBatteryLevel(batteryLevelPercent)
        }
    }
}
