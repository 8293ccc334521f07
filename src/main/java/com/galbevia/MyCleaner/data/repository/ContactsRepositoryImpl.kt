/*
 * Returns the contact list that initContacts stored in MediaDataSource's mediaModel; the !! makes
 * it throw while that field is still null.
 */
package com.galbevia.MyCleaner.data.repository

import com.galbevia.MyCleaner.data.datasource.MediaDataSource
import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.repository.ContactsRepository

class ContactsRepositoryImpl(private val mediaDataSource: MediaDataSource) : ContactsRepository {
    override fun getContacts(): ArrayList<Contact> {
        return mediaDataSource.mediaModel.contacts!!
    }
}
