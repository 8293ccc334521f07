/*
 * Shows the live photos screen and reveals a no-photo label when the presenter delivers an empty
 * map. The presenter is built and attached in onViewCreated. It is asked for data on every resume,
 * so each return to the screen triggers a new showLive call.
 */
package com.galbevia.MyCleaner.ui.media.photo.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.media.photo.live.presenter.LivePresenter
import com.galbevia.MyCleaner.ui.media.photo.live.presenter.LivePresenterFactory

class LiveFragment : Fragment(), LiveView {
    private lateinit var presenter: LivePresenter

    private lateinit var noPhoto: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        presenter.viewIsReady()
    }

    private fun initView() {
        // This runs before onResume, because onResume reads the lateinit presenter, and reading it
        // uninitialized would throw.
        presenter = LivePresenterFactory.createPresenter()
        presenter.onAttachView(this)

        noPhoto = requireView().findViewById(R.id.noPhotoTv)
    }

    override fun showLive(live: HashMap<String, ArrayList<MediaItem>>) {
        // Only the empty case is handled, so a non-empty map leaves the label's visibility
        // unchanged.
        if (live.isEmpty()) {
            noPhoto.visibility = View.VISIBLE
        }
    }

}
