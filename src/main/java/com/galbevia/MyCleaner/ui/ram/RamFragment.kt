/*
 * Shows a memory-usage screen. onViewCreated binds every view, builds and attaches a presenter,
 * and wires a bottom-sheet callback. Each onResume logs a screen event, calls
 * presenter.viewIsReady(), and hides the upsell button when a purchase flag is stored.
 * showInformation, the RamView callback, fills a circular ring with used memory and sets a row of
 * text fields, each shown in MB or GB. The lateinit fields are set only in initView, so onResume
 * and showInformation depend on onViewCreated having already run.
 */
package com.galbevia.MyCleaner.ui.ram

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ui.ram.presenter.RamPresenter
import com.galbevia.MyCleaner.ui.ram.presenter.RamPresenterFactory
import com.galbevia.MyCleaner.utils.CircularProgressBar
import com.google.android.material.bottomsheet.BottomSheetBehavior

class RamFragment : Fragment(), RamView {
    
    /**
     * Set in initView. If onResume ran before onViewCreated, reading it would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: RamPresenter

    private lateinit var totalRamValueTv: TextView
    private lateinit var freeRamValueTv: TextView
    private lateinit var activeRamValueTv: TextView
    private lateinit var inactiveRamValueTv: TextView
    private lateinit var wiredRamValueTv: TextView
    private lateinit var otherRamValueTv: TextView
    private lateinit var ramMainInfoLinear: LinearLayout
    private lateinit var ramPercentInfoTv: TextView
    private lateinit var ramInfoTv: TextView
    private lateinit var circularProgress: CircularProgressBar
    private lateinit var clearMoreBtn: Button

    /**
     * Inflated without attaching to the container, because the fragment manager attaches the
     * returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.fragment_ram, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every lookup in initView goes through requireView(), which only succeeds once
        // onCreateView has returned a view, so binding happens here.
        initView()
    }

    override fun onResume() {
        super.onResume()
        val analyticsMap: HashMap<String, Any> = HashMap()
        analyticsMap["Name"] = "monitoring"
        AdsHelper.postEventWithParameters("go_to_screen", analyticsMap)
        // This runs on every resume, not only the first, so the presenter is notified each time
        // the screen comes back to the foreground.
        presenter.viewIsReady()

        // isPurchase() is nullable here, and the !! throws NullPointerException if no value comes
        // back.
        val isPurchase = PreferencesHelper.newInstance(requireContext()).isPurchase()!!
        // This only hides the button. Nothing in this class makes it visible again.
        if (isPurchase) {
            clearMoreBtn.visibility = View.GONE
        }
    }

    companion object {
        fun newInstance() = RamFragment()
    }

    private fun initView() {
        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        // A click only stores "premium" as the place and logs an event. No navigation happens
        // here.
        clearMoreBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).setPlace("premium")
            AdsHelper.postEvent("clean_more")
        }
        presenter = RamPresenterFactory.createPresenter(requireContext())
        // The ring and text views are bound below this line. A showInformation call made during
        // onAttachView would therefore reach uninitialized fields.
        presenter.onAttachView(this)
        circularProgress = requireView().findViewById(R.id.circularProgress)
        ramMainInfoLinear = requireView().findViewById(R.id.ramMainInfoLinear)
        ramPercentInfoTv = requireView().findViewById(R.id.percentRamInfoTv)
        ramInfoTv = requireView().findViewById(R.id.ramInfoTv)

        // Fade and shrink the progress header as the bottom sheet is dragged up
        val bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.containerBottomSheet))
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The header fades and shrinks in step with the sheet. An offset of 0 gives full
                // size, 1 gives nothing, and 0.25 gives alpha and scale of 0.75. Negative offsets,
                // which BottomSheetBehavior reports below peek height, give values above 1.
                circularProgress.alpha = 1 - slideOffset
                circularProgress.scaleX = 1 - slideOffset
                circularProgress.scaleY = 1 - slideOffset

                ramMainInfoLinear.alpha = 1 - slideOffset
                ramMainInfoLinear.scaleX = 1 - slideOffset
                ramMainInfoLinear.scaleY = 1 - slideOffset
            }
        })

        totalRamValueTv = requireView().findViewById(R.id.totalRamValueTv)
        freeRamValueTv = requireView().findViewById(R.id.freeRamValueTv)
        activeRamValueTv = requireView().findViewById(R.id.activeRamValueTv)
        inactiveRamValueTv = requireView().findViewById(R.id.inactiveRamValueTv)
        wiredRamValueTv = requireView().findViewById(R.id.wiredRamValueTv)
        otherRamValueTv = requireView().findViewById(R.id.otherRamValueTv)
    }

    /**
     * Values of 1024 or less get the MB label, so inputs are treated as megabytes. The percent is
     * displayed as given and is not derived here.
     */
    override fun showInformation(
            totalRam: Float,
            percent: Int,
            loadRam: Float,
            availableRam: Float,
            activeRam: Float,
            inactiveRam: Float,
            wiredRam: Float,
            otherRam: Float
    ) {
        // setMax takes an Int, so the total is truncated while progress stays a float of used
        // memory. Example: total 3900.7 and available 1200.2 give max 3900 and progress 2700.5.
        circularProgress.setMax(totalRam.toInt())
        ramPercentInfoTv.text = "$percent"
        circularProgress.setProgress(totalRam - availableRam)

        // The threshold compares the truncated Int, so 1024.9 stays "1024.90 MB" while 1025
        // becomes "1.00 GB". String.format uses the default locale, so the decimal separator may
        // be a comma.
        ramInfoTv.text = if (loadRam.toInt() > 1024) {
            val ram = loadRam / 1024
            "${String.format("%.2f", ram)} ${requireContext().resources.getString(R.string.gbTitle)}"
        } else {
            "${String.format("%.2f", loadRam)} ${requireContext().resources.getString(R.string.mbTitle)}"
        }
        // The same MB/GB rule is repeated for each remaining row.
        totalRamValueTv.text = if (totalRam.toInt() > 1024) {
            val ram = totalRam / 1024
            "${String.format("%.2f", ram)} ${requireContext().resources.getString(R.string.gbTitle)}"
        } else {
            "${String.format("%.2f", totalRam)} ${requireContext().resources.getString(R.string.mbTitle)}"
        }
        freeRamValueTv.text = if (availableRam.toInt() > 1024) {
            val ram = availableRam / 1024
            "${String.format("%.2f", ram)} ${requireContext().resources.getString(R.string.gbTitle)}"
        } else {
            "${String.format("%.2f", availableRam)} ${requireContext().resources.getString(R.string.mbTitle)}"
        }
        activeRamValueTv.text = if (activeRam.toInt() > 1024) {
            val ram = activeRam / 1024
            "${String.format("%.2f", ram)} ${requireContext().resources.getString(R.string.gbTitle)}"
        } else {
            "${String.format("%.2f", activeRam)} ${requireContext().resources.getString(R.string.mbTitle)}"
        }
        inactiveRamValueTv.text = if (inactiveRam.toInt() > 1024) {
            val ram = inactiveRam / 1024
            "${String.format("%.2f", ram)} ${requireContext().resources.getString(R.string.gbTitle)}"
        } else {
            "${String.format("%.2f", inactiveRam)} ${requireContext().resources.getString(R.string.mbTitle)}"
        }
        wiredRamValueTv.text = if (wiredRam.toInt() > 1024) {
            val ram = wiredRam / 1024
            "${String.format("%.2f", ram)} ${requireContext().resources.getString(R.string.gbTitle)}"
        } else {
            "${String.format("%.2f", wiredRam)} ${requireContext().resources.getString(R.string.mbTitle)}"
        }
        otherRamValueTv.text = if (otherRam.toInt() > 1024) {
            val ram = otherRam / 1024
            "${String.format("%.2f", ram)} ${requireContext().resources.getString(R.string.gbTitle)}"
        } else {
            "${String.format("%.2f", otherRam)} ${requireContext().resources.getString(R.string.mbTitle)}"
        }
    }
}
