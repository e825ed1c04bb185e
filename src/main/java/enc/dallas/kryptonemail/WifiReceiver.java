/*
 * Downloads pending email attachments while Wi-Fi is connected. onReceive hands each broadcast to
 * an AutoDownloadTask on a new thread, which sets email and calls downloadNewAttachments while
 * holding the static downloading flag. That method loads the account through loadAccount and asks
 * the database for messages with pending attachments. It then passes them through
 * notifyAndDownload to downloadAllAttachments, which fetches each message from the server by UID
 * over IMAP or POP3. downloadAttachment saves the files and updates the database. The account
 * fields are shared instance state, reloaded before every message.
 */
package enc.dallas.kryptonemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailServerHelper;
import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.AccountOption;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.Message;
import javax.mail.MessagingException;

public class WifiReceiver extends BroadcastReceiver {
    /**
     * Set by AutoDownloadTask before each download; loadAccount uses it to find the server config.
     */
    String email;
    /**
     * These three fields are filled by loadAccount and replaced on every call, including once per
     * message during downloadAllAttachments.
     */
    private AccountConfig protocolSettings;
    private ServerConfig serverSettings;
    private AccountOption account;

    /**
     * Stays -1 until loadAccount has run.
     */
    private int accountId = -1;
    private DatabaseHelper database;
    /**
     * Static, so every receiver instance shares it; AutoDownloadTask claims it with compareAndSet
     * so downloads never overlap.
     */
    static AtomicBoolean downloading = new AtomicBoolean(false);

    /**
     * Logs how many messages will be processed, builds the server helper and starts the download.
     * It reads protocolSettings and serverSettings, so loadAccount must have succeeded first.
     */
    private void notifyAndDownload(List<MessageHeader> messages, Context context){
        StringBuilder builder = new StringBuilder();
        builder.append(KryptoApplication.getInstance().getResources()
                .getString(R.string.process_downloading));
        // The count sits between the two resource strings, so three messages log as the
        // process_downloading text, then 3, then the msg text.
        builder.append(messages.size()).append(KryptoApplication
                .getInstance().getResources().getString(R.string.msg));

        AppLogger.logInfo("KryptonEmail", builder.toString());

        boolean b;
        // A signature of "EXCHANGE", in any letter case, passes true as the helper's flag; any
        // other value passes false.
        b = protocolSettings.getSignature().equalsIgnoreCase("EXCHANGE");
        EmailServerHelper serverHelper = new EmailServerHelper(serverSettings, b);

        downloadAllAttachments(messages, context, serverHelper, serverSettings);
    }

    /**
     * Loads settings, server config and options for the last account id, finding the server by the
     * email field. It returns true only if all three are found.
     */
    private boolean loadAccount(Context context){
        database = DatabaseHelper.getInstance(context);
        accountId = database.getLastAccountId();
        protocolSettings = database.getAccount(accountId);
        serverSettings = database.getServerByAccountEmail(email);
        account  = database.getAccountOptions(accountId);

        return (protocolSettings != null && serverSettings != null && account != null);

    }

    /**
     * Runs only when Wi-Fi is connected and loadAccount succeeds. A null or empty pending list
     * does nothing, and any exception is logged rather than thrown.
     */
    final void downloadNewAttachments(Context context){
        try{
            if(isNetworkConnected(context)){
                if(loadAccount(context)){
                    List<MessageHeader> messages =
                            database.getPendingAttachmentMessages(accountId);

                    if (messages != null && messages.size() > 0){
                        notifyAndDownload(messages, context);
                    }
                }
            }
        }catch (Exception ex){
            AppLogger.logException(WifiReceiver.class.getSimpleName(), ex);
        }
    }

    /**
     * Only the Wi-Fi network is checked, so a connection over mobile data alone gives false, as
     * does a missing ConnectivityManager.
     */
    private boolean isNetworkConnected(Context context){
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    /**
     * Because the account is reloaded on each call, a change to getNotifyOnSend during a download
     * takes effect at the next message.
     */
    private boolean isAutoDownloadEnabled(Context context){
        if (loadAccount(context)){
            return account.getNotifyOnSend();
        }
        return false;
    }

    /**
     * Saves one message's attachments into the header's folder under dir, then marks the header
     * recent and writes it back through updateMessage. A null header or message does nothing, and
     * IOException from the fetch reaches the caller.
     */
    public void downloadAttachment(MessageHeader header, Message message, Context context,
                                          String dir) throws IOException {

        if(header != null && message != null){
            boolean isDir = true;
            AttachmentManager attachmentDownloader = new AttachmentManager();
            // dir is joined without a separator, so it must end with one, as the path from
            // downloadAllAttachments does.
            File file = new File(dir + header.getFolder());
            if(!file.exists()){
                try {
                    // mkdir creates only the last level, so the parent directory must already
                    // exist. If creation fails, isDir is false and the download is skipped with a
                    // log entry.
                    isDir = file.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(isDir){
                try {
                    attachmentDownloader.fetchAttachments(message, header, dir + header.getFolder()
                            + "/");
                    // The header is marked and saved only after fetchAttachments returns; a
                    // MessagingException leaves it unchanged.
                    header.setRecent(true);
                    DatabaseHelper.getInstance(context).updateMessage(header.getMessageNumber(),
                            header);
                }catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
            else
                AppLogger.logInfo("Wifi receiver: ", "Download file fail: " + file.getPath());
        }
    }

    /**
     * Processes messages one by one. Before each, it rechecks Wi-Fi and the auto-download setting;
     * if either fails, it cancels all AttachmentManager downloads and stops the loop.
     */
    public void downloadAllAttachments(List<MessageHeader> messages, Context context,
                                              EmailServerHelper serverHelper, ServerConfig mailAccount) {
        for (MessageHeader messageNumber : messages) {
            if(!isNetworkConnected(context) || !isAutoDownloadEnabled(context)){
                AttachmentManager.cancelAllDownloads();
                break;
            }

            if (messageNumber != null) {
                // The value from getMimeType is used as the message UID; a header where it is null
                // is skipped.
                String messageUid = messageNumber.getMimeType();

                if (messageUid != null) {
                    DataAccessUtil.checkCodeDir();
                    DataAccessUtil.checkSubDir("EncChat Email Images/");

                    String dir = Environment.getExternalStorageDirectory()
                            + DataAccessUtil.ROOT_DIR
                            + "EncChat Email Images/";

                    // A server whose getProxyPort contains "imap", which includes "imaps", is read
                    // by numeric UID. Any other value goes through the POP3 lookup by UID string.
                    if (mailAccount.getProxyPort().contains("imap")) {
                        // Long.valueOf throws on a non-numeric UID, and nothing here catches it.
                        // When called through downloadNewAttachments, this ends the loop and the
                        // exception is logged there.
                        Message message = serverHelper.getMessageByUid
                                ("inbox", Long.valueOf(messageUid));
                        if (message != null) {
                            try {
                                downloadAttachment(messageNumber, message, context, dir);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        try {
                            Message message = serverHelper.getPop3Message("inbox", messageUid);
                            if (message != null) {
                                try {
                                    downloadAttachment(messageNumber, message, context, dir);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (MessagingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast starts a new thread, so onReceive returns at once; overlapping runs are
        // turned away by the downloading flag.
        AutoDownloadTask task = new AutoDownloadTask(this, context);
        Thread thread = new Thread(task);
        thread.start();
    }
}
