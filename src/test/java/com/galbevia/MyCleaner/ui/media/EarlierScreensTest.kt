/*
 * Covers three screens reached outside the main flow. The first is the photo screen and its
 * duplicates list, reached through the nav controller. The second is the places presenter, driven
 * without any UI through a view whose methods do nothing. The third is the battery fragment,
 * attached by hand to a JavaActivity built without Phone. The places test fills
 * App.app.mediaDataSource.mediaModel.places itself after Phone.setUp, so the presenter works on
 * exactly the groups the test put there.
 */
package com.galbevia.MyCleaner.ui.media

import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.JavaActivity
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.battery.BatteryFragment
import com.galbevia.MyCleaner.ui.media.photo.location.LocationView
import com.galbevia.MyCleaner.ui.media.photo.location.presenter.LocationPresenterFactory
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EarlierScreensTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun photoScreenShowsTheMediaAndItsDuplicatesScreenDeletesTheCopies() {
        // Two originals made with different second arguments, each with its own copy, give two
        // duplicate groups, hence (2).
        val originals = listOf(1L, 3L).map { Phone.picture(folder.newFile("beach$it.png"), it) }
        val copies = originals.map { it.copyTo(folder.root.resolve("copy-" + it.name)) }
        Phone.picture(folder.newFile("Screenshot_1.png"), 2)
        val activity = Phone.startApp(folder.root).get()

        // Navigates straight to the photo screen by destination id instead of clicking its tile.
        Navigation.findNavController(activity, R.id.navHost).navigate(R.id.photoFragment)
        Phone.idle()
        assertEquals("(2)", activity.findViewById<TextView>(R.id.duplicatesCountValueTv).text.toString())
        assertEquals("(1)", activity.findViewById<TextView>(R.id.screenshotsCountValueTv).text.toString())

        activity.findViewById<View>(R.id.duplicatesLinear).performClick()
        Phone.idle()
        val recycler = activity.findViewById<RecyclerView>(R.id.duplicatesRecycler)
        // Two groups of header, original and copy give 6 rows; positions 2 and 5 are the third row
        // of each group, the copies that are checked.
        assertEquals(6, recycler.adapter!!.itemCount)
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<CheckBox>(R.id.itemCheckBox).performClick()
        recycler.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<CheckBox>(R.id.itemCheckBox).performClick()
        activity.findViewById<View>(R.id.deleteLinear).performClick()
        // Deletion runs only once the dialog's confirm view is clicked, then Phone.idle lets it
        // finish.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteLinear).performClick()
        Phone.idle()

        assertTrue(originals.all { it.exists() })
        assertTrue(copies.none { it.exists() })
    }

    @Test
    fun placesDeleteEveryCheckedPhotoOfEveryGroup() {
        // Each photo gets its own place group, keyed by its file name, with the true argument to
        // MediaItem marking it as checked.
        val photos = listOf("rome.png", "oslo.png", "lima.png").mapIndexed { i, name -> Phone.picture(folder.root.resolve(name), 10L + i) }
        Phone.setUp(folder.root)
        val places = App.app.mediaDataSource.mediaModel.places
        // places is changed in place after Phone.setUp, so the presenter created next reads these
        // three single-photo groups.
        photos.forEach { places[HeaderItem(it.name)] = arrayListOf(MediaItem(it.path, true)) }
        val presenter = LocationPresenterFactory.createPresenter()
        // The attached view ignores every call; only the files on disk and the map are checked.
        presenter.onAttachView(object : LocationView {
            override fun showPlaceDuplicates(duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>) {}
            override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {}
            override fun showDeleteDialog(deletedCount: Int) {}
            override fun update() {}
            override fun updateHeader(section: Section, position: Int) {}
            override fun updateSection(section: Section, position: Int) {}
            override fun setSelectAll(isChecked: Boolean) {}
        })

        presenter.deleteImage()
        assertTrue(photos.none { it.exists() })
        // deleteImage is expected both to delete the files and to drop the emptied groups from
        // places.
        assertTrue(places.isEmpty())
    }

    @Test
    fun earlierBatteryScreenShowsTheBroadcastLevel() {
        val activity = Robolectric.buildActivity(JavaActivity::class.java).setup().get()
        // This device reports no remaining percentage.
        shadowOf(activity.getSystemService(BatteryManager::class.java)).setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 0)
        // Level 45 on scale 50 is 45 * 100 / 50 = 90, shown as 90 %. With the capacity property
        // set to 0, the level has to come from this broadcast. It is sent before the fragment is
        // added, so the sticky intent is already stored when the fragment is created.
        activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50))
        // commitNow attaches the fragment synchronously, so its views exist before the lookup.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, BatteryFragment()).commitNow()
        Phone.idle()

        assertEquals("90 %", activity.findViewById<TextView>(R.id.batteryLevelValueTv).text.toString())
    }
}
