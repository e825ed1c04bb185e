/*
 * Approve button handler that RefreshContactTask wires up for contacts in the NEW_REQUEST state;
 * it checks connectivity first, then approves selectedContact.
 */
package com.rensario.encchat.contact2;

import android.view.View;

import com.rensario.encchat.app.ChatService;

class SendClickListener implements View.OnClickListener {
    private final MaskingIdFragment fragment;

    SendClickListener(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void onClick(View v) {
        if (!ChatService.isNetworkConnected(fragment.activity)) {
            fragment.showNoConnection();
        } else {
            // approveContact disables the button and shows progress before it queues
            // ApproveContactTask.
            fragment.approveContact(fragment.selectedContact);
        }
    }
}
