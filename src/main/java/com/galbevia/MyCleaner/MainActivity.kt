/*
 * Hosts the main layout and owns the banner container whose visibility the other methods change.
 * onCreate loads the layout, finds the banner, passes the activity to PurchaseHelper and clears
 * five stored flags in PreferencesHelper. onStart then passes the banner to AdsHelper, so
 * bannerLayout must already be set by onCreate.
 */
package com.galbevia.MyCleaner

import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ecosystem.PurchaseHelper
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener

open class MainActivity : AppCompatActivity(), OnFragmentOpenListener {

    private lateinit var bannerLayout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        bannerLayout = findViewById(R.id.banner)

        PurchaseHelper.initPurchase(this)

        // Runs on every onCreate, so these five flags read false until something sets them again.
        PreferencesHelper.newInstance(this).setInit(false)
        PreferencesHelper.newInstance(this).isPhotoInit(false)
        PreferencesHelper.newInstance(this).isVideoInit(false)
        PreferencesHelper.newInstance(this).isContactsInit(false)
        PreferencesHelper.newInstance(this).isAppsInit(false)

    }

    override fun onStart() {
        super.onStart()
        Log.e(TAG, "onStart()")
        AdsHelper.initSadManagerListener(bannerLayout, this)
    }

    override fun onStop() {
        super.onStop()
        Log.e(TAG, "onStop()")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onFragmentOpen() {
        // Hides the banner without checking anything, unlike disableBanner, which leaves it alone
        // once a purchase is stored.
        disableAds()
    }

    fun disableAds() {
        bannerLayout.visibility = RelativeLayout.GONE
    }

    fun enableBanner() {
        // Changes visibility only while the stored purchase flag is false; with the flag true the
        // banner keeps whatever visibility it already had.
        if (!PreferencesHelper.newInstance(this).isPurchase()!!) {
            bannerLayout.visibility = RelativeLayout.VISIBLE
        }
    }

    fun disableBanner() {
        if (!PreferencesHelper.newInstance(this).isPurchase()!!) {

            bannerLayout.visibility = RelativeLayout.GONE
        }
    }
}
