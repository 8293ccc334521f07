/*
 * Shows the media items of one kind, picked by the navigation argument mediaType, and lets the
 * user select them, open one and delete the selection. A MediaPresenter built for that type drives
 * the screen. initView attaches it, onResume calls viewIsReady, and the presenter sends data back
 * through showListOfItems (a flat grid for screenshots and video) or showMapOfItems (grouped
 * sections for duplicates and places). Check events from the adapter and sections go to the
 * presenter, which answers through showDeleteButton, setAllSelect and the update calls. For
 * non-purchasers, showDeleteDialog applies a per-type delete limit stored in PreferencesHelper,
 * which goes back to 5 once a day has passed since the stored timestamp.
 */
package com.galbevia.MyCleaner.ui.gallery.media.view

import android.animation.Animator
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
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
import com.galbevia.MyCleaner.ui.gallery.media.presenter.MediaPresenter
import com.galbevia.MyCleaner.ui.gallery.media.presenter.MediaPresenterFactory
import com.galbevia.MyCleaner.ui.gallery.media.section.DuplicatesSection
import com.galbevia.MyCleaner.ui.gallery.media.section.LocationSection
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.io.File
import java.util.Date
import java.util.HashMap

/**
 * Фрагмент экрана [MediaFragment], предназначен для показа :
 * - списка медиа-файлов определенного типа, для дальншего удаления или просмотра.
 *
 * @see [MediaItem]
 * **/

