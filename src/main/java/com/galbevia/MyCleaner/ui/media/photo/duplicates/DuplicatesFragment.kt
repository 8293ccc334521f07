/*
 * Displays groups of duplicate photos as a sectioned four-column grid and passes the user's
 * selection and delete actions to a DuplicatesPresenter. Views are looked up and the presenter is
 * created and attached in onViewCreated, and the presenter is asked for data on every onResume. It
 * answers through the DuplicatesView methods. Check events from DuplicatesSection headers and
 * items, the select-all box and the delete button go to the presenter. The presenter pushes back
 * refresh calls, the selected count and size, and the confirmation dialog.
 */
package com.galbevia.MyCleaner.ui.media.photo.duplicates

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
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.media.photo.duplicates.presenter.DuplicatesPresenter
import com.galbevia.MyCleaner.ui.media.photo.duplicates.presenter.DuplicatesPresenterFactory
import com.galbevia.MyCleaner.ui.media.section.DuplicatesSection
import com.galbevia.MyCleaner.ui.media.section.DuplicatesSection.OnSectionCheckListener
import com.galbevia.MyCleaner.ui.media.section.DuplicatesSection.OnSectionClickListener

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER

import java.io.File
import java.util.ArrayList
import java.util.HashMap

private const val TAG = "DuplicatesFragment"

