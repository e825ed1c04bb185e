/*
 * Replaces the group selection's contact list on the UI thread. The manual group text is shown
 * only when the new list is empty.
 */
package com.rensario.encchat.ui.screen;

class GroupListUpdateRunnable implements Runnable {
    final GroupSelection selection;
    final java.util.ArrayList items;

    GroupListUpdateRunnable(GroupSelection selection, java.util.ArrayList items) {
        this.selection = selection;
        this.items = items;
    }

    public void run() {
        selection.contactAdapter.setAllItems(items);
        // Reapplying the filter keeps the current filter text in effect for the new items.
        selection.contactAdapter.reapplyFilter();

        if (items.size() > 0) {
            selection.manualGroupText.setVisibility(android.view.View.GONE);
        } else {
            selection.manualGroupText.setVisibility(android.view.View.VISIBLE);
        }
    }
}
