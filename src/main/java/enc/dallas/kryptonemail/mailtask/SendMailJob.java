/*
 * Background job that sends every Outbox message of the current account. It persists, needs the
 * network, and runs in the "send_mail" group. For each message, sendOutbox does the following in
 * order. It parses the recipients and collects their key ids plus the user's own. It resolves the
 * attachment files and may encrypt the body and the attachments. Then it sends through HtmlEmail,
 * and on success marks the message as sent and broadcasts updates. sendOutbox fills messageDb,
 * settings and attachments, and the helpers read them afterward, so it must run first. The context
 * lives in a static field set by the constructor. Because shouldReRunOnThrowable returns false, a
 * job that throws is not rerun.
 */
package enc.dallas.kryptonemail.mailtask;

import com.drasarex.sdk.log.Logger;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.Toast;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.FileCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.common.Delays;
import com.rensario.encchat.settings.AppSettings;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailServerHelper;
import enc.dallas.kryptonemail.account.MessageHandler;
import enc.dallas.kryptonemail.files.FileUtils;
import enc.dallas.kryptonemail.fragment.MailFoldersFragment;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;
import enc.dallas.kryptonemail.model.ServerSettings;
import enc.dallas.kryptonemail.text.HtmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.mail.HtmlEmail;

public class SendMailJob extends Job {

    private static final long serialVersionUID = 1L;
    /**
     * Static, so each new job replaces the context that onRun and the helpers read.
     */
    private static ContextRef contextHelper;
    /**
     * Reset for each message from its isSeen flag; it controls both the encryption and the file
     * cleanup after sending.
     */
    private Boolean encrypted;

    // Holds message references that were unable to be sent for some reason
    private List<MessageHeader> failedMessages = new ArrayList<MessageHeader>();
    /**
     * Assigned in sendOutbox before any helper that uses it is called.
     */
    private DatabaseHelper messageDb;
    private AccountPrefs settings;
    /**
     * The attachment list of the message being sent. prepareAttachments and encryptAttachments
     * change it in place, and the mail builder reads it.
     */
    private List<ServerSettings> attachments;

    public SendMailJob(Context context) {

        // Waits DELAY_SHORT before running, runs only with a network, and is kept across restarts.
        // Jobs in the "send_mail" group run one at a time.
        super(new Params(Delays.DELAY_SHORT)
                .requireNetwork().persist().groupBy("send_mail"));

        // Only the application context is kept, not the one passed in.
        contextHelper = new ContextRef(context.getApplicationContext());

    }

    /**
     * Builds a decrypting cipher for the user's own id, loads the key from the given text and
     * decrypts the file. The caller treats a null result as a failure and uses any other result as
     * the path of the plain file.
     */
    private String decryptAttachment(File attachment, String part) {

        String bj = ChatService.getCurrentJid(contextHelper.getContext());
        String[] thisJID = new String[1];
        thisJID[0] = bj;


        FileCipher fileCipher = new FileCipher(contextHelper.getContext(), thisJID, CipherAction.DECRYPT);

        fileCipher.loadKeyFromMessage(part);

        return fileCipher.decryptFile(attachment.getPath());
    }



    /**
     * Returns the attachment's path in the message's image directory. If the file is absent, the
     * message is fetched from the server first. For example, with a save directory "/img/5" and a
     * path "a.pdf", it returns "/img/5/a.pdf" once that file exists. It returns null when there is
     * no header, when any step of the download throws, or when the file is still missing.
     */
    private String resolveAttachmentPath(String path, MessageHeader emailHeader) {

        //IF THIS IS EMAIL, PROCEED TO DOWNLOAD THE ATTACHMENT(S), +  CONVERSION
        //DOWNLOAD FILE FROM EMAIL SERVER


        String fetchedPath = null;

        if (emailHeader != null) {

            AttachmentManager attachmentDownloader = new AttachmentManager();
            int messageNumber = emailHeader.getMessageNumber();
            String saveDir = FileUtils.getImageDirectory(emailHeader);


            String needPath = saveDir + "/" + path;
            if (!new File(needPath).exists()) {

                try {

                    // Both directories are created before the download so that it has somewhere to
                    // write.
                    new File(FileUtils.getImageDirectory(emailHeader)).mkdirs();
                    new File(FileUtils.getCopyDirectory(emailHeader)).mkdirs();

                    Message emailMessage = fetchMessage(messageNumber);

                    attachmentDownloader.downloadAttachment(emailMessage, saveDir + "/", path, false);



                } catch (Exception e) {
                    e.printStackTrace();

                    // Any failure to fetch or download ends the lookup with null; the caller then
                    // drops the attachment.
                    return fetchedPath;
                }
            }

            // If the file exists now it is available; otherwise the attachment couldn't
            // be retrieved.


            if (new File(needPath).exists()) {

                fetchedPath = needPath;
            }
        }

        return fetchedPath;
    }

