package com.rensario.encchat.ui.screen;

/**
 * Tells the adapter its data changed so the list redraws its rows.
 */
class SelectionNotifyRunnable implements Runnable {
    final /* synthetic */ SingleSelection this$0;

    SelectionNotifyRunnable(SingleSelection singleSelection) {
        this.this$0 = singleSelection;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$0.contactAdapter.notifyDataSetChanged();
    }
}
