/*
 * Dialog button handler that dismisses the dialog that fired it, whichever button was pressed.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class AboutUsDismissListener implements DialogInterface.OnClickListener {
    final AboutUsScreen screen;

    AboutUsDismissListener(AboutUsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
