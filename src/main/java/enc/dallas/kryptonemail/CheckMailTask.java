/*
 * Checks an account for new mail when a network is available. It loads the last account's options
 * and the server config for receiver.email, checks the login through EmailServerHelper, and only
 * then connects a JavaMail Store. The mailbox sync itself runs in StoreConnectionListener once the
 * store reports it is open; a failed login check posts ErrorNotifier to the handler instead. The
 * database helper is stored on the receiver, where later code can reuse it.
 */
package enc.dallas.kryptonemail;

import android.os.Handler;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailServerHelper;
import enc.dallas.kryptonemail.files.NetworkChecker;
import enc.dallas.kryptonemail.model.AccountOption;
import enc.dallas.kryptonemail.model.ServerConfig;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;

class CheckMailTask implements Runnable {
    final AlarmReceiver receiver;
    final Handler handler;

    CheckMailTask(AlarmReceiver receiver, Handler handler){
        this.receiver = receiver;
        this.handler = handler;
    }

    @Override
    public void run() {
        // With no connection the task ends without touching the database or posting anything.
        Boolean isNetworkConnected = new NetworkChecker(receiver.deviceInfo.getContext()).isConnected();
        if(isNetworkConnected){
            int accountId;

            receiver.mailDatabase= DatabaseHelper.getInstance(receiver.deviceInfo.getContext());
            accountId = receiver.mailDatabase.getLastAccountId();
            AccountOption account = receiver.mailDatabase.getAccountOptions(accountId);
            // The server is looked up by receiver.email, not by accountId, so the receiver's email
            // decides which server is used. A null config ends the task silently.
            ServerConfig serverConfig = receiver.mailDatabase.getServerByAccountEmail(receiver.email);

            if(serverConfig != null){
                // A protocol of "imap", in any letter case, is rewritten to "imaps", JavaMail's
                // SSL provider name, before the store is created.
                if(serverConfig.getProxyPort().equalsIgnoreCase("imap"))
                    serverConfig.setProxyPort("imaps");

                Properties props = System.getProperties();
                Session session = Session.getInstance(props,null);
                Store store;

                try{
                    store = session.getStore(serverConfig.getProxyPort());
                    // The listener is attached before connecting, so the opened event that
                    // triggers syncing is not missed.
                    store.addConnectionListener(new StoreConnectionListener(this, store, account));

                    if(!store.isConnected()){
                        String smtpUser = serverConfig.getSmtpUser();
                        String smtpPass = serverConfig.getSmtpPass();
                        String imapHost = serverConfig.getSmtpHost();
                        String imapProtocol = serverConfig.getProxyPort();
                        String imapPort = serverConfig.getClientCert();

                        EmailServerHelper helper = new EmailServerHelper();
                        int loginStatus = helper.checkLogin(smtpUser, smtpPass,imapPort,imapHost,
                                imapProtocol,
                                serverConfig.getDraftsFolder());

                        // Only statusOk leads to connect. Any other status posts ErrorNotifier,
                        // and exceptions from either step are printed and dropped.
                        if(loginStatus == EmailServerHelper.statusOk)
                            store.connect(smtpUser, imapPort, imapHost);
                        else
                            handler.post(new ErrorNotifier(this, account));
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
