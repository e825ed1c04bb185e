/*
 * Handles a long press on a note row by asking for delete confirmation. It reads the row's note id
 * from the fragment's loaded list and appends it to the list's content Uri. It then shows a
 * non-cancelable dialog: the yes-labelled button deletes through ConfirmDeleteListener, and the
 * no-labelled one only dismisses.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.ContentUris;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class NoteLongClickListener implements AdapterView.OnItemLongClickListener {
    
    final NotesFragment fragment;
    
    NoteLongClickListener( NotesFragment fragment ) {
        this.fragment = fragment;
    }
    
    @Override
    public boolean onItemLongClick( AdapterView<?> parent , View view ,
                    int position , long id ) {
        // If it's a long click show a dialogue
        String itemLong = "";
        final Uri noteUri;
        try {
            // The LONG entry holds the note _id as text, filled in by the fragment's loaders; a
            // ClassCastException here ends the handler without showing a dialog.
            itemLong = fragment.noteItems.get( position ).get( "LONG" );
        }
        catch( ClassCastException e ) {
            AppLogger.logException( "NotesList" , e );
            return false;
        }
        // With intent data U and LONG "42", this yields U/42.
        noteUri = ContentUris.withAppendedId( fragment.getActivity().getIntent().getData() , 
                                   Long.parseLong( itemLong ) );
        // Asks user to confirm deletion which calls delete method
        StatusDialogBuilder cfmDelete = new StatusDialogBuilder( 101 , 
                                                                 fragment.getActivity() );
        cfmDelete.setMessage( fragment.getString( R.string.cfm_note_delete ) ).setCancelable( false )
                .setNegativeButton( R.string.yes ,
                                new ConfirmDeleteListener( this , noteUri ) )
                .setPositiveButton( R.string.no ,
                                new DismissClickListener( this ) );
        cfmDelete.show();
        // Returning true consumes the press, so no regular item click follows.
        return true;
    }
}
