/*
 * RecyclerView adapter that shows each contact's name, number and email in a row with a checkbox.
 * It keeps the checked contacts in a set and reports every toggle to the listener. Binding resets
 * visibility and check state on each call, so a recycled row never keeps the look of the contact
 * it showed before.
 */
package com.galbevia.MyCleaner.ui.contacts.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.Contact

import java.util.ArrayList

class ContactsAdapter(val contacts: ArrayList<Contact>, private val onContactCheckListener: OnContactCheckListener):RecyclerView.Adapter<ContactsAdapter.ViewHolderItems>() {

    // Checked contacts, so that a recycled row shows the check of the contact it is bound to.
    private val checkedContacts = HashSet<Contact>()


    interface OnContactCheckListener {
        // Called on every user toggle with the contact at the row's current position and its new
        // state.
        fun onContactCheck(contact: Contact, isChecked: Boolean)
    }



    inner class ViewHolderItems(itemView: View, onContactCheckListener: OnContactCheckListener):RecyclerView.ViewHolder(itemView){

        private val contactName: TextView = itemView.findViewById(R.id.contactNameTv)
        private val contactNumber: TextView = itemView.findViewById(R.id.contactNumberTv)
        private val contactEmail: TextView = itemView.findViewById(R.id.contactEmailTv)
        private val contactCheck:CheckBox = itemView.findViewById(R.id.contactCheckBox)

        fun bind(contact: Contact){
            contactName.text = contact.name
            contactNumber.text = contact.number
            // Empty email hides its row; a non-empty one shows it again on a recycled row.
            if(contact.email == ""){
                contactEmail.visibility = View.GONE
            } else{
                contactEmail.text = contact.email
                contactEmail.visibility = View.VISIBLE
            }
            // The name row is set both ways too, so a recycled row shows again for a named
            // contact.
            contactName.visibility = if(contact.name == ""){
                View.GONE
            } else{
                View.VISIBLE
            }

            // The old listener is removed before the check is set. Otherwise, setting the check on
            // a recycled row would fire it and change the previous contact's state.
            contactCheck.setOnCheckedChangeListener(null)
            contactCheck.isChecked = contact in checkedContacts
            contactCheck.setOnCheckedChangeListener { _, isChecked ->
                val checked = contacts[adapterPosition]
                if (isChecked) checkedContacts.add(checked) else checkedContacts.remove(checked)
                onContactCheckListener.onContactCheck(checked, isChecked)
            }


        }

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderItems{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.contacts_item_layout, parent, false)
        return ViewHolderItems(view, onContactCheckListener)
    }

    override fun onBindViewHolder(holder: ViewHolderItems, position: Int) {
        val item = contacts[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = contacts.size

}
