package com.rensario.encchat.ui.screen;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.model.contact.Contact;

/**
 * Opens the unblock confirmation for a tapped row.
 */
class BlockItemClickListener implements AdapterView.OnItemClickListener {
    final /* synthetic */ BlockScreen this$0;

    BlockItemClickListener(BlockScreen blockScreen) {
        this.this$0 = blockScreen;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Contact user = this.this$0.adapter.getDisplayedItem(position);
        // Ignores empty rows and taps made while a confirmation is already pending.
        if (user == null || this.this$0.loading) {
            return;
        }
        // Set before the dialog opens. The confirm and cancel listeners clear it again.
        this.this$0.loading = true;
        this.this$0.confirmUnblock(user);
    }
}
