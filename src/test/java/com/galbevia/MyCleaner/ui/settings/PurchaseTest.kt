/*
 * Follows the app from unpaid to paid, collecting the event_name of each Rx analytic_event and
 * reading the premium button on the settings screen. The subscriber is in place before the app
 * starts, so the start offer's show and close events are recorded. It then publishes a purchase
 * the store rejects and checks that nothing changes. Last, it buys premium through Phone and
 * checks that the ads and premium offers are gone.
 */
package com.galbevia.MyCleaner.ui.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.obrinex.rxbase.Rx
import com.obrinex.sadmanager.SadManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    /**
     * Opens settings, reads the premium button's visibility and goes back, leaving the main screen
     * current for the next step.
     */
    private fun premiumButtonShown(activity: Activity): Boolean {
        activity.findViewById<View>(R.id.settingsBtn).performClick()
        Phone.idle()
        val shown = activity.findViewById<View>(R.id.getPremiumBtn).visibility == View.VISIBLE
        activity.onBackPressed()
        Phone.idle()
        return shown
    }

    @Test
    fun unpaidKeepsAdsAndPremiumUntilAPurchaseCompletes() {
        val events = mutableListOf<Any?>()
        // Subscribed before startApp so events raised while the app starts are in the list.
        Rx.subscribe("analytic_event").subscribe { events.add(it["event_name"]) }
        val activity = Phone.startApp().get()

        // Unpaid: the ad banner, the start offer shown and closed, the premium button.
        val banner = activity.findViewById<ViewGroup>(R.id.banner)
        // While unpaid, the banner's first child is expected to be a TextView reading Ad.
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text.toString())
        assertTrue(events.containsAll(listOf("offer_show", "offer_close")))
        assertEquals("start_offer", PreferencesHelper.newInstance(activity).getOffer())
        assertTrue(premiumButtonShown(activity))

        // A purchase the store cannot complete shows the store's error and changes nothing.
        Rx.publish("purchaseSubscription", "offer", "value", mapOf("name" to "mon"), "activity", activity)
        Phone.idle()
        assertEquals("The purchase cannot be completed", ShadowToast.getTextOfLatestToast())
        assertTrue(Phone.paymentPages(activity).isEmpty())
        assertTrue(premiumButtonShown(activity))
        // The standard banner stays ready after the failed purchase; after buying, the same query
        // must give false.
        assertTrue(SadManager.isContentReadyForEventWithName("present_standard_banner", HashMap()))

        // A completed purchase hides the ads and the premium offers.
        Phone.buyPremium(activity)
        assertTrue(events.contains("iap_buy_success"))
        assertFalse(premiumButtonShown(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clearMoreBtn).visibility)
        assertFalse(SadManager.isContentReadyForEventWithName("present_standard_banner", HashMap()))
        // The paid state empties the banner container of every child.
        assertEquals(0, banner.childCount)
    }
}
