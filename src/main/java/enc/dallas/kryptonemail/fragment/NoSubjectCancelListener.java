/*
 * Closes the dialog through cancel(), which also triggers any cancel listener set on it; the
 * button id is ignored.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class NoSubjectCancelListener implements DialogInterface.OnClickListener {
    final ComposeFragment compose;

    NoSubjectCancelListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
