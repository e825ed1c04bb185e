/*
 * Invalidates the task's ImageView so that it redraws, ignoring any exception; ViewRefreshTask
 * posts it to the UI thread.
 */
package com.rensario.encchat.conversation;

class ViewInvalidateTask implements Runnable {
    final ViewRefreshTask task;

    ViewInvalidateTask(ViewRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.imageView.invalidate();
        } catch (Exception ex) {
        }
    }
}
