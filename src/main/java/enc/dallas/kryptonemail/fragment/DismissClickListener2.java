package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
    final ComposeFragment compose;

    DismissClickListener2(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only cancels the dialog; nothing on the compose screen changes.
        dialog.cancel();
    }
}
