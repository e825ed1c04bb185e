/*
 * Contract for queued message jobs with start and finish hooks and an id.
 */
package com.rensario.encchat.conversation;

public interface MessageTask extends Runnable {
    void onStart();
    void onFinish();
    String getMessageId();
}
