/*
 * Button of the note delete dialog that only closes the dialog and leaves the note in place.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final NoteLongClickListener longClickListener;
    
    DismissClickListener( final NoteLongClickListener clickListener ) {
        longClickListener = clickListener;
    }
    
    @Override
    public void onClick( DialogInterface dialog , int which ) {
        dialog.dismiss();
    }
}
