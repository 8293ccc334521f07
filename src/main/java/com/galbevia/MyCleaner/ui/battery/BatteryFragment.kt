/*
 * Shows live battery level, capacity, voltage and charging status, updated from battery broadcasts
 * while the fragment is resumed. onResume registers a receiver for battery-changed and power
 * connect and disconnect intents, and onPause unregisters it, so updates only arrive between those
 * calls. Each broadcast runs updateBatteryData, which fills the text views bound in initView,
 * recolors the wave view and swaps the background by level band. A bottom sheet callback fades and
 * shrinks the large level display as the sheet is dragged open.
 */
package com.galbevia.MyCleaner.ui.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galbevia.MyCleaner.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import me.itangqi.waveloadingview.WaveLoadingView

class BatteryFragment : Fragment() {

    companion object {
        fun newInstance(): BatteryFragment {
            return BatteryFragment()
        }
    }

    private lateinit var maxCapacityValueTv: TextView
    private lateinit var currentCapacityValueTv: TextView
    private lateinit var batteryVoltageValueTv: TextView
    private lateinit var batteryStatusTv: TextView
    private lateinit var batteryLevelValue: TextView
    private lateinit var batteryLevelPictureFrame: FrameLayout
    private lateinit var batteryWaveLoadingView: WaveLoadingView
    private lateinit var batteryLevelValueMainTv: TextView

    /**
     * Held in a field so the same instance registered in onResume can be unregistered in onPause.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            updateBatteryData(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_battery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views must be bound here, before onResume registers the receiver, because
        // updateBatteryData writes to these lateinit fields.
        initView()
    }

    override fun onResume() {
        super.onResume()
        loadBatterySection()
    }

    private fun initView() {
        maxCapacityValueTv = requireView().findViewById(R.id.maxCapacityValueTv)
        currentCapacityValueTv = requireView().findViewById(R.id.currCapacityValueTv)
        batteryVoltageValueTv = requireView().findViewById(R.id.voltageValueTv)
        batteryStatusTv = requireView().findViewById(R.id.batteryStatusValueTv)
        batteryLevelValue = requireView().findViewById(R.id.batteryLevelValueTv)
        batteryLevelPictureFrame = requireView().findViewById(R.id.batteryLevelPicFrame)
        batteryWaveLoadingView = requireView().findViewById(R.id.waveLoadingView)
        batteryLevelValueMainTv = requireView().findViewById(R.id.mainBatteryLevelValueTv)

        val bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.containerBottomSheet))

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            // slideOffset runs from 0 collapsed to 1 expanded, so at 0.25 the level picture and
            // text sit at 75 percent opacity and size; while hiding the offset is negative,
            // pushing them above 1.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                batteryLevelPictureFrame.alpha = 1.0f - slideOffset
                batteryLevelPictureFrame.scaleX = 1.0f - slideOffset
                batteryLevelPictureFrame.scaleY = 1.0f - slideOffset

                batteryLevelValueMainTv.alpha = 1.0f - slideOffset
                batteryLevelValueMainTv.scaleX = 1.0f - slideOffset
                batteryLevelValueMainTv.scaleY = 1.0f - slideOffset
            }
        })
    }

    private fun loadBatterySection() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)

        // Battery-changed is a sticky broadcast, so the current battery state is delivered right
        // after registering instead of waiting for the next change.
        requireActivity().registerReceiver(broadcastReceiver, filter)
    }

    private fun updateBatteryData(intent: Intent) {
        val rawLevel: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // Level and scale default to -1 when absent, and then the level text, wave and background
        // are left as they were.
        if (rawLevel != -1 && scale != -1) {
            // The percent is truncated toward zero, for example raw 45 on scale 50 gives 90, and
            // raw 1 on scale 3 gives 33.
            val level = (rawLevel / scale.toFloat() * 100.0f).toInt()

            batteryLevelValueMainTv.text = "$level %"
            batteryLevelValue.text = "$level %"

            batteryWaveLoadingView.setProgressValue(level)

            // Bands: 20 through 100 gets the first color and background, 11 to 19 the second, 10
            // and below the third; a value above 100 matches none and keeps the previous look.
            when (level) {

                in 20..100 -> {
                    batteryWaveLoadingView.setWaveColor(Color.parseColor("#00EAFF"))
                    requireView().background = resources.getDrawable(R.drawable.background_pic, null)
                }

                in 11..19 -> {
                    batteryWaveLoadingView.setWaveColor(Color.parseColor("#FF5D1F"))
                    requireView().background = resources.getDrawable(R.drawable.low_background_pic, null)
                }

                in Int.MIN_VALUE..10 -> {
                    batteryWaveLoadingView.setWaveColor(Color.parseColor("#FF0026"))
                    requireView().background = resources.getDrawable(R.drawable.lower_background_pic, null)
                }
            }
        }
        //емкость батареи
        val batteryCapacity = getBatteryCapacity(requireContext())
        // The call also fills the current capacity text as a side effect; a result of 0, from no
        // reported percentage or an API below 21, leaves the maximum capacity text unchanged.
        if (batteryCapacity > 0) {
            maxCapacityValueTv.text = "$batteryCapacity ${requireContext().resources.getString(R.string.capacityTitle)}"
            Log.e("Test", "Capacity: $batteryCapacity")
        }
        //вольтаж
        val batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        // Voltage is in millivolts, so 3850 shows as 3.85; a missing extra defaults to 0 and is
        // skipped.
        if (batteryVoltage > 0) {
            batteryVoltageValueTv.text = "${batteryVoltage / 1000.toFloat()} ${getString(R.string.voltageTitle)}"
        }
        //статус
        when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            // Other statuses, such as full or not charging, leave the previous status text in
            // place.
            BatteryManager.BATTERY_STATUS_CHARGING -> batteryStatusTv.text = getString(R.string.charging)
            BatteryManager.BATTERY_STATUS_DISCHARGING -> batteryStatusTv.text = getString(R.string.discharging)
        }

    }


    /**
     * Returns the estimated full capacity in mAh from the current charge and the remaining
     * percent, or 0 below API 21.
     */
    private fun getBatteryCapacity(ctx: Context): Long {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val batteryManager = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

            // The charge counter is in microampere-hours; integer division by 1000 gives mAh.
            val chargeCounter = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) / 1000

            currentCapacityValueTv.text = "${chargeCounter} ${getString(R.string.capacityTitle)}"

            val capacityPercent = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            Log.e("Test", "CAPACITY: $capacityPercent")
            var capacity: Long = 0
            // BATTERY_PROPERTY_CAPACITY is the remaining percentage, so current mAh times 100 over
            // the percent estimates full capacity, for example 3000 at 75 percent gives 4000. A
            // device that reports no percentage (0) gives 0.
            if (capacityPercent != 0L) capacity = chargeCounter * 100 / capacityPercent

            return capacity
        }

        return 0L
    }


    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; since each resume registers again, this keeps a
        // single active registration at a time.
        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("Test", "onDestroy")
    }
}
