/*
 * Shows an animated promotional banner whose button starts a purchase flow through a shared
 * purchase repository. The repository is created in onAttach, and its purchase manager is
 * initialised with the host activity before any view exists. onViewCreated then binds the views,
 * wires the click listener and starts the animations, in that order. On click, a failed getPrice
 * produces a toast, and then the offer place is set and gotoPay is called.
 */
package com.galbevia.MyCleaner.ui.main

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.compose.ui.text.intl.Locale
import androidx.fragment.app.Fragment
import com.galbevia.MyCleaner.R
import com.lanvetor.shared_hms_iap.data.EcosystemRepository
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory
import com.lanvetor.shared_hms_iap.utils.isInternetAvailable

class BannerFragment : Fragment(R.layout.fragment_banner) {
    private lateinit var buttonClean: Button
    /**
     * Nullable, but it is assigned in onAttach, which runs before any click can happen, so the
     * non-null assertions in the listener find a value.
     */
    private var ecosystemRepository: EcosystemRepository? = null
    private lateinit var title: TextView
    private lateinit var image: ImageView
    private lateinit var shovel: ImageView
    private lateinit var flare: ImageView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ecosystemRepository =
            EcosystemDependencyFactory.provideEcosystemRepository(context)
        ecosystemRepository?.initPurchaseManager(requireActivity())

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first because initListener and setAnimations read the lateinit view
        // fields, and reading one before assignment throws UninitializedPropertyAccessException.
        initViews(view)
        initListener()
        setAnimations()
    }

    private fun setAnimations() {
        // The background is set before image.background is read, so the cast below applies to this
        // drawable; if the resource were not an animation list, the cast would throw
        // ClassCastException.
        image.setBackgroundResource(R.drawable.animation_list)
        val animation = image.background
        (animation as AnimationDrawable).start()
        val cycle =
            AnimationUtils.loadAnimation(requireContext(), R.anim.shovel_move)
        // One Animation instance is shared by shovel and flare, so the 1000 ms duration override
        // applies to both views.
        cycle.setDuration(1000)
        val zoom =
            AnimationUtils.loadAnimation(requireContext(), R.anim.enlarge)
        shovel.startAnimation(cycle)
        flare.startAnimation(cycle)
        buttonClean.startAnimation(zoom)
    }

    private fun initViews(view: View) {
        image = view.findViewById(R.id.contacts_iv_anim_background)
        shovel = view.findViewById(R.id.contacts_iv_shovel)
        flare = view.findViewById(R.id.contacts_iv_flare)
        buttonClean = view.findViewById(R.id.banner_button_clean)
        title = view.findViewById(R.id.contacts_tv_title)
        // Runs here because it writes to title, which must already be bound.
        checkTitleSize()
    }

    private fun checkTitleSize() {
        val lang = Locale.current.language

        // Only these five language codes shrink the title to 18 sp; every other language keeps the
        // size from the layout.
        if (lang == "es" || lang == "pt" || lang == "fr" || lang== "de" || lang == "it") {
            title.textSize = 18f
        }
    }
    private fun initListener() {
        buttonClean.setOnClickListener {
            // When getPrice returns false, connectivity picks the toast: offline shows the
            // internet message and online shows the generic one. Execution then falls through to
            // the calls below either way.
            if (!ecosystemRepository!!.getPrice()) {
                val tryAgain = !isInternetAvailable(requireActivity().applicationContext)
                if (tryAgain) {
                    Toast.makeText(requireContext(), "Internet is not available", Toast.LENGTH_LONG)
                        .show()
                } else if (!tryAgain) {
                    Toast.makeText(requireContext(), "Unknown error", Toast.LENGTH_LONG).show()
                }
            }
            // Runs on every click whatever getPrice returned; the offer place is recorded before
            // gotoPay opens the payment flow.
            ecosystemRepository!!.setOfferPlace("custom_banner")
            ecosystemRepository!!.gotoPay(requireActivity(), "1month")
        }
    }
    companion object {
        @JvmStatic
        fun newInstance() = BannerFragment()
    }
}
