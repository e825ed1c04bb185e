package com.rensario.encchat.conversation;

class AudioUpdateTask implements Runnable {
    final AudioItemBinder binder;

    AudioUpdateTask(AudioItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        // Runs on a worker thread; refresh() must move any view work to the UI thread.
        binder.refresh();
    }
}
