/*
 * Collects, in repository order, every contact whose email equals the empty string, and logs how
 * many were found at error level.
 */
package com.galbevia.MyCleaner.domain.usecases.contacts

import android.util.Log
import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.repository.ContactsRepository

class GetNoMailUseCase(private val contactsRepository: ContactsRepository) {

    operator fun invoke(): ArrayList<Contact>{
        val noMail = ArrayList<Contact>()
        contactsRepository.getContacts().forEach {
            // A null email fails this equality check, so a contact without any email value is left
            // out.
            if(it.email == ""){
                noMail.add(it)

            }
        }
        Log.e("Test",""+noMail.size)
        return noMail
    }

}
