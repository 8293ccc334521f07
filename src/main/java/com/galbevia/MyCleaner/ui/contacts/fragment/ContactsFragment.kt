/*
 * Shows contacts handed to it as a flat list or as groups, lets the user tick entries, and deletes
 * the ticked ones from the contacts provider after a bottom dialog confirms. initView wires the
 * presenter, views and click listeners once the layout exists, and onResume then asks the
 * presenter to load. Each tick in the adapter arrives in onContactCheck, which keeps deletedCount
 * and listOfDeleted in step and fades the delete button in or out. For users without a purchase,
 * delete caps each deletion at a stored limit. That limit is set back to 5 once 24 hours have
 * passed since a dialog found it used up.
 */
package com.galbevia.MyCleaner.ui.contacts.fragment

import android.animation.Animator
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.MainActivity
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.ecosystem.AdsHelper
import com.galbevia.MyCleaner.ui.contacts.fragment.presenter.ContactsPresenter
import com.galbevia.MyCleaner.ui.contacts.fragment.presenter.ContactsPresenterFactory
import com.galbevia.MyCleaner.ui.contacts.list.ContactsAdapter
import com.galbevia.MyCleaner.utils.OnFragmentOpenListener

import java.util.Date
import java.util.HashMap

class ContactsFragment:Fragment(), ContactsView,ContactsAdapter.OnContactCheckListener {

    /**
     * Number of ticked contacts, moved up and down with listOfDeleted; it drives the delete
     * button's label and whether the button shows.
     */
    private var deletedCount=0
    private lateinit var onFragmentOpenListener: OnFragmentOpenListener
    private lateinit var deleteBtn:LinearLayout
    private lateinit var contactsRecycler:RecyclerView
    private lateinit var presenter: ContactsPresenter
    private lateinit var deletedCountTv:TextView
    /**
     * Ticked contacts in the order they were ticked; the capped path in delete takes the first
     * ones from the front of this list.
     */
    private val listOfDeleted=ArrayList<Contact>()
    private lateinit var title:TextView
    private lateinit var emptyLinear:LinearLayout
    private lateinit var emptyPic:ImageView
    private lateinit var emptyTitle:TextView
    private lateinit var clearMoreBtn:Button

