/*
 * Deletes one note through the content resolver on a background thread, then posts a list reload
 * to the UI thread so the AsyncTask is started from there.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.net.Uri;

class NoteDeleter implements Runnable {

    final NotesFragment fragment;
    final Uri           uri;

    NoteDeleter( NotesFragment fragment, Uri uri ) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void run() {
        fragment.activity.getContentResolver().delete( uri, null, null );
        fragment.activity.runOnUiThread( new ReloadRunnable( this ) );
    }
}
