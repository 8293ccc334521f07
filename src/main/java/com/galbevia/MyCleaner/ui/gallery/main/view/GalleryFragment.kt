/*
 * Shows the gallery screen: one tile each for duplicates, screenshots, places and videos, with
 * file count and total size, plus live-photo and burst tiles that only navigate. initView binds
 * views, wires click handlers and attaches the presenter. onResume then asks the presenter for
 * data and applies the purchase state on every return to the screen. showInfo sums file lengths
 * per category and formats them in MB or GB through convert.
 */
package com.galbevia.MyCleaner.ui.gallery.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.galbevia.MyCleaner.MainActivity
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ui.gallery.main.presenter.GalleryPresenter
import com.galbevia.MyCleaner.ui.gallery.main.presenter.GalleryPresenterFactory
import java.io.File

class GalleryFragment : Fragment(), GalleryView {

    /**
     * Created and attached in initView, so any use before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: GalleryPresenter

    private lateinit var navController: NavController

    private lateinit var duplicatesBtn: LinearLayout
    private lateinit var duplicatesCountTv: TextView
    private lateinit var duplicatesSizeTv: TextView
    private lateinit var screenshotsBtn: LinearLayout
    private lateinit var screenshotsCountTv: TextView
    private lateinit var screenshotsSizeTv: TextView
    private lateinit var placesBtn: LinearLayout
    private lateinit var placeCountTv: TextView
    private lateinit var placeSizeTv: TextView
    private lateinit var videoBtn: LinearLayout
    private lateinit var videoCountTv: TextView
    private lateinit var videoSizeTv: TextView
    /**
     * The live-photo and burst tiles have no count or size views and are only click targets.
     */
    private lateinit var livePhotoBtn: LinearLayout
    private lateinit var burstPhotoBtn: LinearLayout

    /**
     * The banner and clearMoreBtn are hidden in onResume once a purchase is recorded.
     */
    private lateinit var banner: ConstraintLayout
    private lateinit var bannerBtn: Button

    private lateinit var clearMoreBtn: Button

    companion object {
        fun newInstance(): GalleryFragment = GalleryFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because initView relies on requireView() and
        // Navigation.findNavController(requireView()), which need the view to be set.
        initView()
    }

    override fun onResume() {
        super.onResume()
        AdsHelper.postEventWithParameters("go_to_screen", hashMapOf(Pair("Name", "photo")))
        AdsHelper.postEvent("category_photo")
        // Runs on every resume, after onAttachView in initView, so the counts can be refreshed
        // after returning from a category screen.
        presenter.viewIsReady()
        // The !! throws a NullPointerException if the stored flag is null.
        val purchase = PreferencesHelper.newInstance(requireContext()).isPurchase!!
        // Purchased users lose the banner and upsell button and get four tiles made clickable;
        // other users get MainActivity.disableAds() instead.
        if (purchase) {
            banner.visibility = View.GONE
            clearMoreBtn.visibility = View.GONE
            screenshotsBtn.isClickable = true
            livePhotoBtn.isClickable = true
            burstPhotoBtn.isClickable = true
            placesBtn.isClickable = true
        } else {
            (requireActivity() as MainActivity).disableAds()
        }
    }

