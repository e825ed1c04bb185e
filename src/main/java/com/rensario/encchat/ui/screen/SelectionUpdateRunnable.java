package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

/**
 * Applies a computed contact list to the screen.
 */
class SelectionUpdateRunnable implements Runnable {
    final /* synthetic */ SingleSelection this$0;
    final ArrayList<Contact> val$all;

    SelectionUpdateRunnable(SingleSelection singleSelection, ArrayList<Contact> arrayList) {
        this.this$0 = singleSelection;
        this.val$all = arrayList;
    }

    @Override // java.lang.Runnable
    public void run() {
        // An empty list shows the empty state and leaves the adapter's previous items in place.
        if (this.val$all.isEmpty()) {
            this.this$0.showManualEntry();
        } else {
            this.this$0.contactAdapter.setAllItems(this.val$all);
            this.this$0.contactAdapter.reapplyFilter();
        }
    }
}
