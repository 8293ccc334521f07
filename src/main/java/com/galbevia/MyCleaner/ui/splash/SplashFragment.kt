/*
 * Shows the splash screen and navigates to the main screen through one of three routes. It
 * navigates at once if a subscription is purchased, when an offer closes, or when a 15-second
 * timer finishes while the fragment is resumed and no offer has opened. onCreateView builds the
 * repository from the context stored in onAttach, reads the purchase state, and schedules a 3000
 * ms delayed job. That job, if online and getPrice is false, reinitialises the purchase manager.
 * onViewCreated binds views, handles the purchased case, and then always starts the launch screen
 * and registers the offer callbacks.
 */
package com.galbevia.MyCleaner.ui.splash

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.utils.delay.delay
import com.lanvetor.shared_hms_iap.data.EcosystemRepository
import com.lanvetor.shared_hms_iap.data.sad.SADManagerImpl
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory
import com.lanvetor.shared_hms_iap.utils.isInternetAvailable
import kotlinx.coroutines.Job

class SplashFragment : Fragment(R.layout.fragment_splash) {
    private lateinit var icon: ImageView
    /**
     * Set only in offerOpen; the timer passes its negation to callback, so once an offer has
     * opened the timer no longer navigates.
     */
    private var isOfferOpened: Boolean = false
    private lateinit var safeContext: Context
    private var job: Job? = null
    private var ecosystemRepository: EcosystemRepository? = null
    private lateinit var navController: NavController
    private var isPurchase: Boolean = false
    private lateinit var progressBar: ProgressBar

    override fun onAttach(context: Context) {
        super.onAttach(context)
        safeContext = context
    }

    @SuppressLint("SuspiciousIndentation", "MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ecosystemRepository =
            EcosystemDependencyFactory.provideEcosystemRepository(safeContext)
        // The !! throws NullPointerException if no repository was provided; the result decides in
        // onViewCreated whether to leave immediately.
        isPurchase = ecosystemRepository?.isSubscriptionPurchased()!!

        // The returned Job is kept so it can be cancelled in onViewCreated for purchased users and
        // in onDestroyView. The block returns early when offline.
        job = delay(lifecycleScope, 3000) {
            Log.d("TAG", "${isInternetAvailable(requireActivity().applicationContext)} ")
            if (!isInternetAvailable(requireActivity().applicationContext)) return@delay
            Log.d("TAG", " internet is ${isInternetAvailable(requireActivity().applicationContext)} ")
            val price = ecosystemRepository?.getPrice()
            // price is a nullable Boolean, so this comparison skips both true and null; only an
            // explicit false reinitialises.
            if (price == false) {
                Log.d("TAG", "getPrice: i'm in if statement. price = $price")
                ecosystemRepository?.reInitPurchaseManager(
                    requireActivity())
            }

        }

        // The default implementation inflates the layout given to the Fragment constructor, so no
        // manual inflation is needed.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Purchased users navigate right away and the delayed job is cancelled;
        // initCustomLaunchScreen below still runs afterwards.
        if (isPurchase) {
            goToNextScreen()
            job?.cancel()
        }
        Log.d("TAG", "onViewCreated: ")
        initCustomLaunchScreen()
    }

    private fun initViews(view: View) {
        icon = view.findViewById(R.id.splash_icon_app)
        progressBar = view.findViewById(R.id.splash_progressBar)
        navController = Navigation.findNavController(requireView())
    }

    private fun goToNextScreen() {
        navController.navigate(R.id.action_splashFragment_to_mainFragment)
    }

    private fun timer(andThen: (Boolean) -> Unit) {

        // The timer runs for 15000 ms with 1000 ms ticks; onTick is empty, so only onFinish has an
        // effect.
        object : CountDownTimer(15000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {

            }

            @SuppressLint("SwitchIntDef")
            override fun onFinish() {
                // Navigation is considered only if the fragment is RESUMED at finish; in any other
                // state, such as STARTED after the user leaves, nothing happens.
                val lifeCycleState: Lifecycle.State = lifecycle.currentState
                when (lifeCycleState) {
                    Lifecycle.State.RESUMED -> {
                        andThen(!isOfferOpened)
                    }
                    else -> {}
                }
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // A new timer starts on every resume; it is not stored, so earlier timers still reach
        // their own onFinish.
        timer {
            callback(it)
        }
        Log.d("TAG", "onResume: ")
    }

    private fun callback(value: Boolean) {
        // The value is the negation of isOfferOpened, so this navigates only when no offer was
        // opened.
        if (value) {
            goToNextScreen()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job?.cancel()
    }

    private fun initCustomLaunchScreen() {
        // The launch screen is requested before the callback is registered.
        ecosystemRepository!!.callLaunchScreen(safeContext)
        ecosystemRepository!!.setAdsCallback(object : SADManagerImpl.AdsCallback {
            // Hides the icon and progress bar and sets the flag so the running timer will not
            // navigate; navigation then comes from offerClose.
            override fun offerOpen(type: String) {
                icon.visibility = View.GONE
                progressBar.visibility = View.GONE
                isOfferOpened = true
                Log.e("OFFER_CALLBACK", "startOfferOpen")
            }

            override fun offerClose(type: String) {
                Log.d("OFFER_CALLBACK", "startOfferClose")

                // Navigates whatever the type string is.
                goToNextScreen()


            }
        })
    }

}
