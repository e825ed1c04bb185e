/*
 * Repeats the verification request with the activity's account id and full phone number, read at
 * the moment the runnable runs.
 */
package com.rensario.encchat.celcom;

class ResendRunnable implements Runnable {
    
    final ResendClickListener listener;
    
    ResendRunnable(ResendClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        this.listener.activity.handleVerificationResponse(
        this.listener.activity.accountId, this.listener.activity.fullPhoneNumber);
    }
}
