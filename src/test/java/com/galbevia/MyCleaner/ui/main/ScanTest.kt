/*
 * Starts the app on a folder that holds a duplicate pair, another picture, a screenshot, a small
 * video and a contacts.csv file. It then checks four figures on the main screen: the cleanable
 * photo size, the clean info, the contact count and the app count.
 */
package com.galbevia.MyCleaner.ui.main

import android.widget.TextView
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun mainScreenShowsCleanablePhotoSizeContactsAndApps() {
        val photo = Phone.picture(folder.newFile("beach.png"), 1)
        photo.copyTo(folder.root.resolve("beach copy.png"))
        Phone.picture(folder.newFile("other.png"), 2)
        val screenshot = Phone.picture(folder.newFile("Screenshot_1.png"), 3)
        folder.newFile("clip.mp4").writeBytes(ByteArray(1000))
        // Three CSV lines give the expected contact count of 3.
        folder.newFile("contacts.csv").writeText("Anna,+100\nBob,+200\nCarl,+300\n")

        val activity = Phone.startApp(folder.root).get()

        // One copy of the duplicate pair and the screenshot can be cleaned.
        val cleanable = String.format("%.2f", (photo.length() + screenshot.length()) / 1048576f) + " MB"
        // Both views show the same sum with two decimals; e.g. files of 4,000 and 6,000 bytes give
        // 10000 / 1048576 ≈ 0.0095, shown as 0.01 MB.
        assertEquals(cleanable, activity.findViewById<TextView>(R.id.photoSizeTv).text.toString())
        assertEquals(cleanable, activity.findViewById<TextView>(R.id.cleanInfoTv).text.toString())
        assertEquals("3", activity.findViewById<TextView>(R.id.contactsCountTv).text.toString())
        assertEquals("0", activity.findViewById<TextView>(R.id.appsCountTv).text.toString())
    }
}
