/*
 * Button handler that dismisses its dialog and then starts a DeleteAccountTask for the stored
 * fragment, so deletion begins only after this button is pressed.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteAccountFragment fragment;

    ConfirmDeleteListener(final DeleteAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        new DeleteAccountTask(this.fragment).execute();
    }


}
