package com.galbevia.MyCleaner.domain.usecases.contacts

import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.repository.ContactsRepository

class GetDupNameUseCase(private val contactsRepository: ContactsRepository) {

    /**
     * Groups the contacts that share the same name, keyed by it; an empty name, or one held by a
     * single contact, forms no group.
     */
    operator fun invoke(): HashMap<String, ArrayList<Contact>> {
        val groups = HashMap<String, ArrayList<Contact>>()
        contactsRepository.getContacts().forEach {
            if (it.name != "") {
                groups.getOrPut(it.name) { ArrayList() }.add(it)
            }
        }
        groups.values.removeAll { it.size < 2 }
        return groups
    }

}
