/*
 * Opens the settings screen and checks what its buttons leave behind. The premium button stores
 * premium as the place in PreferencesHelper and raises clean_more as the last analytic event. The
 * privacy entry starts a view intent for the privacy page. The second test attaches BannerFragment
 * by hand, then checks that its clean button shows one of two error toasts while isPurchase stays
 * false.
 */
package com.galbevia.MyCleaner.ui.settings

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.ui.main.BannerFragment
import com.obrinex.rxbase.Rx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun premiumRecordsItsPlaceAndEventAndPrivacyOpensThePrivacyPage() {
        val events = mutableListOf<Any?>()
        Rx.subscribe("analytic_event").subscribe { events.add(it["event_name"]) }
        val activity = Phone.startApp().get()
        activity.findViewById<View>(R.id.settingsBtn).performClick()
        Phone.idle()

        activity.findViewById<View>(R.id.getPremiumBtn).performClick()
        // Read right after the click with no Phone.idle in between, so the place has to be stored
        // within the click itself.
        assertEquals("premium", PreferencesHelper.newInstance(activity).getPlace())
        assertEquals("clean_more", events.last())

        activity.findViewById<View>(R.id.privacy).performClick()
        // Robolectric records started activities instead of launching them; nextStartedActivity
        // gives the intent the privacy click started.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://privacy2.sample-vendor.example/api/v3/privacy/", page.dataString)
    }

    @Test
    fun theBannersButtonShowsTheErrorAndTheAppStaysUnpaid() {
        val activity: FragmentActivity = Phone.startApp().get()
        activity.supportFragmentManager.beginTransaction().add(R.id.banner, BannerFragment.newInstance()).commitNow()

        activity.findViewById<View>(R.id.banner_button_clean).performClick()
        Phone.idle()

        // Either message passes, so the check does not depend on which of the two errors is
        // raised.
        assertTrue(ShadowToast.getTextOfLatestToast() in listOf("Unknown error", "Internet is not available"))
        // isPurchase gives a nullable Boolean; !! makes a null fail the test with an exception
        // rather than an assertion.
        assertFalse(PreferencesHelper.newInstance(activity).isPurchase()!!)
    }
}
