/*
 * Thread subclass that keeps a reference to the conversation activity it was built with.
 */
package com.rensario.encchat.conversation;

class ConversationWorkerThread extends Thread {
    final ConversationActivity_v3 activity;

    ConversationWorkerThread(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
