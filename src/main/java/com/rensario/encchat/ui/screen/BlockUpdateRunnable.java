package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

/**
 * Applies the loaded list and sets list visibility.
 */
class BlockUpdateRunnable implements Runnable {
    final /* synthetic */ BlockScreen this$0;
    final ArrayList<Contact> val$blocked;

    BlockUpdateRunnable(BlockScreen blockScreen, ArrayList<Contact> arrayList) {
        this.this$0 = blockScreen;
        this.val$blocked = arrayList;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.val$blocked.size() == 0) {
            // View.INVISIBLE (4) hides the list but keeps its layout space. View.VISIBLE (0) shows
            // it.
            this.this$0.listView.setVisibility(4);
        } else {
            this.this$0.listView.setVisibility(0);
        }
        // The items are set even when the list is empty, so old rows are cleared.
        this.this$0.adapter.setAllItems(this.val$blocked);
        this.this$0.adapter.reapplyFilter();
    }
}
