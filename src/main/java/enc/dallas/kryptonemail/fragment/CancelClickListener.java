/*
 * Reports -1 (cancel) to the save dialog's callback; unlike save and discard, it leaves the
 * Activity open.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SaveDialog dialog;

    CancelClickListener(SaveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.dialog.callback.onResult(-1);
    }
}
