/*
 * Shows the current network's type and addresses along with a live speed test that plots download
 * and upload speed on one graph. onCreate makes the InternetSpeedBuilder, and initView (called
 * from onViewCreated) reads the views, fills the address fields from NetUtil and starts a
 * SpeedTestThread. That thread hands the builder a SpeedTestListener, whose callbacks post to the
 * UI thread and call addDownEntry, addUpEntry and convert to extend the series and set the speed
 * labels. onPause replaces the builder and interrupts the thread, and onResume starts a new thread
 * when the stored one is no longer running.
 */
package com.galbevia.MyCleaner.ui.network

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ui.network.adapter.UploadSparkAdapter
import com.galbevia.MyCleaner.utils.NetUtil
import com.galbevia.MyCleaner.utils.speed.GetSpeedTestHostsHandler
import com.example.internet_speed_testing.InternetSpeedBuilder
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.GridLabelRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.robinhood.spark.SparkView
import com.robinhood.spark.animation.LineSparkAnimator
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration

class NetworkFragment : Fragment() {

    /**
     * Created in onCreate and replaced in onPause; SpeedTestThread reads it at the start of each
     * run, so a thread started after onPause uses the newer instance.
     */
    internal var speedBuilder: InternetSpeedBuilder? = null

    /**
     * Both series are added to graphViewDown, so download and upload speeds share one graph and
     * its fixed 0 to 50 Y range.
     */
    private val downSeries = LineGraphSeries<DataPoint>()
    private val upSeries = LineGraphSeries<DataPoint>()
    /**
     * Next X value for each series; each append uses the current value and then adds one, so the
     * first point sits at x = 0 and every callback moves one step right.
     */
    private var lastXdown = 0.0
    private var lastXup = 0.0
    /**
     * Internal so SpeedTestListener can write the latest speeds into them.
     */
    internal lateinit var uploadValueTv: TextView
    internal lateinit var downloadValueTv: TextView
    private lateinit var graphViewDown: GraphView
    private lateinit var networkTypeValueTv: TextView
    private lateinit var externalIpValueTv: TextView
    private lateinit var internalIpValueTv: TextView
    private lateinit var subnetMaskValueTv: TextView
    private lateinit var broadcastIpValueTv: TextView

    private lateinit var wifiDownloadValueTv: TextView
    private lateinit var wifiUploadValueTv: TextView

    private lateinit var cellularDownloadValueTv: TextView
    private lateinit var cellularUploadValueTv: TextView

    private lateinit var clearMoreBtn: Button

    private lateinit var sparkView: SparkView
    private lateinit var sparkViewDown: SparkView

    /**
     * Assigned in initView, so onResume relies on onViewCreated having run first, which the
     * fragment lifecycle orders before onResume.
     */
    private lateinit var thread: Thread

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_network, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        speedBuilder = InternetSpeedBuilder(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        val properties = HashMap<String, Any>()
        properties["Name"] = "monitoring"
        AdsHelper.postEventWithParameters("go_to_screen", properties)
        // The !! throws if isPurchase is null; a purchased state hides the button that sets the
        // place to premium.
        if (PreferencesHelper.newInstance(requireContext()).isPurchase!!) {
            clearMoreBtn.visibility = View.GONE
        }
        // The speed test that onPause stopped runs again when the screen comes back.
        if (thread.isInterrupted || !thread.isAlive) {
            thread = SpeedTestThread(this)
            thread.start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        downSeries.color = Color.parseColor("#63C3FF")
        downSeries.thickness = 5
        upSeries.color = Color.WHITE
        upSeries.thickness = 5
        graphViewDown = requireView().findViewById(R.id.downGraph)
        graphViewDown.addSeries(downSeries)
        graphViewDown.addSeries(upSeries)
        graphViewDown.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
        graphViewDown.gridLabelRenderer.isHorizontalLabelsVisible = false
        graphViewDown.gridLabelRenderer.isVerticalLabelsVisible = false
        // Manual Y bounds keep the scale steady as points arrive, so speeds above 50 are not
        // rescaled into view.
        with(graphViewDown.viewport) {
            isYAxisBoundsManual = true
            setMinY(0.0)
            setMaxY(50.0)

            isScrollable = true
            setDrawBorder(false)
        }

        // The handler is started here and no reference to it is kept afterwards.
        var getSpeedTestHostsHandler = GetSpeedTestHostsHandler()
        getSpeedTestHostsHandler.start()

        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        clearMoreBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).place = "premium"
            AdsHelper.postEvent("clean_more")
        }

        sparkView = requireView().findViewById(R.id.sparkView)
        sparkViewDown = requireView().findViewById(R.id.sparkViewDown)
        // Each spark view gets its own list holding a single zero value.
        val mutableList = mutableListOf<Float>()
        mutableList.add(0f)

