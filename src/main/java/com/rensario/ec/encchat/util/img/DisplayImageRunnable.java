/*
 * Runnable that turns the owning task's request key into an image path through the task's owner,
 * then displays it in the task's view with the owner's options.
 */
package com.rensario.ec.encchat.util.img;

/**
* Displays the image of the owning task's request.
*/
class DisplayImageRunnable implements Runnable {
    final ImgCacheLoadRunnable task;

    DisplayImageRunnable(ImgCacheLoadRunnable loadTask) {
        task = loadTask;
    }

    @Override
    public void run() {
        task.owner.displayWithOptions(task.owner.getImagePath(task.request.getImageKey()), task.view, task.owner.options);
    }
}
