/*
 * Loads one received message's body and attachments in the background, on a thread that calls run.
 * It records attachment entries, and it may download the attachment files when the account allows
 * the size and the device is on Wi-Fi. It stores the HTML body and a 50-character plain-text
 * preview, then broadcasts an "update-description" intent and a refresh. Every loader shares the
 * static counters in LoadHTMLContentReceiver: each run adds one to loadedCount. When loadedCount
 * reaches messagesCount, the batch state is reset.
 */
package enc.dallas.kryptonemail.mailtask;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

import enc.dallas.kryptonemail.LoadHTMLContentReceiver;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.MessageHandler;
import enc.dallas.kryptonemail.fragment.ReceiveEmailFragment;
import enc.dallas.kryptonemail.model.AccountOption;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerSettings;
import enc.dallas.kryptonemail.text.HtmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

public class MessageContentLoader implements Runnable {

    private MessageHeader mailItem;
    private Message mimeMessage;
    private Context context;

    public MessageContentLoader(MessageHeader mailItem, Message mimeMessage, Context context) {
        this.mailItem = mailItem;
        this.mimeMessage = mimeMessage;
        this.context = context;
    }

    /**
     * Counts this message as processed. The increment is guarded by the class lock, so loaders
     * running on several threads do not lose counts.
     */
    private void setLoadedParameter() {
        synchronized (MessageContentLoader.class) {
            LoadHTMLContentReceiver.loadedCount++;
        }
    }

    /**
     * Ends a loading batch: it clears the loading and sync flags, zeroes the shared counter and
     * empties the pending list. It runs when there is no current account, or when the last
     * expected message of the batch has been processed.
     */
    private void initLoadingHashMap(AccountPrefs settings) {
        settings.setLoadingState(false);
        settings.setSyncState(false);
        LoadHTMLContentReceiver.loadedCount = 0;
        ReceiveEmailFragment.PENDING_EMAILS.clear();
    }

