/*
 * Reports a busy status to the call server for the controller's account, pairing the outgoing
 * contact's phone number with the display name of the current incoming call.
 * OutgoingCallController starts it on its own thread.
 */
package com.rensario.enc.sip;

class BusyStatusTask implements Runnable {
    final OutgoingCallController controller;
    final IncomingCallController session;

    BusyStatusTask(OutgoingCallController controller, IncomingCallController session) {
        this.controller = controller;
        this.session = session;
    }

    @Override
    public void run() {
        HttpCallHandle.getInstance(this.controller.context).updateStatus(this.controller.accountId, this.controller.contact.getPhoneNumber(), this.session.getDisplayName(), "BUSY");
    }
}
