/*
 * Runs the network screen against a local SpeedTestServer that pointHttpHere makes the HTTP
 * target, then waits for a download figure. One test checks the Mbps format, a positive value and
 * the shown addresses. It also checks that a pause followed by a resume produces a new figure. The
 * other test closes the server before the screen opens, then checks that no speed appears while
 * the addresses still do.
 */
package com.galbevia.MyCleaner.ui.network

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.galbevia.MyCleaner.JavaActivity
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.utils.NetUtil
import net.ovh.proof.SpeedTestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Set by openNetwork, so a test must call it before pausing or resuming.
     */
    private lateinit var controller: ActivityController<JavaActivity>

    private fun openNetwork(): Activity {
        controller = Phone.startApp()
        val activity = controller.get()
        activity.findViewById<View>(R.id.networkLinear).performClick()
        Phone.idle()
        return activity
    }

    private fun assertAddressesShown(activity: Activity) {
        // Expected values come from the same NetUtil calls, with the empty string and - standing
        // in for null.
        assertEquals(NetUtil.getHostIp() ?: "", activity.text(R.id.internalIpValueTv))
        assertEquals(NetUtil.getIPAddress(activity) ?: "-", activity.text(R.id.externalIpValueTv))
        assertTrue(activity.text(R.id.networkTypeValueTv).isNotEmpty())
    }

    @Test
    fun theSpeedTestMeasuresTheDownloadFromTheServer() {
        SpeedTestServer.start().use { server ->
            server.pointHttpHere()
            val activity = openNetwork()
            Phone.waitFor { activity.text(R.id.downloadValueTv).isNotEmpty() }

            val shown = activity.text(R.id.downloadValueTv)
            // Either decimal separator is accepted, so both 12,34 Mbps and 12.34 Mbps match; the
            // number before the space must then parse above zero.
            assertTrue(shown, shown.matches(Regex("\\d+[.,]\\d\\d Mbps")))
            assertTrue(shown, shown.substringBefore(" ").replace(',', '.').toFloat() > 0f)
            assertAddressesShown(activity)

            // Stopped while the screen is away, the test runs again when it comes back.
            controller.pause()
            // A condition that never holds makes waitFor a plain three-second wait, giving a run
            // cut off by the pause time to end before the view is cleared.
            Phone.waitFor(3_000) { false }
            // Clearing the text means the next non-empty value can only come from a run started
            // after resume.
            activity.findViewById<TextView>(R.id.downloadValueTv).text = ""
            controller.resume()
            Phone.waitFor { activity.text(R.id.downloadValueTv).isNotEmpty() }
            assertTrue(activity.text(R.id.downloadValueTv).isNotEmpty())
        }
    }

    @Test
    fun withTheServerDownTheScreenStillShowsTheAddresses() {
        // use closes the server right after it is pointed at, so the screen's requests find
        // nothing listening.
        SpeedTestServer.start().use { it.pointHttpHere() }
        val activity = openNetwork()
        Phone.waitFor(3_000) { false }

        assertEquals("", activity.text(R.id.downloadValueTv))
        assertAddressesShown(activity)
    }
}
