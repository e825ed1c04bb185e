/*
 * Asks SingleSelection's contact adapter to redraw after its items change; adapter notifications
 * must run on the UI thread.
 */
package com.rensario.encchat.ui.screen;

class SelectionNotifyRunnable implements Runnable {
    final SingleSelection singleSelection;

    SelectionNotifyRunnable(SingleSelection singleSelection) {
        this.singleSelection = singleSelection;
    }

    @Override
    public void run() {
        this.singleSelection.contactAdapter.notifyDataSetChanged();
    }
}
