/*
 * Toggles a contact's selection when a list row is tapped, then refreshes the selected count and
 * the add button.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final GroupSelection selection;

    GroupItemClickListener(GroupSelection selection) {
        this.selection = selection;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that arrive before the adapter exists are ignored.
        if (selection.contactAdapter == null) {
            return;
        }

        selection.contactAdapter.toggleSelection(position);
        // Both updates run after the toggle, so they see the new selection state.
        selection.updateSelectedCount();
        selection.updateAddButton();
    }
}
