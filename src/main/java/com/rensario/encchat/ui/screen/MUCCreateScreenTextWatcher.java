/*
 * Watches the group name field on the create screen and drives both the remaining-characters
 * counter and the first menu item from its text.
 */
package com.rensario.encchat.ui.screen;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.rensario.encchat.app.R;

class MUCCreateScreenTextWatcher implements TextWatcher {
    final MUCCreateScreen screen;

    MUCCreateScreenTextWatcher(MUCCreateScreen screen) {
        this.screen = screen;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing runs until the menu has been built, since the first menu item is toggled below.
        if (this.screen.menuItems != null && this.screen.menuItems[0] != null && s != null) {
            int count = s.toString().length();
            // The counter shows 20 minus the raw length with spaces included; for example, "Team
            // A" has 6 characters and leaves 14.
            this.screen.emptyMembersView.setText(String.valueOf(20 - count));
            // A whitespace-only name disables the action and greys its title, and this branch
            // leaves the counter's visibility unchanged.
            if (s.toString().trim().length() == 0) {
                this.screen.menuItems[0].setEnabled(false);
                this.screen.tintMenuTitle(this.screen.getResources().getColor(R.color.color_838383));
            } else {
                this.screen.menuItems[0].setEnabled(true);
                this.screen.tintMenuTitle(this.screen.getResources().getColor(R.color.white));
                // The counter hides once no characters remain.
                if (20 - count <= 0) {
                    this.screen.emptyMembersView.setVisibility(View.GONE);
                } else {
                    this.screen.emptyMembersView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
