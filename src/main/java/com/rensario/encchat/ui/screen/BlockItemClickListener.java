/*
 * Turns a tap on a list row into an unblock confirmation for the contact displayed at that
 * position.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.model.contact.Contact;

class BlockItemClickListener implements AdapterView.OnItemClickListener {
    final BlockScreen blockScreen;

    BlockItemClickListener(BlockScreen blockScreen) {
        this.blockScreen = blockScreen;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Contact user = this.blockScreen.adapter.getDisplayedItem(position);
        // A null row, or a confirmation already in progress, is ignored; setting loading before
        // confirmUnblock turns away further taps until a dialog button clears it.
        if (user == null || this.blockScreen.loading) {
            return;
        }
        this.blockScreen.loading = true;
        this.blockScreen.confirmUnblock(user);
    }
}
