package com.rensario.encchat.sms.scenc.notepad;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class NoteClickListener implements AdapterView.OnItemClickListener {
    final NotesFragment fragment;

    NoteClickListener( NotesFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick( AdapterView<?> parent , View view , int position ,
                    long id ) {
        // If adapter or list has not loaded, do nothing (aka
        // ignore) this touch event
        if( fragment.noteItems == null || fragment.adapter == null ) {
            return;
        }
        fragment.tracker.trackEvent( "Secure Note" , "Create /Edit Secure Note" , "Click" );
        // Retrieve the LONG (aka note _id column) for the note touched
        String itemLong = fragment.noteItems.get( position ).get( "LONG" );
        // Get Uri from the Intent of the calling Activity
        final Uri uri = Uri.parse( fragment.getActivity().getIntent().getData()
                        .toString() );
        // Insert note _id to make Uri/Intent
        Uri uriWithId = ContentUris.withAppendedId( uri ,
                        Long.parseLong( itemLong ) );
        // Get action by checking if it's extra "PICK" added
        final String action = fragment.getActivity().getIntent()
                        .getStringExtra( "action" );
        // Check if it's passed the 'Note Pick' intent, and if so return result
        if( Intent.ACTION_PICK.equals( action )
                        || Intent.ACTION_GET_CONTENT.equals( action ) ) {
            fragment.getActivity().setResult(
                            Activity.RESULT_OK ,
                            new Intent().setData( uriWithId ) );
        }
        // Otherwise call the edit action with the pressed note _id
        else {
            Intent intent = new Intent( fragment.getActivity() , NoteEditor.class );
            // The URI goes in as a Uri extra here, whereas the new-note path passes it as a
            // string.
            intent.putExtra( "action" , "com.rensario.mtouche.intent.action.EDIT" );
            intent.putExtra( "uri" , uriWithId );
            // After a successful load, notes and noteItems are the same list, so position indexes
            // both alike.
            HashMap<String , String> map = fragment.notes.get( position );
            intent.putExtra( "TIMESTAMP" ,
                            fragment.formatTimestamp( map.get( "TIMESTAMP" ) ) );
            fragment.startActivity( intent );
        }
    }
}
