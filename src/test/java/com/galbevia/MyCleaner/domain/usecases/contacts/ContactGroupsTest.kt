/*
 * Runs the six contact use cases against a fixed repository of five contacts. The duplicate cases
 * group contacts by a shared name, number or email, and the others collect contacts lacking that
 * value.
 */
package com.galbevia.MyCleaner.domain.usecases.contacts

import android.net.Uri
import com.galbevia.MyCleaner.domain.model.Contact
import com.galbevia.MyCleaner.domain.repository.ContactsRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactGroupsTest {
    private fun contact(name: String, number: String, email: String?) =
        Contact(name, number, email, Uri.parse("content://contacts/$name$number"))

    /**
     * Anna's two entries share name and email but have an empty number. The two nameless entries
     * share +1, one with an empty email and one with a null email.
     */
    private val repository = object : ContactsRepository {
        override fun getContacts() = arrayListOf(
            contact("Anna", "", "a@x.org"), contact("Anna", "", "a@x.org"),
            contact("", "+1", ""), contact("", "+1", null), contact("Bob", "+2", "b@x.org")
        )
    }

    private fun HashMap<String, ArrayList<Contact>>.sizes() = mapValues { it.value.size }

    @Test
    fun sharedValuesFormGroupsButEmptyOnesDoNot() {
        assertEquals(mapOf("Anna" to 2), GetDupNameUseCase(repository)().sizes())
        assertEquals(mapOf("+1" to 2), GetDupNumberUseCase(repository)().sizes())
        assertEquals(mapOf("a@x.org" to 2), GetDupMailUseCase(repository)().sizes())
        assertEquals(2, GetNoNameUseCase(repository)().size)
        assertEquals(2, GetNoNumberUseCase(repository)().size)
        // Only one of the two contacts whose email is empty or null counts as lacking an email.
        assertEquals(1, GetNoMailUseCase(repository)().size)
    }
}
