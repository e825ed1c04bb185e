/*
 * Opens a single-choice dialog of three font sizes with the stored system font value preselected,
 * and hands the choice to SizeOptionListener, which saves it.
 */
package com.rensario.encchat.ui.screen;

import android.app.AlertDialog;
import android.view.View;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

class SizeChooserListener implements View.OnClickListener {
    final ChatSettings chatSettings;

    SizeChooserListener(ChatSettings chatSettings) {
        this.chatSettings = chatSettings;
    }

    @Override
    public void onClick(View v) {
        AppPreferences settings = AppPreferences.initInstance(this.chatSettings);
        int currentSelected;
        int currentSize = settings.getSysFont();
        CharSequence[] options = {"Small", "Medium", "Large"};
        // Maps the stored size to a row: 11 selects Small (0), 15 or -1 selects Medium (1), and
        // any other value, for example 19 or 13, selects Large (2).
        if (currentSize != 11) {
            currentSelected = (currentSize == 15 || currentSize == -1) ? 1 : 2;
        } else {
            currentSelected = 0;
        }
        AlertDialog.Builder dig = new AlertDialog.Builder(this.chatSettings);
        dig.setTitle(KryptoApplication.getInstance().getResources().getString(R.string.change_size));
        dig.setSingleChoiceItems(options, currentSelected, new SizeOptionListener(this, settings));
        dig.show();
    }
}
