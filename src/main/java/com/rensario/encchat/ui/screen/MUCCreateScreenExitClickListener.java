/*
 * Dialog handler that leaves group creation and restarts member selection. It finishes this
 * screen, finishes and clears any live GroupSelection instance, sets the offline manager's long
 * delay, then opens a fresh GroupSelection in mode 11.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;
import android.content.Intent;

import com.rensario.encchat.app.OfflineManager;

class MUCCreateScreenExitClickListener implements DialogInterface.OnClickListener {
    final MUCCreateScreen screen;

    MUCCreateScreenExitClickListener(MUCCreateScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.screen.finish();
        if (GroupSelection.instance != null) {
            GroupSelection.instance.finish();
            GroupSelection.instance = null;
        }
        Intent intent = new Intent(this.screen.getApplicationContext(), GroupSelection.class);
        intent.putExtra("mode", 11);
        OfflineManager.setLongDelay();
        this.screen.startActivity(intent);
    }
}
