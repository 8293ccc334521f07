package com.galbevia.MyCleaner.domain.usecases.contacts

import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.repository.ContactsRepository

class GetDupMailUseCase(private val contactsRepository: ContactsRepository) {

    /**
     * Groups the contacts that share the same email, keyed by it; an empty email, or one held by a
     * single contact, forms no group.
     */
    operator fun invoke(): HashMap<String, ArrayList<Contact>> {
        val groups = HashMap<String, ArrayList<Contact>>()
        contactsRepository.getContacts().forEach {
            val email = it.email
            if (!email.isNullOrEmpty()) {
                groups.getOrPut(email) { ArrayList() }.add(it)
            }
        }
        groups.values.removeAll { it.size < 2 }
        return groups
    }

}
