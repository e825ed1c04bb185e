/*
 * Dismisses the save task's loading screen; SaveMessageTask queues it on the UI thread as its last
 * step.
 */
package enc.dallas.kryptonemail.fragment;

class CompletionNotifier implements Runnable {
    final SaveMessageTask task;

    CompletionNotifier(SaveMessageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.completion.dismissDialog();
    }
}
