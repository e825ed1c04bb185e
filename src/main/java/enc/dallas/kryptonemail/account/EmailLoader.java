/*
 * Loads one mail account's messages into the local database on a background thread and reports
 * progress to a single LoadCallback. load() records the email and mode, drops cached configs when
 * the email changes, and loads the account rows from DatabaseHelper. It then clears
 * ReceiveEmailFragment.PENDING_EMAILS and starts a LoadTask thread. That thread runs
 * loadMessages(), which verifies sign-in and fetches messages in a date window from
 * getFetchSince() and getOldestDate(), then dedupes, stores, queues and reports each one.
 * release() nulls folder and the other shared fields, and a running pass checks isDestroyed() to
 * stop early.
 */
package enc.dallas.kryptonemail.account;

import android.content.Context;
import android.text.TextUtils;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import enc.dallas.kryptonemail.LoadHTMLContentReceiver;
import enc.dallas.kryptonemail.files.SignInFailureNotifier;
import enc.dallas.kryptonemail.fragment.MessageEntry;
import enc.dallas.kryptonemail.fragment.ReceiveEmailFragment;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

public class EmailLoader {

    /**
     * Shared instance; release() sets it back to null, so the next getInstance() call builds a
     * fresh loader.
     */
    private static EmailLoader instance;

    private AccountPrefs accountManager;

    private String accountEmail, folderName;

    private LoadCallback callback;
    private DatabaseHelper db;

    private ServerConfig account;

    /**
     * Stays -1 until loadAccountData() finds the account; every database lookup and insert in a
     * pass is keyed by it.
     */
    private int accountId = -1;

    private AccountConfig folder;

    private Context appContext;

    /**
     * Local copy of the flag that setLoading() also writes into AccountPrefs.
     */
    private boolean loading = false;

    // 2 = latest messages, otherwise older messages
    private int loadMode;

    /**
     * UIDs already stored for folderName, re-read from the database for every fetched batch before
     * any message is processed.
     */
    private ArrayList<String> loadedIds;

    /**
     * Number of days the older-message window reaches back from the oldest stored date. load()
     * seeds it with folder.getTimeout() when it is not positive, and each pass that finishes
     * without an exception adds the timeout again, in either mode. Example: with timeout 7, the
     * first older pass covers 7 days and leaves offsetDays at 14.
     */
    private int offsetDays;

    /**
     * Only the application context is kept, so the long-lived singleton does not hold on to the
     * caller's Activity.
     */
    private EmailLoader(Context context) {
        appContext = context.getApplicationContext();
    }


