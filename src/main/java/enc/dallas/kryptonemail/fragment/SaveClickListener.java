/*
 * On save, sets ComposeFragment.sendRequested and SaveDialog.result to 1 before calling the
 * callback, so the callback sees them. It then finishes the host Activity.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.Activity;
import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {
    final SaveDialog dialog;

    SaveClickListener(SaveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ComposeFragment.sendRequested = true;
        SaveDialog.result = 1;
        this.dialog.callback.onResult(1);
        ((Activity) this.dialog.context).finish();
    }
}
