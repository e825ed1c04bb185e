/*
 * Runs on the main thread and starts one contact sync through a new ContactSyncCallback bound to
 * the looper's context, calling onSyncReset before startSync. Any exception is logged here instead
 * of propagating out of the main-thread message.
 */
package com.rensario.encchat.q.contacts;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ContactProcessor;

/**
 * Posted to the main thread by ContactLooper.startSync, once per due sync.
 */
class ContactLooperWorker implements Runnable {
    final ContactLooper looper;

    ContactLooperWorker(ContactLooper contactLooper) {
        super();
        looper = contactLooper;
    }

    @Override
    public void run() {

        try {
            ContactProcessor iosyncdispatcher = new ContactSyncCallback(this, looper.context);
            iosyncdispatcher.onSyncReset();
            iosyncdispatcher.startSync();
        } catch (Exception exception) {
            AppLogger.logException(ContactLooper.TAG, exception);
        }

    }
}
