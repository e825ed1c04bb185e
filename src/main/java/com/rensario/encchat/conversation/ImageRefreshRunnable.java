/*
 * Calls refresh on the video bubble binder reached through an ImageDisplayRunnable's task; it is
 * started on its own thread.
 */
package com.rensario.encchat.conversation;

class ImageRefreshRunnable implements Runnable {
    final ImageDisplayRunnable displayRunnable;

    ImageRefreshRunnable(ImageDisplayRunnable displayRunnable) {
        this.displayRunnable = displayRunnable;
    }

    @Override
    public void run() {
        this.displayRunnable.task.parentTask.refresh();
    }
}
