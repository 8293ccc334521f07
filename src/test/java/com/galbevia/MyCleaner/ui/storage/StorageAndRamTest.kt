/*
 * Checks the storage and RAM screens against figures the test computes itself from the same
 * sources. For storage these are StatFs on the public Downloads directory plus the photo and video
 * file sizes; for RAM it is /proc/meminfo. shown builds the expected text, so both sides can be
 * compared as strings.
 */
package com.galbevia.MyCleaner.ui.storage

import android.app.Activity
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.widget.TextView
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageAndRamTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Values above 1024 MB switch to GB. toInt truncates first, so 1024.9 MB stays in MB, while
     * 2048 MB gives 2.00 GB.
     */
    private fun shown(mb: Float) =
        if (mb.toInt() > 1024) String.format("%.2f GB", mb / 1024) else String.format("%.2f MB", mb)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun open(tile: Int): Activity {
        val activity = Phone.startApp(folder.root).get()
        activity.findViewById<View>(tile).performClick()
        Phone.idle()
        return activity
    }

    @Test
    fun storageShowsTheHostFiguresWithPhotoAndVideoSizes() {
        val photo = Phone.picture(folder.newFile("a.png"), 1)
        val video = folder.newFile("b.mp4").apply { writeBytes(ByteArray(2 * 1048576)) }
        val activity = open(R.id.memoryLinear)
        val stat = StatFs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path)
        val total = stat.totalBytes.toFloat() / 1048576
        val free = stat.availableBytes.toFloat() / 1048576
        val photos = photo.length().toFloat() / 1048576
        val videos = video.length().toFloat() / 1048576

        assertEquals(shown(total), activity.text(R.id.totalStorageValueTv))
        assertEquals(shown(free), activity.text(R.id.freeStorageValueTv))
        assertEquals(shown(photos), activity.text(R.id.photoStorageValueTv))
        assertEquals(shown(videos), activity.text(R.id.videoStorageValueTv))
        // Other is what remains of the total after free space, photos and videos; e.g. total 100,
        // free 60, photos 1 and videos 2 give 37.00 MB.
        assertEquals(shown(total - (free + photos + videos)), activity.text(R.id.otherStorageValueTv))
        // The used percentage is truncated, not rounded: total 100 and free 60 give 40.
        assertEquals(((total - free) * 100 / total).toInt().toString(), activity.text(R.id.percentStorageInfoTv))
    }

    @Test
    fun ramShowsThisMachinesMeminfo() {
        val activity = open(R.id.ramLinear)
        // Each line such as MemTotal: 16384000 kB maps its name to the first number after the
        // colon, divided by 1024 to turn kB into MB (16000 here); readLines throws where
        // /proc/meminfo does not exist, so this test needs a Linux host.
        val meminfo = File("/proc/meminfo").readLines().associate {
            it.substringBefore(":") to it.substringAfter(":").trim().split(" ")[0].toLong() / 1024f
        }

        assertEquals(shown(meminfo.getValue("MemTotal")), activity.text(R.id.totalRamValueTv))
        // The wired RAM view is expected to show the Mlocked figure.
        assertEquals(shown(meminfo.getValue("Mlocked")), activity.text(R.id.wiredRamValueTv))
    }
}