    /**
     * Only the first call's context is used; later calls return the existing loader and ignore the
     * argument.
     */
    public static EmailLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (EmailLoader.class) {
                if (instance == null) {
                    instance = new EmailLoader(context);
                }
            }
        }
        return instance;
    }


    private void notifyLoadError(int account) {
        if (callback != null) {
            callback.onLoadError(account);
        }
    }

    private void notifyMessageLoaded(MessageHeader messageHeader) {
        if (callback != null) {
            callback.onMessageLoaded(messageHeader, loadMode);
        }
    }

    /**
     * Any exception is printed and swallowed, so one bad message does not stop the loop in
     * loadMessages(). Before the header is reported, the value held in Bcc is rewritten into the
     * fixed date pattern by formatDate().
     */
    private void processMessage(final Message message) {
        try {
            MessageHeader messageHeader = buildMessageRecord(message);
            if (messageHeader != null) {
                messageHeader.setBcc(formatDate(messageHeader.getBcc()));
                notifyMessageLoaded(messageHeader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadMessages() reads the size of this queue to decide whether to stop loading, and
     * notifyLoadComplete() reads it to set the receiver's message count.
     */
    private void queueMessage(final Message message, final MessageHeader messageHeader) {
        MessageEntry me = new MessageEntry(message, messageHeader);
        ReceiveEmailFragment.PENDING_EMAILS.add(me);
    }

    /**
     * The loading flag is always written to AccountPrefs, but the sync state changes only in mode
     * 2. The matching start or stop callback is sent afterwards.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        accountManager.setLoadingState(loading);
        if (loadMode == 2) {
            accountManager.setSyncState(loading);
        }
        if (loading) {
            notifyLoadStarted();
        } else {
            notifyLoadStopped();
        }
    }


    /**
     * Reverses in place by swapping from both ends toward the middle. For example, [a,b,c,d] swaps
     * 0↔3 and then 1↔2; an odd middle element stays where it is. Null input is ignored.
     */
    public static void reverseMessages(Message[] messages) {
        if (messages == null) {
            return;
        }
        int i = 0;
        int j = messages.length - 1;
        while (j > i) {
            Message t = messages[j];
            messages[j] = messages[i];
            messages[i] = t;
            j--;
            i++;
        }
    }


    /**
     * UID is checked against loadedIds when present; otherwise the message id is looked up in the
     * database. While loadedIds is empty, nothing counts as a duplicate, and no database check is
     * made. loadedIds must already be set, which loadMessages() does before processing.
     */
    private boolean isDuplicate(String mUid, String msgId) {
        boolean duplicate = false;
        if (!loadedIds.isEmpty()) {
            duplicate = mUid != null ? loadedIds.contains(mUid) : db
                    .messageIdExists(accountId, msgId);
        }
        return duplicate;
    }

    /**
     * Upper bound of the fetch window. Mode 2 uses this time tomorrow, so messages dated today
     * fall inside it. Other modes use the oldest stored received date, or now when none is stored
     * (0).
     */
    private long getFetchSince(int requestFlag) {
        long since;
        if (requestFlag == 2) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            since = cal.getTimeInMillis();
        } else {
            since = db.getOldestReceivedDate(accountId);
            since = since == 0 ? Calendar.getInstance().getTimeInMillis() : since;
        }
        return since;
    }

    /**
     * Returns null when the message has no id, is a duplicate, cannot be converted, or the insert
     * returns -1. Only a successfully inserted header gets its row id (cast to int) as message
     * number, is queued, and is returned.
     */
    private MessageHeader buildMessageRecord(final Message msg) {
        String msgId = MessageHandler.getMessageId(msg);
        String mUid = MessageHandler.getUid(msg);
        if (msgId != null && !isDuplicate(mUid, msgId))
            //Fetch message and insert into database
            try {
                MessageHeader messageCard = MessageHandler.fromMessage(msg, msgId, mUid);
                if (messageCard != null) {
                    messageCard.setReplyTo(getFolderName(msg));
                    long rowId = db.insertMessage(accountId, messageCard);
                    if (rowId != -1) {
                        messageCard.setMessageNumber((int) rowId);
                        queueMessage(msg, messageCard);
                        return messageCard;
                    }
                }
            } catch (MessagingException e) {
                AppLogger.logException("ReceiveEmailFragment", e);
            }
        return null;
    }

    /**
     * Accepts either epoch milliseconds as text or the same "EEE MMM dd HH:mm:ss zzzz yyyy"
     * pattern, and writes the result back in that pattern. Empty or unparseable input is replaced
     * by the current time. For example, "0" yields the epoch instant formatted in the pattern.
     */
    private String formatDate(String date) {
        SimpleDateFormat inputFormatter = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss zzzz yyyy",
                TimeStampFormatter.LOCALE_US);
        SimpleDateFormat outputFormatter = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss zzzz yyyy",
                TimeStampFormatter.LOCALE_US);
        String outputText;
        Date inputDate = null;
        if (!TextUtils.isEmpty(date)) {
            try {
                long time = Long.valueOf(date);
                inputDate = new Date(time);
            } catch (NumberFormatException e) {
                try {
                    inputDate = inputFormatter.parse(date);
                } catch (ParseException e1) {
                }
            }
        }

        Date outputDate = inputDate != null ? inputDate : Calendar
                .getInstance().getTime();
        outputText = outputFormatter.format(outputDate);
        return outputText;
    }

    /**
     * Lower bound of the fetch window. Mode 2 starts at the latest stored received date, or, when
     * none exists, timeout−1 days back (timeout 7 → 6 days before now). Other modes take the
     * oldest stored date (or now) minus offsetDays.
     */
    private long getOldestDate(int requestFlag) {
        long oldest;

        if (requestFlag == 2) {

            oldest = db.getLatestReceivedDate(accountId);
            if (oldest == 0) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -(folder.getTimeout() - 1));
                oldest = cal.getTimeInMillis();
            }
        } else {
            Calendar since = Calendar.getInstance();
            since.setTimeInMillis(getFetchSince(1));
            since.add(Calendar.DATE, -offsetDays);
            oldest = since.getTimeInMillis();
        }

        return oldest;
    }


    /**
     * Any folder whose name contains "INBOX", ignoring case, maps to "Inbox", and every other
     * folder maps to "Junk". If reading the folder throws, the result is "Inbox".
     */
    private String getFolderName(Message message) {
        String fld;
        try {
            fld = message.getFolder().toString();
            fld = fld.toUpperCase();
            if (fld.contains("INBOX")) {
                fld = "Inbox";
            } else {
                fld = "Junk";
            }
        } catch (Exception e) {
            fld = "Inbox";
        }
        return fld;
    }

    /**
     * Verifies the account, then fetches, stores and reports the new messages.
     */
    final void loadMessages() {
        // The loading state turns on before sign-in is checked, so the callback sees a start even
        // when verification fails.
        beginLoading();
        SignInFailureNotifier signIn = new SignInFailureNotifier(appContext, accountEmail);
        int status = signIn.verifyAccount();
        if (status == EmailServerHelper.statusOk) {
            try {
                MessageHandler msgHandler = new MessageHandler();
                boolean isExchange = folder.getSignature().equalsIgnoreCase("EXCHANGE");
                final Message[] messages = msgHandler.fetchMessages(account,
                        getFetchSince(loadMode), getOldestDate(loadMode),
                        isExchange, null);
                // release() may null folder while the fetch is running; throwing here jumps to the
                // catch and skips the offsetDays update.
                if (isDestroyed()) {
                    throw new IllegalAccessException("This loader is destroyed");
                }
                if (messages != null && messages.length > 0) {
                    reverseMessages(messages);
                    // Refreshed on every pass, so messages stored by earlier passes are caught as
                    // duplicates.
                    loadedIds = new ArrayList<>(
                            db.getFolderUids(accountId, folderName)
                    );
                    for (Message message : messages) {
                        if (isDestroyed()) {
                            throw new IllegalAccessException("This loader is destroyed");
                        }
                        // A current account id of -1, which resetAccount() sets, ends the loop.
                        // The batch and complete notifications still follow.
                        if (accountManager.getCurrentAccountId() > -1) {
                            processMessage(message);
                        } else {
                            break;
                        }
                    }
                    notifyBatchDone();
                    notifyLoadComplete();
                }
                offsetDays += folder.getTimeout();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            notifyLoadError(status);
        }
        // Loading stays on while queued emails remain; it is turned off here only when the queue
        // is empty.
        if (ReceiveEmailFragment.PENDING_EMAILS.size() == 0) {
            stopLoading();
        }
    }

    private boolean isDestroyed() {
        return folder == null;
    }

    /**
     * Cancels the pending load-HTML alarm and resets the receiver counters, with messagesCount set
     * to the queue size. It then schedules a one-shot run.
     */
    private void notifyLoadComplete() {
        if (!isDestroyed()) {
            AutoDownloadScheduler mScheduler = new AutoDownloadScheduler(appContext);
            mScheduler.cancelLoadHtmlAlarm();
            LoadHTMLContentReceiver.loadedCount = 0;
            LoadHTMLContentReceiver.messagesCount = ReceiveEmailFragment.PENDING_EMAILS.size();
            mScheduler.scheduleOneShot(appContext);
        }
    }

    private void notifyBatchDone() {
        if (callback != null) {
            callback.onBatchLoaded();
        }
    }

    /**
     * After release() accountManager is null, so setLoading() throws; the exception is printed and
     * swallowed here.
     */
    private void stopLoading() {
        try {
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyLoadStopped() {
        if (callback != null) {
            callback.onLoadStopped();
        }
    }

    private void beginLoading() {
        setLoading(true);
    }

    private void notifyLoadStarted() {
        if (callback != null) {
            callback.onLoadStarted();
        }
    }


    private boolean isNetworkAvailable() {
        return Validator.isNetworkConnected(appContext);
    }

    /**
     * False for an empty email, an unknown id, or a missing account or server row. folder and
     * account load only when null, so they persist across load calls for the same email until
     * release().
     */
    private boolean loadAccountData() {
        // Database and prefs are fetched on every call; only folder and account are cached.
        db = DatabaseHelper.getInstance(appContext);
        accountManager = AccountPrefs.getInstance(appContext);
        if (!TextUtils.isEmpty(accountEmail)) {
            accountId = db.queryAccountId(accountEmail);
            if (accountId < 0) {
                return false;
            }
            if (folder == null) {
                folder = db.getAccountByEmail(accountEmail);
                if (folder == null) {
                    return false;
                }
            }
            if (account == null) {
                account = db.getServerByAccountEmail(accountEmail);
                if (account == null) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * A thread already running loadMessages() keeps this object, sees folder as null and stops at
     * its next isDestroyed() check. Fields such as db, accountEmail and offsetDays are not
     * cleared.
     */
    public void release() {
        accountManager = null;
        account = null;
        folder = null;
        appContext = null;
        instance = null;
        callback = null;
    }


    /**
     * Callbacks from loadMessages() run on the LoadTask thread, not on the caller's thread.
     */
    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Nothing starts, and no callback fires, when the network is down or account data is missing.
     * The folder name is always reset to "Inbox". offsetDays is seeded only when it is not
     * positive, so it keeps its value across calls, including calls for a different email.
     */
    public void load(String accountEmail, int requestFlag) {
        if (!TextUtils.equals(this.accountEmail, accountEmail)) {
            folder = null;
            account = null;
        }
        this.accountEmail = accountEmail;
        this.loadMode = requestFlag;
        setFolderName("Inbox");
        if (isNetworkAvailable() && loadAccountData()) {
            if (offsetDays <= 0) {
                offsetDays = folder.getTimeout();
            }
            ReceiveEmailFragment.PENDING_EMAILS.clear();
            new Thread(new LoadTask(this)).start();
        }
    }
}
