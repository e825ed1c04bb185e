/*
 * Click handler on a GroupSelection screen that first runs the screen's next-button handling and
 * then empties its filter text field, in that order.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class GroupSelectionClearListener implements View.OnClickListener {
    final GroupSelection selection;

    GroupSelectionClearListener(GroupSelection selection) {
        this.selection = selection;
    }

    @Override
    public void onClick(View v) {
        this.selection.handleNextButton();
        this.selection.filterEditText.setText("");
    }
}
