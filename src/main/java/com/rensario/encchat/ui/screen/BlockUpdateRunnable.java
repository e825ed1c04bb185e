/*
 * Applies a freshly loaded contact list to BlockScreen: the list view is hidden when the list is
 * empty and shown otherwise, then the adapter's full item set is replaced.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

class BlockUpdateRunnable implements Runnable {
    final BlockScreen blockScreen;
    final ArrayList<Contact> blocked;

    BlockUpdateRunnable(BlockScreen blockScreen, ArrayList<Contact> arrayList) {
        this.blockScreen = blockScreen;
        this.blocked = arrayList;
    }

    @Override
    public void run() {
        if (this.blocked.size() == 0) {
            // INVISIBLE hides the list but keeps its layout space.
            this.blockScreen.listView.setVisibility(View.INVISIBLE);
        } else {
            this.blockScreen.listView.setVisibility(View.VISIBLE);
        }
        this.blockScreen.adapter.setAllItems(this.blocked);
        // Reapplying the adapter's filter after setAllItems makes the displayed rows reflect the
        // new items.
        this.blockScreen.adapter.reapplyFilter();
    }
}
