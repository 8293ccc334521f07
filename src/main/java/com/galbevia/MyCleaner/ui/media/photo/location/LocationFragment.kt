/*
 * Shows photos grouped under location headers in a four-column grid, and lets the user check
 * photos, whole sections or everything, then delete the checked ones after a confirmation dialog
 * at the bottom of the screen. The fragment draws and forwards: checkboxes, clicks and the delete
 * button call the presenter, and the presenter calls back through the view methods to redraw the
 * list, the delete button and the select-all box. The presenter is created and attached in
 * onViewCreated, before onResume asks it for data. Tapping a photo stores its path in shared
 * preferences and navigates to the image screen.
 */
package com.galbevia.MyCleaner.ui.media.photo.location

import android.animation.Animator
import android.annotation.SuppressLint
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
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.media.photo.location.presenter.LocationPresenter
import com.galbevia.MyCleaner.ui.media.photo.location.presenter.LocationPresenterFactory
import com.galbevia.MyCleaner.ui.media.photo.location.section.LocationSection

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class LocationFragment : Fragment(), LocationView, LocationSection.OnDuplicateCheckListener,
    LocationSection.OnSectionClickListener {
    companion object {
        fun newInstance() = LocationFragment()
    }

    private lateinit var navController: NavController

    private lateinit var presenter: LocationPresenter

    private lateinit var noPhotoTv: TextView
    private lateinit var deleteBtn: LinearLayout
    private lateinit var deletedCountTv: TextView
    private lateinit var deletedSizeTv: TextView
    private lateinit var duplicatesRecycler: RecyclerView

    private lateinit var sectionedAdapter: SectionedRecyclerViewAdapter

    /**
     * Records whether the delete button has been faded in, so further counts above zero only
     * update its labels and don't restart the fade; cleared when the list is rebuilt or the count
     * drops to zero.
     */
    private var buttonIsShow = false

    private lateinit var allSelectCheck: CheckBox

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_loacation, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Views are looked up here rather than in onCreateView because initView relies on
        // requireView, which only works after the view has been returned.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the image screen asks the presenter for fresh
        // data; the presenter is attached in initView beforehand.
        presenter.viewIsReady()
    }

    private fun initView() {
        navController = requireView().findNavController()
        // Attached before the listeners below are set, since each of them calls into the
        // presenter.
        presenter = LocationPresenterFactory.createPresenter().also { it.onAttachView(this) }
        allSelectCheck = requireView().findViewById(R.id.selectAllCheck)
        // Skipped while setSelectAll changes the box from code, so the presenter's own updates
        // don't come back to it as user clicks.
        allSelectCheck.setOnCheckedChangeListener { _, isChecked ->
            if (isUserSelectAll) presenter.onAllSelectClick(isChecked)
        }
        noPhotoTv = requireView().findViewById(R.id.noPhotoTv)
        deleteBtn = requireView().findViewById(R.id.deleteLinear)
        deleteBtn.setOnClickListener { presenter.onDeletedItem() }
        deletedCountTv = requireView().findViewById(R.id.deletedCountTv)
        deletedSizeTv = requireView().findViewById(R.id.deletedSizeTv)
        duplicatesRecycler = requireView().findViewById(R.id.duplicatesRecycler)
        // Starts empty and is only set on the recycler, with its grid layout, once
        // showPlaceDuplicates receives a non-empty map.
        sectionedAdapter = SectionedRecyclerViewAdapter()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showPlaceDuplicates(
        duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>
    ) {
        // Rebuilding the list clears the shown state, so the next positive count fades the delete
        // button in again.
        buttonIsShow = false
        sectionedAdapter.removeAllSections()
        // An empty map shows the no-photo text and hides select-all. Any adapter the recycler
        // already has stays attached, but its sections have just been removed.
        if (duplicates.isEmpty()) {
            Log.e("Test", "places() is empty")
            noPhotoTv.visibility = View.VISIBLE
            allSelectCheck.visibility = View.GONE
        } else {
            // One section per header, in HashMap iteration order, which follows no sort; the
            // fragment is both the check listener and the click listener of each section.
            duplicates.forEach {
                val section = LocationSection(
                    it.key,
                    it.value,
                    this,
                    this
                )
                sectionedAdapter.addSection(section)
                sectionedAdapter.notifyDataSetChanged()
            }
            val gridLayoutManager = GridLayoutManager(requireContext(), 4)
            // Headers take all 4 columns and photos one each. For example, a header at position 0
            // gets span 4, and the photos at positions 1 to 4 then fill one row.
            gridLayoutManager.spanSizeLookup = object : SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (sectionedAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                        4
                    } else {
                        1
                    }
                }
            }
            duplicatesRecycler.layoutManager = gridLayoutManager
            duplicatesRecycler.adapter = sectionedAdapter
        }
        sectionedAdapter.notifyDataSetChanged()
    }

    override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {
        if (deletedCount > 0) {
            if (!buttonIsShow) {
                deleteBtn.visibility = View.VISIBLE
                deleteBtn.alpha = 0f
                // View.animate() returns the same animator each time, so clearing the listener
                // stops a hide-on-end listener left by an earlier fade-out from hiding the button
                // after it fades in.
                deleteBtn.animate().alpha(1f).setListener(null).duration = 500
                buttonIsShow = true
            }
            deletedCountTv.text = requireContext().resources.getString(R.string.delete) + " ($deletedCount)"
            // deletedSize is treated as bytes and divided by 1048576 (1024 × 1024) to give
            // megabytes with one decimal. For example, 3145728 is shown as "3.0".
            val size = "%.1f".format(deletedSize / 1048576)
            deletedSizeTv.text = size + " ${requireContext().resources.getString(R.string.mbTitle)}"
        } else if (deletedCount <= 0) {
            buttonIsShow = false
            // Alpha is reset to 1 before the fade, and visibility only becomes GONE in
            // onAnimationEnd, so the button stays laid out until the 500 ms fade-out ends.
            deleteBtn.alpha = 1f
            deleteBtn.animate().alpha(0f).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    deleteBtn.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            }).duration = 500
        }
    }

    /**
     * deletedCount is not read here. The limit text and the premium option in the dialog layout
     * are hidden, so only delete and cancel remain.
     */
    override fun showDeleteDialog(deletedCount: Int) {
        val builder = AlertDialog.Builder(requireContext())
        val deleteDialogView = layoutInflater.inflate(R.layout.delete_dialog_layout, null)

        val limitTv = deleteDialogView.findViewById<TextView>(R.id.limitTv)
        val premiumDeleteLinear = deleteDialogView.findViewById<LinearLayout>(R.id.premiumDeleteLinear)
        val deleteLinear = deleteDialogView.findViewById<LinearLayout>(R.id.deleteLinear)
        val cancel = deleteDialogView.findViewById<TextView>(R.id.cancelBtn)
        val deleteTv = deleteLinear.findViewById<TextView>(R.id.deleteTv)

        limitTv.visibility = View.GONE
        premiumDeleteLinear.visibility = View.GONE

        deleteTv.text = requireContext().resources.getString(R.string.delete)

        builder.setView(deleteDialogView)
        val deleteDialog = builder.create()

        cancel.setOnClickListener(DeleteDialogCancelListener(deleteDialog))
        // Confirming asks the presenter to delete, closes the dialog and hides the delete button
        // at once, without the fade.
        deleteLinear.setOnClickListener {
            presenter.deleteImage()
            deleteDialog?.cancel()
            deleteBtn.visibility = View.GONE
        }
        // The transparent window background lets the inflated layout's own background show, and
        // bottom gravity places the dialog at the lower edge of the screen.
        deleteDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        deleteDialog?.window?.setGravity(Gravity.BOTTOM)
        deleteDialog.show()
    }

    override fun update() {
        // Redraws every section and header.
        sectionedAdapter.notifyDataSetChanged()
    }

    override fun updateHeader(section: Section, position: Int) {
        // Only the header of the given section is redrawn; position is not used.
        sectionedAdapter.notifyHeaderChangedInSection(section)
    }

    override fun updateSection(section: Section, position: Int) {
        // position counts within the section's own items, not across the whole adapter.
        sectionedAdapter.notifyItemChangedInSection(section, position)
    }

    // false while the checkbox is changed from code, so the listener ignores it
    private var isUserSelectAll = true

    /**
     * Setting the box to the state it already has fires no change event. In either case the flag
     * is restored straight after.
     */
    override fun setSelectAll(isChecked: Boolean) {
        isUserSelectAll = false
        allSelectCheck.isChecked = isChecked
        isUserSelectAll = true
    }

    override fun onItemClick(item: MediaItem) {
        // The image screen gets the photo path from the "main" preferences under key "a", not from
        // navigation arguments, so it must read that same file and key.
        requireContext().getSharedPreferences("main", Context.MODE_PRIVATE)
            .edit()
            .putString("a", item.path)
            .apply()
        navController.navigate(R.id.action_locationFragment_to_imageItemFragment)
    }

    override fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean) {
        // Forwarded unchanged, together with the section, so the presenter can target a later
        // redraw.
        presenter.onHeaderCheck(section, header, isChecked)
    }

    override fun onItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean) {
        presenter.onDuplicatedItemCheck(section, header, position, isChecked)
    }
}
