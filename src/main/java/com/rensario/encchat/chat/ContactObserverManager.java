/*
 * Watches the device contacts provider. registerObserver attaches a ContactObserver to the
 * contacts URI, including descendant URIs, and seeds cachedCount with the current number of
 * phone-number rows. The registered flag and the count are static, so registration happens once
 * per process however many managers are built.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.rensario.encchat.util.AppLogger;

public class ContactObserverManager {

    Context context = null;
    private static boolean observerRegistered = false;
    static int cachedCount = 0;

    public ContactObserverManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the number of rows in the phone data table, or 0 when the query returns null or
     * throws; the cursor is closed in every case.
     */
    final int countPhoneContacts() {
        Cursor phones = null;
        int count = 0;
        try {
            phones = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (phones != null) {
                count = phones.getCount();
                AppLogger.logInfo("CustomContentObserver Count", "count---" + count);
            }

            return count;
        } catch (Exception ex) {
        } finally {
            if (phones != null) {
                phones.close();
                phones = null;
            }
        }

        return 0;
    }

    public void registerObserver() {
        AppLogger.logInfo("CustomContactListener", "begin:" + observerRegistered);
        if (!observerRegistered) {
            // new Handler() binds to the calling thread's Looper, so registration must happen on a
            // thread that has one.
            ContactObserver contactListener = new ContactObserver(this, new Handler());
            this.context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactListener);
            observerRegistered = true;

            // set default count
            cachedCount = this.countPhoneContacts();
        }
    }

    public void unregisterObserver() {
    }

}
