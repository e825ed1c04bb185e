/*
 * AsyncTask that sends every Outbox message of the current account. doInBackground passes the
 * stored context to the static sendOutbox. sendOutbox parses the recipients, gathers key ids,
 * optionally encrypts the body and the attachments, sends through HtmlEmail and marks each sent
 * message. All state is static, so it is shared by every instance and by direct calls to
 * sendOutbox. The result list is always empty, and onPostExecute does nothing with it.
 */
package enc.dallas.kryptonemail.mailtask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.FileCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailUtils;
import enc.dallas.kryptonemail.account.MessageHandler;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;
import enc.dallas.kryptonemail.model.ServerSettings;
import enc.dallas.kryptonemail.text.HtmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Handles sending messages from the Outbox folder
 */
public class SendOutboxTask extends AsyncTask<Void, Void, List<MessageHeader>> {

    /**
     * Static, so the most recently constructed task's activity is what doInBackground uses.
     */
    private static ContextRef contextHelper;
    /**
     * Static fields like this one are shared by every instance and by direct callers of
     * sendOutbox.
     */
    static Boolean encrypted;

    // Holds message references that were unable to be sent for some reason
    static List<MessageHeader> failedMessages = new ArrayList<MessageHeader>();
    static MessageHeader lastMessage;
    static MessageHeader currentMessage;
    static int retryCount = 0;
    /**
     * Set at the start of each sendOutbox call before anything uses it.
     */
    static DatabaseHelper messageDb;
    static AccountPrefs settings;
    static List<ServerSettings> attachments;

    public SendOutboxTask(Context application, Activity activity) {
        // The activity, not the application context, is kept; its resources are later used for the
        // error toast.
        contextHelper = new  ContextRef(activity);

    }