    /**
     * Sends all Outbox messages
     */
    private void sendOutbox(Context context) {

        // settings and messageDb are assigned before the email check, because prepareAttachments
        // and fetchMessage read these fields later.
        if (context == null) return;
        // Gather list of messages to send
        settings = AccountPrefs.getInstance(context);
        String userEmail = settings.getEmailMap().get("email");
        messageDb = DatabaseHelper.getInstance(context);
        if(userEmail == null || userEmail.equals("")) return;


        int accountId = messageDb.queryAccountId(userEmail);

        ServerConfig serverConfig = messageDb.getServerByAccountEmail(userEmail);

        List<MessageHeader> messageHeaders = messageDb
                .getFolderMessages(accountId, "Outbox");
        AppLogger.logInfo(SendMailJob.class.getName(), "NUMBER OF OUTBOX MESSAGE" + String.valueOf(messageHeaders.size()));
        if(messageHeaders != null && messageHeaders.size() > 0) {

            // Send each message
            Collections.reverse(messageHeaders);
            // Messages are sent in the reverse of the order getFolderMessages returns.
            for (MessageHeader emailHeader : messageHeaders) {

                AppLogger.logInfo(SendMailJob.class.getName(), "Email start sending: " + emailHeader.getMessageNumber());

                if(emailHeader.isSeen()) {
                    encrypted = true;
                }
                else encrypted = false;

                // The to, cc and bcc lists are stored in the preview, snippet and summary fields.
                String to = emailHeader.getPreview();
                String cc = emailHeader.getSnippet();
                String bcc = emailHeader.getSummary();

                InternetAddress[] toAddresses = parseAddresses(to, context);
                InternetAddress[] ccAddresses = parseAddresses(cc, context);
                InternetAddress[] bccAddresses = parseAddresses(bcc, context);
                InternetAddress[] toAndCc = Validator.concat(toAddresses, ccAddresses);
                // Order is to, then cc, then bcc; every address in the list is looked up for a key
                // id.
                InternetAddress[] allAddresses = Validator.concat(toAndCc, bccAddresses);


                ArrayList<String> pubArray = new ArrayList<>();

                // A recipient gets a key entry only when its address maps to a JID and
                // hasEmptyRequest returns true. The sender's own JID is always appended last.
                for (int i = 0; i < allAddresses.length; i++) {


                    String jide = DbFacade.getTextByKey(context, allAddresses[i].getAddress());

                    if (jide != null && !jide.equals("")) {

                        if (DbFacade.hasEmptyRequest(context, jide))
                            pubArray.add(jide);
                    }
                }

                String myJID = ChatService.getCurrentJid(context);

                pubArray.add(myJID);

                String[] recipients = pubArray.toArray(new String[pubArray.size()]);


                // The list is reloaded for each message and replaces the previous message's list.
                attachments = messageDb.getAttachments(String.valueOf(emailHeader.getMessageNumber()));

                // prepareAttachments returns false only when messageDb is null during a
                // DownloadLater lookup. The message is then skipped and is neither sent nor
                // updated.
                if (!prepareAttachments(emailHeader.getMessageNumber()))
                    continue;


                // The body to send is read from the database by message number.
                String message_content = messageDb.getMessageHtml(emailHeader.getMessageNumber());

                AppLogger.logInfo("KMESSAGEHEADER_CONTENT", String.valueOf(emailHeader.getMessageNumber()));

                    // The cipher is created even for plain messages, but it is used only when
                    // encrypted is true.
                    FileCipher fileCipher = new FileCipher(context, recipients, CipherAction.ENCRYPT);

                    if (encrypted) {

                        // The account's stored password value is appended as the signature, after
                        // two newlines, below the cipher output.
                        String signiture = messageDb.getAccount(accountId).getPassword();


                        fileCipher.setInput(message_content);

                        String encryptedContent = fileCipher.getOutput() + "\n\n" + signiture;

                        // The first 50 characters of the encrypted text become the stored preview.
                        if (encryptedContent != null && encryptedContent.length() > 50)
                            emailHeader.setDateText(encryptedContent.substring(0, 50));
                        else emailHeader.setDateText(encryptedContent);

                        String htmlContent = HtmlUtils.wrapAsHtml(encryptedContent);

                        emailHeader.setToAddress(htmlContent);

                        // Attachments are encrypted only when the answered flag is set;
                        // MessageContentLoader sets that flag when a message has attachments.
                        if(emailHeader.getAnswered())
                            encryptAttachments(fileCipher, emailHeader);
                    }

                    else emailHeader.setToAddress(message_content);

                try {
                    // The sender is built from the account's server settings, the header's body
                    // and the current attachment list.
                    HtmlEmail sender = MessageHandler.buildMailSender(serverConfig, emailHeader, attachments);

                    try {

                        //HANDLE EMAIL SENDING STATE
                        sender.send();

                        // Mark where it was sent
                        emailHeader.setReplyTo("Sent");

                        // After a successful send, the answered flag is cleared if no attachments
                        // remain.
                        if(attachments.size() <= 0)
                            emailHeader.setAnswered(false);

                        messageDb.updateMessage(emailHeader.getMessageNumber(), emailHeader);

                        //send notifications to refresh the UI
                        notifySent(emailHeader);

                        AppLogger.logInfo(SendMailJob.class.getName(), "Email sent: " + emailHeader.getMessageNumber());

                        // The success is reported through logError with an event tag.
                        Logger.getInstance().logError(SendMailJob.class.getSimpleName(), "EMAIL_COMPOSE_SEND_SUCCESS", "Sent: " + emailHeader.getMessageNumber(), "MASKINGID", AppSettings.getActivationKey());

                    } catch (org.apache.commons.mail.EmailException e) {
                        // A failed message is recorded here, but its header is not updated.
                        failedMessages.add(emailHeader);
                        e.printStackTrace();
                    }

                    // For encrypted messages, the file at every attachment's current path is
                    // deleted, whether or not the send succeeded.
                    if(encrypted) deleteAttachmentFiles();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Encrypts each attachment file. It moves the result to the temp directory under a new name
     * and points the entry at it, adding an "_enc" suffix to the display name. Entries whose
     * encryption or move fails are removed after the loop, so the indices stay valid during it.
     */
    private void encryptAttachments(FileCipher f, MessageHeader emailHeader) {

        ArrayList<ServerSettings> deleteList = new ArrayList<ServerSettings>();


        for(int i = 0; i < attachments.size() ; i++) {



           String encryptedFile =  f.encryptFile(attachments.get(i).getHost());



            if(encryptedFile == null) {
                deleteList.add(attachments.get(i));
                AppLogger.logInfo(SendMailJob.class.getName(), "Cannot encrypt attachment: "+attachments.get(i).getHost());
                continue;
            }
            File needFile = new File(encryptedFile);
            String encFileName = needFile.getName();
            int messageID = emailHeader.getMessageNumber();
            // For example, message 12 and index 0 with an encrypted file "x.bin" give
            // "12_0_x.bin"; the index keeps names unique within one message.
            String newFileName = messageID+"_"+i+"_"+encFileName;
            String tDir = FileUtils.getTempDirectory();

            File newFile = new File(encryptedFile);
            String newFilePath = tDir +"/"+newFileName;
            // renameTo returns false when the move fails, for example across file systems; the
            // entry is then dropped.
            boolean state = newFile.renameTo(new File(newFilePath));

            if(!state) {
                deleteList.add(attachments.get(i));
                AppLogger.logInfo(SendMailJob.class.getName(), "Cannot rename attachment: "+encryptedFile);
                continue;
            }


            attachments.get(i).setHost(newFilePath);
            String oldname = attachments.get(i).getUsername();
            String addSuffix = FileUtils.addSuffixToName(oldname, "_enc");
            attachments.get(i).setUsername(addSuffix);


        }


        for(ServerSettings ss : deleteList)
            attachments.remove(ss);
    }


    /**
     * Sends a local broadcast intent to let all listeners know that a new message is available &
     * that outgoing messages have been sent.
     *
     * @param emailItem The message that was just sent and should leave the outbox
     */
    private void notifySent(MessageHeader emailItem) {
        // Sends three broadcasts: one with the sent message's id, and a count update each for its
        // new folder and for the Outbox.
        Bundle bundle = new Bundle();
        bundle.putString("EmailIDSent", String.valueOf(emailItem.getMessageNumber()));
        LocalBroadcastHelper.getInstance().sendBroadcast(contextHelper.getContext(), "new-email", bundle);

        Bundle folderExtras = new Bundle();
        folderExtras.putString(MailFoldersFragment.FOLDER_KEY, emailItem.getReplyTo());
        LocalBroadcastHelper.getInstance().sendBroadcast(contextHelper.getContext(), MailFoldersFragment.UPDATE_NUMBER_KEY, folderExtras);


        Bundle outboxExtras = new Bundle();
        outboxExtras.putString(MailFoldersFragment.FOLDER_KEY, "Outbox");
        LocalBroadcastHelper.getInstance().sendBroadcast(contextHelper.getContext(), MailFoldersFragment.UPDATE_NUMBER_KEY, outboxExtras);
    }


    private boolean isDownloadLater(String host) {
        return host.contains("DownloadLater_");
    }


    /**
     * Returns array of addresses in the parse addresses string.
     */
    private InternetAddress[] parseAddresses(String add, final Context context) {
        InternetAddress[] internet = new InternetAddress[0];

        // A missing list gives no addresses.
        if (add == null) return internet;

        try {
            // Semicolons become commas so either separator is accepted. On a parse error a toast
            // is shown on the main thread and no addresses are returned.
            add = add.replaceAll(";", ",");
            internet = InternetAddress.parse(add);
        } catch (AddressException e) {
            e.printStackTrace();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, KryptoApplication.getInstance().getResources().getString(R.string.email_notvalid), Toast.LENGTH_SHORT).show();
                }
            });
        }

        return internet;
    }