    private lateinit var banner:ConstraintLayout
    private lateinit var bannerBtn:Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    /**
     * onViewCreated runs before onResume, so initView has already set the presenter and the banner
     * views used here.
     */
    override fun onResume() {
        super.onResume()
        // Also called after every deletion, so the list is reloaded each time the screen returns
        // to the front.
        presenter.viewIsReady()
        onFragmentOpenListener.onFragmentOpen()

        // The purchase flag must be stored: the !! throws on null. Purchasers get the clear-more
        // button and banner hidden; for others the show methods decide the banner.
        val isPurchase = PreferencesHelper.newInstance(requireContext()).isPurchase!!
        if(isPurchase){
            clearMoreBtn.visibility=View.GONE
            banner.visibility=View.GONE
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Every lateinit view field is set here, and it must run before any of them is read;
     * requireView() returns the layout inflated in onCreateView.
     */
    private fun initView(){
        // The host activity must be MainActivity. Otherwise this cast throws when the view is
        // created.
        onFragmentOpenListener=requireActivity() as MainActivity
        // A new presenter is made and attached each time the view is created.
        presenter= ContactsPresenterFactory.createPresenter()
        presenter.onAttachView(this)

        contactsRecycler=requireView().findViewById(R.id.contactsListRecycler)
        deleteBtn=requireView().findViewById(R.id.deleteLinear)
        deleteBtn.setOnClickListener {
            delete()
        }
        deletedCountTv=requireView().findViewById(R.id.deletedCountTv)
        title=requireView().findViewById(R.id.titleTv)


        clearMoreBtn=requireView().findViewById(R.id.clearMoreBtn)
        clearMoreBtn.setOnClickListener {
            // Only records the place and posts an event; nothing else happens in this listener.
            PreferencesHelper.newInstance(requireContext()).place="premium"
            AdsHelper.postEvent("clean_more")
        }

        emptyLinear=requireView().findViewById(R.id.noNameLinear)
        emptyPic=requireView().findViewById(R.id.emptyPic)
        emptyTitle=requireView().findViewById(R.id.emptyTitle)

        banner=requireView().findViewById(R.id.appBanner)
        bannerBtn=requireView().findViewById(R.id.bannerButton)
        bannerBtn.setOnClickListener {
            AdsHelper.postEvent("custom_banner_click")
            PreferencesHelper.newInstance(requireContext()).place="custom_banner"
        }

    }

    /**
     * Groups found are listed one after another, as showNoList lists its contacts. With none, the
     * empty view is shown, and the banner only for non-purchasers.
     */
    override fun showDuplicates(contacts:HashMap<String,ArrayList<Contact>>, resPic:Int,
                                resTitle:Int, title:Int) {
        // Group order follows the map's iteration; for example, groups of 2 and 3 contacts give
        // one list of 5 rows.
        if(contacts.isNotEmpty()){
            showNoList(ArrayList(contacts.values.flatten()), resPic, resTitle, title)
            return
        }
        val isPurchase=PreferencesHelper.newInstance(requireContext()).isPurchase!!
        if(!isPurchase && contacts.isEmpty()){
            banner.visibility=View.VISIBLE
        }
        emptyLinear.visibility=View.VISIBLE
        contactsRecycler.visibility=View.GONE
        emptyPic.setImageResource(resPic)
        emptyTitle.setText(resTitle)
        this.title.setText(title)
    }

    /**
     * An empty list shows the empty view with the given picture, text and title; otherwise the
     * rows are shown and the banner is hidden.
     */
    override fun showNoList(contacts:ArrayList<Contact>, resPic:Int,
                            resTitle:Int, title:Int) {
        val isPurchase=PreferencesHelper.newInstance(requireContext()).isPurchase!!
        if(!isPurchase && contacts.isEmpty()){
            banner.visibility=View.VISIBLE
        }
        if(contacts.isEmpty()){
            emptyLinear.visibility=View.VISIBLE
            contactsRecycler.visibility=View.GONE
            banner.visibility=View.VISIBLE
            emptyPic.setImageResource(resPic)
            emptyTitle.setText(resTitle)
            this.title.setText(title)

        }else{
            // Each call builds a new adapter from the given list, and it reports every tick back
            // to this fragment through onContactCheck.
            val adapter=ContactsAdapter(contacts,this)
            contactsRecycler.setAdapter(adapter)
            contactsRecycler.visibility=View.VISIBLE
            banner.visibility=View.GONE
        }
    }

    /**
     * For example, ticking A then B gives a count of 2 and [A, B]; unticking A then gives 1 and
     * leaves [B].
     */
    override fun onContactCheck(contact: Contact, isChecked: Boolean) {
        if(isChecked){
            deletedCount++
            listOfDeleted.add(contact)
           showDeleteButton(deletedCount,isChecked)

        }else{
            deletedCount--
            listOfDeleted.remove(contact)
            showDeleteButton(deletedCount,isChecked)

        }
    }

    /**
     * isChecked tells whether the change was a tick. The button fades in only when the count steps
     * up to 1. Any count above 0 updates the label, and 0 fades the button out.
     */
    private fun showDeleteButton(deleteCount: Int,isChecked: Boolean){
        if(deleteCount>0){
            if(deleteCount==1 && isChecked){ // fade the button in on the first selection
                deleteBtn.visibility=View.VISIBLE
                deleteBtn.alpha=0f
                deleteBtn.animate().alpha(1f).setListener(null).duration=500
            }


            // Reads the deletedCount field, which every caller also passes as deleteCount; for
            // example, 3 ticks show the delete string followed by (3).
            deletedCountTv.text=requireContext().resources.getString(R.string.delete)+
                    " ("+deletedCount+")"
        }else{
            // Alpha starts from 1 so the fade-out always runs over the full 500 ms.
            deleteBtn.alpha=1f
            deleteBtn.animate().alpha(0f).setListener(object: Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator?) {

                }

                // GONE is set only once the fade ends, so the button stays in the layout while it
                // fades.
                override fun onAnimationEnd(animation: Animator?) {
                    deleteBtn.visibility=View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

            }).duration=500

        }
    }

    /**
     * The confirm dialog is built again on each tap. What it offers depends on the purchase flag
     * and, without a purchase, on the stored contactsDeleteLimit and contactsTime.
     */
    private fun delete(){
        val dialogBuilder=AlertDialog.Builder(requireContext())
        val deleteDialogView=layoutInflater.inflate(R.layout.delete_dialog_layout,null)
        val limitTv=deleteDialogView.findViewById<TextView>(R.id.limitTv)
        val premiumDeleteLinear=deleteDialogView.findViewById<LinearLayout>(R.id.premiumDeleteLinear)
        val deleteLinear=deleteDialogView.findViewById<LinearLayout>(R.id.deleteLinear)
        val cancelBtn=deleteDialogView.findViewById<TextView>(R.id.cancelBtn)
        val deleteTv=deleteLinear.findViewById<TextView>(R.id.deleteTv)
        val premiumDeleteTv=premiumDeleteLinear.findViewById<TextView>(R.id.premiumDeleteTv)
        dialogBuilder.setView(deleteDialogView)
        val deleteDialog=dialogBuilder.create()
        cancelBtn.setOnClickListener {
            deleteDialog.cancel()
        }
        val isPurchase=PreferencesHelper.newInstance(requireContext()).isPurchase!!
        if(isPurchase){
            limitTv.visibility=View.GONE
            premiumDeleteLinear.visibility=View.GONE
            deleteTv.text=requireContext().resources.getString(R.string.delete)
            deleteLinear.setOnClickListener {
                // Purchasers delete every ticked contact. Each one is deleted through the content
                // resolver by its uri and dropped from the cached media model, and each step
                // lowers the count until it reaches 0.
                val iterator =listOfDeleted.iterator()
                while (iterator.hasNext()){
                    val next=iterator.next()
                    requireActivity().contentResolver.delete(next.uri,null,null)
                    App.app.mediaDataSource.mediaModel.contacts.remove(next)
                    deletedCount--
                    iterator.remove()
                }
                listOfDeleted.clear()
                // The button fades out, and the presenter reloads so the deleted rows disappear.
                showDeleteButton(deletedCount,false)
                presenter.viewIsReady()
                deleteDialog.cancel()
            }



        }else{

            // A contactsTime of 0 means no waiting period is running. For example, if it was set
            // at time T, opening the dialog at T+86400000 or later restores the limit to 5 and
            // clears the timer.
            if(PreferencesHelper.newInstance(requireContext()).contactsTime!! !=0L){
                if(Date().time- PreferencesHelper.newInstance(requireContext()).contactsTime!!>=86400000){
                    PreferencesHelper.newInstance(requireContext()).contactsDeleteLimit=5
                    PreferencesHelper.newInstance(requireContext()).contactsTime=0
                }
            }
            // Read after the possible reset, so a restored limit already applies to this dialog.
            var currentLimit=PreferencesHelper.newInstance(requireContext()).contactsDeleteLimit
            val deleteList=ArrayList<Contact>()
            limitTv.text=requireContext().resources.getString(R.string.limit)+" "+currentLimit
            val deleteText=requireContext().resources.getString(R.string.delete)
            val selectedCount=listOfDeleted.size

            // Always shows the whole selection; for example, 7 ticked contacts read as the delete
            // text, then (7), then the premium text.
            premiumDeleteTv.text=deleteText+
                    " ("+selectedCount+") "+requireContext().resources.getString(R.string.withPremium)
            // Only posts the event and records the place; no contact is deleted from this choice.
            premiumDeleteLinear.setOnClickListener {
                val params=HashMap<String,String>()
                params["Name"]="contacts"
                AdsHelper.postEventWithParameters("manualclean_limit",params)

                PreferencesHelper.newInstance(requireContext()).place="limits"
            }
            // selection exceeds the remaining limit: only the first ones can be deleted
            if(listOfDeleted.size>currentLimit!! && currentLimit!!>0){
                // For example, a limit of 3 with 7 ticked shows delete 3 and puts the first 3
                // ticked contacts into deleteList.
                deleteTv.text=deleteText.plus(" "+currentLimit)
                deleteList.addAll(listOfDeleted.slice(0 until currentLimit!!))
                premiumDeleteLinear.visibility=View.VISIBLE

                deleteLinear.setOnClickListener {
                    val iterator=deleteList.iterator()
                    while (iterator.hasNext()){
                        val next=iterator.next()
                        requireContext().contentResolver.delete(next.uri,null,null)
                        App.app.mediaDataSource.mediaModel.contacts.remove(next)
                        deletedCount--
                        iterator.remove()
                    }

                    // The whole remaining limit has been spent, so 0 is stored, and the next
                    // dialog starts the waiting period.
                    PreferencesHelper.newInstance(requireContext()).contactsDeleteLimit=0
                    listOfDeleted.clear()
                    deleteList.clear()
                    // The list is shown again with nothing checked, so the selection left over
                    // the limit is dropped from the count too.
                    deletedCount=0
                    showDeleteButton(deletedCount,false)
                    presenter.viewIsReady()
                    deleteDialog.cancel()
                }
            }

            // selection fits within the remaining limit
            else if(currentLimit!!>0 && listOfDeleted.size<=currentLimit!!){
                // Here the whole selection fits, so the premium choice is hidden.
                deleteTv.text=deleteText.plus(" "+listOfDeleted.size)
                deleteList.addAll(listOfDeleted)
                premiumDeleteLinear.visibility=View.GONE

                deleteLinear.setOnClickListener {
                    val iterator=deleteList.iterator()
                    while (iterator.hasNext()){
                        val next=iterator.next()
                        deletedCount--
                        requireContext().contentResolver.delete(next.uri,null,null)
                        App.app.mediaDataSource.mediaModel.contacts.remove(next)
                        iterator.remove()
                    }
                    // listOfDeleted is still full at this point, because the loop emptied only
                    // deleteList; for example, a limit of 5 with 2 ticked stores 3.
                    currentLimit=currentLimit!!-listOfDeleted.size
                    PreferencesHelper.newInstance(requireContext()).contactsDeleteLimit=currentLimit
                    listOfDeleted.clear()
                    deleteList.clear()
                    showDeleteButton(deletedCount,false)
                    presenter.viewIsReady()
                    deleteDialog.cancel()
                }

            }
            // limit used up: start the waiting period and offer only premium
            else if(currentLimit==0){
                // The timer starts only once. Opening the dialog again while waiting keeps the
                // first start time, so the 24 hours count from when the limit was first found at
                // 0.
                if( PreferencesHelper.newInstance(requireContext()).contactsTime!! ==0L){
                    PreferencesHelper.newInstance(requireContext()).contactsTime=  Date().time
                }

                premiumDeleteLinear.visibility=View.VISIBLE
                // The plain delete choice is hidden, which leaves only the premium choice and
                // cancel.
                deleteLinear.visibility=View.GONE
            }
        }
        // The transparent window background lets the inflated layout draw its own shape, and the
        // dialog sits at the bottom of the screen.
        deleteDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        deleteDialog.window?.setGravity(Gravity.BOTTOM)

        deleteDialog.show()
    }

    companion object {

        /**
         * Takes no arguments; the fragment builds its presenter and views itself in initView.
         */
        fun newInstance(): ContactsFragment {
            return ContactsFragment()
        }
    }
}
