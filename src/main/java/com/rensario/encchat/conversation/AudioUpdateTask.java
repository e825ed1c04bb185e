package com.rensario.encchat.conversation;

class AudioUpdateTask implements Runnable {
    final AudioItemBinder binder;

    AudioUpdateTask(AudioItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        // Queued on the main thread by the binder's decrypt thread, once the duration is read.
        binder.refresh();
    }
}
