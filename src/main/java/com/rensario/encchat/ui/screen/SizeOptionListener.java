/*
 * Saves the font size chosen in SizeChooserListener's dialog and closes the dialog.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

import com.rensario.encchat.app.AppPreferences;

class SizeOptionListener implements DialogInterface.OnClickListener {
    final SizeChooserListener sizeChooserListener;
    final AppPreferences settings;

    SizeOptionListener(SizeChooserListener sizeChooserListener, AppPreferences appPreferences) {
        this.sizeChooserListener = sizeChooserListener;
        this.settings = appPreferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row 0 maps to 11, row 1 to 15 and row 2 to 19, the values SizeChooserListener reads
        // back; any other index saves nothing but still dismisses.
        switch (which) {
            case 0:
                this.settings.setSysFont(11);
                break;
            case 1:
                this.settings.setSysFont(15);
                break;
            case 2:
                this.settings.setSysFont(19);
                break;
        }
        dialog.dismiss();
    }
}
