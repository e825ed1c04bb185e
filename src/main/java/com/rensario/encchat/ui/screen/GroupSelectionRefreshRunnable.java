/*
 * Runnable that tells the GroupSelection contact adapter its data changed so the list redraws;
 * adapter notifications belong on the UI thread.
 */
package com.rensario.encchat.ui.screen;

class GroupSelectionRefreshRunnable implements Runnable {
    final GroupSelection selection;

    GroupSelectionRefreshRunnable(GroupSelection selection) {
        this.selection = selection;
    }

    @Override
    public void run() {
        this.selection.contactAdapter.notifyDataSetChanged();
    }
}
