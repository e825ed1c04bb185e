/*
 * Appends the message stamped by SendMessageThread to the adapter and clears the input. Both steps
 * touch views, so it is posted to the UI thread.
 */
package com.rensario.encchat.conversation;

class SendResultRunnable implements Runnable {
    final SendMessageThread owner;

    SendResultRunnable(SendMessageThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.messageAdapter.appendMessage(this.owner.message);
        this.owner.activity.messageInput.setText(null);
    }
}
