/*
 * Handles an alarm broadcast that carries an account email in the "email" extra. It registers
 * JavaMail MIME handlers and, unless AccountPrefs reports a sync in progress, stamps the last-sync
 * time and runs a CheckMailTask on a new thread. syncMailbox fetches an account's messages over a
 * window from one day back to one day ahead, skipping any already stored by UID or message-ID.
 * Each new message is stored with a folder label, a 50-character text preview and attachment
 * metadata. Attachments are fully downloaded only under the size and Wi-Fi conditions, and each
 * new message adds a summary and a row id to the instance lists.
 */
package enc.dallas.kryptonemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.Validator;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.MessageHandler;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.AccountOption;
import enc.dallas.kryptonemail.model.EmailSummary;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;
import enc.dallas.kryptonemail.model.ServerSettings;
import enc.dallas.kryptonemail.text.HtmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Message;
import javax.mail.MessagingException;

public class AlarmReceiver extends BroadcastReceiver {
  String email;
  DatabaseHelper mailDatabase;
  /**
   * Holds the database row ids of messages stored by syncMailbox, as strings, not server UIDs.
   * This list and newMessageSummaries grow by one per stored message and are not cleared in this
   * class.
   */
  ArrayList<String> savedMessageUids = new ArrayList<String>();
  List<EmailSummary> newMessageSummaries = new ArrayList<EmailSummary>();
  /**
   * Set in onReceive and read by syncMailbox. There a local AccountConfig also named account
   * shadows it, so the per-message check uses this.account.
   */
  AccountPrefs account;
  ContextRef deviceInfo;

