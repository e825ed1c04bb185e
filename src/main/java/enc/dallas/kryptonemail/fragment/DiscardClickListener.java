package enc.dallas.kryptonemail.fragment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * On discard, sets the static ComposeFragment.discarded flag and reports 0 to the callback. It
 * then finishes the dialog's context, which must be an Activity or the cast throws.
 */
class DiscardClickListener implements DialogInterface.OnClickListener {
    final SaveDialog dialog;

    DiscardClickListener(SaveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ComposeFragment.discarded = true;
        this.dialog.callback.onResult(0);
        ((Activity) this.dialog.context).finish();
    }
}
