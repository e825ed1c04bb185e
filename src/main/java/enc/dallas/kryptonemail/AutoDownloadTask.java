/*
 * Background job that WifiReceiver.onReceive starts on a new thread. It copies the stored account
 * email into the receiver, then runs the attachment download, guarded by the static downloading
 * flag that every WifiReceiver shares.
 */
package enc.dallas.kryptonemail;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;

import enc.dallas.kryptonemail.account.AccountPrefs;

class AutoDownloadTask implements Runnable {
    final WifiReceiver receiver;
    final Context context;

    AutoDownloadTask(WifiReceiver receiver, Context context){
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        String email;
        AccountPrefs accountPrefs = AccountPrefs.getInstance(context);
        email = accountPrefs.getEmailMap().get("email");

        receiver.email = email;

        AppLogger.logInfo("KryptonEmail", "Get audo download alarm broadcast!");
        // compareAndSet lets only one thread start a download. A broadcast that arrives while a
        // download is running skips the work instead of waiting, and the flag is cleared once
        // downloadNewAttachments returns.
        if(WifiReceiver.downloading.compareAndSet(false, true)){
            receiver.downloadNewAttachments(context);
            WifiReceiver.downloading.lazySet(false);
        }
    }
}
