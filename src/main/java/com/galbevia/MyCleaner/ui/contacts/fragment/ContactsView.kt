/*
 * Defines what the contacts screen shows: either contacts grouped under a string key, used for
 * duplicates, or a plain list of contacts, each with three resource ids.
 */
package com.galbevia.MyCleaner.ui.contacts.fragment

import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.mvp.MvpView

import java.util.ArrayList
import java.util.HashMap

interface ContactsView : MvpView {
    fun showDuplicates(
        contacts: HashMap<String, ArrayList<Contact>>,
        resPic: Int,
        resTitle: Int,
        title: Int
    )

    fun showNoList(
        contacts: ArrayList<Contact>,
        resPic: Int,
        resTitle: Int,
        title: Int
    )
   
}
