package com.galbevia.MyCleaner.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks: the contacts it is given,
 * one phone row each, with the columns the app reads (display name, number, lookup key), and
 * deletion by lookup URI. Registered by the start command and by tests.
 */
public class ContactsProvider extends ContentProvider {
    private static final String[] COLUMNS = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.LOOKUP_KEY};

    private final List<String[]> contacts = new ArrayList<>();
    private int nextKey = 1;

    /** Adds a contact with a new lookup key. */
    public void add(String name, String number) {
        contacts.add(new String[] {name, number, "contact" + nextKey++});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored and every contact is returned, unlike
        // the platform provider, which applies them.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (String[] contact : contacts) {
            cursor.addRow(contact);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String lookupKey = uri.getLastPathSegment();
        int before = contacts.size();
        contacts.removeIf(contact -> contact[2].equals(lookupKey));
        return before - contacts.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app adds no contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app changes no contacts");
    }
}
