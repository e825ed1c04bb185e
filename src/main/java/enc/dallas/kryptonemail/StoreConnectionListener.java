/*
 * Handles connection events on the store that CheckMailTask opens. An open syncs the mailbox for
 * the receiver's email and then closes the store; a disconnect closes it quietly. After every open
 * it posts NewEmailNotifier to the task's handler, whether or not a sync took place.
 */
package enc.dallas.kryptonemail;

import com.rensario.encchat.util.AppLogger;

import enc.dallas.kryptonemail.model.AccountOption;

import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;

class StoreConnectionListener implements ConnectionListener {
    final CheckMailTask task;
    final Store store;
    final AccountOption account;

    StoreConnectionListener(CheckMailTask task, Store store, AccountOption account){
        this.task = task;
        this.store = store;
        this.account = account;
    }

    @Override
    public void closed(ConnectionEvent connectionEvent) {
        AppLogger.logInfo("CLOSED", "CLOSED");
    }

    @Override
    public void disconnected(ConnectionEvent connectionEvent) {
        AppLogger.logInfo("DISCONNECTED", "DISCONNECTED");
        try{
            // Errors while closing after a disconnect are ignored.
            store.close();
        } catch (MessagingException ignore){
        }
    }

    @Override
    public void opened(ConnectionEvent connectionEvent) {
        AppLogger.logInfo("OPENED", "OPENED");

        // With no email set, syncing and closing are skipped, but the notifier is still posted
        // below.
        if(task.receiver.email != null){
            task.receiver.syncMailbox(task.receiver.email, task.receiver.deviceInfo.getContext());
            try{
                store.close();
            }catch (MessagingException e){
                e.printStackTrace();
            }
        }

        task.handler.post(new NewEmailNotifier(this));
    }
}