    /**
     * Reads the message id that follows "DownloadLater_" in the path, or -1.
     */
    private int parseDownloadLaterId(String host) {
        // For example, "/d/DownloadLater_42/f.pdf" yields 42. If no "/" follows the number, or the
        // text is not a number, substring or parseInt throws and -1 is returned.
        int msgId = -1;
        int start = host.indexOf("DownloadLater_") + "DownloadLater_".length();
        int end = host.indexOf("/", start);
        try {
            msgId = Integer.parseInt(host.substring(start, end));
        } catch (Exception e) {
        }

        return msgId;
    }

    /**
     * This prepares the pending attachments for sending.
     */
    private boolean prepareAttachments(int messageNumber) {

        // Entries whose file exists are kept unchanged, and missing files without the
        // DownloadLater marker are dropped. Missing DownloadLater files are fetched from their
        // source message and decrypted when needed. If any fetch or decryption fails, the entry is
        // dropped. The stored rows are then replaced to match the result.
        ArrayList<ServerSettings> cleanUp = new ArrayList<ServerSettings>();

        for (ServerSettings serverSettings : attachments) {
            // verify that the file exists on disk
            String host = serverSettings.getHost();
            if (!new File(host).exists()) {
                if (isDownloadLater(host)) {
                    if(messageDb == null) return false;
                    // fetch the attachment from the original message
                    int messageId = parseDownloadLaterId(serverSettings.getHost());

                    // getMessage may return no header; resolveAttachmentPath then returns null and
                    // the entry is dropped before the header is used.
                    MessageHeader EmailItem = messageDb.getMessage(messageId);
                    String fileName = FileUtils.getDecodedFileName(new File(serverSettings.getHost()));



                    String lookupPath = resolveAttachmentPath(fileName, EmailItem);


                    if (null == lookupPath) {

                        cleanUp.add(serverSettings);
                        continue;
                    }

                    File needFile = new File(lookupPath);


                    // If the source message's body holds the marker, the file is decrypted with
                    // the key text taken from that body.
                    boolean needDecrypt = hasEncryptedContent(EmailItem);

                    if(needDecrypt) {
                        String partContent = EmailItem.getToAddress();
                        String part = extractPreviewText(partContent);
                        String decrypt = decryptAttachment(needFile, part);

                        if(decrypt == null) {


                            cleanUp.add(serverSettings);
                            continue;
                        }

                        else lookupPath = decrypt;

                        needFile = new File(lookupPath);
                    }


                    serverSettings.setHost(lookupPath);
                    // The cast applies before the division, so the port field holds the size in
                    // whole kilobytes; for example, 5000 bytes gives 4.
                    serverSettings.setPort((int) needFile.length() / 1024);



                } else {
                    // The file is missing and cannot be downloaded later
                    cleanUp.add(serverSettings);
                    continue;
                }
            }
        }

        // Clean up
        for (int i = 0; i < cleanUp.size(); i++) {
            ServerSettings setting = cleanUp.get(i);
            attachments.remove(setting);
        }


        // The stored attachment rows are rewritten so that the database matches the cleaned list.
        replaceStoredAttachments(messageNumber);
        AppLogger.logInfo("SendEmailJob", "Attachments list sending: " + attachments.size());



        return true;
    }

