package com.galbevia.MyCleaner.domain.usecases.contacts

import com.galbevia.MyCleaner.domain.repository.ContactsRepository

/**
 * Holds a ContactsRepository reference and has no operations of its own.
 */
class GetDupNameUseCase(private val contactsRepository: ContactsRepository) {

}
