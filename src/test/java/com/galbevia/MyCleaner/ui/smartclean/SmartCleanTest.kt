/*
 * Tests smart clean in two ways and checks, both times, which files remain on disk. Through the UI
 * after Phone.buyPremium, the photo and video panels are opened, then one copy and the video are
 * checked and deleted through the confirmation dialog. Through the presenter alone, two duplicate
 * groups are written straight into mediaModel.duplicates after Phone.setUp, with a view that
 * ignores every call.
 */
package com.galbevia.MyCleaner.ui.smartclean

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.smartclean.presenter.SmartCleanPresenterFactory
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SmartCleanTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun selectedCopyAndVideoAreDeletedAndTheOriginalKept() {
        val original = Phone.picture(folder.newFile("beach.png"), 1)
        val copy = original.copyTo(folder.root.resolve("beach2.png"))
        val video = folder.newFile("clip.mp4").apply { writeBytes(ByteArray(2 * 1048576)) }
        val activity = Phone.startApp(folder.root).get()
        Phone.buyPremium(activity)

        activity.findViewById<View>(R.id.smartCleanBtn).performClick()
        Phone.idle()
        activity.findViewById<View>(R.id.photoConstrain).performClick()
        activity.findViewById<View>(R.id.videoConstrain).performClick()
        // Idles for one second here, not just a plain Phone.idle, before the size is read.
        Phone.idle(java.time.Duration.ofSeconds(1))
        // The expected size counts the copy and the video but not the original; e.g. a 2,000-byte
        // copy plus the 2,097,152-byte video give 2099152 / 1048576 ≈ 2.0019, shown as 2.00 MB.
        val size = String.format("%.2f MB", (copy.length() + video.length()) / 1048576f)
        assertEquals(size, activity.findViewById<TextView>(R.id.cleanSizeInfoTv).text.toString())

        // The group's header, its original and its copy; then the video.
        activity.findViewById<RecyclerView>(R.id.photoRecycler).findViewHolderForAdapterPosition(2)!!
            .itemView.findViewById<CheckBox>(R.id.itemCheckBox).performClick()
        activity.findViewById<RecyclerView>(R.id.videoRecycler).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<CheckBox>(R.id.itemCheckBox).performClick()
        // One checked copy plus the checked video make Delete (2).
        assertEquals("Delete (2)", activity.findViewById<TextView>(R.id.deletedCountTv).text.toString())
        activity.findViewById<View>(R.id.deleteLinear).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteLinear).performClick()
        Phone.idle()

        assertTrue(original.exists())
        assertFalse(copy.exists())
        assertFalse(video.exists())
        // With the copy and the video gone, noPhotoVideoTv is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noPhotoVideoTv).visibility)
    }

    @Test
    fun everyGroupKeepsItsOriginalAndGroupsLeftWithOneItemGo() {
        // Pictures within a group share the second argument: 1 for the two a pictures, 2 for the
        // three b pictures.
        val first = (1..2).map { Phone.picture(folder.root.resolve("a$it.png"), 1) }
        val second = (1..3).map { Phone.picture(folder.root.resolve("b$it.png"), 2) }
        Phone.setUp(folder.root)
        val duplicates = App.app.mediaDataSource.mediaModel.duplicates
        // Every item starts unselected (false); onAllDuplicatesSelectClick(true) is what selects
        // them.
        duplicates[HeaderItem("a")] = ArrayList(first.map { MediaItem(it.path, false) })
        duplicates[HeaderItem("b")] = ArrayList(second.map { MediaItem(it.path, false) })
        val presenter = SmartCleanPresenterFactory.createPresenter()
        presenter.onAttachView(object : SmartCleanView {
            override fun update() {}
            override fun updateSection(section: Section, position: Int) {}
            override fun updateHeader(section: Section, position: Int) {}
            override fun showCleanInfo(sSize: String) {}
            override fun setSelectAll(isChecked: Boolean) {}
            override fun showDuplicates(duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>, sSize: String) {}
            override fun showVideos(videos: ArrayList<MediaItem>, sSize: String) {}
            override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {}
            override fun setAllVideoSelect(isChecked: Boolean) {}
            override fun showDeleteDialog(deletedCount: Int) {}
            override fun showIsEmpty() {}
        })

        // Selecting all and then deleting is expected to remove every item but the first of each
        // group: a2, b2 and b3 go, while a1 and b1 stay.
        presenter.onAllDuplicatesSelectClick(true)
        presenter.deleteImage()

        assertEquals(listOf(true, false), first.map { it.exists() })
        assertEquals(listOf(true, false, false), second.map { it.exists() })
        // Each group is left with one item, and such groups are dropped from duplicates, leaving
        // the map empty.
        assertTrue(duplicates.isEmpty())
    }
}
