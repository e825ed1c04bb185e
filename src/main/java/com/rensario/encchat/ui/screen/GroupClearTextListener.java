/*
 * Empties the group selection's filter text field when the attached view is clicked, leaving the
 * field's hint as it was.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class GroupClearTextListener implements android.view.View.OnClickListener {
    final GroupSelection selection;

    GroupClearTextListener(GroupSelection selection) {
        this.selection = selection;
    }

    public void onClick(View view) {
        selection.filterEditText.setText("");
    }
}
