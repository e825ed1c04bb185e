/*
 * Confirming button of the note delete dialog: it closes the dialog, hands the note Uri to the
 * fragment for background deletion, then refreshes the empty-list view.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.DialogInterface;
import android.net.Uri;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final NoteLongClickListener longClickListener;

    final Uri                   uri;

    ConfirmDeleteListener( final NoteLongClickListener listener , final Uri uri ) {
        longClickListener = listener;
        this.uri = uri;
    }

    @Override
    public void onClick( DialogInterface dialog , int id ) {
        dialog.dismiss();
        // Delete the note in the background
        longClickListener.fragment.deleteNote( uri );
        // This runs before the background delete finishes, so it still sees the old list; the
        // reload that follows the delete checks again.
        longClickListener.fragment.updateEmptyView();
    }
}