    private boolean hasEncryptedContent(MessageHeader emailHeader) {
        return containsEncryptionMarker(emailHeader.getToAddress());
    }

    /**
     * Returns null when the marker is absent. A trailing "--##" is first completed to "--##--".
     * Then the text from the first marker through the end of the last one is converted from HTML
     * to plain text. For example, "abc--##--K--##" becomes "abc--##--K--##--", and the extracted
     * part is "--##--K--##--".
     */
    private String extractPreviewText(String partContent) {
        String protectedContent;

        if (!partContent.contains("--##--"))
            return null;

        if (partContent.endsWith("--##")) {
            String temp = partContent.substring(0, partContent.length() - 4);
            protectedContent = (temp + "--##--");
        } else {

            protectedContent = partContent;
        }



        String htmlPart = protectedContent.substring(protectedContent.indexOf("--##--"), protectedContent.lastIndexOf("--##--") + "--##--".length());


        try {

            return Html.fromHtml(htmlPart).toString();
        }
        catch (Exception e ) {}

        // Reached only if fromHtml throws; the whole protected text is then used as the key text.
        return protectedContent;

    }

    /**
     * Replaces the stored attachments of the message with the current list.
     */
    private void replaceStoredAttachments(int messageNumber) {
        // Old rows are deleted before the insert, so calling this again does not duplicate
        // entries.
        messageDb.deleteAttachments(messageNumber);

        for (ServerSettings newAttachment : attachments) {
            messageDb.insertAttachment(String.valueOf(messageNumber), newAttachment);
        }
    }

