/*
 * Collects, in repository order, every contact whose number equals the empty string, building a
 * new list on each call.
 */
package com.galbevia.MyCleaner.domain.usecases.contacts

import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.repository.ContactsRepository

class GetNoNumberUseCase(private val contactsRepository: ContactsRepository) {

    operator fun invoke(): ArrayList<Contact>{
        val noNumber = ArrayList<Contact>()
        contactsRepository.getContacts().forEach {
            // Only an exact empty string matches, so a whitespace-only number is not collected.
            if(it.number == ""){
                noNumber.add(it)
            }
        }
        return noNumber
    }

}
