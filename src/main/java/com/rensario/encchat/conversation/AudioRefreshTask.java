/*
 * Calls refresh() on the given AudioDecryptTask's binder, on whichever thread runs it.
 */
package com.rensario.encchat.conversation;

class AudioRefreshTask implements Runnable {
    final AudioDecryptTask task;

    AudioRefreshTask(AudioDecryptTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.binder.refresh();
    }
}
