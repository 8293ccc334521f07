/*
 * Walks the battery screen's permission path. With usage access at its default mode, the battery
 * tile opens the tutorial sheet, and its settings button sends the user to the usage access
 * settings. Once access is allowed and a battery broadcast reports 15 %, the same tile opens the
 * battery screen. That screen shows the level, the wave colour for it, and one usage row per
 * installed app.
 */
package com.galbevia.MyCleaner.ui.battery

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.BatteryManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.ui.main.TutorialBottomSheetFragment
import me.itangqi.waveloadingview.WaveLoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryTest {

    @Test
    fun withoutUsageAccessTheTutorialOpensWithItTheBatteryLevelAndAppUsageShow() {
        Phone.installApp("org.example.maps", "Maps", 1048576L, 0, 90 * 60_000L)
        Phone.installApp("org.example.chat", "Chat", 1048576L, 0, 30 * 60_000L)
        val activity: FragmentActivity = Phone.startApp().get()
        // The tutorial is a child of the main fragment, which is the first fragment inside
        // navHost, so it is looked up there by its "Tutorial" tag.
        val main = activity.supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.fragments[0]
        val appOps = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val usageAccess = AppOpsManager.OPSTR_GET_USAGE_STATS
        // Leaves usage access at MODE_DEFAULT, so the first click on the battery tile shows the
        // tutorial rather than the battery screen.
        shadowOf(appOps).setMode(usageAccess, Process.myUid(), activity.packageName, AppOpsManager.MODE_DEFAULT)

        activity.findViewById<View>(R.id.batteryLinear).performClick()
        Phone.idle()
        val tutorial = main.childFragmentManager.findFragmentByTag("Tutorial") as TutorialBottomSheetFragment
        tutorial.requireView().findViewById<View>(R.id.goToSettingsBtn).performClick()
        Phone.idle()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // The user allows usage access; the battery is at 15 %.
        shadowOf(appOps).setMode(usageAccess, Process.myUid(), activity.packageName, AppOpsManager.MODE_ALLOWED)
        // A sticky broadcast stays available after it is sent, so the screen opened by the next
        // click can read level 15 of scale 100.
        activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100))
        activity.findViewById<View>(R.id.batteryLinear).performClick()
        // The usage rows come from background work, so the test waits until the recycler has an
        // adapter before reading it.
        Phone.waitFor { activity.findViewById<RecyclerView>(R.id.appsRecycler)?.adapter != null }

        assertEquals("15 %", activity.findViewById<TextView>(R.id.mainBatteryLevelValueTv).text.toString())
        assertEquals(Color.parseColor("#FF5D1F"), activity.findViewById<WaveLoadingView>(R.id.waveLoadingView).waveColor)
        val rows = activity.findViewById<RecyclerView>(R.id.appsRecycler)
        assertEquals(2, rows.adapter!!.itemCount)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Maps", first.findViewById<TextView>(R.id.appTitle).text.toString())
        // Maps has 90 of the two apps' 120 foreground minutes, 90 / 120 = 75 %, and 90 minutes
        // reads as 1 h 30 m 0 s.
        assertEquals("75 %", first.findViewById<TextView>(R.id.percentAppUsage).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.timeUsage).text.startsWith("1 h 30 m 0 s"))
    }
}
