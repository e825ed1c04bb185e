/*
 * Calls refresh on the video bubble binder reached through an ImageShowRunnable's task; it is
 * started on its own thread.
 */
package com.rensario.encchat.conversation;

class ImageShowRefreshRunnable implements Runnable {
    final ImageShowRunnable showRunnable;

    ImageShowRefreshRunnable(ImageShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void run() {
        this.showRunnable.task.parentTask.refresh();
    }
}
