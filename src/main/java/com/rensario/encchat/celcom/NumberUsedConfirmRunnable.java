/*
 * Body of the thread started by NumberUsedConfirmListener: continues the login request for the
 * confirmed number, reading both number forms from that listener.
 */
package com.rensario.encchat.celcom;

class NumberUsedConfirmRunnable implements Runnable {
    final NumberUsedConfirmListener parent;
    
    NumberUsedConfirmRunnable(final NumberUsedConfirmListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        this.parent.activity.handleNumberCheckResult(this.parent.number, this.parent.phoneNumber);
    }
}
