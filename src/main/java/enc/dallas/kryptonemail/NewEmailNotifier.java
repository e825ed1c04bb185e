/*
 * Posted to the handler after a store opens. When the receiver holds new message summaries, it
 * announces them with a local "new-email" broadcast and a refresh broadcast, and, if the account
 * allows, a system notification. It reads the summaries and saved UIDs held on the receiver.
 */
package enc.dallas.kryptonemail;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.notification.NotificationProcessor;

class NewEmailNotifier implements Runnable {
    final StoreConnectionListener listener;

    NewEmailNotifier(StoreConnectionListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        // An empty summary list means there is nothing to announce, so no broadcast or
        // notification is sent.
        if(listener.task.receiver.newMessageSummaries.size() > 0){
            AppLogger.logInfo("FIRE NOTIFICATION", "Success");

            Intent intent = new Intent("new-email");
            // The extra carries the count, for example 3 for three summaries; the saved UIDs go
            // under "listId".
            intent.putExtra("message", listener.task.receiver.newMessageSummaries.size());
            intent.putStringArrayListExtra("listId", listener.task.receiver.savedMessageUids);
            LocalBroadcastManager.getInstance(listener.task.receiver.deviceInfo.getContext())
                    .sendBroadcast(intent);

            LocalBroadcastHelper.getInstance().sendBroadcast(listener.task.receiver.deviceInfo.getContext(), MainActivity.XMPP_REFRESH_ACTION, null);

            if(listener.account.isNotifyEnabled()){
                NotificationProcessor.fireEmailNotification(listener.task.receiver.deviceInfo.getContext(),
                        listener.task.receiver.newMessageSummaries,
                        listener.task.receiver.savedMessageUids.get(0),
                        "EMAIL",
                        0, listener.task.receiver.email);
            }
        }
    }
}