    /**
     * Fetches the Message object for a given message number.
     */
    private Message fetchMessage(int messageNumber)  {
        // Looks up the header and uses its mime-type field as the server id of the message. When
        // the account's server type contains "imap", it fetches over IMAP by numeric uid,
        // otherwise over POP3 by the id string. The result is null when there is no header, no id,
        // or a POP3 error.
        Message message = null;

        MessageHeader mailHeader = messageDb.getMessage(messageNumber);

        if (mailHeader != null) {
            String messageUid = mailHeader.getMimeType();
            String userEmail = settings.getEmailMap().get("email");

            ServerConfig serverConfig = messageDb.getServerByAccountEmail(userEmail);


            if (messageUid != null) {
                // getClientCert serves as the account email key here. The account counts as
                // exchange when its type is "EXCHANGE".
                boolean exchange = messageDb.getAccountByEmail(serverConfig.getClientCert()).getSignature().equalsIgnoreCase("EXCHANGE");

                if(serverConfig.getProxyPort().contains("imap"))
                {
                    // A non-numeric id throws NumberFormatException here; resolveAttachmentPath
                    // catches it and returns null.
                    long uid = Long.valueOf(messageUid);
                    message = new EmailServerHelper(serverConfig, exchange).getMessageByUid("inbox", uid);
                    return message;
                }

                try {
                    message = new EmailServerHelper(serverConfig, exchange).getPop3Message("inbox", messageUid);
                }
                catch (MessagingException e) {
                    e.printStackTrace();
                }


            }
        }

        return message;
    }



    private boolean containsEncryptionMarker(String toAddress) {

        return toAddress.contains("--##--");
    }


    private void deleteAttachmentFiles() {

        for(ServerSettings f : attachments)
        {

            new File(f.getHost()).delete();
        }
    }


    /**
     * Returning false means a throwing job is dropped instead of retried.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {

        return false;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {

        // Uses the context stored by the most recently constructed job.
        sendOutbox(contextHelper.getContext());
    }

    @Override
    protected void onCancel() {

    }
}
