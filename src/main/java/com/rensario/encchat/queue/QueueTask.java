package com.rensario.encchat.queue;

/**
 * All task used in background loading and process
 */

public interface QueueTask extends Runnable {
    /**
     * Implementations call onComplete and onFail from their own run; the queues shown never call
     * them.
     */
    public void onComplete();

    public void onFail();

    /**
     * May return null, as ReadMessageProcessor does.
     */
    public String getTaskId();

}
