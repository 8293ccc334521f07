/*
 * Declares a source that supplies the device's contacts as a stream of lists.
 */
package com.galbevia.MyCleaner.data.controllers.contacts

import com.galbevia.MyCleaner.domain.model.Contact
import io.reactivex.rxjava3.core.Observable

interface ContactsController {
    fun getAllContacts() : Observable<List<Contact>>
}
