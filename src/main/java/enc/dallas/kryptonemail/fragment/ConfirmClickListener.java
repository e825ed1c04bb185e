/*
 * When the dialog button is pressed, calls the compose object's sendWithSizeCheck; the dialog and
 * button id are ignored.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ComposeFragment compose;

    ConfirmClickListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        compose.sendWithSizeCheck();
    }
}
