package com.rensario.encchat.conversation;

/**
 * Refreshable state objects
 *
 */
public interface Refreshable {

    /**
     * Called from worker threads by AudioRefreshTask and AudioUpdateTask, so any view work inside
     * must be posted to the UI thread.
     */
    void refresh();
}
