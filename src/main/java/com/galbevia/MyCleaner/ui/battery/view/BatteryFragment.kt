/*
 * Shows the device's battery level as a wave gauge whose color and screen background change by
 * level band, plus a list of apps that open their system settings page when tapped. onViewCreated
 * builds the presenter and looks up the views. onResume then asks the presenter for data and
 * registers a receiver that forwards battery and power intents to it. The presenter reports back
 * through showBatteryLevel and showApps. The receiver is unregistered in onPause and the presenter
 * detached in onDestroyView, so each resume has a matching pause.
 */
package com.galbevia.MyCleaner.ui.battery.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.MainActivity
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.domain.model.AppModel
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ui.battery.presenter.BatteryPresenter
import com.galbevia.MyCleaner.ui.battery.presenter.BatteryPresenterFactory
import com.galbevia.MyCleaner.ui.battery.view.adapter.AppUsageAdapter
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener
import com.google.android.material.bottomsheet.BottomSheetBehavior

import me.itangqi.waveloadingview.WaveLoadingView

class BatteryFragment : Fragment(), BatteryView {

    private lateinit var onFragmentOpenListener: OnFragmentOpenListener
    private lateinit var presenter: BatteryPresenter
    private lateinit var batteryWaveLoadingView: WaveLoadingView
    private lateinit var statusLinear: LinearLayout
    private lateinit var batteryLevelPictureFrame: FrameLayout
    private lateinit var batteryLevelValueMainTv: TextView
    /**
     * Not private; the adapter is only assigned once showApps receives a non-empty list, so
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appsRecycler: RecyclerView
    lateinit var appsAdapter: AppUsageAdapter
    lateinit var emptyUsageTitle: TextView
    lateinit var progressLoadUsage: ProgressBar
    private lateinit var clearMoreBtn: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_battery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Runs after onViewCreated, so initView has already set the presenter and views; the presenter
     * is told the view is ready before the receiver starts delivering intents.
     */
    override fun onResume() {
        super.onResume()
        presenter.viewIsReady()
        onFragmentOpenListener.onFragmentOpen()
        AdsHelper.postEventWithParameters("go_to_screen", hashMapOf("Name" to "battery"))
        loadBatterySection()

        // Once hidden for a purchase, the button stays gone, since nothing in this class makes it
        // visible again.
        if (PreferencesHelper.newInstance(requireContext()).isPurchase!!) {
            clearMoreBtn.visibility = View.GONE
        }
    }

    private fun initView() {
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        onFragmentOpenListener = requireActivity() as MainActivity

        presenter = BatteryPresenterFactory.createPresenter()
        presenter.onAttachView(this)

        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        // The tap only stores the place value and logs an event; no screen is opened from this
        // handler.
        clearMoreBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).setPlace("premium")
            AdsHelper.postEvent("clean_more")
        }

        statusLinear = requireView().findViewById(R.id.statusLinear)
        batteryLevelPictureFrame = requireView().findViewById(R.id.batteryLevelPicFrame)
        batteryWaveLoadingView = requireView().findViewById(R.id.waveLoadingView)
        batteryLevelValueMainTv = requireView().findViewById(R.id.mainBatteryLevelValueTv)

        emptyUsageTitle = requireView().findViewById(R.id.emptyUsage)
        progressLoadUsage = requireView().findViewById(R.id.loadUsageProgress)

        // Ties the status block at the top to how far the bottom sheet is pulled open.
        val behavior = BottomSheetBehavior.from(requireView().findViewById(R.id.containerBottomSheet))
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The fade and both scales follow one value: at slideOffset 0.25 they are all
                // 0.75, and at 1 (fully expanded) the block is invisible and shrunk to nothing.
                statusLinear.alpha = 1f - slideOffset
                statusLinear.scaleX = 1f - slideOffset
                statusLinear.scaleY = 1f - slideOffset
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

        })

        appsRecycler = requireView().findViewById(R.id.appsRecycler)
    }

    private fun loadBatterySection(){
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering hands over its last intent
        // at once and the level shows right after resume rather than waiting for a change.
        val ifilter = IntentFilter()
        ifilter.addAction(Intent.ACTION_POWER_CONNECTED)
        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        // Registered on every resume and unregistered on every pause.
        requireActivity().registerReceiver(broadcastReceiver, ifilter)
    }

    override fun showBatteryLevel(level: Int) {
        batteryLevelValueMainTv.text = "$level %"
        batteryWaveLoadingView.progressValue = level

        // For example, 45 takes the first branch, 15 the second and 7 the third; a value outside
        // 0..100 still updates the text and progress but keeps the previous color and background.
        if (level in 20..100) {
            batteryWaveLoadingView.waveColor = Color.parseColor("#00EAFF")
            requireView().background = resources.getDrawable(R.drawable.background_pic, null)
        } else if (level in 11..19) {
            batteryWaveLoadingView.waveColor = Color.parseColor("#FF5D1F")
            requireView().background = resources.getDrawable(R.drawable.low_background_pic, null)
        } else if (level in 0..10) {
            batteryWaveLoadingView.waveColor = Color.parseColor("#FF0026")
            requireView().background = resources.getDrawable(R.drawable.lower_background_pic, null)
        }
    }


    /**
     * Every matching intent, including the power connect and disconnect ones, is passed unchanged
     * to the presenter.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.updateBatteryLevel(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here requires the receiver to have been registered on this activity
        // through onResume.
        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A usage load still running after the screen is left then finds no view to show in.
        presenter.onDetachView()
    }

    override fun showApps(apps: ArrayList<AppModel>) {
        // All view changes run on the main thread, so the presenter may call this from a
        // background thread.
        requireActivity().runOnUiThread {
            // Both branches hide the loading spinner; a non-empty list shows the recycler, and an
            // empty one shows the empty-usage title instead.
            if (apps.isNotEmpty()) {
                progressLoadUsage.visibility = View.GONE
                appsRecycler.visibility = View.VISIBLE
                emptyUsageTitle.visibility = View.GONE
                // Each call builds a new adapter that replaces the old one. A tap opens the system
                // details screen for that app through a "package:" URI and shows a long toast with
                // the disable text.
                appsAdapter = AppUsageAdapter(apps) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", it.appPackageName, null)
                    intent.data = uri
                    startActivity(intent)

                    Toast.makeText(requireContext(),
                            getText(R.string.disable), Toast.LENGTH_LONG).show()
                }
                appsRecycler.adapter = appsAdapter
            } else {
                progressLoadUsage.visibility = View.GONE
                appsRecycler.visibility = View.GONE
                emptyUsageTitle.visibility = View.VISIBLE
            }
        }
    }
}
