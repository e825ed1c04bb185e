/*
 * Thread that asks the call server to place a call to number, using message as the call
 * identifier. If the server returns a JSON object, the thread hands it to the controller's status
 * polling; a null response ends the thread with nothing more done.
 */
package com.rensario.enc.sip;

import org.json.JSONObject;

class CallStatusFetcher extends Thread {
    final OutgoingCallController controller;
    final String number;
    final String message;

    CallStatusFetcher(OutgoingCallController controller, String number, String message) {
        this.controller = controller;
        this.number = number;
        this.message = message;
    }

    public void run() {
        JSONObject responseObj = HttpCallHandle.getInstance(this.controller.context).makeCall(this.number, this.message);
        if (responseObj != null) {
            // Goes through the static bridge because pollCallStatus is private to
            // OutgoingCallController.
            OutgoingCallController.pollCallStatusFor(this.controller, responseObj, this.message);
        }
    }
}
