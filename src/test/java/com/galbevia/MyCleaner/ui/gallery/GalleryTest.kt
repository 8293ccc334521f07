/*
 * Drives the app in Robolectric on a temporary folder that holds a picture, a byte-identical copy
 * of it, a screenshot and a 3 MiB video. It opens the photo screen and checks the counts and sizes
 * shown for duplicates, screenshots and videos. It then deletes the checked copy through the
 * confirmation dialog. Finally it plays the video and checks that the player is replaced after the
 * activity goes to the background and comes back. The files are written before Phone.startApp is
 * handed the folder, so they are already there when the app starts.
 */
package com.galbevia.MyCleaner.ui.gallery

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Reads a TextView's text as a String, so assertEquals can compare it with plain strings.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Follows the click with Phone.idle, so the next check sees the screen after the click's work.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        Phone.idle()
    }

    @Test
    fun galleryCountsCategoriesDeletesTheSelectedCopyAndPlaysVideo() {
        val original = Phone.picture(folder.newFile("beach.png"), 1)
        // copyTo gives beach2.png the same bytes as beach.png, which makes the pair the single
        // duplicate group expected below.
        val copy = original.copyTo(folder.root.resolve("beach2.png"))
        Phone.picture(folder.newFile("Screenshot_1.png"), 2)
        // 3 * 1048576 bytes is exactly 3 MiB, which the video row is expected to show as 3.0 MB.
        folder.newFile("clip.mp4").writeBytes(ByteArray(3 * 1048576))
        val controller = Phone.startApp(folder.root)
        val activity = controller.get()

        activity.click(R.id.photoLinear)
        // The duplicates size counts one file of the pair only; e.g. a 2,000-byte picture gives
        // 2000 / 1048576 ≈ 0.0019, formatted with one decimal as 0.0 MB.
        val size = String.format("%.1f", original.length() / 1048576f) + " MB"
        assertEquals("(1)", activity.text(R.id.duplicatesCountValueTv))
        assertEquals(size, activity.text(R.id.duplicatesValueTv))
        assertEquals("(1)", activity.text(R.id.screenshotsCountValueTv))
        assertEquals("(1)", activity.text(R.id.videoCountValueTv))
        assertEquals("3.0 MB", activity.text(R.id.videoValueTv))

        // The duplicates list: the group's header, the original and its copy; only the copy is selected.
        activity.click(R.id.duplicatesLinear)
        val recycler = activity.findViewById<RecyclerView>(R.id.mediaRecycler)
        assertEquals(3, recycler.adapter!!.itemCount)
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<CheckBox>(R.id.itemCheckBox).performClick()
        assertEquals("Delete (1)", activity.text(R.id.deletedCountTv))
        // The first click only opens a confirmation dialog; nothing is deleted until the dialog's
        // own deleteLinear is clicked, found through ShadowDialog.getLatestDialog.
        activity.click(R.id.deleteLinear)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteLinear).performClick()
        Phone.idle()

        assertFalse(copy.exists())
        assertTrue(original.exists())
        // With the copy gone, its group has one item left and the whole list empties, header
        // included, so noMediaTv is shown.
        assertEquals(0, recycler.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noMediaTv).visibility)

        // Back in the gallery, the video row lists the video; opening it plays it.
        activity.onBackPressed()
        Phone.idle()
        activity.click(R.id.videoLinear)
        val videos = activity.findViewById<RecyclerView>(R.id.mediaRecycler)
        assertEquals(1, videos.adapter!!.itemCount)
        videos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Phone.idle()
        // The first player is kept so it can be compared by identity after the lifecycle round
        // trip.
        val released = activity.findViewById<PlayerView>(R.id.playerView).player
        assertNotNull(released)
        // Back from the background, a new player replaces the one released on pause.
        controller.pause().stop().start().resume()
        Phone.idle()
        assertNotNull(activity.findViewById<PlayerView>(R.id.playerView).player)
        // assertNotSame compares identity, so the old player reattached would fail; a new instance
        // is required.
        assertNotSame(released, activity.findViewById<PlayerView>(R.id.playerView).player)
    }
}