class MediaFragment : Fragment(), MediaView,
    OnSingleItemCheckListener, OnSingleItemClickListener,
    DuplicatesSection.OnSectionCheckListener, DuplicatesSection.OnSectionClickListener,
    LocationSection.OnPlacesCheckListener,
    LocationSection.OnSectionClickListener {

    private lateinit var navController: NavController
    private lateinit var mediaRecycler: RecyclerView
    private lateinit var mediaAdapter: MediaAdapter
    private lateinit var deleteBtn: LinearLayout
    private lateinit var countOfDeletingTv: TextView
    private lateinit var sizeOfDeletingTv: TextView
    private lateinit var selectAllCheck: CheckBox
    private lateinit var noMediaTv: TextView
    private lateinit var banner: ConstraintLayout
    private lateinit var bannerBtn: Button
    private lateinit var cleanMoreBtn: Button
    /**
     * True while the delete button is shown, so repeated showDeleteButton calls with a positive
     * count fade it in only once. Rebuilding a list clears it, so the next positive count animates
     * again.
     */
    private var buttonIsShow = false
    private lateinit var sectionedAdapter: SectionedRecyclerViewAdapter
    private lateinit var presenter: MediaPresenter
    private lateinit var onFragmentOpenListener: OnFragmentOpenListener
    /**
     * False only while setAllSelect changes the checkbox, so the check listener does not send that
     * change back to the presenter as a user action.
     */
    private var isUserSelectAll = true
    private lateinit var titleTv:TextView
    /**
     * mediaType chooses the title, the empty text, the adapter kind and which presenter method
     * each action calls.
     */
    private val args: MediaFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_media,
            container, false
        )
    }

    /**
     * onViewCreated runs before onResume, so presenter is set here. viewIsReady is called on every
     * resume, not only the first one.
     */
    override fun onResume() {
        super.onResume()
        presenter.viewIsReady()
        onFragmentOpenListener.onFragmentOpen()

        val preferencesHelper = PreferencesHelper.newInstance(requireContext())
        // isPurchase is nullable and forced non-null here, so the preference must hold a value.
        if (preferencesHelper.isPurchase!!) {
            cleanMoreBtn.visibility = View.GONE
        }
    }

    /**
     *  Инициализация View.
     * */
    private fun initView() {
        // The host activity must be MainActivity or this cast throws.
        onFragmentOpenListener = requireActivity() as MainActivity
        // findNavController needs the inflated view, so initView must run from onViewCreated and
        // not from onCreateView.
        navController = Navigation.findNavController(requireView())

        val mediaType = args.mediaType
        presenter = MediaPresenterFactory.createPresenter(mediaType)
        presenter.onAttachView(this)

        selectAllCheck = requireView().findViewById(R.id.selectAllCheck)
        // Flat types go to onAllSelectClick and grouped types to onAllMapSelectClick. Any other
        // type, such as live_photos, ignores the checkbox.
        selectAllCheck.setOnCheckedChangeListener { _, check ->
            if (isUserSelectAll) {
                when (args.mediaType) {
                    "screenshots", "video" -> presenter.onAllSelectClick(check)
                    "duplicates", "places" -> presenter.onAllMapSelectClick(check)
                }
            }
        }

        titleTv = requireView().findViewById(R.id.titleTv)

        cleanMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        // Only records a place string and posts an analytics event. No navigation happens here.
        cleanMoreBtn.setOnClickListener {
            val preferencesHelper = PreferencesHelper.newInstance(requireContext())
            preferencesHelper.place = "premium"
            AdsHelper.postEvent("clean_more")
        }

        sectionedAdapter = SectionedRecyclerViewAdapter()
        mediaRecycler = requireView().findViewById(R.id.mediaRecycler)
        noMediaTv = requireView().findViewById(R.id.noMediaTv)
        deleteBtn = requireView().findViewById(R.id.deleteLinear)
        deleteBtn.setOnClickListener {
            when (args.mediaType) {
                "screenshots", "video" -> presenter.onDeletedItem()
                "duplicates", "places" -> presenter.onDeletedMapItem()
            }
        }

        countOfDeletingTv = requireView().findViewById(R.id.deletedCountTv)
        sizeOfDeletingTv = requireView().findViewById(R.id.deletedSizeTv)

        banner = requireView().findViewById(R.id.appBanner)
        bannerBtn = requireView().findViewById(R.id.bannerButton)
        // Same pattern as cleanMoreBtn, with its own place and event name.
        bannerBtn.setOnClickListener {
            val preferencesHelper = PreferencesHelper.newInstance(requireContext())
            preferencesHelper.place = "custom_banner"
            AdsHelper.postEvent("custom_banner_click")
        }
    }

    /**
     *  Обновляет список медиа-файлов.
     *  @see [mediaAdapter]
     * */

    override fun showListOfItems(list: ArrayList<MediaItem>) {
        // Only the flat-list types get a title here; duplicates and places set theirs in
        // showMapOfItems.
        when (args.mediaType) {
            "live_photos" -> titleTv.setText(R.string.livePhotoTitle)
            "burst_photos" -> titleTv.setText(R.string.burstPhotosTitle)
            "screenshots" -> titleTv.setText(R.string.screenshotsTitle)
            "video" -> titleTv.setText(R.string.videoStorage)
        }

        // Every type except video uses the photo empty text.
        if (args.mediaType != "video") {
            noMediaTv.setText(R.string.noPhoto)
        } else {
            noMediaTv.setText(R.string.noVideo)
        }

        // An empty list hides select-all and shows the empty text. The banner is shown only to
        // non-purchasers. Select-all and the empty text are reset when items come back.
        if (list.isEmpty()) {
            selectAllCheck.visibility = View.GONE

            val preferencesHelper = PreferencesHelper.newInstance(requireContext())
            if (!preferencesHelper.isPurchase!!) {
                banner.visibility = View.VISIBLE

            }

            noMediaTv.visibility = View.VISIBLE
        } else {
            selectAllCheck.visibility = View.VISIBLE
            noMediaTv.visibility = View.GONE
        }

        // A new MediaAdapter is built on each call, so nothing carries over from the previous
        // list; the checked state comes from the items themselves.
        buttonIsShow = false
        mediaAdapter = MediaAdapter(this, this)
        mediaAdapter.mediaItems = list
        mediaRecycler.adapter = mediaAdapter
        mediaAdapter.notifyDataSetChanged()
    }

    override fun showMapOfItems(map: Map<HeaderItem, ArrayList<MediaItem>>) {
        when (args.mediaType) {
            "duplicates" -> {
                titleTv.setText(R.string.duplicates)
                noMediaTv.setText(R.string.noDuplicates)
            }
            "places" -> {
                titleTv.setText(R.string.placesTitle)
                noMediaTv.setText(R.string.noPhoto)
            }
        }

        buttonIsShow = false
        // Old sections are dropped before rebuilding, so a repeated call does not duplicate
        // groups.
        sectionedAdapter.removeAllSections()
        // The totals add up over all shown groups, and showDeleteButton is called after each group
        // with the running totals. For example, groups with 1 and 2 checked items give calls with
        // (1, size) and then (3, size), so the last call covers every shown group.
        var deletedCount = 0
        var deletedSize = 0f
        if (map.isEmpty()) {
            selectAllCheck.visibility = View.GONE
            noMediaTv.visibility = View.VISIBLE
            val preferencesHelper = PreferencesHelper.newInstance(requireContext())
            if (!preferencesHelper.isPurchase!!) {
                banner.visibility = View.VISIBLE

            }
        } else {
            selectAllCheck.visibility = View.VISIBLE
            noMediaTv.visibility = View.GONE
            for ((key, value) in map) {
                // A duplicates group needs at least 2 items and a places group at least 1. A
                // skipped group adds no section, and its checked items are left out of the totals.
                if (isGroupShown(value.size)) {
                    for (item: MediaItem in value) {
                        if (item.isChecked) {
                            deletedCount += 1
                            val itemFile = File(item.path)
                            // File.length returns 0 for a path that does not exist, so such an
                            // item adds to the count but not to the size.
                            deletedSize += itemFile.length()
                        }
                    }
                    showDeleteButton(deletedCount, deletedSize)
                    var section: Section? = when (args.mediaType) {
                        "duplicates" -> DuplicatesSection(key, this, this)
                        "places" -> LocationSection(key, value, this, this)
                        else -> null
                    }
                    // DuplicatesSection gets its items through a property, while LocationSection
                    // takes them in its constructor.
                    if (section is DuplicatesSection) {
                        section.mediaItems = value
                    }

                    // Any other media type leaves the section null, but isGroupShown already returned
                    // false for those types, so this line is not reached with null.
                    sectionedAdapter.addSection(section)
                }
            }

            // Four columns. Headers fill a whole row and items take one cell each, so each row
            // below a header holds up to 4 items.
            val myLayoutManager = GridLayoutManager(requireContext(), 4)
            myLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (sectionedAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                        4
                    } else {
                        1
                    }
                }
            }
            mediaRecycler.setLayoutManager(myLayoutManager)
            mediaRecycler.adapter = sectionedAdapter
        }
        // Called even for an empty map, so sections removed above also disappear from the screen.
        sectionedAdapter.notifyDataSetChanged()
    }

    /**
     * Callback слушатель для [mediaAdapter] для проверки выбранных позиций.
     * **/
    override fun onSingleItemCheck(position: Int, isChecked: Boolean) {
        // The position is passed through unchanged; the presenter maps it to its own list.
        presenter.onListItemCheck(position, isChecked)
    }

    /**
     * Callback слушатель onClick для [mediaAdapter] для показа выбранных медиа-файлов.
     * **/
    override fun onSingleItemClick(item: MediaItem) {
        // Only screenshots and video navigate. For other types the path is still stored and
        // nothing else happens.
        when (args.mediaType) {
            "screenshots" -> {
                navController.navigate(R.id.action_mediaFragment_to_imageItemFragment)
            }
            "video" -> {
                navController.navigate(R.id.action_mediaFragment_to_videoItemFragment)
            }
        }
        val sharedPreferences = requireContext().getSharedPreferences("main",
            Context.MODE_PRIVATE)
        // apply updates the in-memory preferences at once, so the opened screen can read the path
        // under the same key even before the disk write ends.
        sharedPreferences.edit().putString("a", item.path).apply()
    }

    /**
     * Clicks from sections always open the image screen, whatever the media type, after storing
     * the path under the same key as onSingleItemClick.
     */
    override fun onItemClick(item: MediaItem) {
        val sharedPreferences = requireContext().getSharedPreferences(
            "main",
            Context.MODE_PRIVATE
        )
        sharedPreferences.edit().putString("a", item.path).apply()
        navController.navigate(
            R.id.action_mediaFragment_to_imageItemFragment)
    }

    override fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean) {
        presenter.onHeaderCheck(section, header, isChecked)
    }

    override fun onItemCheck(
        section: Section,
        header: HeaderItem,
        position: Int,
        isChecked: Boolean
    ) {
        presenter.onMapItemCheck(section, header, position, isChecked)
    }

    /**
     * Redraws the whole sectioned list after a presenter change that touches several sections.
     */
    override fun update() {
        sectionedAdapter.notifyDataSetChanged()
    }

    override fun updateHeader(section: Section, position: Int) {
        // Only the section header is redrawn; position is not used.
        sectionedAdapter.notifyHeaderChangedInSection(section)
    }

    override fun updateSection(section: Section, position: Int) {
        // position is relative to the section, not to the whole adapter.
        sectionedAdapter.notifyItemChangedInSection(section, position)
    }

    /**
     * Shows the delete bar with the count and size when something is selected, and fades it out
     * when nothing is.
     */
    override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {
        Log.e("Test", "showDeleteButton($deletedCount, $deletedSize)")
        if (deletedCount > 0) {
            // Starts from alpha 0 so the first show fades in over 500 ms. Later calls only refresh
            // the texts.
            if (!buttonIsShow) {
                deleteBtn.visibility = View.VISIBLE
                deleteBtn.alpha = 0f
                val showAnimator =
                    deleteBtn.animate().alpha(1f).setListener(null)
                showAnimator.duration = 500
                buttonIsShow = true
            }
            countOfDeletingTv.text =
                requireContext().resources.getString(R.string.delete) + " (" + deletedCount.toString() + ")"
            // bytes to megabytes
            val sizeOfDeletingText = String.format("%.1f", deletedSize / 1048576)
            sizeOfDeletingTv.text =
                sizeOfDeletingText + " " + requireContext().resources.getString(R.string.mbTitle)
        } else if (deletedCount <= 0) {
            buttonIsShow = false
            deleteBtn.alpha = 1f
            val hideAnimator = deleteBtn
                .animate()
                .alpha(0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        deleteBtn.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
            hideAnimator.duration = 500
        }
    }

    /**
     * The flag is lowered around the change so the checkbox listener skips it; see
     * isUserSelectAll.
     */
    override fun setAllSelect(isChecked: Boolean) {
        isUserSelectAll = false
        selectAllCheck.isChecked = isChecked
        isUserSelectAll = true
    }

    /**
     * Builds a bottom dialog. Purchasers get a plain delete. Other users see the per-type
     * remaining limit and, when the selection is larger than that limit, a premium option.
     */
    override fun showDeleteDialog(deletedCount: Int) {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.delete_dialog_layout, null)

        val limitTv: TextView = dialogView.findViewById(R.id.limitTv)
        val premiumDeleteLinear: LinearLayout = dialogView.findViewById(R.id.premiumDeleteLinear)
        val deleteLinear: LinearLayout = dialogView.findViewById(R.id.deleteLinear)
        val cancelBtn: TextView = dialogView.findViewById(R.id.cancelBtn)
        val deleteTv: TextView = deleteLinear.findViewById(R.id.deleteTv)
        val premiumDeleteTv: TextView = premiumDeleteLinear.findViewById(R.id.premiumDeleteTv)

        dialogBuilder.setView(dialogView)
        val deleteDialog = dialogBuilder.create()

        cancelBtn.setOnClickListener {
            deleteDialog.cancel()
        }

        val preferencesHelper = PreferencesHelper.newInstance(requireContext())
        if (preferencesHelper.isPurchase!!) {
            limitTv.visibility = View.GONE
            premiumDeleteLinear.visibility = View.GONE
            deleteTv.text = requireContext().resources.getString(R.string.delete)
        } else {
            // Types other than the four listed keep count 0 and time 0, so they end in the count
            // == 0 branch.
            var count = 0
            var time: Long = 0
            when (args.mediaType) {
                "duplicates" -> {
                    count = PreferencesHelper.newInstance(requireContext()).photoDeleteLimit!!
                    time = PreferencesHelper.newInstance(requireContext()).time!!
                }
                "places" -> {
                    count = PreferencesHelper.newInstance(requireContext()).placesDeleteLimit!!
                    time = PreferencesHelper.newInstance(requireContext()).placesTime!!
                }
                "screenshots" -> {
                    count = PreferencesHelper.newInstance(requireContext()).screenDeleteLimit!!
                    time = PreferencesHelper.newInstance(requireContext()).screenTime!!
                }
                "video" -> {
                    count = PreferencesHelper.newInstance(requireContext()).videoDeleteLimit!!
                    time = PreferencesHelper.newInstance(requireContext()).videoTime!!
                }
            }
            // Zero time means no waiting period is running. Otherwise, after at least 86,400,000
            // ms (24 hours) the stored limit goes back to 5. The count already read for this
            // dialog is not re-read.
            if (time != 0L) {
                val date = Date()
                if (date.time - time >= 24 * 60 * 60 * 1000) {
                    restartDeleteTime()
                }
            }
            limitTv.text = requireContext().resources.getString(R.string.limit) + " $count"
            val premiumText =
                requireContext().resources.getString(R.string.delete)
                    .toString() + " (" + deletedCount.toString() + ")" + " " + requireContext().resources.getString(
                    R.string.withPremium
                )
            premiumDeleteTv.text = premiumText
            PreferencesHelper.newInstance(requireContext()).place = "delete_all"
            // Example: count 3 and 5 selected shows "delete 3" plus the premium option. Count 5
            // and 2 selected shows "delete 2" with no premium option. Count 0 hides the normal
            // delete and shows only the premium option. A negative count matches no branch and
            // leaves the layout defaults.
            if (count in 1 until deletedCount) {
                deleteTv.text =
                    requireContext().resources.getString(R.string.delete).toString() + " $count"
                premiumDeleteLinear.visibility = View.VISIBLE
            } else if (count > 0 && deletedCount <= count) {
                deleteTv.text =
                    requireContext().resources.getString(R.string.delete).toString() + " $deletedCount"
                premiumDeleteLinear.visibility = View.GONE
            } else if (count == 0) {
                // Replaces the "delete_all" place set just above, and starts the waiting period
                // only if none is running.
                PreferencesHelper.newInstance(requireContext()).place = "limits"
                if (time == 0L) {
                    setTime()
                }
                premiumDeleteLinear.visibility = View.VISIBLE
                deleteLinear.visibility = View.GONE
            }
        }

        // Only posts an analytics event. The Name parameter equals mediaType in both branches, but
        // video uses a different event name. The dialog stays open.
        premiumDeleteLinear.setOnClickListener {
            val value = HashMap<String, Any>()
            when (args.mediaType) {
                "video" -> value["Name"] = "video"
                else -> value["Name"] = args.mediaType
            }
            when (args.mediaType) {
                "video" -> AdsHelper.postEventWithParameters(
                    "manualclean_limit",
                    value
                )
                else -> AdsHelper.postEventWithParameters(
                    "photo_clean_limits",
                    value
                )
            }
        }

        // Deletes through the list or map presenter call, refreshes that type's adapter and closes
        // the dialog. The bar is hidden at once, without the fade, and the flag is cleared so the
        // next positive count fades it in again.
        deleteLinear.setOnClickListener {
            when (args.mediaType) {
                "duplicates", "places" -> {
                    presenter.deleteMapItem()
                    sectionedAdapter.notifyDataSetChanged()
                }
                "screenshots", "video" -> {
                    presenter.deleteItem()
                    mediaAdapter.notifyDataSetChanged()
                }
            }
            deleteDialog.cancel()
            deleteBtn.visibility = View.GONE
            buttonIsShow = false
        }

        // A transparent window lets the layout's own background show, and the dialog sits at the
        // bottom of the screen.
        deleteDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        deleteDialog.window?.setGravity(Gravity.BOTTOM)
        deleteDialog.show()
    }

    /**
     * Sets the type's limit back to 5 and clears its timestamp, so the next time the limit reaches
     * 0, setTime starts a new waiting period.
     */
    private fun restartDeleteTime() {
        when (args.mediaType) {
            "duplicates" -> {
                PreferencesHelper.newInstance(requireContext()).photoDeleteLimit = 5
                PreferencesHelper.newInstance(requireContext()).time = 0L
            }
            "places" -> {
                PreferencesHelper.newInstance(requireContext()).placesDeleteLimit = 5
                PreferencesHelper.newInstance(requireContext()).placesTime = 0L
            }
            "screenshots" -> {
                PreferencesHelper.newInstance(requireContext()).screenDeleteLimit = 5
                PreferencesHelper.newInstance(requireContext()).screenTime = 0L
            }
            "video" -> {
                PreferencesHelper.newInstance(requireContext()).videoDeleteLimit = 5
                PreferencesHelper.newInstance(requireContext()).videoTime = 0L
            }
        }
    }

    /**
     * Stores the current time as the start of the waiting period for this type. Other types store
     * nothing.
     */
    private fun setTime() {
        when (args.mediaType) {
            "duplicates" -> PreferencesHelper.newInstance(requireContext()).time = Date().time
            "places" -> PreferencesHelper.newInstance(requireContext()).placesTime = Date().time
            "screenshots" -> PreferencesHelper.newInstance(requireContext()).screenTime = Date().time
            "video" -> PreferencesHelper.newInstance(requireContext()).videoTime = Date().time
        }
    }

    /**
     * Groups of any other media type are never shown, so the loop in showMapOfItems adds no
     * section for them.
     */
    private fun isGroupShown(size: Int): Boolean {
        return when (args.mediaType) {
            "duplicates" -> size > 1
            "places" -> size >= 1
            else -> false
        }
    }

}
