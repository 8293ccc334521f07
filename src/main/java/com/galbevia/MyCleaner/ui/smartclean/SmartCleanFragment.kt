/*
 * Runs the smart-clean screen, which has two collapsible lists: a sectioned grid of duplicate
 * photo groups and a flat list of videos, plus a delete button and size labels. The fragment is
 * the passive view for SmartCleanPresenter. User taps and checks go to the presenter, and the
 * presenter answers through SmartCleanView callbacks such as showDuplicates, showVideos,
 * showDeleteButton and the select-all setters. initView runs from onViewCreated, before onResume,
 * because it creates and attaches the presenter that onResume then asks to load. Each list's
 * expanded state is read from PreferencesHelper at setup and saved on every toggle, so it carries
 * over between visits.
 */
package com.galbevia.MyCleaner.ui.smartclean

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.MainActivity
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ui.gallery.media.adapter.MediaAdapter
import com.galbevia.MyCleaner.ui.gallery.media.adapter.OnSingleItemCheckListener
import com.galbevia.MyCleaner.ui.gallery.media.adapter.OnSingleItemClickListener
import com.galbevia.MyCleaner.ui.gallery.media.section.DuplicatesSection
import com.galbevia.MyCleaner.ui.smartclean.presenter.SmartCleanPresenter
import com.galbevia.MyCleaner.ui.smartclean.presenter.SmartCleanPresenterFactory
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * Receives item clicks and checks from MediaAdapter and section callbacks from DuplicatesSection,
 * and routes each one either to the presenter or to navigation.
 */
