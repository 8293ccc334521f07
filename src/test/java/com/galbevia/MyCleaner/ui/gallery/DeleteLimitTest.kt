/*
 * Tests the free delete limits of the duplicates and screenshots galleries. The first two tests
 * drive the duplicates presenter from MediaPresenterFactory directly, through a MediaView stub
 * that records only the select-all state. They place identical files, written with the same seed,
 * straight into the app's shared duplicates map. The last test starts the app and goes through the
 * screenshots screen. It checks that a used-up limit stamped more than a day ago comes back.
 */
package com.galbevia.MyCleaner.ui.gallery

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.gallery.media.presenter.MediaPresenterFactory
import com.galbevia.MyCleaner.ui.gallery.media.view.MediaView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DeleteLimitTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every callback except setAllSelect is ignored, and allSelected stays null until the
     * presenter calls it.
     */
    private val view = object : MediaView {
        var allSelected: Boolean? = null
        override fun showListOfItems(list: ArrayList<MediaItem>) {}
        override fun showMapOfItems(map: Map<HeaderItem, ArrayList<MediaItem>>) {}
        override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {}
        override fun updateSection(section: Section, position: Int) {}
        override fun updateHeader(section: Section, position: Int) {}
        override fun update() {}
        override fun setAllSelect(isChecked: Boolean) { allSelected = isChecked }
        override fun showDeleteDialog(deletedCount: Int) {}
    }

    @Test
    fun theOriginalIsKeptAndCopiesAreDeletedWithinTheFreeLimit() {
        val files = listOf("a.png", "b.png", "c.png").map { Phone.picture(folder.root.resolve(it), 1) }
        Phone.setUp(folder.root)
        val group = ArrayList(files.map { MediaItem(it.path, false) })
        // Puts the group straight into the shared model without a scan. Deletions by the presenter
        // show up in this same map, as the last assertion checks.
        App.app.mediaDataSource.mediaModel.duplicates[HeaderItem("md5")] = group
        val preferences = PreferencesHelper.newInstance(App.app)
        val presenter = MediaPresenterFactory.createPresenter("duplicates")
        presenter.onAttachView(view)

        // Select-all ticks every item except the first, which is kept as the original, giving
        // false, true, true.
        presenter.onAllMapSelectClick(true)
        assertEquals(listOf(false, true, true), group.map { it.isChecked })

        // Over the limit: only as many as it allows go, and it drops to 0.
        preferences.photoDeleteLimit = 1
        // With a limit of 1 and two items ticked, only b.png is deleted and the limit falls to 0.
        presenter.deleteMapItem()
        assertEquals(listOf(true, false, true), files.map { it.exists() })
        assertEquals(0, preferences.photoDeleteLimit)

        // Within the limit: the rest go, the group with only its original left goes too.
        preferences.photoDeleteLimit = 5
        // With a limit of 5, c.png is deleted and the limit drops by one to 4. The group, now
        // holding only a.png, leaves the map.
        presenter.deleteMapItem()
        assertEquals(listOf(true, false, false), files.map { it.exists() })
        assertEquals(4, preferences.photoDeleteLimit)
        assertTrue(App.app.mediaDataSource.mediaModel.duplicates.isEmpty())
    }

    @Test
    fun openedWithEveryCopySelectedSelectAllIsOnAndAnEmptyGroupKeepsItsOriginal() {
        val files = listOf("a.png", "b.png").map { Phone.picture(folder.root.resolve(it), 1) }
        val empty = listOf("c.png", "d.png").map { folder.newFile(it) }
        Phone.setUp(folder.root)
        val duplicates = App.app.mediaDataSource.mediaModel.duplicates
        // The only copy is already ticked, so viewIsReady turns select-all on.
        duplicates[HeaderItem("md5")] = arrayListOf(MediaItem(files[0].path, false), MediaItem(files[1].path, true))
        val presenter = MediaPresenterFactory.createPresenter("duplicates")
        presenter.onAttachView(view)

        presenter.viewIsReady()
        assertEquals(true, view.allSelected)

        // Two empty files: the empty copy is dropped and the original stays, so the group is
        // never left without one.
        duplicates[HeaderItem("empty")] = ArrayList(empty.map { MediaItem(it.path, false) })
        presenter.viewIsReady()
        assertEquals(listOf(empty[0].path), duplicates[HeaderItem("empty")]!!.map { it.path })
    }

    @Test
    fun aUsedUpLimitComesBackADayLater() {
        val shot = Phone.picture(folder.newFile("Screenshot_1.png"), 1)
        val preferences = PreferencesHelper.newInstance(RuntimeEnvironment.getApplication())
        // A used-up screenshot limit whose stamp is 25 hours back, one hour past a day.
        preferences.screenDeleteLimit = 0
        preferences.screenTime = Date().time - 25 * 60 * 60 * 1000L
        val activity = Phone.startApp(folder.root).get()
        activity.findViewById<View>(R.id.photoLinear).performClick()
        Phone.idle()
        activity.findViewById<View>(R.id.screenshotsLinear).performClick()
        Phone.idle()

        activity.findViewById<RecyclerView>(R.id.mediaRecycler).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<CheckBox>(R.id.itemCheckBox).performClick()
        // This click restores the limit to 5 and resets the stamp to 0, but the dialog it opens
        // does not yet offer deletion.
        activity.findViewById<View>(R.id.deleteLinear).performClick()
        Phone.idle()

        // This dialog still offers no free deletion; the next one does.
        assertEquals(5, preferences.screenDeleteLimit)
        assertEquals(0L, preferences.screenTime)
        // Cancelling and clicking delete again builds a dialog with the restored limit, so its
        // delete button is visible.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelBtn).performClick()
        activity.findViewById<View>(R.id.deleteLinear).performClick()
        Phone.idle()
        val delete = ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteLinear)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        Phone.idle()
        assertFalse(shot.exists())
        // Deleting the single screenshot takes the restored limit from 5 to 4.
        assertEquals(4, preferences.screenDeleteLimit)
    }
}
