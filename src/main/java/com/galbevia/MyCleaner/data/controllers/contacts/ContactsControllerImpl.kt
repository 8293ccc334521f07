/*
 * Reads every phone row from the contacts provider into Contact objects and hands them out through
 * an Observable that emits one list and then completes. The query runs only when the Observable is
 * subscribed, on the subscribing thread unless a scheduler is applied. The cursor is closed before
 * the list is emitted.
 */
package com.galbevia.MyCleaner.data.controllers.contacts

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.galbevia.MyCleaner.domain.model.Contact
import io.reactivex.rxjava3.core.Observable

class ContactsControllerImpl(private val context: Context) : ContactsController {
    override fun getAllContacts(): Observable<List<Contact>> {
        return Observable.create {
            val contacts = ArrayList<Contact>()
            val URI: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            // There is no projection or filter, so each phone number is its own row and a contact
            // with two numbers gives two entries; a null cursor leaves the list empty, and the
            // empty list is still emitted.
            val cursor: Cursor? = context.contentResolver?.query(URI, null, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    var name: String = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) ?: ""
                    val contactNumber: String? = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    val contactLookUp = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))
                    // Builds a contact lookup URI from the row's lookup key.
                    val uri: Uri = Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                        contactLookUp
                    )
                    // Entries whose name is just the number get an empty name
                    if (name == contactNumber) {
                        name = ""
                    }
                    contacts.add(Contact(name, contactNumber!!, "", uri))
                }
            }
            cursor?.close()
            it.onNext(contacts)
            it.onComplete()
        }
    }
}