        val mutableListDown = mutableListOf<Float>()
        mutableListDown.add(0f)

        val adapter = UploadSparkAdapter(mutableList)
        sparkView.adapter = adapter
        sparkView.sparkAnimator = LineSparkAnimator()

        val adapterDown = UploadSparkAdapter(mutableListDown)
        sparkViewDown.adapter = adapterDown
        sparkViewDown.sparkAnimator = LineSparkAnimator()

        uploadValueTv = requireView().findViewById(R.id.uploadValueTv)
        downloadValueTv = requireView().findViewById(R.id.downloadValueTv)
        networkTypeValueTv = requireView().findViewById(R.id.networkTypeValueTv)

        // Any network type other than mobile or Wi-Fi, including no network, shows a dash.
        networkTypeValueTv.text = when (NetUtil.getNetWorkType(requireContext())) {
            NetUtil.NETWORK_TYPE_MOBILE -> {
                requireContext().resources.getString(R.string.cellularTypeTitle)
            }
            NetUtil.NETWORK_TYPE_WIFI -> {
                requireContext().resources.getString(R.string.wifiTypeTitle)
            }
            else -> {
                "-"
            }
        }

        externalIpValueTv = requireView().findViewById(R.id.externalIpValueTv)
        val ipAddress = NetUtil.getIPAddress(requireContext())
        // A null address shows a dash in place of an empty label.
        if (ipAddress == null) {
            externalIpValueTv.text = "-"
        } else {
            externalIpValueTv.text = ipAddress
        }

        internalIpValueTv = requireView().findViewById(R.id.internalIpValueTv)
        internalIpValueTv.isSelected = true
        internalIpValueTv.text = NetUtil.getHostIp()

        subnetMaskValueTv = requireView().findViewById(R.id.netmaskValueTv)
        subnetMaskValueTv.text = NetUtil.getMacAddress(requireContext())

        broadcastIpValueTv = requireView().findViewById(R.id.broadcastIpValueTv)

        wifiDownloadValueTv = requireView().findViewById(R.id.wifiDownloadValueTv)
        wifiUploadValueTv = requireView().findViewById(R.id.wifiUploadValueTv)

        cellularDownloadValueTv = requireView().findViewById(R.id.cellularDownloadValueTv)
        cellularUploadValueTv = requireView().findViewById(R.id.cellularUploadValueTv)

        // Logs the first non-loopback address found on any interface, or null.
        Log.e("Test", getDeviceIpMobileData().toString())

        // The thread is created on every view creation and stored in the field that onPause
        // interrupts and onResume replaces.
        thread = SpeedTestThread(this)
        thread.start()
    }

    override fun onPause() {
        super.onPause()
        // The builder is replaced before the interrupt, so the thread that onResume starts
        // registers its listener on the new instance.
        speedBuilder = InternetSpeedBuilder(requireActivity())
        thread.interrupt()
    }


    /**
     * Called by SpeedTestListener on the UI thread with the speed already divided by 1048576;
     * appendData keeps at most 10000 points by dropping the oldest, and false leaves the viewport
     * in place instead of scrolling to the newest point.
     */
    internal fun addDownEntry(down: Double) {
        downSeries.appendData(DataPoint(lastXdown++, down),
            false, 10000)


    }

    /**
     * Same as addDownEntry, but for the white upload series with its own X counter.
     */
    internal fun addUpEntry(up: Double) {
        upSeries.appendData(DataPoint(lastXup++, up),
            false, 10000)
    }


    /**
     * Walks every interface in enumeration order and returns the host address of the first
     * non-loopback address, IPv4 or IPv6; an exception is logged and gives null, as does finding
     * no such address.
     */
    private fun getDeviceIpMobileData(): String? {
        try {
            val en: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf: NetworkInterface = en.nextElement()
                val enumIpAddr: Enumeration<InetAddress> = intf.getInetAddresses()
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress: InetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("Current IP", ex.toString())
        }
        return null
    }

    /**
     * Values whose integer part exceeds 1024 are divided by 1024, then formatted to two decimals
     * in the default locale; 2048f gives 2.00, while 1024.9f truncates to 1024 and stays 1024.90.
     * Both branches append the same mbps string.
     */
    internal fun convert(size: Float): String {
        return if (size.toInt() > 1024) {
            String.format("%.2f", size / 1024f) + " " + getString(R.string.mbps)
        } else {
            String.format("%.2f", size) + " " + getString(R.string.mbps)
        }
    }

    companion object {
        fun newInstance(): NetworkFragment {
            return NetworkFragment()
        }
    }
}
