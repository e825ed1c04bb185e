/*
 * Serves a fixed list of name and number pairs as a contacts provider for Robolectric tests. Tests
 * fill the static list, register this class under the contacts authority, and the app's queries
 * then get one row per entry. Projection, selection, arguments and sort order are all ignored, and
 * every write call changes nothing.
 */
package com.rensario.encchat.contact2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** Test phone book: the phone numbers the contacts provider would list (no e-mail rows). */
public class ContactsPhoneBook extends ContentProvider {
    /**
     * Static, so it outlives each test. Tests clear it before adding entries, and the order of the
     * list decides each row's ids.
     */
    static final List<String[]> entries = new ArrayList<String[]>();

    /** Adds a phone book entry (name, number). */
    static void add(String name, String number) {
        entries.add(new String[] {name, number});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = {Phone._ID, Phone.CONTACT_ID, Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.HAS_PHONE_NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Only URIs under Phone.CONTENT_URI get rows; any other URI gets an empty cursor with the
        // same columns.
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            for (int i = 0; i < entries.size(); i++) {
                // All three ids are index + 1, so the second entry gets "2" for each.
                // HAS_PHONE_NUMBER is "1" on every row.
                cursor.addRow(new Object[] {String.valueOf(i + 1), String.valueOf(i + 1), String.valueOf(i + 1), entries.get(i)[0], entries.get(i)[1], "1"});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are not stored: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
