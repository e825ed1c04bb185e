/*
 * Runnable that shows its MediaSaver's success toast on the thread of the handler that runs it.
 */
package com.rensario.encchat.action;

class SaveNotifier implements Runnable {
    final MediaSaver owner;

    SaveNotifier(MediaSaver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showSaveToast();
    }
}
