/*
 * Tests the photo scan of MediaDataSource on a phone whose media store Phone fills from a
 * temporary folder. Identical files must form one duplicate group, and screenshots must be found
 * by name or folder. Photos with an EXIF location must be grouped under the address the geocoder
 * returns. AddressBookGeocoder stands in for the platform geocoder and answers only for
 * coordinates put in its shared map, keyed by latitude and longitude rounded to three decimals.
 */
package com.galbevia.MyCleaner.data.datasource

import android.location.Address
import android.location.Geocoder
import androidx.exifinterface.media.ExifInterface
import com.galbevia.MyCleaner.Phone
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.Locale

/** The phone's geocoder, answering from the test's address book. */
@Implements(Geocoder::class)
class AddressBookGeocoder {
    /**
     * Locale.ROOT keeps a dot as the decimal mark, so 48.8584, 2.2941 becomes "48.858,2.294". A
     * key that is not in the map gives an empty list.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(addresses[String.format(Locale.ROOT, "%.3f,%.3f", latitude, longitude)])

    companion object {
        // The map is held in the companion, so entries a test puts here are seen by whichever
        // shadow instance the app's geocoder gets.
        val addresses = HashMap<String, Address>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressBookGeocoder::class])
class MediaDataSourceTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Registers the folder's media with Phone.setUp, starts the photo scan and returns only once
     * the listener reports success or Phone.waitFor's timeout passes. A failure callback throws an
     * AssertionError carrying the message.
     */
    private fun scanPhotos(): MediaDataSource {
        Phone.setUp(folder.root)
        val source = MediaDataSource(RuntimeEnvironment.getApplication())
        var done = false
        source.initPhoto(object : MediaDataSource.OnLoadPhotoListener {
            override fun process(max: Int, progress: Int) {}
            override fun loadPhotoSuccess() { done = true }
            override fun loadPhotoFailure(msg: String) { throw AssertionError(msg) }
        })
        Phone.waitFor { done }
        return source
    }

    /**
     * Compares file names only, sorted, so the assertions depend on neither folder nor scan order.
     */
    private fun names(items: List<com.galbevia.MyCleaner.domain.model.MediaItem>) = items.map { File(it.path).name }.sorted()

    @Test
    fun identicalPhotosFormOneDuplicateGroupAndScreenshotsAreFoundByPath() {
        // Seed 1 is written once and copied twice, once into a subfolder, giving three
        // byte-identical files. Seeds 2 to 4 give distinct images: one carries the Screenshot_
        // prefix and one sits in a ScreenCaptures folder.
        val photo = Phone.picture(folder.newFile("a.png"), 1)
        photo.copyTo(File(folder.root, "b.png"))
        photo.copyTo(File(folder.root, "trip/c.png"))
        Phone.picture(folder.newFile("different.png"), 2)
        Phone.picture(folder.newFile("Screenshot_2.png"), 3)
        Phone.picture(File(folder.root, "ScreenCaptures/shot.png"), 4)

        val model = scanPhotos().mediaModel

        assertEquals(1, model.duplicates.size)
        assertEquals(listOf("a.png", "b.png", "c.png"), names(model.duplicates.values.single()))
        assertEquals(listOf("Screenshot_2.png", "shot.png"), names(model.screenshots))
        // All six pictures count as images, copies and screenshots included.
        assertEquals(6, model.images.size)
    }

    @Test
    fun photosAreGroupedByTheGeocodedAddressOfTheirLocation() {
        fun located(name: String, seed: Long, lat: Double, lng: Double) =
            ExifInterface(Phone.picture(folder.newFile(name), seed, "jpg")).apply { setLatLong(lat, lng); saveAttributes() }
        // Both Paris photos round to the one key that gets an address below. Rome has a location
        // but no entry, and nowhere.jpg has no location, so neither forms a place.
        located("paris1.jpg", 1, 48.8584, 2.2941)
        located("paris2.jpg", 2, 48.8584, 2.2941)
        located("rome.jpg", 3, 41.8902, 12.4922)
        Phone.picture(folder.newFile("nowhere.jpg"), 4, "jpg")
        AddressBookGeocoder.addresses["48.858,2.294"] = Address(Locale.ROOT).apply {
            thoroughfare = "Avenue Anatole France"; subThoroughfare = "5"; locality = "Paris"; adminArea = "IDF"
        }

        val places = scanPhotos().mediaModel.places

        // The place key joins thoroughfare and subThoroughfare with a space, then locality and
        // adminArea with commas.
        assertEquals(listOf("Avenue Anatole France 5, Paris, IDF"), places.keys.map { it.key })
        assertEquals(listOf("paris1.jpg", "paris2.jpg"), names(places.values.single()))
    }
}
