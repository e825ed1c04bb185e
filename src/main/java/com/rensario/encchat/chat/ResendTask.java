/*
 * Runs the processor's pending resend rounds, then its onComplete hook, on whatever thread starts
 * it.
 */
package com.rensario.encchat.chat;

class ResendTask implements Runnable {

    final ResendPendingMsgProcessor processor;

    ResendTask(ResendPendingMsgProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        processor.processPending();
        processor.onComplete();
    }
}
