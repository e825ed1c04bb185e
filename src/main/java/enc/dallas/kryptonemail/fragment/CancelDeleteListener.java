/*
 * Button handler that only dismisses its dialog; the fragment passed in is stored, but onClick
 * never uses it.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DeleteAccountFragment fragment;

    CancelDeleteListener(final DeleteAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
