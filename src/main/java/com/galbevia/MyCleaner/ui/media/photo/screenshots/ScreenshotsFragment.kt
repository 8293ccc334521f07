/*
 * Shows screenshot media items with per-item and select-all checkboxes and a delete bar, acting as
 * the passive view of a ScreenshotsPresenter. The presenter is created and attached in
 * onViewCreated and asked to load on each onResume. It receives every user action (item check,
 * select all, delete tap, confirm) and answers through the ScreenshotsView methods. The fragment
 * keeps only display state: whether the delete bar has been shown, and whether a select-all change
 * came from the user. Tapping an item hands its path over through shared preferences and navigates
 * away.
 */
package com.galbevia.MyCleaner.ui.media.photo.screenshots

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
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.media.adapter.MediaAdapter
import com.galbevia.MyCleaner.ui.media.adapter.OnSingleItemCheckListener
import com.galbevia.MyCleaner.ui.media.adapter.OnSingleItemClickListener
import com.galbevia.MyCleaner.ui.media.photo.screenshots.presenter.ScreenshotsPresenter
import com.galbevia.MyCleaner.ui.media.photo.screenshots.presenter.ScreenshotsPresenterFactory

class ScreenshotsFragment : Fragment(),
    OnSingleItemClickListener, OnSingleItemCheckListener, ScreenshotsView {

    private lateinit var presenter: ScreenshotsPresenter
    private lateinit var screenshotRecycler: RecyclerView
    private lateinit var navController: NavController
    private lateinit var deleteBtn: LinearLayout
    private lateinit var selectAllCheck: CheckBox
    private lateinit var deletedCountTv: TextView
    private lateinit var deletedSizeTv: TextView
    private lateinit var mediaAdapter: MediaAdapter
    /**
     * True once the delete bar has been faded in, so repeated count updates don't restart the
     * fade. It is cleared when the bar fades out or a new list is shown.
     */
    private var buttonIsShow = false
    private lateinit var noPhotoTv: TextView
    // False while the select-all box is changed from code, so its listener ignores the change
    private var isUserSelectAll = true


    companion object {
        fun newInstance() = ScreenshotsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_screenshots, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list reloads after returning from another destination.
        // presenter is already set because onViewCreated precedes onResume.
        presenter.viewIsReady()
    }

    private fun initView() {
        // Created and attached before any listener below is set, since every listener calls
        // presenter.
        presenter =
            ScreenshotsPresenterFactory.createPresenter()
        presenter.onAttachView(
            this
        )
        selectAllCheck = requireView().findViewById(R.id.selectAllCheck)
        selectAllCheck.setOnCheckedChangeListener { _, isChecked ->
            if (isUserSelectAll) {
                presenter.onAllSelectClick(
                    isChecked
                )
            }
        }

        noPhotoTv = requireView().findViewById(R.id.noPhotoTv)
        screenshotRecycler = requireView().findViewById(
            R.id.screenshotsRecycler
        )
        navController = Navigation.findNavController(requireView())
        deleteBtn = requireView().findViewById(
            R.id.deleteLinear
        )
        deleteBtn.setOnClickListener {
            presenter.onDeletedImage()
        }
        deletedCountTv = requireView().findViewById(
            R.id.deletedCountTv
        )
        deletedSizeTv = requireView().findViewById(
            R.id.deletedSizeTv
        )

    }

    override fun showScreenshots(screenshots: ArrayList<MediaItem>) {
        // An empty list hides select-all and shows the placeholder; a later non-empty list
        // restores them.
        if (screenshots.isEmpty()) {
            selectAllCheck.visibility = View.GONE
            noPhotoTv.visibility = View.VISIBLE
        } else {
            selectAllCheck.visibility = View.VISIBLE
            noPhotoTv.visibility = View.GONE
        }
        // Reset so that the next positive count sent to showDeleteButton fades the bar in again.
        buttonIsShow = false
        // A fresh adapter is built on each call, with this fragment as both its click and its
        // check listener.
        mediaAdapter =
            MediaAdapter(
                this,
                this
            )
        mediaAdapter.mediaItems = screenshots
        screenshotRecycler.adapter =
            mediaAdapter
        mediaAdapter.notifyDataSetChanged()
    }

    override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {
        Log.e("Test", "showDeleteButton($deletedCount, $deletedSize)")
        if (deletedCount > 0) {
            if (!buttonIsShow) {
                deleteBtn.visibility = View.VISIBLE
                deleteBtn.alpha = 0.0f
                // setListener(null) drops the fade-out listener left by the hide branch. Otherwise
                // its onAnimationEnd would set the bar GONE when this fade-in ends.
                deleteBtn.animate().alpha(1.0f).setListener(null).duration = 500
                buttonIsShow = true
            }
            deletedCountTv.text =
                "${resources.getString(R.string.delete)} ($deletedCount)"
            // Divides by 1,048,576: for example, 3,145,728 becomes 3.0 and 1,572,864 becomes 1.5.
            // The result is printed with one decimal in the default locale.
            val sizeInMb = deletedSize / (1024 * 1024)
            deletedSizeTv.text =
                String.format("%.1f", sizeInMb) + " ${resources.getString(R.string.mbTitle)}"
        } else if (deletedCount <= 0) {
            // Runs on every call with a count of zero or less, restarting the fade-out from full
            // opacity. Visibility becomes GONE only once the fade ends.
            buttonIsShow = false
            deleteBtn.alpha = 1.0f
            deleteBtn.animate().alpha(0.0f).setListener(object :
                Animator.AnimatorListener {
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
     * Called by the presenter to mirror item selection in the box. The flag is restored afterwards
     * so later user taps reach onAllSelectClick again.
     */
    override fun setAllSelect(isChecked: Boolean) {
        isUserSelectAll = false
        selectAllCheck.isChecked = isChecked
        isUserSelectAll = true
    }

    override fun showDeleteDialog(deletedCount: Int) {
        // Declared before the dialog is created so the click lambdas below can cancel it.
        var deleteDialog: AlertDialog? = null
        val dialogBuilder = AlertDialog.Builder(requireContext())
        val customLayout = layoutInflater.inflate(
            R.layout.delete_dialog_layout,
            null
        )
        val limitTv: TextView =
            customLayout.findViewById(R.id.limitTv)
        val premiumDeleteLinear: LinearLayout =
            customLayout.findViewById(R.id.premiumDeleteLinear)
        val deleteLinear: LinearLayout =
            customLayout.findViewById(R.id.deleteLinear)
        val cancelBtn: TextView = customLayout.findViewById(
            R.id.cancelBtn
        )
        val deleteTv: TextView =
            deleteLinear.findViewById(R.id.deleteTv)

        // Hides the limit text and premium option of the layout, leaving only plain delete and
        // cancel.
        limitTv.visibility = View.GONE
        premiumDeleteLinear.visibility = View.GONE
        deleteTv.text = resources.getString(R.string.delete)

        dialogBuilder.setView(customLayout)
        deleteDialog = dialogBuilder.create()
        cancelBtn.setOnClickListener {
            deleteDialog?.cancel()
        }
        deleteLinear.setOnClickListener {
            // Confirms the deletion in the presenter, closes the dialog and hides the bar at once,
            // without a fade.
            presenter.deleteImage()
            deleteDialog?.cancel()
            deleteBtn.visibility = View.GONE
        }
        // A transparent window background means only the inflated layout is drawn, and the dialog
        // sits at the bottom of the screen.
        deleteDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        deleteDialog?.window?.setGravity(Gravity.BOTTOM)
        deleteDialog?.show()
    }

    override fun onSingleItemClick(item: MediaItem) {
        // Passes the tapped item's path to the next destination through the private "main"
        // preferences under key "a". apply updates memory at once and writes to disk later, so the
        // value is readable right after navigating.
        val sPref =
            requireContext().getSharedPreferences("main", Context.MODE_PRIVATE)
        val ed =
            sPref.edit()
        ed.putString("a", item.path)
        ed.apply()
        navController.navigate(R.id.action_screenshotsFragment_to_imageItemFragment)
    }

    override fun onSingleItemCheck(position: Int, isChecked: Boolean) {
        presenter.onSingleItemCheck(position, isChecked)
    }
}
