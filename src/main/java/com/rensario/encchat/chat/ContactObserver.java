/*
 * Watches content changes and starts a full contact sync when a change URI mentions contacts and
 * either the phone-contact count differs from the shared ContactObserverManager.cachedCount or the
 * last sync is old enough. The observer reads the count and context from its
 * ContactObserverManager, and the SyncSuccessTask it builds reads that context back through this
 * observer's sync field.
 */
package com.rensario.encchat.chat;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;

class ContactObserver extends ContentObserver
{
    final ContactObserverManager sync;


    public ContactObserver(ContactObserverManager contactObserverManager, Handler handler)
    {
        super(handler);
        sync = contactObserverManager;
    }

    private void startFullSync() {
        ContactProcessor processor = new SyncSuccessTask(this, sync.context);
        processor.onSyncReset();
        processor.startSync();
    }

    private void onContactChange(boolean selfChange, Uri uri) {

        AppLogger.logInfo("CustomContactListener", "customContentObserver:onChange:" + selfChange + ":" + uri);

        // Self changes, a null URI and any URI without "CONTACT" in any letter case are ignored,
        // so the one-argument onChange, which passes null, never triggers a sync.
        if (selfChange || uri == null || !uri.toString().toUpperCase().contains("CONTACT")) {
            return;
        }

        int cntr = sync.countPhoneContacts();
        // A change in count in either direction updates the cache before syncing, even when there
        // is no context to sync with.
        if (cntr < ContactObserverManager.cachedCount || cntr > ContactObserverManager.cachedCount) {
            AppLogger.logInfo("CustomContentObserver", "Sync Contacts " + ContactObserverManager.cachedCount + "---" + cntr);
            ContactObserverManager.cachedCount = cntr;
            if (sync.context != null) {
                startFullSync();

            }

        } else if (isSyncDue() && sync.context != null) {
            startFullSync();

            // The count is read again after the sync has been started, and the cache takes that
            // new value.
            ContactObserverManager.cachedCount = sync.countPhoneContacts();
        }
    }


    // true when the last contact sync is at least three hours old
    private boolean isSyncDue() {
        long lastSyncTime =0L;
        boolean syncDue = false ;
        if(sync.context != null) {
            lastSyncTime = AppPreferences.initInstance(sync.context).getLastContactSyncTime();

            if(System.currentTimeMillis() - lastSyncTime >= 10800000L) syncDue= true ;

        }

        return syncDue ;
    }


    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        onContactChange(selfChange, uri);
    }



    @Override
    public void onChange(boolean selfChange)
    {
        onContactChange(selfChange, null);
    }
}
