/*
 * Lists the device's contacts, lets the user check some, and deletes the checked ones through the
 * content resolver after a confirmation dialog shown at the bottom of the screen. Contacts load
 * off the main thread once the view exists. The adapter reports each checkbox change back to
 * onContactCheck, which keeps listOfDeleted and deletedCount in step and fades the delete bar in
 * or out. The dialog branches on the stored purchase flag: with a purchase every checked contact
 * is deleted, and without one deletions are capped by a stored limit that is lowered after each
 * use.
 */
package com.galbevia.MyCleaner.ui.contacts.list

import android.animation.Animator
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.MainActivity
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.data.controllers.contacts.ContactsController
import com.galbevia.MyCleaner.data.controllers.contacts.ContactsControllerImpl
import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Passed to ContactsAdapter as its check listener, so every checkbox change arrives in
 * onContactCheck.
 */
class ContactsListFragment : Fragment(), ContactsAdapter.OnContactCheckListener {

    /**
     * Contacts currently checked for deletion, kept in the order they were checked; the limited
     * delete takes its first entries from here.
     */
    private val listOfDeleted = arrayListOf<Contact>()
    private lateinit var contactsAdapter: ContactsAdapter

    private lateinit var contactsController: ContactsController
    private lateinit var contactsRecycler: RecyclerView
    private lateinit var navController: NavController
    private lateinit var clearMore: Button
    private lateinit var onFragmentOpenListener: OnFragmentOpenListener
    private lateinit var deleteBtn: LinearLayout
    private lateinit var deletedCountTv: TextView
    /**
     * Tracks listOfDeleted.size: it rises and falls with each check and uncheck, and drops once
     * for every contact actually deleted.
     */
    private var deletedCount = 0
    /**
     * Assigned in initView and disposed in onDestroyView, so it must be set before the view can be
     * destroyed.
     */
    private lateinit var contactsLoad: Disposable

