package com.galbevia.MyCleaner.ui.media

import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.JavaActivity
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.ui.battery.BatteryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EarlierScreensTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun photoScreenShowsTheMediaAndItsDuplicatesScreenDeletesTheCopy() {
        val original = Phone.picture(folder.newFile("beach.png"), 1)
        val copy = original.copyTo(folder.root.resolve("beach2.png"))
        Phone.picture(folder.newFile("Screenshot_1.png"), 2)
        val activity = Phone.startApp(folder.root).get()

        Navigation.findNavController(activity, R.id.navHost).navigate(R.id.photoFragment)
        Phone.idle()
        assertEquals("(1)", activity.findViewById<TextView>(R.id.duplicatesCountValueTv).text.toString())
        assertEquals("(1)", activity.findViewById<TextView>(R.id.screenshotsCountValueTv).text.toString())

        activity.findViewById<View>(R.id.duplicatesLinear).performClick()
        Phone.idle()
        val recycler = activity.findViewById<RecyclerView>(R.id.duplicatesRecycler)
        assertEquals(3, recycler.adapter!!.itemCount)
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<CheckBox>(R.id.itemCheckBox).performClick()
        activity.findViewById<View>(R.id.deleteLinear).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteLinear).performClick()
        Phone.idle()

        assertTrue(original.exists())
        assertFalse(copy.exists())
    }

    @Test
    fun earlierBatteryScreenShowsTheBroadcastLevel() {
        val activity = Robolectric.buildActivity(JavaActivity::class.java).setup().get()
        activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, BatteryFragment()).commitNow()
        Phone.idle()

        assertEquals("90 %", activity.findViewById<TextView>(R.id.batteryLevelValueTv).text.toString())
    }
}