class SmartCleanFragment : Fragment(), OnSingleItemClickListener, OnSingleItemCheckListener,
    DuplicatesSection.OnSectionClickListener,
    DuplicatesSection.OnSectionCheckListener, SmartCleanView {

    /**
     * Created by SmartCleanPresenterFactory and attached to this view in initView; every handler
     * and onResume assume it is already set.
     */
    private lateinit var presenter: SmartCleanPresenter
    /**
     * One instance lives as long as the fragment. showDuplicates clears and refills its sections
     * rather than replacing it, and the span lookup and the notify calls read this same instance.
     */
    private lateinit var sectionedAdapter: SectionedRecyclerViewAdapter
    private lateinit var navController: NavController
    /**
     * Replaced by a new MediaAdapter on every showVideos call.
     */
    private lateinit var videoAdapter: MediaAdapter
    // While false, "select all" checkbox changes are programmatic and not forwarded to the presenter
    private var isUserSelectAll = true
    /**
     * Plays the same role for videoCheck; setAllVideoSelect clears it around its own checkbox
     * change.
     */
    private var isUserAllSelectCheck = true
    /**
     * Records that the delete button has already faded in. Repeated positive counts then only
     * update the label instead of restarting the fade. It is reset when opening an item and after
     * deleting.
     */
    private var buttonIsShow = false
    /**
     * Expanded state of the video list. It is loaded from preferences in initView, flipped by
     * videoBtn and saved by showVideoList.
     */
    private var videoIsOpened : Boolean = false
    /**
     * Expanded state of the photo list, handled the same way through photoBtn and showPhotoList.
     */
    private var photoIsOpen : Boolean = false
    /**
     * Set to the hosting MainActivity in initView; onResume notifies it each time this screen
     * shows.
     */
    private lateinit var onFragmentOpenListener: OnFragmentOpenListener

    private lateinit var banner : ConstraintLayout
    private lateinit var bannerBtn: Button
    private lateinit var cleanSizeTv: TextView
    private lateinit var photoCheck: CheckBox
    private lateinit var photoRecycler: RecyclerView
    private lateinit var photoAnimateArrow: ImageView
    private lateinit var videoCheck: CheckBox
    private lateinit var photoSizeTv: TextView
    private lateinit var videoSizeTv: TextView
    private lateinit var videoRecycler: RecyclerView
    private lateinit var videoAnimateArrow: ImageView
    private lateinit var deletedCountTv: TextView
    private lateinit var deleteBtn: LinearLayout
    private lateinit var clearMoreBtn: Button
    private lateinit var noPhotoVideoTv: TextView
    private lateinit var photoBtn: ConstraintLayout
    private lateinit var videoBtn: ConstraintLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_smart_clean, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView looks views up through requireView, so it can only run once the layout has been
        // inflated.
        initView()
    }

    @SuppressLint("RestrictedApi")
    override fun onResume() {
        super.onResume()
        // Posts a "go_to_screen" analytics event with Name "smart" on every resume.
        val map = HashMap<String, Any>()
        map["Name"] = "smart"
        AdsHelper.postEventWithParameters("go_to_screen", map)
        onFragmentOpenListener.onFragmentOpen()

        // Starts loading; the results come back through the show* callbacks. It runs on every
        // resume, so the lists refresh after returning from an item screen.
        presenter.viewIsReady()

        // Purchasers have the clear-more button hidden; for everyone else, the activity's
        // disableBanner is called while this screen is showing.
        if(PreferencesHelper.newInstance(requireContext()).isPurchase()!!){
            clearMoreBtn.visibility = View.GONE
        }else{
            (requireActivity() as MainActivity).disableBanner()
        }
    }

    private fun initView(){
        // The cast throws if the host is not MainActivity.
        onFragmentOpenListener = requireActivity() as MainActivity
        navController = Navigation.findNavController(requireView())
        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        // On this screen the clear-more tap only stores "premium" as the place and posts a
        // "clean_more" event.
        clearMoreBtn.setOnClickListener{
            PreferencesHelper.newInstance(requireContext()).setPlace("premium")
            AdsHelper.postEvent("clean_more")
        }

        deleteBtn = requireView().findViewById(R.id.deleteLinear)
        // Purchasers go straight to presenter.onDeleteItem. Otherwise "delete_all" is stored as
        // the place and a "smartclean_limit" event is posted.
        deleteBtn.setOnClickListener {
            if (PreferencesHelper.newInstance(requireContext()).isPurchase()!!) {
            presenter.onDeleteItem()
            }else{
                PreferencesHelper.newInstance(requireContext()).setPlace("delete_all")
                AdsHelper.postEvent("smartclean_limit")
            }

        }
        // Saved expanded state is restored before any list arrives, so showDuplicates and
        // showVideos know whether to reveal their recycler.
        photoIsOpen = PreferencesHelper.newInstance(requireContext()).photoIsShow()!!
        videoIsOpened = PreferencesHelper.newInstance(requireContext()).videoIsShow()!!
        Log.e("Test", "photoIsOpen: $photoIsOpen")
        Log.e("Test", "videoIsOpen: $videoIsOpened")
        deletedCountTv = requireView().findViewById(R.id.deletedCountTv)
        presenter = SmartCleanPresenterFactory.createPresenter()
        presenter.onAttachView(this)

        noPhotoVideoTv = requireView().findViewById(R.id.noPhotoVideoTv)

        banner = requireView().findViewById(R.id.appBanner)
        bannerBtn = requireView().findViewById(R.id.bannerButton)
        bannerBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).setPlace("custom_banner")
            AdsHelper.postEvent("custom_banner_click")
        }

        sectionedAdapter = SectionedRecyclerViewAdapter()
        cleanSizeTv = requireView().findViewById(R.id.cleanSizeInfoTv)

        photoSizeTv = requireView().findViewById(R.id.sizeAllPhotoTv)
        videoSizeTv = requireView().findViewById(R.id.sizeAllVideoTv)

        photoBtn = requireView().findViewById(R.id.photoConstrain)
        photoCheck = requireView().findViewById(R.id.checkAllPhoto)
        // Only user toggles reach the presenter. setSelectAll turns isUserSelectAll off during its
        // own change, so presenter-driven updates do not echo back.
        photoCheck.setOnCheckedChangeListener { _: CompoundButton, checked : Boolean ->
            if (isUserSelectAll)
                presenter.onAllDuplicatesSelectClick(checked)
        }
        photoRecycler = requireView().findViewById(R.id.photoRecycler)
        photoAnimateArrow = requireView().findViewById(R.id.photoArrowIc)
        // Flips the photo list state; showPhotoList saves the new value and animates.
        photoBtn.setOnClickListener {
            photoIsOpen = !photoIsOpen
            showPhotoList()

        }

        videoBtn = requireView().findViewById(R.id.videoConstrain)
        videoCheck = requireView().findViewById(R.id.checkAllVideo)
        // Guarded by isUserAllSelectCheck, mirroring the photo checkbox.
        videoCheck.setOnCheckedChangeListener { _: CompoundButton, checked : Boolean ->
            if (isUserAllSelectCheck)
                presenter.onAllVideoSelectClick(checked)
        }

        videoRecycler = requireView().findViewById(R.id.videoRecycler)
        videoAnimateArrow = requireView().findViewById(R.id.videoArrowIc)
        videoBtn.setOnClickListener{
            videoIsOpened = !videoIsOpened
            showVideoList()
        }
    }

    /**
     * Stores the item path in the "main" preferences under "a", then opens the image item screen.
     * Resetting buttonIsShow lets the next positive count fade the delete button in again.
     */
    override fun onItemClick(item: MediaItem) {
        buttonIsShow = false
        val sharedPref = requireContext().getSharedPreferences("main", Context.MODE_PRIVATE)
        sharedPref.edit().putString("a", item.path).apply()
        navController.navigate(R.id.action_smartCleanFragment_to_imageItemFragment)
    }

    /**
     * Header checks from a DuplicatesSection go straight to the presenter, which decides the new
     * selection.
     */
    override fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean) {
        presenter.onHeaderCheck(section, header, isChecked)
    }

    override fun onItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean) {
        presenter.onDuplicatedItemCheck(section, header, position, isChecked)
    }

    /**
     * Redraws the whole duplicate grid only; videoAdapter is not refreshed here.
     */
    override fun update() {
        sectionedAdapter.notifyDataSetChanged()
    }

    /**
     * Same as onItemClick, but navigates to the video item screen.
     */
    override fun onSingleItemClick(item: MediaItem) {
        buttonIsShow = false
        val sharedPref = requireContext().getSharedPreferences("main", Context.MODE_PRIVATE)
        sharedPref.edit().putString("a", item.path).apply()
        navController.navigate(R.id.action_smartCleanFragment_to_videoItemFragment)
    }

    /**
     * Video checks are forwarded by adapter position.
     */
    override fun onSingleItemCheck(position: Int, isChecked: Boolean) {
        presenter.onSingleItemCheck(position, isChecked)
    }

    /**
     * Example: the first count of 3 makes the button visible at alpha 0, fades it to 1 over 500 ms
     * and sets the label to the delete string plus " (3)". A count of 0 fades it to 0 over 500 ms
     * and sets it to GONE when the fade ends.
     */
    override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {

        Log.e("Test", "view count: $deletedCount")
        if (deletedCount > 0){
            if (!buttonIsShow){
                deleteBtn.visibility = View.VISIBLE
                deleteBtn.alpha = 0f
                // setListener(null) removes a hide listener left over from an earlier fade-out.
                // Without it, that listener would set the button to GONE when this fade-in ends.
                val animation = deleteBtn.animate()
                    .alpha(1f)
                    .setListener(null)
                animation.duration = 500
                buttonIsShow = true
            }
            deletedCountTv.text = requireContext().resources.getString(R.string.delete) + " ($deletedCount)"
        }else if(deletedCount <= 0){
            // This branch runs on every non-positive count, even when the button is already
            // hidden, and replays the fade from alpha 1.
            buttonIsShow = false
            deleteBtn.alpha = 1f
            deleteBtn.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) { }
                    override fun onAnimationEnd(animation: Animator?) {
                        deleteBtn.visibility = View.GONE
                    }
                    override fun onAnimationCancel(animation: Animator?) { }
                    override fun onAnimationStart(animation: Animator?) { }
                })
        }
    }

    /**
     * Changes the checkbox without sending the change back to the presenter.
     */
    override fun setAllVideoSelect(isChecked: Boolean) {
        isUserAllSelectCheck = false
        videoCheck.isChecked = isChecked
        isUserAllSelectCheck = true
    }

    @SuppressLint("RestrictedApi")
    override fun showDeleteDialog(deletedCount: Int) {
        val dialog = AlertDialog.Builder(requireContext())
        // Inflated without a parent because the dialog supplies one through setView.
        @SuppressLint("InflateParams") val view = layoutInflater.inflate(R.layout.delete_dialog_layout, null)

        val limitTv: TextView = view.findViewById(R.id.limitTv)
        val premiumLinear: LinearLayout = view.findViewById(R.id.premiumDeleteLinear)
        val deleteLinear: LinearLayout = view.findViewById(R.id.deleteLinear)
        val cancelBtn: TextView = view.findViewById(R.id.cancelBtn)
        val deleteTv: TextView= deleteLinear.findViewById(R.id.deleteTv)


        dialog.setView(view)
        val deleteDialog = dialog.create()
        cancelBtn.setOnClickListener { deleteDialog.cancel() }

        if (PreferencesHelper.newInstance(requireContext()).isPurchase()!!) {
            limitTv.visibility = View.GONE
            premiumLinear.visibility = View.GONE
            deleteTv.text = requireContext().resources.getString(R.string.delete)
            deleteLinear.setOnClickListener {
                // Deletes images, then videos, closes the dialog and hides the main delete button
                // at once. buttonIsShow is reset so a later positive count fades the button in
                // again.
                presenter.deleteImage()
                presenter.deleteVideo()
                deleteDialog?.cancel()
                deleteBtn.visibility = View.GONE
                buttonIsShow = false
            }
        }
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // is visible.
        deleteDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        deleteDialog?.window?.setGravity(Gravity.BOTTOM)
        deleteDialog.show()

    }

    /**
     * If the list is empty and videoCheck was checked, unchecking it fires the listener while
     * isUserAllSelectCheck is true. That calls presenter.onAllVideoSelectClick(false).
     */
    override fun showVideos(videos: ArrayList<MediaItem>, sSize: String) {
        if (videos.isEmpty()){
            videoCheck.isChecked = false
        }
        videoSizeTv.text = sSize
        // A fresh adapter is built on every call. The recycler becomes visible only if the list is
        // expanded, after the arrow rotates to 0 over 500 ms. A collapsed list keeps its current
        // visibility.
        videoAdapter = MediaAdapter(this, this)
        videoAdapter.mediaItems = videos
        videoRecycler.adapter = videoAdapter
        if(videoIsOpened) {
            videoAnimateArrow.animate()
                .rotation(0f)
                .setDuration(500)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        videoRecycler.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationStart(animation: Animator?) {}

                })
        }
    }

    /**
     * Sections are rebuilt from scratch each call, in the HashMap's iteration order. An empty map
     * unchecks photoCheck, which reaches the presenter the same way an empty video list does.
     */
    override fun showDuplicates(duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>, sSize: String) {
        sectionedAdapter.removeAllSections()
        if (duplicates.isEmpty()){
            photoCheck.isChecked = false
        }
        for ((key: HeaderItem, value: ArrayList<MediaItem>)  in duplicates) {
            // Groups with a single item are skipped. Example: groups of sizes 2, 1 and 4 give two
            // sections.
            if (value.size > 1) {
                DuplicatesSection(key, this, this).apply {
                    mediaItems = value
                }.run { sectionedAdapter.addSection(this) }
            }
        }



        // A 4-column grid in which each header spans all 4 columns, so every group starts on a new
        // row and each media item takes one cell.
        val  gridLayoutManager: GridLayoutManager =
            GridLayoutManager(requireContext(), 4).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (sectionedAdapter.getSectionItemViewType(position)) {
                            SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER -> 4
                            else -> 1
                        }
                    }
                }
            }


        photoSizeTv.text = sSize
        photoRecycler.layoutManager = gridLayoutManager
        photoRecycler.adapter = sectionedAdapter
        // Reveals the grid after the arrow rotation only when the list is expanded, as in
        // showVideos.
        if(photoIsOpen){
            photoAnimateArrow.animate()
                .rotation(0f)
                .setDuration(500)
                .setListener(object: Animator.AnimatorListener{

                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        photoRecycler.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationStart(animation: Animator?) {}

                })
        }

    }

    companion object {

        fun newInstance(): SmartCleanFragment {
            return SmartCleanFragment()
        }
    }

    /**
     * Hides both list toggles, shows the no-media text and sets the size label to the empty-size
     * string. The custom banner appears only for non-purchasers.
     */
    override fun showIsEmpty() {
        videoBtn.visibility = View.GONE
        photoBtn.visibility = View.GONE

        noPhotoVideoTv.visibility = View.VISIBLE
        cleanSizeTv.text = requireContext().resources.getString(R.string.emptySize)

        if(!PreferencesHelper.newInstance(requireContext()).isPurchase()!!){
            banner.visibility = View.VISIBLE
        }
    }

    override fun showCleanInfo(sSize: String) {
        cleanSizeTv.text = sSize
    }

    /**
     * Posted with runOnUiThread so the presenter may call from another thread; position is not
     * used for a header refresh.
     */
    override fun updateHeader(section: Section, position: Int) {
        requireActivity().runOnUiThread{
            sectionedAdapter.notifyHeaderChangedInSection(section)
        }
    }

    /**
     * Refreshes one item of a section, also posted to the UI thread.
     */
    override fun updateSection(section: Section, position: Int) {
        requireActivity().runOnUiThread{
            sectionedAdapter.notifyItemChangedInSection(section, position)
        }

    }

    /**
     * The photo counterpart of setAllVideoSelect; the guard flag stops the listener from calling
     * the presenter.
     */
    override fun setSelectAll(isChecked: Boolean) {
        isUserSelectAll = false
        photoCheck.isChecked = isChecked
        isUserSelectAll = true
    }

    /**
     * Saves the new state first, then rotates the arrow to 0° when open or -90° when closed. The
     * recycler is shown or hidden only when the rotation ends. No duration is set here, so the
     * animator's default applies.
     */
    private fun showPhotoList(){
        PreferencesHelper.newInstance(requireContext()).photoIsShow(photoIsOpen)
        if (photoIsOpen){
            photoAnimateArrow.animate()
                .rotation(0f)
                .setListener(object: Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        photoRecycler.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }

                })
        }else{
            photoAnimateArrow.animate()
                .rotation(-90f)
                .setListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        photoRecycler.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }

                })
        }
    }

    /**
     * Same as showPhotoList for videos, but with an explicit 500 ms rotation.
     */
    private fun showVideoList(){
        PreferencesHelper.newInstance(requireContext()).videoIsShow(videoIsOpened)
        if (videoIsOpened){
            videoAnimateArrow.animate()
                .rotation(0f)
                .setDuration(500)
                .setListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        videoRecycler.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }

                })
        }else{
            videoAnimateArrow.animate()
                .rotation(-90f)
                .setDuration(500)
                .setListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        videoRecycler.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }

                })
        }
    }
}
