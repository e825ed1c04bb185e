/*
 * Waits five seconds on the thread that runs it, logs the message's consume count, then asks the
 * video bubble binder to refresh.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.AppLogger;

class DelayedLoadRunnable implements Runnable {
    final VideoBubbleBinder parentTask;
    final ConversationContentData message;

    DelayedLoadRunnable(VideoBubbleBinder parentTask, ConversationContentData message) {
        this.parentTask = parentTask;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000L);
            AppLogger.logInfo("Converastion_view_normalMsg", "debugAns:" + this.message.consumeCount());
        } catch (Exception e) {
        }
        // Reached even when the sleep is interrupted or logging throws, because the catch above is
        // empty.
        this.parentTask.refresh();
    }
}