    /**
     * Sends all Outbox messages
     */
    public static void sendOutbox(Context context) {

        // Static, so it can be called without a task; each call reassigns the shared settings and
        // messageDb.
        if (context == null) return;
        // Gather list of messages to send
        settings = AccountPrefs.getInstance(context);
        String userEmail = settings.getEmailMap().get("email");
        messageDb = DatabaseHelper.getInstance(context);
        if (userEmail == null || userEmail.equals("")) return;


        int accountId = messageDb.queryAccountId(userEmail);

        ServerConfig serverConfig = messageDb.getServerByAccountEmail(userEmail);

        List<MessageHeader> messageHeaders = messageDb
                .getFolderMessages(accountId, "Outbox");

        if (messageHeaders != null && messageHeaders.size() > 0) {

            // Send each message
            Collections.reverse(messageHeaders);
            // Iterates in the reverse of the order getFolderMessages returns.
            for (MessageHeader emailHeader : messageHeaders) {

                if (emailHeader.isSeen()) {
                    encrypted = true;
                } else encrypted = false;

                String to = emailHeader.getPreview();
                String cc = emailHeader.getSnippet();
                String bcc = emailHeader.getSummary();


                Address[] toAddresses = parseAddresses(to, context);
                Address[] ccAddresses = parseAddresses(cc, context);
                Address[] bccAddresses = parseAddresses(bcc, context);

                Address[] toAndCc = Validator.concat(toAddresses, ccAddresses);
                Address[] allAddresses = Validator.concat(toAndCc, bccAddresses);

                ArrayList<String> pubArray = new ArrayList<>();
                //lookup all email addrs and obtain the key record
                for (int i = 0; i < allAddresses.length; i++) {


                    // The lookup key is the bare address, without any personal name.
                    String jide = EmailUtils.fetchAccountJid(context, ((InternetAddress) allAddresses[i]).getAddress());


                    // isEmpty covers both a null and an empty id.
                    if (!TextUtils.isEmpty(jide)) {

                        if (DbFacade.hasEmptyRequest(context, jide))
                            pubArray.add(jide);
                    }
                }


                String myJID = ChatService.getCurrentJid(context);


                // The user's own id is always the last entry in the recipient list.
                pubArray.add(myJID);
                String[] recipients = pubArray.toArray(new String[pubArray.size()]);


                attachments = messageDb.getAttachments(String.valueOf(emailHeader.getMessageNumber()));

                // Unlike the job, this reads the body from the header itself; when the message is
                // encrypted, the field is overwritten below with the wrapped ciphertext.
                String message_content = emailHeader.getToAddress();
                FileCipher fileCipher = new FileCipher(context, recipients, CipherAction.ENCRYPT);

                if (encrypted) {

                    String signiture = messageDb.getAccount(accountId).getPassword();

                    fileCipher.setInput(message_content);


                    // The account's stored password value is appended as the signature, after two
                    // newlines.
                    String encryptedContent = fileCipher.getOutput() + "\n\n" + signiture;


                    String htmlContent = HtmlUtils.wrapAsHtml(encryptedContent);
                    emailHeader.setToAddress(htmlContent);


                    // Each attachment is encrypted in place, and its entry is pointed at the
                    // encrypted output.
                    if (emailHeader.getAnswered()) {

                        for (int i = 0; i < attachments.size(); i++) {


                            AppLogger.logInfo("FILE PATH", attachments.get(i).getHost());
                            String encryptedFile = fileCipher.encryptFile(attachments.get(i).getHost());


                            AppLogger.logInfo("ENCRYPTED FILE PATH", encryptedFile);

                            attachments.get(i).setHost(encryptedFile);

                            String oldname = attachments.get(i).getUsername();

                            int dot = oldname.lastIndexOf(".");
                            // For example, "report.pdf" becomes "report_enc.pdf", "README" becomes
                            // "README_enc", and ".bashrc" (dot at 0) becomes "_enc.bashrc".
                            String newFile = dot < 0 ? oldname + "_enc" : oldname.substring(0, dot) + "_enc" + oldname.substring(dot);
                            attachments.get(i).setUsername(newFile);


                        }
                    }
                }

                try {
                    org.apache.commons.mail.HtmlEmail sender = MessageHandler.buildMailSender(serverConfig, emailHeader, attachments);

                    try {

                        //HANDLE EMAIL SENDING STATE
                        sender.send();

                        // Mark where it was sent
                        emailHeader.setReplyTo("Sent");

                        // On success only the folder and the stored header change; no broadcast is
                        // sent.
                        messageDb.updateMessage(emailHeader.getMessageNumber(), emailHeader);

                    } catch (org.apache.commons.mail.EmailException e) {
                        // A failure is only recorded in the shared static list; the message stays
                        // unchanged in the database.
                        failedMessages.add(emailHeader);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends the message
     */
    @Override
    protected List<MessageHeader> doInBackground(Void... params) {
        // Always returns this empty list; failures are kept only in failedMessages.
        List<MessageHeader> messageHeaders = new ArrayList<MessageHeader>();

        sendOutbox(contextHelper.getContext()); // Send messages

        return messageHeaders;
    }

    /**
     * Returns array of addresses in the parse addresses string.
     */
    public static Address[] parseAddresses(String add, final Context context) {
        // The runtime type is InternetAddress[], which the cast in sendOutbox relies on.
        InternetAddress[] internet = new InternetAddress[0];

        // A missing list gives no addresses.
        if (add == null) return internet;

        try {

            //USE JAVAX INTERNETADDRESS
            internet = InternetAddress.parse(add);
        } catch (AddressException e) {
            e.printStackTrace();

            // Called from doInBackground, so the toast is shown from the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The context is the one passed to sendOutbox, so when this runs from
                    // doInBackground, the toast uses the activity's resources.
                    Toast.makeText(context, context.getResources().getString(R.string.email_not_valid_address), Toast.LENGTH_SHORT).show();
                }
            });
        }

        return internet;
    }


    /**
     * Handles result of messages that were sent in the background.
     */
    @Override
    protected void onPostExecute(List<MessageHeader> succeedAndFailedMsgs) {


    }

}