    companion object {
        fun newInstance() = ContactsListFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_contacts_list,
                container,
                false
        )
    }

    /**
     * Reads onFragmentOpenListener and clearMore, which initView sets; this works because
     * onViewCreated runs before onResume in the fragment lifecycle.
     */
    override fun onResume() {
        super.onResume()
        onFragmentOpenListener.onFragmentOpen()

        val prefs = PreferencesHelper.newInstance(requireContext())

        // The !! throws if the preference yields null. A purchase hides the button that leads to
        // premium.
        val purchase = prefs.isPurchase!!
        if (purchase) {
            clearMore.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // The cast throws ClassCastException unless the host activity is MainActivity.
        onFragmentOpenListener = requireActivity() as MainActivity
        navController = Navigation.findNavController(requireView())
        contactsController = ContactsControllerImpl(requireContext())

        contactsRecycler = requireView().findViewById(R.id.contactsListRecycler)
        clearMore = requireView().findViewById(R.id.clearMoreBtn)
        // Only records "premium" as the place and posts the clean_more event; this listener does
        // not navigate anywhere.
        clearMore.setOnClickListener {

            val prefs = PreferencesHelper.newInstance(requireContext())

            prefs.setPlace("premium")
            AdsHelper.postEvent("clean_more")
        }
        deleteBtn = requireView().findViewById(R.id.deleteLinear)
        deleteBtn.setOnClickListener {
            delete()
        }
        deletedCountTv = requireView().findViewById(R.id.deletedCountTv)
        // getAllContacts runs on a new thread and its result is delivered on the main thread. On
        // success the adapter is built from the list and the progress bar is hidden. On error only
        // a log line is written, so the progress bar stays visible.
        contactsLoad = contactsController.getAllContacts()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    contactsAdapter = ContactsAdapter(it as ArrayList<Contact>, this)
                    contactsRecycler.adapter = contactsAdapter
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                },
                        {
                            Log.e("Test", "ERROR: ${it.message}")
                        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A load still running when the view goes is dropped.
        contactsLoad.dispose()
    }

    /**
     * Both branches update the count before calling showDeleteButton, so it always sees the count
     * after the change.
     */
    override fun onContactCheck(contact: Contact, isChecked: Boolean) {
        if (isChecked) {
            deletedCount++
            listOfDeleted.add(contact)
            showDeleteButton(deletedCount, isChecked)
        } else {
            deletedCount--
            listOfDeleted.remove(contact)
            showDeleteButton(deletedCount, isChecked)
        }
    }

    private fun showDeleteButton(deleteCount: Int, isChecked: Boolean) {
        // The bar fades in only on the step from zero to one checked contact. Later checks only
        // update the label, so a fade that is already running is not restarted.
        if (deleteCount > 0) {
            if (deleteCount == 1 && isChecked) {
                deleteBtn.visibility = View.VISIBLE

                deleteBtn.alpha = 0f
                val animator = deleteBtn.animate().alpha(1f).setListener(null)
                animator.duration = 500
            }
            // Uses the deletedCount field rather than the parameter; every caller passes that
            // field, so the two match.
            deletedCountTv.text =
                    requireContext().resources.getString(R.string.delete) + " (${deletedCount})"
        } else {
            // Fades out from full opacity and sets GONE only when the animation ends, so the bar
            // keeps its space for the 500 ms fade.
            deleteBtn.alpha = 1f
            val animator = deleteBtn.animate().alpha(0f).setListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    deleteBtn.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }

            })
            animator.duration = 500
        }
    }

    /**
     * Builds a custom bottom dialog. What the delete action removes depends on the purchase flag
     * and on the stored deletion limit.
     */
    private fun delete() {
        val builder = AlertDialog.Builder(requireContext())
        val view = this.layoutInflater.inflate(R.layout.delete_dialog_layout, null)
        val limitTv = view.findViewById<TextView>(R.id.limitTv)
        val premiumLinear = view.findViewById<LinearLayout>(R.id.premiumDeleteLinear)
        val deleteLinear = view.findViewById<LinearLayout>(R.id.deleteLinear)
        val cancelBtn = view.findViewById<TextView>(R.id.cancelBtn)
        val deleteTv = deleteLinear.findViewById<TextView>(R.id.deleteTv)
        val premiumDeleteTv = premiumLinear.findViewById<TextView>(R.id.premiumDeleteTv)

        builder.setView(view)
        val dialog = builder.create()

        cancelBtn.setOnClickListener {
            dialog.cancel()
        }

        val prefs = PreferencesHelper.newInstance(requireContext())

        val purchase = prefs.isPurchase!!
        if (purchase) {
            limitTv.visibility = View.GONE
            premiumLinear.visibility = View.GONE
            deleteTv.text = requireContext().resources.getString(R.string.delete)
            // With a purchase there is no cap: every checked contact is deleted, removed from the
            // adapter and dropped from listOfDeleted.
            deleteLinear.setOnClickListener {
                val iterator = listOfDeleted.iterator()
                while (iterator.hasNext()) {
                    val contact = iterator.next()
                    requireActivity().contentResolver.delete(contact.uri, null, null)
                    contactsAdapter.contacts.remove(contact)
                    // After the loop deletedCount has fallen by the number of deleted contacts.
                    // When it matched listOfDeleted's size it is now zero, and showDeleteButton
                    // fades the bar out.
                    deletedCount--
                    iterator.remove()
                    contactsAdapter.notifyDataSetChanged()
                }
                listOfDeleted.clear()
                showDeleteButton(deletedCount, false)
                dialog?.cancel()
            }
        } else {

            // The remaining number of free contact deletions. It is read once when the dialog is
            // built, so its value is fixed until the dialog is opened again.
            var limit = PreferencesHelper.newInstance(requireContext()).contactsDeleteLimit
            val deleteItems = arrayListOf<Contact>()
            limitTv.text = requireContext().resources.getString(R.string.limit) + " $limit"
            premiumDeleteTv.text =
                    requireContext().resources.getString(R.string.delete) + " (${listOfDeleted.size}) " + requireContext().resources.getString(
                            R.string.withPremium
                    )
            premiumLinear.setOnClickListener {

                AdsHelper.postEventWithParameters(
                        "manualclean_limit",
                        hashMapOf("Name" to "contacts")
                )
                val prefs = PreferencesHelper.newInstance(requireContext())

                prefs.setPlace("limits")
            }
            // Example: with limit 3 and five contacts checked, this branch runs, the button reads
            // "Delete 3", and the premium option is shown for the rest.
            if (listOfDeleted.size > limit!! && limit > 0) {
                deleteTv.text =
                        requireContext().resources.getString(R.string.delete) + " $limit"
                // slice(0..limit - 1) takes the first limit checked contacts; with limit 3 that is
                // indices 0, 1 and 2.
                deleteItems.addAll(listOfDeleted.slice(0..limit - 1))
                premiumLinear.visibility = View.VISIBLE

                deleteLinear.setOnClickListener {
                    // Iterates the separate deleteItems copy, so listOfDeleted is only trimmed
                    // afterwards.
                    val iterator = deleteItems.iterator()
                    while (iterator.hasNext()) {
                        val contact = iterator.next()
                        requireContext().contentResolver.delete(contact.uri, null, null)
                        contactsAdapter.contacts.remove(contact)
                        deletedCount--
                        iterator.remove()
                        contactsAdapter.notifyDataSetChanged()
                    }
                    val prefs = PreferencesHelper.newInstance(requireContext())

                    // Zero, because this branch deletes exactly the number of contacts the limit
                    // allowed.
                    prefs.setContactsDeleteLimit(0)
                    // The contacts left over the limit stay checked in the list, so they stay
                    // selected here too.
                    listOfDeleted.retainAll(contactsAdapter.contacts)
                    deleteItems.clear()
                    showDeleteButton(deletedCount, false)
                    dialog?.cancel()
                }
            } else if (limit > 0 && listOfDeleted.size <= limit) {
                // Example: with limit 5 and three contacts checked, all three are deleted and the
                // stored limit becomes 5 - 3 = 2.
                deleteTv.text =
                        requireContext().resources.getString(R.string.delete) + " ${listOfDeleted.size}"
                deleteItems.addAll(listOfDeleted)
                premiumLinear.visibility = View.GONE
                deleteLinear.setOnClickListener {
                    val iterator = deleteItems.iterator()
                    while (iterator.hasNext()) {
                        val contact = iterator.next()
                        deletedCount--
                        requireContext().contentResolver.delete(contact.uri, null, null)
                        contactsAdapter.contacts.remove(contact)
                        iterator.remove()
                        contactsAdapter.notifyDataSetChanged()
                    }
                    // listOfDeleted still holds its full size here, because the loop drained only
                    // the deleteItems copy.
                    limit = limit!! - listOfDeleted.size
                    val prefs = PreferencesHelper.newInstance(requireContext())

                    prefs.setContactsDeleteLimit(limit)
                    listOfDeleted.clear()
                    deleteItems.clear()
                    showDeleteButton(deletedCount, false)
                    dialog?.cancel()
                }
            } else if (limit == 0) {
                // With no free deletions left, only the premium option remains and the plain
                // delete action is hidden.
                premiumLinear.visibility = View.VISIBLE
                deleteLinear.visibility = View.GONE
            }
        }


        // The transparent window background lets the dialog layout's own background show, and
        // bottom gravity anchors the dialog to the bottom of the screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }
}
