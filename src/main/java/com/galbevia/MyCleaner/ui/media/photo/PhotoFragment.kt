/*
 * Shows the photo cleanup summary, with rows for duplicates, screenshots, live photos, places and
 * burst photos, each navigating to its own screen. initView binds the views, creates a presenter
 * from the factory and attaches this fragment as its view. Each onResume calls viewIsReady, and
 * results come back through showInfo. showInfo sums on-disk file sizes and writes counts and MB or
 * GB text.
 */
package com.galbevia.MyCleaner.ui.media.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.media.photo.presenter.PhotoPresenter
import com.galbevia.MyCleaner.ui.media.photo.presenter.PhotoPresenterFactory

import java.io.File

class PhotoFragment : Fragment(), PhotoView {
    private lateinit var navController: NavController

    private lateinit var duplicatesBtn: LinearLayout
    private lateinit var duplicatesCountTv: TextView
    private lateinit var duplicatesSizeTv: TextView

    private lateinit var screenshotsBtn: LinearLayout
    private lateinit var screenshotsPremium: ImageView
    private lateinit var screenshotsCountTv: TextView
    private lateinit var screenshotsSizeTv: TextView

    private lateinit var livePhotoBtn: LinearLayout
    private lateinit var livePhotoPremium: ImageView

    private lateinit var placesBtn: LinearLayout
    private lateinit var placeCountTv: TextView
    private lateinit var placeSizeTv: TextView
    private lateinit var placesPremium: ImageView

    private lateinit var burstPhotoBtn: LinearLayout
    private lateinit var burstPhotoPremium: ImageView

    /**
     * Created and attached in initView from onViewCreated, which runs before onResume, so onResume
     * can use it without an uninitialized lateinit error.
     */
    private lateinit var presenter: PhotoPresenter

    companion object {
        fun newInstance() = PhotoFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the presenter is asked again each time the screen returns
        // to the foreground.
        presenter.viewIsReady()
        // The four gated rows are unlocked and their premium badges hidden unconditionally on each
        // resume; the duplicates row has no badge.
        screenshotsBtn.isClickable = true
        screenshotsPremium.visibility = View.GONE
        livePhotoBtn.isClickable = true
        livePhotoPremium.visibility = View.GONE
        burstPhotoBtn.isClickable = true
        burstPhotoPremium.visibility = View.GONE
        placesBtn.isClickable = true
        placesPremium.visibility = View.GONE
    }

    private fun initView() {
        // Needs the created view to sit inside a navigation host, which is why this lookup happens
        // from onViewCreated and not earlier.
        navController = Navigation.findNavController(requireView())
        presenter = PhotoPresenterFactory.createPresenter()
        // showInfo writes to the text views bound below, so it must not be called from inside
        // onAttachView before they are assigned.
        presenter.onAttachView(this)
        duplicatesBtn = requireView().findViewById(R.id.duplicatesLinear)
        duplicatesCountTv = requireView().findViewById(R.id.duplicatesCountValueTv)
        duplicatesSizeTv = requireView().findViewById(R.id.duplicatesValueTv)
        duplicatesBtn.setOnClickListener {
            navController.navigate(R.id.action_photoFragment_to_duplicatesFragment)
        }

        screenshotsBtn = requireView().findViewById(R.id.screenshotsLinear)
        screenshotsPremium = requireView().findViewById(R.id.screenshotsPremiumPic)
        screenshotsCountTv = requireView().findViewById(R.id.screenshotsCountValueTv)
        screenshotsSizeTv = requireView().findViewById(R.id.screenshotsValueTv)
        screenshotsBtn.setOnClickListener {
            navController.navigate(R.id.action_photoFragment_to_screenshotsFragment)
        }

        livePhotoBtn = requireView().findViewById(R.id.livePhotoLinear)
        livePhotoPremium = requireView().findViewById(R.id.livePhotoPremiumPic)
        livePhotoBtn.setOnClickListener {
            navController.navigate(R.id.action_photoFragment_to_liveFragment)
        }

        placesBtn = requireView().findViewById(R.id.placesLinear)
        placeCountTv = requireView().findViewById(R.id.placesCountValueTv)
        placeSizeTv = requireView().findViewById(R.id.placesValueTv)
        placesPremium = requireView().findViewById(R.id.placesPremiumPic)
        placesBtn.setOnClickListener {
            navController.navigate(R.id.action_photoFragment_to_locationFragment)
        }

        burstPhotoBtn = requireView().findViewById(R.id.burstLinear)
        burstPhotoPremium = requireView().findViewById(R.id.burstPhotoPremiumPic)
        burstPhotoBtn.setOnClickListener {
            navController.navigate(R.id.action_photoFragment_to_burstFragment)
        }
    }

    override fun showInfo(
        duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>,
        screenshots: ArrayList<MediaItem>,
        locations: HashMap<HeaderItem, ArrayList<MediaItem>>
    ) {
        // Shows the raw item count in parentheses, e.g. 12 screenshots gives "(12)".
        screenshotsCountTv.text = "(${screenshots.size})"

        var screenshotsSize = 0F
        for (screen in screenshots) {
            // File.length() returns 0 for a missing file, so absent paths add nothing to the
            // total.
            screenshotsSize += File(screen.path).length()
        }

        // Dividing bytes by 1024 * 1024 gives megabytes; e.g. 3145728 bytes becomes 3.0 before
        // convert picks the unit.
        screenshotsSizeTv.text = convert(screenshotsSize / (1024 * 1024))

        var count = 0
        var duplicatesSize = 0F

        // the first item of each group is kept, only the rest count as duplicates
        for ((_, data) in duplicates) {
            // Example: a group of three 2 MB files adds a count of 2 and 4 MB, since index 0 is
            // skipped.
            data.forEachIndexed { index, mediaItem ->
                if (index != 0) {
                    duplicatesSize += File(mediaItem.path).length()
                    count ++
                }
            }
        }

        // When the summed size is zero, the count and size texts keep their current values, even
        // if some items were counted.
        if (duplicatesSize != 0F) {
            duplicatesCountTv.text = "(${count})"
            duplicatesSizeTv.text =
                convert(duplicatesSize / (1024 * 1024))
        }

        // count is reused for places, so it must be reset after the duplicates totals are written.
        count = 0
        var placesSize = 0F

        // Unlike duplicates, every item in each location group is counted and sized.
        for ((_, data) in locations) {
            data.forEach { mediaItem ->
                placesSize += File(mediaItem.path).length()
                count ++
            }
        }

        // Same zero-size rule as duplicates: nothing is written when the total is 0 bytes.
        if (placesSize != 0F) {
            placeCountTv.text = "(${count})"
            placeSizeTv.text =
                convert(placesSize / (1024 * 1024))
        }
    }

    /**
     * Takes megabytes. The threshold compares the truncated integer, so 1024.9 MB stays in MB,
     * while 2048 MB becomes "2.0" with the GB string. String.format uses the default locale, so
     * the decimal separator can vary.
     */
    private fun convert(size: Float) : String {
        return if (size.toInt() > 1024)
            "${String.format("%.1f", size/1024)} ${requireContext().resources.getString(R.string.gbTitle)}"
        else
            "${String.format("%.1f", size)} ${requireContext().resources.getString(R.string.mbTitle)}"
    }
}
