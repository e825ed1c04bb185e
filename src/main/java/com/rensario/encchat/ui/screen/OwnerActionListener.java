/*
 * Click handler for changing a group's member list: it first requires network, then lets only the
 * owner, whose JID is stored in the conference description, open member selection.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;
import android.widget.Toast;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.R;

class OwnerActionListener implements View.OnClickListener {
    final MUCInfoScreen screen;

    OwnerActionListener(final MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // Without network the owner check is skipped and an info dialog is shown instead.
        if(!this.screen.isNetworkAvailable()) {
            Validator.showInfoDialog(this.screen.hostActivity, R.string.no_connection_message);
        } else {
            String currentJid = ChatService.getCurrentJid();
            // Only the room owner may change the member list
            if(this.screen.conference.getDescription().equals(currentJid)) {
                this.screen.selectMembers();
            } else {
                // Non-owners get a short toast.
                Toast.makeText(this.screen.hostActivity, R.string.notowner, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
