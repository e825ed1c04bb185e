package com.rensario.encchat.conversation;

/**
 * Refreshable state objects
 *
 */
public interface Refreshable {

    /**
     * Called from a worker thread by AudioRefreshTask and from the main thread by AudioUpdateTask,
     * so any view work inside must be posted to the UI thread.
     */
    void refresh();
}
