/*
 * Selects the position equal to the row count, which moves the list to its end, then runs
 * afterScroll, if present, on a new thread.
 */
package com.rensario.encchat.conversation;

class ScrollToEndTask implements Runnable {
    private final NotifyThenScrollTask task;

    ScrollToEndTask(NotifyThenScrollTask task) {
        this.task = task;
    }

    public void run() {
        task.activity.messageList.setSelection(task.activity.messageList.getCount());
        if (task.afterScroll != null)
            (new Thread(task.afterScroll)).start();
    }
}
