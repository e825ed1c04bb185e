/*
 * Background job that approveContact queues on the executor pool after disabling the button and
 * showing progress; it hands the contact to ProfileSaveCallback, passing itself and the activity.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.model.contact.Contact;

class ApproveContactTask implements Runnable {
    final MaskingIdFragment fragment;
    final Contact contact;

    ApproveContactTask(MaskingIdFragment maskingIdFragment, Contact contact) {
        this.fragment = maskingIdFragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        new ProfileSaveCallback(this, fragment.activity).handleApproval(contact);
    }
}
