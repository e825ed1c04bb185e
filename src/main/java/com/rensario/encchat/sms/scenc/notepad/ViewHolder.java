/*
 * Caches a note row's title and timestamp TextViews so NoteListAdapter avoids repeated
 * findViewById lookups.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.widget.TextView;

public class ViewHolder {
	
	public TextView titleView;	
	public TextView timestampView;
	
	public ViewHolder(){
		
	}
}
