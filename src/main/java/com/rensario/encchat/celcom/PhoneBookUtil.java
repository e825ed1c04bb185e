/*
 * Phone number helpers: parsePhoneNumber turns typed text into a libphonenumber PhoneNumber for a
 * region, and getContactName looks up the display name for a number in the device contacts.
 */
package com.rensario.encchat.celcom;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneBookUtil {

    private static final String TAG = "PhoneBookUtil";

    public static Phonenumber.PhoneNumber parsePhoneNumber(final String phoneNumber, final String codeCountry) throws NumberParseException {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // parseAndKeepRawInput also keeps the typed text in the result, and it throws
        // NumberParseException when the text cannot be read as a number for the region.
        final Phonenumber.PhoneNumber number = phoneUtil.parseAndKeepRawInput(phoneNumber, codeCountry);
        return number;
    }

    /**
     * Always returns null.
     */
    public static Contact findContact(final String phoneNumber) {
        return null;
    }

    /**
     * Returns the first matching contact's display name, or "?" when nothing matches or the query
     * returns no cursor.
     */
    public static String getContactName(Context context, String phoneNumber) {
        String name = "?";

        // define the columns I want the query to return
        String[] projection = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME};

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        // query time
        Cursor c = context.getContentResolver().query(contactUri, projection, null, null, null);

        // if the query returns 1 or more results
        // return the first result
        try {
            if (c != null) {
                if (c.getCount() > 0) {
                    // moveToNext moves from before the first row onto the first, so only the first
                    // match is read even when several contacts share the number.
                    c.moveToNext();
                    // Contacts.DISPLAY_NAME in the projection and PhoneLookup.DISPLAY_NAME here
                    // both name the display_name column, so the column index is found.
                    name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                } else {
                    name = "?";
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading the row throws.
            if (c != null) {
                c.close();
            }
        }

        return name;
    }


}
