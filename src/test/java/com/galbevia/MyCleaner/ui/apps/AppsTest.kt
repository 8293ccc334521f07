/*
 * Installs two apps through Phone.installApp and opens the apps screen from the main screen. It
 * checks the first row's name, size and cache texts. It then checks that ticking that row updates
 * the delete count, and that the delete button starts the system uninstaller for that package.
 */
package com.galbevia.MyCleaner.ui.apps

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsTest {

    @Test
    fun appsAreListedWithSizesAndTheSelectedOneIsSentToTheUninstaller() {
        // 3 * 1048576 bytes must read as 3.0 MB and 512 * 1024 bytes as 512.0 KB. Maps also has 90
        // minutes in the foreground against Chat's 30.
        Phone.installApp("org.example.maps", "Maps", 3 * 1048576L, 512 * 1024L, 90 * 60_000L)
        Phone.installApp("org.example.chat", "Chat", 1048576L, 0, 30 * 60_000L)
        val activity = Phone.startApp().get()
        assertEquals("2", activity.findViewById<TextView>(R.id.appsCountTv).text.toString())

        activity.findViewById<View>(R.id.appsLinear).performClick()
        // The list fills only after background work, so the test waits until the adapter holds
        // both apps before reading row 0.
        Phone.waitFor { activity.findViewById<RecyclerView>(R.id.appsRecycler)?.adapter?.itemCount == 2 }
        val recycler = activity.findViewById<RecyclerView>(R.id.appsRecycler)
        val first = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Maps", first.findViewById<TextView>(R.id.appNameTv).text.toString())
        assertEquals("Size: 3.0 MB", first.findViewById<TextView>(R.id.appSizeTv).text.toString())
        assertEquals("Cache: 512.0 KB", first.findViewById<TextView>(R.id.appCacheTv).text.toString())

        first.findViewById<CheckBox>(R.id.appCheckBox).performClick()
        Phone.idle()
        assertEquals("Delete (1)", activity.findViewById<TextView>(R.id.deletedCountTv).text.toString())
        activity.findViewById<View>(R.id.deleteAppLinear).performClick()
        // The uninstaller is started for a result, so its intent is read from the
        // started-for-result queue. Its data URI is "package:" plus the package name.
        val uninstall = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        assertEquals("package:org.example.maps", uninstall.dataString)
    }
}
