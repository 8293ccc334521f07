/*
 * Checks that the app, launched through Phone.startApp, shows free and used storage on its main
 * screen as StatFs reports them for the shared downloads folder, the folder Phone registers.
 */
package com.galbevia.MyCleaner

import android.os.Environment
import android.os.StatFs
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Divides by 1024 three times and keeps two decimals in the default locale, e.g. 3221225472
     * bytes gives "3.00 GB", so expected texts match the labels exactly.
     */
    private fun gb(bytes: Long) = String.format("%.2f", bytes.toFloat() / (1024 * 1024) / 1024) + " GB"

    @Test
    fun launcherOpensSplashThenMainScreenWithStorageFigures() {
        val activity = Phone.startApp().get()
        val stat = StatFs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path)

        assertEquals(gb(stat.availableBytes), activity.findViewById<TextView>(R.id.freeInfoTv).text.toString())
        assertEquals(gb(stat.totalBytes - stat.availableBytes), activity.findViewById<TextView>(R.id.usedInfoTv).text.toString())
    }
}
