/*
 * Posted by CheckMailTask when the login check fails. It fires an "ERROR" email notification for
 * receiver.email, but only if the account has notifications enabled.
 */
package enc.dallas.kryptonemail;

import enc.dallas.kryptonemail.model.AccountOption;

import com.rensario.encchat.notification.NotificationProcessor;

class ErrorNotifier implements Runnable{
    final CheckMailTask task;
    final AccountOption account;

    ErrorNotifier(CheckMailTask task, AccountOption account){
        this.task = task;
        this.account = account;
    }

    @Override
    public void run() {
        if(account.isNotifyEnabled())
            NotificationProcessor.fireEmailNotification(task.receiver.deviceInfo.getContext(),
                    null, "0", "ERROR", -1,
                    task.receiver.email);
    }
}
