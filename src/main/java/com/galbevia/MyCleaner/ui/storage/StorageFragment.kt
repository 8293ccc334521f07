/*
 * Shows device storage figures on one screen and lets the user slide a bottom sheet over the
 * summary. The fragment inflates its layout, then in initView binds its views, builds a presenter
 * through the factory and attaches itself as that presenter's view. On each resume it asks the
 * presenter for data, and the presenter answers through the StorageView callbacks below. Those
 * callbacks format sizes into text fields and drive the circular progress bar.
 */
package com.galbevia.MyCleaner.ui.storage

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
import com.galbevia.MyCleaner.ui.storage.presenter.StoragePresenter
import com.galbevia.MyCleaner.ui.storage.presenter.StoragePresenterFactory
import com.galbevia.MyCleaner.utils.CircularProgressBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.HashMap

class StorageFragment : Fragment(), StorageView {
    /**
     * Assigned in initView, so touching it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: StoragePresenter

    private lateinit var totalStorageValueTv: TextView
    private lateinit var freeStorageValueTv: TextView
    private lateinit var photoStorageValueTv: TextView
    private lateinit var videoStorageValueTv: TextView
    private lateinit var otherStorageValueTv: TextView

    private lateinit var circularProgress: CircularProgressBar
    private lateinit var storageMainInfoLinear: LinearLayout
    private lateinit var storageInfoTv: TextView
    private lateinit var storagePercentInfoTv: TextView
    /**
     * Hidden in onResume once a purchase is recorded; nothing here makes it visible again.
     */
    lateinit var clearMoreBtn: Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_storage, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    /**
     * Runs after onViewCreated, so presenter and clearMoreBtn are already bound when viewIsReady
     * triggers the show* callbacks.
     */
    override fun onResume() {
        super.onResume()
        val map = HashMap<String, String>()
        map["Name"] = "monitoring"
        AdsHelper.postEventWithParameters("go_to_screen", map)
        presenter.viewIsReady()
        // The !! means a null purchase flag throws NullPointerException instead of being treated
        // as false.
        val isPurchased = PreferencesHelper.newInstance(requireContext()).isPurchase()!!
        if (isPurchased) clearMoreBtn.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun initView() {
        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        // A click only records "premium" as the place in preferences and posts an analytics event.
        clearMoreBtn.setOnClickListener {
            PreferencesHelper
                .newInstance(requireContext())
                .setPlace("premium")
            AdsHelper.postEvent("clean_more")
        }
        presenter = StoragePresenterFactory.createPresenter(requireContext())
        presenter.onAttachView(this)
        circularProgress = requireView().findViewById(R.id.circularProgress)
        storageMainInfoLinear = requireView().findViewById(R.id.storageMainInfoLinear)
        storagePercentInfoTv = requireView().findViewById(R.id.percentStorageInfoTv)
        storageInfoTv = requireView().findViewById(R.id.storageInfoTv)

        val mainSheet: View = requireView().findViewById<View>(R.id.containerBottomSheet)
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(mainSheet)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}
            // slideOffset grows from 0 when collapsed to 1 when expanded, so an offset of 0.25
            // gives alpha and scale 0.75 and full expansion makes both views invisible. Negative
            // offsets, while sliding toward hidden, push the values above 1.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                circularProgress.alpha = 1f - slideOffset
                circularProgress.scaleX = 1f - slideOffset
                circularProgress.scaleY = 1f - slideOffset

                storageMainInfoLinear.alpha = 1f - slideOffset
                storageMainInfoLinear.scaleX = 1f - slideOffset
                storageMainInfoLinear.scaleY = 1f - slideOffset
            }
        })

        totalStorageValueTv = requireView().findViewById(R.id.totalStorageValueTv)
        freeStorageValueTv = requireView().findViewById(R.id.freeStorageValueTv)
        photoStorageValueTv = requireView().findViewById(R.id.photoStorageValueTv)
        videoStorageValueTv = requireView().findViewById(R.id.videoStorageValueTv)
        otherStorageValueTv = requireView().findViewById(R.id.otherStorageValueTv)
    }

    override fun showTotalStorage(value: Float) {
        // The total is truncated to an Int for the bar's maximum. showLoadPercent resets the
        // maximum to 100, so whichever of the two runs last sets the scale.
        circularProgress.setMax(value.toInt())
        totalStorageValueTv.text = convert(value)
    }

    override fun showAvailableStorage(value: Float) {
        freeStorageValueTv.text = convert(value)
    }

    override fun showImageStorage(value: Float) {
        photoStorageValueTv.text = convert(value)
    }

    override fun showVideoStorage(value: Float) {
        videoStorageValueTv.text = convert(value)
    }

    override fun showOtherStorage(value: Float) {
        otherStorageValueTv.text = convert(value)
    }

    /**
     * percent is drawn on a 0–100 scale. Its label drops the fraction, so 42.7 shows as "42",
     * while load is shown as a size.
     */
    override fun showLoadPercent(percent: Float, load: Float) {
        storageInfoTv.text = convert(load)
        circularProgress.setMax(100)
        circularProgress.setProgress(percent)
        storagePercentInfoTv.text = percent.toInt().toString()
    }

    /**
     * Treats size as megabytes. Only an integer part above 1024 switches to gigabytes, so 2048.0
     * gives "2.00" plus gbTitle, while 1024.9 stays "1024.90" plus mbTitle. String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    private fun convert(size: Float): String {
        var text: String? = null
        if (size.toInt() > 1024) {
            text = "${String.format("%.2f", size / 1024)} ${this.resources.getString(R.string.gbTitle)}"
        } else {
            text = "${String.format("%.2f", size)} ${this.resources.getString(R.string.mbTitle)}"
        }
        return text
    }

    override fun showMainStorageInfo() {

    }

    companion object {
        fun newInstance(): StorageFragment {
            return StorageFragment()
        }
    }
}
