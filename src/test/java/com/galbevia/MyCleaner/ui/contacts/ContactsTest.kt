/*
 * Drives the contacts screen on a phone whose contacts come from a contacts.csv written to the
 * temporary folder. It checks which contacts each category lists, and that a deletion removes the
 * contact from both the list and the contacts provider. The helpers click or go back and then run
 * the main looper. They read rows from contactsListRecycler through its ContactsAdapter, tick a
 * row, and confirm deletion in the dialog. The second test sets the free delete limit to 1 and
 * checks what a deletion of two selected contacts leaves.
 */
package com.galbevia.MyCleaner.ui.contacts

import android.app.Activity
import android.provider.ContactsContract
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.ui.contacts.list.ContactsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var activity: Activity

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        Phone.idle()
    }

    private fun back() {
        activity.onBackPressed()
        Phone.idle()
    }

    /**
     * Rows come back as "name number", sorted. A hidden list counts as empty, which is how a
     * category with no match is seen.
     */
    private fun listed(): List<String> {
        val recycler = activity.findViewById<RecyclerView>(R.id.contactsListRecycler)
        if (recycler.visibility != View.VISIBLE) return emptyList()
        return (recycler.adapter as ContactsAdapter).contacts.map { it.name + " " + it.number }.sorted()
    }

    /**
     * Scrolls the row into view first, because findViewHolderForAdapterPosition returns null for a
     * position that is not laid out.
     */
    private fun checkRow(contact: String) {
        val recycler = activity.findViewById<RecyclerView>(R.id.contactsListRecycler)
        val position = (recycler.adapter as ContactsAdapter).contacts.indexOfFirst { it.name + " " + it.number == contact }
        recycler.scrollToPosition(position)
        Phone.idle()
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.contactCheckBox).performClick()
    }

    /**
     * Ticks the row and opens the delete dialog. It then presses the dialog's own button, which
     * shares the screen button's id, and advances the main looper's clock by one second.
     */
    private fun deleteRow(contact: String) {
        checkRow(contact)
        click(R.id.deleteLinear)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteLinear).performClick()
        Phone.idle(Duration.ofSeconds(1))
    }

    /** The delete button is gone and no row shown is checked. */
    private fun assertNothingSelected() {
        assertEquals(View.GONE, activity.findViewById<View>(R.id.deleteLinear).visibility)
        val recycler = activity.findViewById<RecyclerView>(R.id.contactsListRecycler)
        if (recycler.visibility == View.VISIBLE) for (i in 0 until recycler.childCount) {
            assertFalse(recycler.getChildAt(i).findViewById<CheckBox>(R.id.contactCheckBox).isChecked)
        }
    }

    /**
     * Reads straight from the provider, joining columns 0 and 1 of each row, so deletions are
     * confirmed outside the list.
     */
    private fun inProvider(): List<String> = activity.contentResolver
        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)!!
        .use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) + " " + cursor.getString(1) else null }.toList() }
        .sorted()

    @Test
    fun categoriesListTheirContactsAndDeletingRemovesFromProviderAndList() {
        // Five contacts: Anna +100, Anna +200 and Bob +200, where the last two share a number.
        // Then one contact with no name, and one whose name is its number +400.
        folder.newFile("contacts.csv").writeText("Anna,+100\nAnna,+200\nBob,+200\n,+300\n+400,+400\n")
        activity = Phone.startApp(folder.root).get()
        click(R.id.contactsLinear)
        Phone.waitFor { activity.findViewById<TextView>(R.id.allContactsCountTv).text.isNotEmpty() }
        assertEquals("(5)", activity.findViewById<TextView>(R.id.allContactsCountTv).text.toString())

        click(R.id.nameDuplicates)
        assertEquals(listOf("Anna +100", "Anna +200"), listed())
        back()
        click(R.id.nameIncomplete)
        // Both the empty name and the name equal to its number count as having no name, and the
        // list shows the second with an empty name.
        assertEquals(listOf(" +300", " +400"), listed())
        back()
        click(R.id.emailIncomplete)
        // The CSV gives no emails, so all five lack one.
        assertEquals(5, listed().size)
        back()
        click(R.id.phoneIncomplete)
        // Every contact has a number, so the list is hidden and noNameLinear is shown instead.
        assertEquals(emptyList<String>(), listed())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noNameLinear).visibility)
        back()

        // Deleting one of two contacts that share a number leaves no such pair.
        click(R.id.phoneDuplicates)
        assertEquals(listOf("Anna +200", "Bob +200"), listed())
        deleteRow("Bob +200")
        assertEquals(emptyList<String>(), listed())
        assertNothingSelected()
        // The provider still holds the +400 contact under its name "+400", though the list shows
        // it blank.
        assertEquals(listOf(" +300", "+400 +400", "Anna +100", "Anna +200"), inProvider())
        back()

        click(R.id.allContactsCard)
        // The all-contacts list loads in the background, so the test waits for its four rows.
        Phone.waitFor { listed().size == 4 }
        deleteRow("Anna +100")
        assertEquals(listOf(" +300", " +400", "Anna +200"), listed())
        assertNothingSelected()
        assertEquals(listOf(" +300", "+400 +400", "Anna +200"), inProvider())
    }

    @Test
    fun overTheFreeLimitOnlyThatManyGoAndTheSelectionStartsAgain() {
        folder.newFile("contacts.csv").writeText(",+300\n,+400\n,+500\n")
        // The limit is set before launch. The test then ticks two rows, +300 and +400, and
        // confirms one deletion.
        PreferencesHelper.newInstance(RuntimeEnvironment.getApplication()).contactsDeleteLimit = 1
        activity = Phone.startApp(folder.root).get()
        click(R.id.contactsLinear)
        click(R.id.nameIncomplete)
        checkRow(" +300")
        deleteRow(" +400")

        // Only one of the two ticked contacts goes. The selection is cleared, so a new tick counts
        // from one.
        assertEquals(2, listed().size)
        assertEquals(2, inProvider().size)
        assertNothingSelected()
        checkRow(listed().first())
        assertEquals("Delete (1)", activity.findViewById<TextView>(R.id.deletedCountTv).text.toString())
    }
}