class DuplicatesFragment : Fragment(), DuplicatesView, OnSectionClickListener,
    OnSectionCheckListener {
    /**
     * Set to false only while setSelectAll changes the select-all box from code, so the
     * checked-change listener does not send that change back to the presenter.
     */
    private var isUserSelectAll = true

    private lateinit var navController: NavController
    private lateinit var presenter: DuplicatesPresenter
    private lateinit var duplicatesRecycler: RecyclerView
    private lateinit var sectionedAdapter: SectionedRecyclerViewAdapter
    private lateinit var allSelectCheck: CheckBox
    private lateinit var deleteBtn: LinearLayout
    private lateinit var deletedCountTv: TextView
    private lateinit var deletedSizeTv: TextView
    private lateinit var noPhotoTv: TextView
    /**
     * Records whether the delete button has already faded in, so showDeleteButton runs the fade-in
     * once per appearance; showDuplicates resets it so a new list can show the button again.
     */
    private var buttonIsShow = false

    companion object {
        fun newInstance(): DuplicatesFragment {
            return DuplicatesFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_duplicates, container, false)
    }

    /**
     * Runs after onViewCreated, so the presenter already exists and is attached; data is requested
     * again on each resume, including each return to this screen.
     */
    override fun onResume() {
        super.onResume()
        presenter.viewIsReady()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initView() {
        allSelectCheck = requireView().findViewById(R.id.selectAllCheck)
        allSelectCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isUserSelectAll) {
                presenter.onAllSelectClick(isChecked)
            }
        }
        presenter = DuplicatesPresenterFactory.createPresenter()
        presenter.onAttachView(this)
        navController = Navigation.findNavController(
            requireView()
        )
        noPhotoTv = requireView().findViewById(R.id.noPhotoTv)
        duplicatesRecycler = requireView().findViewById(R.id.duplicatesRecycler)
        // The adapter is created here but attached to the recycler only in showDuplicates, and
        // only when there is something to show.
        sectionedAdapter = SectionedRecyclerViewAdapter()
        deleteBtn = requireView().findViewById(R.id.deleteLinear)
        deleteBtn.setOnClickListener {
            presenter.onDeletedItem()
        }

        deletedCountTv = requireView().findViewById(R.id.deletedCountTv)

        deletedSizeTv = requireView().findViewById(R.id.deletedSizeTv)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showDuplicates(duplicates: HashMap<HeaderItem, ArrayList<MediaItem>>) {
        // Running totals across all sections: the number of checked items and their combined file
        // size in bytes, read from disk with File.length.
        var deleteCount = 0
        var deleteSize = 0F
        buttonIsShow = false
        sectionedAdapter.removeAllSections()
        // Previous sections have already been removed, so an empty map leaves an empty grid and
        // shows the no-photo message instead of the select-all box.
        if (duplicates.isEmpty()) {
            allSelectCheck.visibility = View.GONE
            noPhotoTv.visibility = View.VISIBLE
        } else {
            allSelectCheck.visibility = View.VISIBLE
            noPhotoTv.visibility = View.GONE
            for (entry in duplicates) {
                val item = entry.key
                val list = entry.value
                Log.e(TAG, "Value: $list")
                // A group holding a single image gets no section, and its checked state does not
                // count toward the totals.
                if (list.size > 1) {
                    for (image in list) {
                        if (image.isChecked) {
                            deleteCount++
                            val file = File(image.path)
                            val size = file.length()
                            deleteSize += size
                        }
                    }
                    // Called once per section with the totals so far, so the last call carries the
                    // totals for all sections; after the first call buttonIsShow keeps the fade-in
                    // from restarting.
                    showDeleteButton(deleteCount, deleteSize)
                    val section = DuplicatesSection(item, this, this).also {
                        it.mediaItems = list
                    }

                    /*Adding the section to the adapter*/
                    sectionedAdapter.addSection(section)
                }
            }


            // A new grid layout manager is installed on every showDuplicates call, and its span
            // lookup reads view types from the current adapter.
            val layoutManager = GridLayoutManager(requireContext(), 4)
            layoutManager.spanSizeLookup = object : SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (sectionedAdapter.getSectionItemViewType(position) == VIEW_TYPE_HEADER) 4 else 1
                    /*Header takes the full row of 4 columns; items take 1 column*/
                }
            }
            duplicatesRecycler.layoutManager = layoutManager
            duplicatesRecycler.adapter = sectionedAdapter
        }


        sectionedAdapter.notifyDataSetChanged()
    }

    override fun onItemClick(item: MediaItem) {
        Log.e(TAG, "Item labels: ${item.labels}")
        // The tapped image's path is written to the "main" preferences under key "a" before
        // navigating to the image screen.
        requireContext().getSharedPreferences("main", Context.MODE_PRIVATE).edit()
            .putString("a", item.path).apply()
        navController.navigate(R.id.action_duplicatesFragment_to_imageItemFragment)
    }

    /**
     * Section check callbacks are forwarded unchanged to the presenter, which owns the selection
     * state.
     */
    override fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean) {
        presenter.onHeaderCheck(section, header, isChecked)
    }

    override fun onItemCheck(
        section: Section,
        header: HeaderItem,
        position: Int,
        isChecked: Boolean
    ) {
        presenter.onDuplicatedItemCheck(section, header, position, isChecked)
    }

    override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {
        if (deletedCount > 0) {
            if (!buttonIsShow) {
                deleteBtn.visibility = View.VISIBLE
                deleteBtn.alpha = 0F
                // Clearing the listener removes the hide-on-end listener that an earlier fade-out
                // may have set, so this fade-in does not end by making the button GONE.
                deleteBtn.animate().alpha(1F).setListener(null).duration = 500
                buttonIsShow = true
            }
            deletedCountTv.text =
                requireContext().resources.getString(R.string.delete) + " (" + deletedCount + ")"
            // Size is shown in megabytes with one decimal, for example 3670016 bytes / 1048576 =
            // 3.5.
            deletedSizeTv.text =
                "${String.format("%.1f", (deletedSize / 1048576))} ${requireContext().resources.getString(R.string.mbTitle)}" // bytes to MB

        }
        // A zero count fades the button out over 500 ms and sets it GONE only when the animation
        // ends, so it then stops taking layout space.
        if (deletedCount <= 0) {
            buttonIsShow = false
            deleteBtn.alpha = 1F
            deleteBtn.animate().alpha(0F).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    deleteBtn.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }).duration = 500
        }
    }

    override fun showDeleteDialog(deletedCount: Int) {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        val deleteDialogView: View =
            layoutInflater.inflate(R.layout.delete_dialog_layout, null)
        val limitTv = deleteDialogView.findViewById<TextView>(R.id.limitTv)
        val premiumDeleteLinear =
            deleteDialogView.findViewById<LinearLayout>(R.id.premiumDeleteLinear)
        val freeDeleteLinear = deleteDialogView.findViewById<LinearLayout>(R.id.deleteLinear)
        val cancelBtn = deleteDialogView.findViewById<TextView>(R.id.cancelBtn)
        val deleteBtnTv = freeDeleteLinear.findViewById<TextView>(R.id.deleteTv)
        // Only the free delete option is offered: the limit text and premium option are hidden,
        // and the free option's label becomes the plain delete string.
        limitTv.visibility = View.GONE
        premiumDeleteLinear.visibility = View.GONE
        deleteBtnTv.text = requireContext().resources.getString(R.string.delete)
        dialogBuilder.setView(deleteDialogView)
        val alertDialog = dialogBuilder.create()
        cancelBtn.setOnClickListener {
            alertDialog.cancel()
        }
        // Confirming deletes through the presenter, closes the dialog and hides the delete button
        // at once, without the fade-out.
        freeDeleteLinear.setOnClickListener {
            presenter.deleteImage()
            alertDialog?.cancel()
            deleteBtn.visibility = View.GONE
        }
        // The transparent window background leaves only the inflated layout's own drawing visible,
        // and the dialog sits at the bottom of the screen.
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog?.window?.setGravity(Gravity.BOTTOM)
        alertDialog.show()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun update() {
        sectionedAdapter.notifyDataSetChanged()
    }

    override fun updateHeader(section: Section, position: Int) {
        sectionedAdapter.notifyHeaderChangedInSection(section)
    }

    /**
     * The position is relative to the section, and notifyItemChangedInSection maps it to the
     * adapter position.
     */
    override fun updateSection(section: Section, position: Int) {
        sectionedAdapter.notifyItemChangedInSection(section, position)
    }

    override fun setSelectAll(isChecked: Boolean) {
        // The guard is lowered only around this assignment, so the listener sees the change but
        // does not call onAllSelectClick.
        isUserSelectAll = false
        allSelectCheck.isChecked = isChecked
        isUserSelectAll = true
    }
}
