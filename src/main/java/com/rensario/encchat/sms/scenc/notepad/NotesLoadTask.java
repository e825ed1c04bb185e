/*
 * Loads the note list off the UI thread and binds it to the fragment's list view. doInBackground
 * stores the result of getListOfData in fragment.notes. Then, on the UI thread, showNotes builds a
 * new adapter if the fragment's adapter is null (onResume clears it), or otherwise swaps the items
 * into the existing adapter.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.os.AsyncTask;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

class NotesLoadTask extends AsyncTask<Void, Void, Void> {
    final NotesFragment fragment;

    NotesLoadTask( final NotesFragment fmnt ) {
        fragment = fmnt;
    }

    @Override
    protected Void doInBackground(Void... notUsed) {
        fragment.notes = fragment.getListOfData();
        return null;
    }

    @Override
    protected void onPostExecute( Void result ) {
        showNotes( result );
    }

    protected void showNotes( Void result ) {
        super.onPostExecute( result );
        try {
            // First load: create the adapter
            if( fragment.adapter == null ) {
                // Create the adapter over the loaded notes
                fragment.adapter = new NoteListAdapter( fragment.activity , fragment.notes );
                // A new adapter sets the empty-notes placeholder before it is attached;
                // updateEmptyView below repeats the check for both branches.
                if( fragment.adapter.getCount() > 0 ) {
                    fragment.rootView.findViewById( R.id.rl_empty_notes )
                                    .setVisibility( View.GONE );
                }
                else {
                    fragment.rootView.findViewById( R.id.rl_empty_notes )
                                    .setVisibility( View.VISIBLE );
                }
                fragment.listView.setAdapter( fragment.adapter );
            }
            else {
                fragment.adapter.setItems( fragment.notes );
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.updateEmptyView();
        }
        catch( Exception e ) {
            // Failures while binding are only logged, and the list stays as it was.
            AppLogger.logException( "NotesList" , e );
        }
    }
}
