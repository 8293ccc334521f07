/*
 * Screen for burst photos that hands loading to a presenter and reacts to its callback.
 * onViewCreated builds the presenter, attaches this fragment as its view and finds the empty-state
 * title, and each onResume then asks the presenter, which answers through showBurst.
 */
package com.galbevia.MyCleaner.ui.media.photo.burst

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.ui.media.photo.burst.presenter.BurstPresenter
import com.galbevia.MyCleaner.ui.media.photo.burst.presenter.BurstPresenterFactory

class BurstFragment : Fragment(), BurstView {

    private lateinit var presenter: BurstPresenter

    private lateinit var noPhotoTitle: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_burst, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Relies on initView having run in onViewCreated, since the lateinit presenter would
        // otherwise throw here.
        presenter.viewIsReady()
    }

    private fun initView() {
        presenter = BurstPresenterFactory.createPresenter()
        presenter.onAttachView(this)

        noPhotoTitle = requireView().findViewById(R.id.noPhotoTv)
    }

    /**
     * An empty list makes the no-photo title visible, and a non-empty list leaves it as it is.
     */
    override fun showBurst(burst: ArrayList<MediaItem>) {
        if (burst.isEmpty())
            noPhotoTitle.visibility = View.VISIBLE
    }
}
