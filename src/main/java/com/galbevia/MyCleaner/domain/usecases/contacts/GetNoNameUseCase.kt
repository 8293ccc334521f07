/*
 * Collects, in repository order, every contact whose name equals the empty string, and logs how
 * many were found at error level.
 */
package com.galbevia.MyCleaner.domain.usecases.contacts

import android.util.Log
import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.repository.ContactsRepository

class GetNoNameUseCase(private val contactsRepository: ContactsRepository) {

    operator fun invoke(): ArrayList<Contact>{
        val noName = ArrayList<Contact>()
        contactsRepository.getContacts().forEach {
            // Only an exact empty string matches, so a name made of spaces is not collected.
            if(it.name == ""){
                noName.add(it)
            }
        }
        Log.e("Test",""+noName.size)
        return noName
    }

}