  /**
   * Uses Calendar.HOUR, the 12-hour field, with no zero padding. For example, 1:05:09.007 PM
   * becomes "1:5:9:7".
   */
  private String formatTime(long timeInMilli) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeInMilli);
    return String.valueOf(calendar.get(Calendar.HOUR)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":"
        + String.valueOf(calendar.get(Calendar.SECOND)) + ":" + String.valueOf(calendar.get(Calendar.MILLISECOND));
  }

  /**
   * Records the current time as the last sync before starting the thread. new Handler() binds to
   * the calling thread's looper, which is the main thread when called from onReceive, so
   * CheckMailTask can post back to it.
   */
  private void startAutoSync() {
    long timeInMillis = Calendar.getInstance().getTimeInMillis();
    AppLogger.logInfo("Robin: AutoSync: LastSync____", formatTime(account.getLastSync()));
    AppLogger.logInfo("Robin: AutoSync: UpdateTime__", formatTime(timeInMillis));
    account.setLastSync(timeInMillis);
    CheckMailTask checkMailTask = new CheckMailTask(this, new Handler());
    new Thread(checkMailTask).start();
  }

  /**
   * Works per message and relies on the mailDatabase field and on this.account being set; a null
   * email does nothing. Failures of one message are caught and logged so the loop continues, while
   * IOException or MessagingException ends the whole run.
   */
  final void syncMailbox(String email, Context context) {
    MessageHandler messageHandler = new MessageHandler();
    AppLogger.logInfo("ALARM FIRE", "TRUE");
    if (email != null) {
      try {
        ServerConfig serverConfig = mailDatabase.getServerByAccountEmail(email);
        int accountId = mailDatabase.queryAccountId(email);
        AccountOption options = mailDatabase.getAccountOptions(accountId);
        AccountConfig account = mailDatabase.getAccountByEmail(email);
        // The window is 48 hours, from now minus one day to now plus one day; the end time is
        // passed before the start time.
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DATE, 1);
        long endDateTime = endDate.getTimeInMillis();
        long lastSyncValue = mailDatabase.getLatestReceivedDate(accountId);
        AppLogger.logInfo("LAST SYNC VALUE", new Date(lastSyncValue).toString());
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DATE, -1);
        long startDateTime = startDate.getTimeInMillis();
        // The last boolean is true only when the account's signature equals "EXCHANGE", ignoring
        // case.
        Message[] messages =
            messageHandler.fetchMessages(serverConfig, endDateTime, startDateTime, account.getSignature()
                .equalsIgnoreCase("EXCHANGE"), null);
        int timeout = account.getTimeout();
        AppLogger.logInfo("EMAIL KEEPING", timeout + "");
        // A null or empty fetch ends the sync with nothing stored.
        if (messages == null)
          return;
        if (!(messages.length > 0))
          return;
        int emailCount = messages.length;
        AppLogger.logInfo("Number of emails in mailbox ", emailCount + "");
        int count = 1;
        for (int i = 0, size = messages.length; i < size; i++) {
          Message message = messages[i];
          // Checked again for each message, so if the current account id becomes -1 during the
          // run, the loop stops before the next message.
          int currentAccountId = this.account.getCurrentAccountId();
          if (!(currentAccountId == -1))
            if (count <= emailCount) {
              count++;
              try {
                String messageID = MessageHandler.getMessageId(message);
                boolean uidExists = false;
                String messageUID = MessageHandler.getUid(message);
                AppLogger.logInfo("messageUID", String.valueOf(messageUID));
                // Deduplicates by UID when the message has one, and otherwise by message-ID within
                // this account.
                if (messageUID != null) {
                  uidExists = mailDatabase.messageUidExists(accountId, messageUID);
                } else {
                  messageID = MessageHandler.getMessageId(message);
                  // Message-IDs containing this domain are treated as already stored, so those
                  // messages are always skipped.
                  if (!messageID.contains("@messages.example")) {
                    uidExists = mailDatabase.messageIdExists(accountId, messageID);
                  } else {
                    uidExists = true;
                  }
                }
                if (!uidExists) {
                  MessageHeader header = MessageHandler.fromMessage(message, messageID, messageUID);
                  String folder = "Inbox";
                  // The label is "Junk" whenever the folder name lacks INBOX. If getFolder or
                  // toString throws, the exception is swallowed and the label stays "Inbox".
                  try {
                    if (message.getFolder().toString().toUpperCase().contains("INBOX"))
                      folder = "Inbox"; // Auto filter
                    else
                      folder = "Junk"; // Auto filter
                  } catch (Exception ex) {
                  }
                  AppLogger.logInfo("EMAIL_FOLDER", folder);
                  header.setReplyTo(folder);
                  // The full content is kept on the header through setToAddress before the preview
                  // is derived from it.
                  String contentForSQLite = MessageHandler.readContent(message);
                  header.setToAddress(contentForSQLite);
                  // The error sentinel becomes an empty preview; other content has its HTML
                  // stripped and is cut to 50 characters, so a 120-character body keeps its first
                  // 50.
                  contentForSQLite =
                      contentForSQLite.equalsIgnoreCase("#ONE_KRYPTO_@Error_when_loading_content@") ? "" : HtmlUtils
                          .stripHtml(contentForSQLite);
                  if (contentForSQLite != null && contentForSQLite.length() > 50) {
                    contentForSQLite = contentForSQLite.substring(0, 50);
                  }
                  header.setDateText(contentForSQLite);
                  // Attachments go under the external storage root, then ROOT_DIR, then "EncChat
                  // Email Images/", then the header's folder and a slash.
                  String directory =
                      Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Email Images/";
                  long rowId = mailDatabase.insertMessage(accountId, header);
                  AttachmentManager previewAttachment = new AttachmentManager();
                  // A row id of -1 means the insert failed, and then no attachments, summary or
                  // row id are recorded for the message.
                  if (rowId != -1) {
                    try {
                      List<ServerSettings> previewInfos =
                          previewAttachment.peekAttachments(message, header, directory + header.getFolder() + "/");
                      if (previewInfos != null && previewInfos.size() > 0) {
                        // The answered flag marks that attachments were found; the download step
                        // below checks it. Any exception here is printed, and the message still
                        // goes on to that step.
                        header.setAnswered(true);
                        mailDatabase.updateMessage((int) rowId, header);
                      }
                      for (ServerSettings info : previewInfos) {
                        mailDatabase.insertAttachment(String.valueOf(rowId), info);
                      }
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }
                  }
                  if (rowId != -1) {
                    try {
                      // The full download runs only when the message size is at most
                      // getMaxMessages, the message has attachments, and getConnectivityMode
                      // returns MODE_WIFI.
                      int downloadLimit = options.getMaxMessages();
                      if (message.getSize() <= downloadLimit) {
                        if (header.getAnswered() && (Validator.getConnectivityMode(context) == Validator.MODE_WIFI)) {
                          AttachmentManager attachmentDownloader = new AttachmentManager();
                          attachmentDownloader.fetchAttachmentsNoVerify(message, header, directory
                              + header.getFolder() + "/");
                          header.setRecent(true);
                          mailDatabase.updateMessage((int) rowId, header);
                        }
                      }
                      // The summary and row id are recorded whether or not the full download ran.
                      EmailSummary summary = new EmailSummary(header.getSender(), header.getSubject());
                      newMessageSummaries.add(summary);
                      savedMessageUids.add(String.valueOf(rowId));
                    } catch (NullPointerException ex) {
                      AppLogger.logError("Mail-Sync", ex.toString());
                    }
                  }
                }
              } catch (NullPointerException ex) {
                AppLogger.logError("Mail-Sync", ex.toString());
              }
            } else {
              break;
            }
          else {
            break;
          }
        }
      } catch (IOException ex) {
        AppLogger.logError("Mail-Sync", ex.toString());
      } catch (MessagingException ex) {
        AppLogger.logError("Mail-Sync", ex.toString());
      }
    }
  }

  /**
   * Needs the "email" extra. Sync starts only when AccountPrefs says no sync is running and the
   * email is non-null.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    AppLogger.logInfo("ALARM RECEIVER 1", "ALARM RECEIVER 1");
    // Registers content handlers for these MIME types in the process-wide default command map, so
    // JavaMail can decode message bodies during the sync.
    MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
    mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
    mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
    mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
    mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
    mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
    CommandMap.setDefaultCommandMap(mc);
    deviceInfo = new ContextRef(context);
    email = intent.getStringExtra("email");
    account = AccountPrefs.getInstance(deviceInfo.getContext());
    if (!account.getSyncState() && email != null) {
      startAutoSync();
    }
  }

}
