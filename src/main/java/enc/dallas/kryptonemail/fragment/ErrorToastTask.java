/*
 * Fires an email error notification for the save task's account with the given code;
 * SaveMessageTask builds it and passes it to runOnUiThread.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.notification.NotificationProcessor;

class ErrorToastTask implements Runnable {

    final int errorCode;
    final SaveMessageTask task;

    ErrorToastTask(SaveMessageTask task, int errorCode) {
        this.task = task;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        NotificationProcessor.fireEmailNotification(task.context, null, "0", "ERROR", errorCode, task.messageId);
    }
}
