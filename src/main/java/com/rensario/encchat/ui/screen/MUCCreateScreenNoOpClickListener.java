/*
 * Dialog button handler with an empty body, so pressing its button runs no code of the create
 * screen.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class MUCCreateScreenNoOpClickListener implements DialogInterface.OnClickListener {
    final MUCCreateScreen screen;

    MUCCreateScreenNoOpClickListener(MUCCreateScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
