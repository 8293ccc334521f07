/*
 * Holds one contact's name, number, optional email and Uri, all read-only.
 */
package com.galbevia.MyCleaner.domain.model

import android.net.Uri

data class Contact(
    val name: String,
    val number: String,
    val email: String?,
    val uri:Uri
)
