/*
 * Keeps a view's enabled state equal to a compound button's checked state: checking enables the
 * view and unchecking disables it.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;
import android.widget.CompoundButton;

class EnableOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AppDialog owner;
    final View view;

    EnableOnCheckListener(AppDialog owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
    }
}