    private fun initView() {
        navController = Navigation.findNavController(requireView())

        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        clearMoreBtn.setOnClickListener {
            // Records where the upsell was triggered; it shares the same preference key as the
            // banner click.
            PreferencesHelper.newInstance(requireContext()).place = "premium"
            AdsHelper.postEvent("clean_more")
        }

        presenter = GalleryPresenterFactory.createPresenter()
        // Hands this fragment to the presenter as its GalleryView before onResume calls
        // viewIsReady.
        presenter.onAttachView(this)

        duplicatesBtn = requireView().findViewById(R.id.duplicatesLinear)
        duplicatesCountTv = requireView().findViewById(R.id.duplicatesCountValueTv)
        duplicatesSizeTv = requireView().findViewById(R.id.duplicatesValueTv)
        duplicatesBtn.setOnClickListener {
            // Each tile passes its own category string to the same media destination, so the
            // string must match what that screen expects.
            navController.navigate(GalleryFragmentDirections.actionGalleryFragmentToMediaFragment("duplicates"))
        }
        screenshotsBtn = requireView().findViewById(R.id.screenshotsLinear)
        screenshotsCountTv = requireView().findViewById(R.id.screenshotsCountValueTv)
        screenshotsSizeTv = requireView().findViewById(R.id.screenshotsValueTv)
        screenshotsBtn.setOnClickListener {
            navController.navigate(GalleryFragmentDirections.actionGalleryFragmentToMediaFragment("screenshots"))
            AdsHelper.postEvent("screenshots")
        }
        videoBtn = requireView().findViewById(R.id.videoLinear)
        videoCountTv = requireView().findViewById(R.id.videoCountValueTv)
        videoSizeTv = requireView().findViewById(R.id.videoValueTv)
        videoBtn.setOnClickListener {
            AdsHelper.postEvent("video")
            navController.navigate(GalleryFragmentDirections.actionGalleryFragmentToMediaFragment("video"))
        }
        livePhotoBtn = requireView().findViewById(R.id.livePhotoLinear)
        livePhotoBtn.setOnClickListener {
            AdsHelper.postEvent("live_photos")
            navController.navigate(GalleryFragmentDirections.actionGalleryFragmentToMediaFragment("live_photos"))
        }
        placesBtn = requireView().findViewById(R.id.placesLinear)
        placeCountTv = requireView().findViewById(R.id.placesCountValueTv)
        placeSizeTv = requireView().findViewById(R.id.placesValueTv)
        placesBtn.setOnClickListener {
            AdsHelper.postEvent("places")
            navController.navigate(GalleryFragmentDirections.actionGalleryFragmentToMediaFragment("places"))
        }
        burstPhotoBtn = requireView().findViewById(R.id.burstLinear)
        burstPhotoBtn.setOnClickListener {
            AdsHelper.postEvent("burst_photos")
            navController.navigate(GalleryFragmentDirections.actionGalleryFragmentToMediaFragment("burst_photos"))
        }

        banner = requireView().findViewById(R.id.appBanner)
        bannerBtn = requireView().findViewById(R.id.bannerButton)
        bannerBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).place = "custom_banner"
            AdsHelper.postEvent("custom_banner_click")
        }
    }

    override fun showInfo(
        duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>,
        screenshots: ArrayList<MediaItem>,
        locations: HashMap<HeaderItem, ArrayList<MediaItem>>,
        video: ArrayList<MediaItem>
    ) {
        // The screenshots count and size are always written, even as "(0)" and "0.0 MB", unlike
        // the other categories.
        screenshotsCountTv.text = "(${screenshots.size})"
        var fullScreenshotsSize = 0F
        // File.length() returns 0 for a missing file, so unreadable items add nothing to the
        // total.
        screenshots.forEach { fullScreenshotsSize += File(it.path).length() }
        // Bytes become megabytes here; for example, 5242880 bytes gives 5.0 to convert, which
        // yields "5.0 MB".
        screenshotsSizeTv.text = convert((fullScreenshotsSize / (1024 * 1024)))

        // The first item of each group is the original, only the rest count as duplicates
        var duplicatesSize = 0F
        var duplicatesCount = 0
        duplicates.forEach {
            // For a group of three items, indexes 1 and 2 are counted, which adds 2 to
            // duplicatesCount.
            it.value.forEachIndexed { index, mediaItem ->
                if (index != 0) {
                    duplicatesSize += File(mediaItem.path).length()
                    ++duplicatesCount
                }
            }
        }
        // When the summed size is zero, the layout's default texts stay in place; the places and
        // video blocks do the same.
        if (duplicatesSize != 0F) {
            duplicatesCountTv.text = "($duplicatesCount)"
            duplicatesSizeTv.text = convert((duplicatesSize / (1024 * 1024)))
        }

        var locationSize = 0F
        var locationsCount = 0
        // Every item in every location group is counted, with none skipped.
        locations.forEach {
            it.value.forEach { mediaItem ->
                locationSize += File(mediaItem.path).length()
                ++locationsCount
            }
        }
        if (locationSize != 0F) {
            placeCountTv.text = "($locationsCount)"
            placeSizeTv.text = convert((locationSize / (1024 * 1024)))
        }

        var videoSize = 0F
        var videoCount = 0
        video.forEach {
            videoSize += File(it.path).length()
            ++videoCount
        }
        if (videoSize != 0F) {
            videoCountTv.text = "($videoCount)"
            videoSizeTv.text = convert((videoSize / (1024 * 1024)))
        }
    }

    private fun convert(size: Float): String {
        // Switches to gigabytes only above 1024 whole megabytes; 1536.0 becomes "1.5 GB", while
        // 1024.5 truncates to 1024 and stays "1024.5 MB". String.format uses the default locale,
        // so the decimal separator can be a comma.
        return if (size.toInt() > 1024) {
            String.format("%.1f", (size / 1024)) + " " + resources.getString(R.string.gbTitle)
        } else {
            String.format("%.1f", size) + " " + resources.getString(R.string.mbTitle)
        }
    }
}
