/*
 * Shows the video list, lets the user check videos and delete them, and opens one video for
 * playback. The fragment does little work itself: it passes user input to a VideoPresenter, and
 * the presenter calls back through VideoView to fill the list, set the select-all box, show the
 * delete button with a count and size, and open the confirm dialog. The presenter is created and
 * attached in onViewCreated, which runs before onResume asks it for data. Tapping a video saves
 * its path in shared preferences, and VideoItemFragment reads it from there.
 */
package com.galbevia.MyCleaner.ui.media.video

import android.animation.Animator
import android.app.AlertDialog
import android.content.Context.MODE_PRIVATE
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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
import com.galbevia.MyCleaner.ui.media.video.presenter.VideoPresenter
import com.galbevia.MyCleaner.ui.media.video.presenter.VideoPresenterFactory

class VideoFragment : Fragment(), VideoView, OnSingleItemCheckListener, OnSingleItemClickListener {

    private lateinit var presenter: VideoPresenter
    private lateinit var selectAll: CheckBox
    private lateinit var videoRecycler: RecyclerView
    private lateinit var mediaAdapter: MediaAdapter
    private lateinit var navController: NavController
    private lateinit var deleteBtn: LinearLayout
    /**
     * Set to false only while setAllSelect changes the checkbox from code, so that change is not
     * sent back to the presenter as if the user had tapped it.
     */
    private var isUserSelectAll = true
    /**
     * Tracks whether the delete button is showing, so the fade-in runs once each time the button
     * appears rather than on every count change.
     */
    private var buttonIsShow = false
    private lateinit var noVideo: TextView
    private lateinit var deletedCountTv: TextView
    private lateinit var deletedSizeTv: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from playback, so the list is requested again
        // each time the screen comes back.
        presenter.viewIsReady()
    }

    private fun initView() {
        navController = Navigation.findNavController(requireView())
        selectAll = requireView().findViewById(R.id.selectAllCheck)
        selectAll.setOnCheckedChangeListener { _, isChecked ->
            if (isUserSelectAll) presenter.onAllSelectClick(isChecked)
        }
        noVideo = requireView().findViewById(R.id.noVideoTv)
        // Created here, in onViewCreated, so it already exists when onResume calls viewIsReady.
        presenter = VideoPresenterFactory.createPresenter(requireContext())
        presenter.onAttachView(this@VideoFragment)
        videoRecycler = requireView().findViewById(R.id.videoRecycler)
        deleteBtn = requireView().findViewById(R.id.deleteLinear)
        deleteBtn.setOnClickListener {
            presenter.onDeletedVideo()
        }
        deletedCountTv = requireView().findViewById(R.id.deletedCountTv)
        deletedSizeTv = requireView().findViewById(R.id.deletedSizeTv)
    }

    override fun showVideos(videos: ArrayList<MediaItem>) {
        // Reset so that the next non-zero count fades the button in again.
        buttonIsShow = false
        if (videos.isEmpty()) {
            noVideo.visibility = View.VISIBLE
            selectAll.visibility = View.GONE
        } else {
            noVideo.visibility = View.GONE
            selectAll.visibility = View.VISIBLE
            // Sends each item's stored checked state to the presenter by its position before the
            // new adapter is built.
            videos.forEachIndexed { position, item ->
                presenter.onSingleItemCheck(position, item.isChecked)
            }
            mediaAdapter = MediaAdapter(this@VideoFragment, this@VideoFragment)
            mediaAdapter.mediaItems = videos
            videoRecycler.adapter = mediaAdapter
        }
    }

    override fun onSingleItemCheck(position: Int, isChecked: Boolean) {
        presenter.onSingleItemCheck(position, isChecked)
    }

    override fun onSingleItemClick(item: MediaItem) {
        // The path is written before navigating. VideoItemFragment reads key "a" from the same
        // "main" preferences and throws if the key is missing.
        requireContext().getSharedPreferences("main", MODE_PRIVATE)
            .edit().putString("a", item.path).apply()
        navController.navigate(R.id.action_videoFragment_to_videoItemFragment)
    }

    override fun showDeleteButton(deletedCount: Int, deletedSize: Float) {
        if (deletedCount > 0) {
            if (!buttonIsShow) {
                deleteBtn.visibility = View.VISIBLE
                deleteBtn.alpha = 0.0f
                // A view reuses one animator, so setListener(null) removes the hide listener set
                // below. Without it, that listener's onAnimationEnd would set the button to GONE
                // right after it faded in.
                deleteBtn
                    .animate()
                    .alpha(1.0f).setListener(null)
                    .duration = 500
                buttonIsShow = true
            }
            deletedCountTv.text = requireContext().resources.getString(R.string.delete) + " ($deletedCount)"
            // The size is divided by 1048576 and shown with one decimal place, so 5242880 is shown
            // as 5.0.
            deletedSizeTv.text = String.format("%.1f", deletedSize / 1048576) + " " +
                    requireContext().resources.getString(R.string.mbTitle)
        } else {
            if (deletedCount <= 0) {
                buttonIsShow = false
                deleteBtn.alpha = 1.0f
                deleteBtn
                    .animate()
                    .alpha(0.0f)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}
                        // The visibility changes only when the fade-out ends, so the button stays
                        // in the layout while it fades.
                        override fun onAnimationEnd(animation: Animator?) {
                            deleteBtn.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}

                    })
                    .duration = 500
            }
        }
    }

    override fun setAllSelect(isChecked: Boolean) {
        // The flag is cleared around the change so the checkbox listener does not call the
        // presenter.
        isUserSelectAll = false
        selectAll.isChecked = isChecked
        isUserSelectAll = true
    }

    override fun showDeleteDialog(deletedCount: Int) {
        val dialog = AlertDialog.Builder(requireContext())
        val dialogView = layoutInflater.inflate(R.layout.delete_dialog_layout, null)
        val limitTv: TextView = dialogView.findViewById(R.id.limitTv)
        val premiumDeleteLinear: LinearLayout = dialogView.findViewById(R.id.premiumDeleteLinear)
        val deleteLinear: LinearLayout = dialogView.findViewById(R.id.deleteLinear)
        val cancelBtn: TextView = dialogView.findViewById(R.id.cancelBtn)
        val deleteBtn: TextView = deleteLinear.findViewById(R.id.deleteTv)
        dialog.setView(dialogView)
        val alert = dialog.create()
        cancelBtn.setOnClickListener {
            alert.cancel()
        }
        limitTv.visibility = View.GONE
        premiumDeleteLinear.visibility = View.GONE
        deleteBtn.text = requireContext().resources.getString(R.string.delete)
        deleteLinear.setOnClickListener {
            presenter.deleteVideo()
            alert?.cancel()
            // This uses the adapter created in showVideos, so a non-empty list must have been
            // shown first or the lateinit access throws.
            mediaAdapter.notifyDataSetChanged()
            this@VideoFragment.deleteBtn.visibility = View.GONE
        }
        // The transparent window background and bottom gravity let the dialog's own layout appear
        // at the bottom of the screen.
        alert?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert?.window?.setGravity(Gravity.BOTTOM)
        alert.show()
    }

    companion object {
        fun newInstance() = VideoFragment()
    }
}
