/*
 * Reloads the conversation's messages through reloadMessagesStatic with false, reaching the
 * activity via owner.listener. When built with reload true, it returns before reloading.
 */
package com.rensario.encchat.conversation;

class DeferredReloadTask implements Runnable {
    private final BlockRunnable owner;
    private final boolean reload;

    DeferredReloadTask(BlockRunnable owner, boolean reload) {
        this.owner = owner;
        this.reload = reload;
    }

    public void run() {
        this.owner.listener.activity.getFileMessageId();
        if (reload)
            return;
        ConversationActivity_v3.reloadMessagesStatic(owner.listener.activity, false);
    }
}
