package com.galbevia.MyCleaner.ui.contacts

import android.app.Activity
import android.provider.ContactsContract
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.Phone
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.ui.contacts.list.ContactsAdapter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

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

    private fun listed(): List<String> {
        val recycler = activity.findViewById<RecyclerView>(R.id.contactsListRecycler)
        if (recycler.visibility != View.VISIBLE) return emptyList()
        return (recycler.adapter as ContactsAdapter).contacts.map { it.name + " " + it.number }.sorted()
    }

    private fun deleteRow(contact: String) {
        val recycler = activity.findViewById<RecyclerView>(R.id.contactsListRecycler)
        val position = (recycler.adapter as ContactsAdapter).contacts.indexOfFirst { it.name + " " + it.number == contact }
        recycler.scrollToPosition(position)
        Phone.idle()
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.contactCheckBox).performClick()
        click(R.id.deleteLinear)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteLinear).performClick()
        Phone.idle()
    }

    private fun inProvider(): List<String> = activity.contentResolver
        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)!!
        .use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) + " " + cursor.getString(1) else null }.toList() }
        .sorted()

    @Test
    fun categoriesListTheirContactsAndDeletingRemovesFromProviderAndList() {
        folder.newFile("contacts.csv").writeText("Anna,+100\nAnna,+200\nBob,+200\n,+300\n+400,+400\n")
        activity = Phone.startApp(folder.root).get()
        click(R.id.contactsLinear)
        Phone.waitFor { activity.findViewById<TextView>(R.id.allContactsCountTv).text.isNotEmpty() }
        assertEquals("(5)", activity.findViewById<TextView>(R.id.allContactsCountTv).text.toString())

        click(R.id.nameDuplicates)
        assertEquals(listOf("Anna +100", "Anna +200"), listed())
        back()
        click(R.id.nameIncomplete)
        assertEquals(listOf(" +300", " +400"), listed())
        back()
        click(R.id.emailIncomplete)
        assertEquals(5, listed().size)
        back()
        click(R.id.phoneIncomplete)
        assertEquals(emptyList<String>(), listed())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noNameLinear).visibility)
        back()

        // Deleting one of two contacts that share a number leaves no such pair.
        click(R.id.phoneDuplicates)
        assertEquals(listOf("Anna +200", "Bob +200"), listed())
        deleteRow("Bob +200")
        assertEquals(emptyList<String>(), listed())
        assertEquals(listOf(" +300", "+400 +400", "Anna +100", "Anna +200"), inProvider())
        back()

        click(R.id.allContactsCard)
        Phone.waitFor { listed().size == 4 }
        deleteRow("Anna +100")
        assertEquals(listOf(" +300", " +400", "Anna +200"), listed())
        assertEquals(listOf(" +300", "+400 +400", "Anna +200"), inProvider())
    }
}