    private void downloadContentAttachments(MessageHeader mailItem, Message mimeMessage) {

        // The count is taken before any early return, so every run that reaches this method counts
        // toward the batch total.
        setLoadedParameter();
        if(context != null) {
            AccountPrefs settings = AccountPrefs.getInstance(context);

            int accountId = settings.getCurrentAccountId();

            // A negative id means no account is selected, so the batch is reset and nothing is
            // stored or broadcast.
            if (accountId < 0) {
                initLoadingHashMap(settings);
                return;
            }

            DatabaseHelper messageDb = DatabaseHelper.getInstance(context);
            // Base directory for the saved files; the message's folder name and a slash are
            // appended to it below.
            String savePath = Environment.getExternalStorageDirectory()+ DataAccessUtil.ROOT_DIR + "EncChat Email Images/";
            // Stays true only when peekAttachments returns a non-empty list. A null or empty
            // result, or an exception while peeking, sets it to false.
            boolean hasAttachment = true;

            AttachmentManager attachmentDownloader = new AttachmentManager();

            try {

                List<ServerSettings> list = attachmentDownloader.peekAttachments(mimeMessage, mailItem, savePath+mailItem.getFolder()+"/");


                if(list != null && list.size() > 0) {



                    //IF THIS MESSAGE HAS ATTACHMENT(S) SET ANSWERED TO TRUE


                    try {
                        mailItem.setAnswered(true);

                        // The header is saved first, then each attachment entry is stored under
                        // the message number as a string.
                        messageDb.updateMessage(mailItem.getMessageNumber(), mailItem);

                        for(ServerSettings serverSettings: list)
                            messageDb.insertAttachment(String.valueOf(mailItem.getMessageNumber()), serverSettings);
                    } catch (NullPointerException e) {
                        // storing failed, but the message still has attachments
                    }
                }
                else hasAttachment = false;
            } catch (IOException  | MessagingException | NullPointerException e) {
                hasAttachment = false;
            }


            // When no options are stored for the account, the size check and the download are
            // skipped, but the body is still stored below.
            AccountOption options = messageDb.getAccountOptions(accountId);

            if (options != null) {
                // download only if the size is under
                // specified user limit
                int maxBytes = options.getMaxMessages();

                try {
                    long messageSizeInBytes = mimeMessage.getSize();
                    if (messageSizeInBytes <= maxBytes) {


                        // Attachments are fetched only when the connectivity mode is MODE_WIFI.
                        if(Validator.getConnectivityMode(context) == Validator.MODE_WIFI) {


                            String fullPath = savePath + mailItem.getFolder() + "/";

                            File mediaStorageDir = new File(fullPath);
                            if (!mediaStorageDir.exists()) {
                                // The result of mkdirs is ignored; if the directory cannot be
                                // made, the fetch below fails with an IOException that is only
                                // printed.
                                mediaStorageDir.mkdirs();
                            }

                            try {
                                attachmentDownloader.fetchAttachmentsNoVerify(mimeMessage, mailItem, fullPath );
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The header is flagged and saved once the fetch has been tried, even
                            // when the fetch threw an IOException.
                            mailItem.setRecent(true);
                            messageDb.updateMessage(mailItem.getMessageNumber(), mailItem);
                        }

                    }

                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }


            // A null result skips the body and preview update but still sends the broadcasts in
            // the else branch.
            String htmlContent = MessageHandler.readContent(mimeMessage);

            if (htmlContent != null) {

                mailItem.setToAddress(htmlContent);

                String txtDescription = "";

                // For the loader's error marker, the marker text is still stored as the body, but
                // the preview stays empty.
                if (!htmlContent.equalsIgnoreCase("#ONE_KRYPTO_@Error_when_loading_content@")) {


                    String result = HtmlUtils.stripHtml(htmlContent);

                    // For example, 120 characters of stripped text give a preview of the first 50,
                    // and 30 characters are kept whole; a null result gives a null preview.
                    if (result != null && result.length() > 50) {
                        txtDescription = result.substring(0, 50);
                    } else {
                        txtDescription = result;
                    }

                }

                mailItem.setDateText(txtDescription);

                AppLogger.logInfo("GETTING THE CONTENT 4", "" + mailItem.getMessageNumber());

                messageDb.updateMessageBodies(mailItem.getMessageNumber(), htmlContent, txtDescription);

                Intent intent = new Intent("update-description");

                // This check runs after this message's own increment. For example, with
                // messagesCount 3, the third finished loader resets the batch before it
                // broadcasts.
                if (LoadHTMLContentReceiver.loadedCount >= LoadHTMLContentReceiver.messagesCount) {

                    initLoadingHashMap(settings);

                }

                // Receivers of "update-description" read these three extras.
                intent.putExtra("messageID", mailItem.getMessageNumber());
                intent.putExtra("previewText", txtDescription);
                intent.putExtra("hasATT", hasAttachment);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                LocalBroadcastHelper.getInstance().sendBroadcast(context, MainActivity.XMPP_REFRESH_ACTION, null);
            } else {
                // Same broadcast as above, but with an empty preview, because no body was read.
                Intent intent = new Intent("update-description");


                if (LoadHTMLContentReceiver.loadedCount >= LoadHTMLContentReceiver.messagesCount) {
                    initLoadingHashMap(settings);

                }


                intent.putExtra("messageID", mailItem.getMessageNumber());
                intent.putExtra("previewText", "");
                intent.putExtra("hasATT", hasAttachment);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                LocalBroadcastHelper.getInstance().sendBroadcast(context, MainActivity.XMPP_REFRESH_ACTION, null);
            }

        }


    }

    @Override
    public void run() {

        // If either input is missing, nothing happens, and this message is never counted toward
        // loadedCount.
        if(mailItem != null && mimeMessage != null) {
            downloadContentAttachments(mailItem, mimeMessage);
        }
    }


}
