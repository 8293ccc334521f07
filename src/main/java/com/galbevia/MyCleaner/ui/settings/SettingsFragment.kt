/*
 * Settings screen that inflates fragment_settings and wires the premium button and the privacy
 * link once its view exists. On every resume it posts a screen-visit event and hides the premium
 * button if a purchase is stored. initView runs from onViewCreated, which comes before onResume,
 * so the lateinit getPremiumBtn is set before disableAds reads it.
 */
package com.galbevia.MyCleaner.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obrinex.gdpr.GDPRManager
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.ecosystem.AdsHelper

class SettingsFragment : Fragment() {

    private lateinit var getPremiumBtn: Button
    private lateinit var privacy: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        getPremiumBtn = requireView().findViewById(R.id.getPremiumBtn)
        getPremiumBtn.setOnClickListener {
            // Stores "premium" through setPlace first, then posts the "clean_more" event through
            // AdsHelper.
            PreferencesHelper.newInstance(requireContext()).setPlace("premium")
            AdsHelper.postEvent("clean_more")
        }
        privacy = requireView().findViewById(R.id.privacy)
        privacy.setOnClickListener {
            val manager = GDPRManager()
            val url = manager.getPrivacyUrl()
            // An empty URL opens nothing; otherwise ACTION_VIEW lets the system choose an app to
            // show the link.
            if(url != "") {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)
            }
        }
    }

    /**
     * Runs each time the screen comes back into view, so the "go_to_screen" event is posted once
     * per visit.
     */
    override fun onResume() {
        super.onResume()
        val params = HashMap<String, String>()
        params["Name"] = "settings"
        AdsHelper.postEventWithParameters("go_to_screen", params)
        // The !! throws if isPurchase returns null.
        val isPurchase = PreferencesHelper.newInstance(requireContext()).isPurchase()!!
        if(isPurchase) {
            disableAds()
        }
    }

    private fun disableAds() {
        getPremiumBtn.visibility = View.GONE
    }
}
