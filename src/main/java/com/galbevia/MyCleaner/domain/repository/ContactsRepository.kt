/*
 * Declares a source that returns contacts as a mutable Contact list.
 */
package com.galbevia.MyCleaner.domain.repository

import com.galbevia.MyCleaner.domain.model.Contact

interface ContactsRepository {
	fun getContacts(): ArrayList<Contact>
}
