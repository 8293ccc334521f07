/*
 * Presents the entry screen for contact cleanup: six category rows, an all-contacts card with a
 * live count, a clean-more button and a promo banner. Each category row records a type key in
 * PreferencesHelper and then follows the same navigation action to one shared contacts screen,
 * while the card goes to a contacts list. Views and listeners are wired in initView once the view
 * exists. onResume reports the screen open to the hosting MainActivity, logs an analytics event
 * and hides the upsell pieces for purchasers, and onDestroyView disposes the count query started
 * during setup.
 */
package com.galbevia.MyCleaner.ui.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.galbevia.MyCleaner.MainActivity
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.data.controllers.contacts.ContactsController
import com.galbevia.MyCleaner.data.controllers.contacts.ContactsControllerImpl
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class MainContactsFragment : Fragment() {

    private lateinit var navController: NavController
    private lateinit var nameDupBtn: LinearLayout
    private lateinit var numDupBtn: LinearLayout
    private lateinit var mailDupBtn: LinearLayout
    private lateinit var noNameBtn: LinearLayout
    private lateinit var noNumBtn: LinearLayout
    private lateinit var noMailBtn: LinearLayout
    private lateinit var appBanner: ConstraintLayout
    private lateinit var bannerBtn: Button
    private lateinit var onFragmentOpenListener: OnFragmentOpenListener
    private lateinit var contactsController: ContactsController
    private lateinit var allContactsCard: ConstraintLayout
    private lateinit var allContactsCountTv: TextView
    private lateinit var clearMoreBtn: Button
    /**
     * Holds the subscription for the contact count query so that onDestroyView can cancel it;
     * initView sets it once per view.
     */
    private lateinit var contactsLoad: Disposable

    companion object {
        fun newInstance() = MainContactsFragment()
    }

    /**
     * initView relies on requireView(), which only succeeds after onCreateView has returned a
     * view, so setup has to happen here and not earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_contacts, container, false)
    }

    /**
     * Runs on every return to the screen, so the purchase check is redone each time; the !! throws
     * if the stored purchase flag is null. Nothing here makes the hidden views visible again.
     */
    override fun onResume() {
        super.onResume()
        onFragmentOpenListener.onFragmentOpen()
        AdsHelper.postEventWithParameters("go_to_screen", hashMapOf("Name" to "contacts"))
        if (PreferencesHelper.newInstance(requireContext()).isPurchase!!) {
            clearMoreBtn.visibility = View.GONE
            appBanner.visibility = View.GONE
            bannerBtn.visibility = View.GONE
        }
    }

    private fun initView() {
        navController = Navigation.findNavController(requireView())
        // The cast throws if another activity hosts the fragment. Because initView is called from
        // onViewCreated, this listener is set before onResume uses it.
        onFragmentOpenListener = requireActivity() as MainActivity
        clearMoreBtn = requireView().findViewById(R.id.clearMoreBtn)
        clearMoreBtn.setOnClickListener {
            AdsHelper.postEvent("clean_more")
        }
        nameDupBtn = requireView().findViewById(R.id.nameDuplicates)
        nameDupBtn.setOnClickListener {
            // All six rows use one navigation action and differ only in this stored key, such as
            // "dupNum" for the phone duplicates row, so the key must be written before navigate is
            // called.
            PreferencesHelper.newInstance(requireContext()).contactsType = "dupName"
            navController.navigate(R.id.action_mainContactsFragment_to_contactsFragment)
        }
        numDupBtn = requireView().findViewById(R.id.phoneDuplicates)
        numDupBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).contactsType = "dupNum"
            navController.navigate(R.id.action_mainContactsFragment_to_contactsFragment)
        }
        mailDupBtn = requireView().findViewById(R.id.emailDuplicates)
        mailDupBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).contactsType = "dupMail"
            navController.navigate(R.id.action_mainContactsFragment_to_contactsFragment)
        }
        noNameBtn = requireView().findViewById(R.id.nameIncomplete)
        noNameBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).contactsType = "noName"
            navController.navigate(R.id.action_mainContactsFragment_to_contactsFragment)
        }
        noNumBtn = requireView().findViewById(R.id.phoneIncomplete)
        noNumBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).contactsType = "noNum"
            navController.navigate(R.id.action_mainContactsFragment_to_contactsFragment)
        }
        noMailBtn = requireView().findViewById(R.id.emailIncomplete)
        noMailBtn.setOnClickListener {
            PreferencesHelper.newInstance(requireContext()).contactsType = "noMail"
            navController.navigate(R.id.action_mainContactsFragment_to_contactsFragment)
        }
        appBanner = requireView().findViewById(R.id.appBanner)
        bannerBtn = requireView().findViewById(R.id.bannerButton)
        bannerBtn.setOnClickListener {
            AdsHelper.postEvent("custom_banner_click")
        }
        // A new controller is built each time the view is created, bound to the current context.
        contactsController = ContactsControllerImpl(requireContext())
        allContactsCard = requireView().findViewById(R.id.allContactsCard)
        allContactsCard.setOnClickListener {
            navController.navigate(R.id.action_mainContactsFragment_to_contactsListFragment)
        }
        allContactsCountTv = requireView().findViewById(R.id.allContactsCountTv)
        // The query runs on a new thread, and its result is delivered on the main thread, where
        // the text view may be touched.
        contactsLoad = contactsController.getAllContacts()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the list size is used: a result of 42 contacts shows as "(42)".
                val value = "(${it.size})"
                allContactsCountTv.text = value
            }, {
                // errors are ignored, the count is left unchanged
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A load still running when the view goes is dropped.
        contactsLoad.dispose()
    }
}
