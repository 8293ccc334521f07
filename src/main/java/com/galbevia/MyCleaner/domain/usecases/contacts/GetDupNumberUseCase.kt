package com.galbevia.MyCleaner.domain.usecases.contacts

import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.repository.ContactsRepository

class GetDupNumberUseCase(private val contactsRepository: ContactsRepository) {

    /**
     * Groups the contacts that share the same number, keyed by it; an empty number, or one held by a
     * single contact, forms no group.
     */
    operator fun invoke(): HashMap<String, ArrayList<Contact>> {
        val groups = HashMap<String, ArrayList<Contact>>()
        contactsRepository.getContacts().forEach {
            if (it.number != "") {
                groups.getOrPut(it.number) { ArrayList() }.add(it)
            }
        }
        groups.values.removeAll { it.size < 2 }
        return groups
    }

}
