/*
 * Stores mail accounts, their server settings and per-account options, message headers with
 * bodies, attachments and mailbox folders in one SQLite database behind a process-wide
 * SQLiteOpenHelper singleton. Callers get the instance from getInstance and then use its insert,
 * update, query, count and delete methods. Each of those takes the shared database handle, writes
 * ContentValues or runs a query, and maps cursor columns by position into model objects. Values
 * written to the PASSWORD columns come from LocalCipher in ENCRYPT mode, getAccount and
 * getServerByAccountEmail run DECRYPT on them, and message bodies pass through CipherManager.
 * closeDatabase does nothing, so the handle stays open across calls and only cursors are closed.
 */
package enc.dallas.kryptonemail.account;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherManager;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.util.AppLogger;

import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.AccountOption;
import enc.dallas.kryptonemail.model.MailboxFolder;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;
import enc.dallas.kryptonemail.model.ServerSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Storage conventions shared by the methods below. Booleans are written with String.valueOf and
 * read with Boolean.valueOf, so they are stored as the text "true" or "false" and queries filter
 * on those literals. Boolean.valueOf gives false for any other text, null included. SENT_DATE and
 * RECEIVED_DATE hold epoch milliseconds, which the readers turn into text with formatDate. Readers
 * address columns by index, whether they use SELECT * or a column array, so the CREATE TABLE order
 * in onCreate is part of the contract.
 */
@SuppressLint("SimpleDateFormat")
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Version handed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on existing
     * installs, which drops every table and its rows before recreating them.
     */
    private static final int dbVersion = 1;
    /**
     * Name of the database file the helper opens or creates in the app's database directory.
     */
    private static final String databaseName = "KRYPTONEMAIL_V1";

    /**
     * Column names for account rows. SELECT * readers take positions from onCreate, not from this
     * list: there SIGNATURE is column 4 and EMAIL_KEEPING column 5, the reverse of the order
     * declared here. EMAIL and USERNAME are UNIQUE, so a second account that repeats either value
     * is rejected.
     */
    public static final String accountTable = "ACCOUNT";
    public static final String accountIdColumn = "ID";
    public static final String emailColumn = "EMAIL";
    public static final String usernameColumn = "USERNAME";
    public static final String passwordColumn = "PASSWORD";
    public static final String emailKeepingColumn = "EMAIL_KEEPING";
    public static final String signatureColumn = "SIGNATURE";
    public static final String encryptedColumn = "ENCRYPTED";
    public static final String accountTypeColumn = "ACCOUNT_TYPE";

    /**
     * Column names for server rows. ACCOUNT_ID is UNIQUE and is the key that updateServer and
     * getServerByAccountEmail use, so an account has at most one server row. OUTGOING_USERNAME and
     * INCOMING_USERNAME are UNIQUE as well.
     */
    public static final String serverTable = "SERVER";
    public static final String serverIdColumn = "ID";
    public static final String serverAccountIdColumn = "ACCOUNT_ID";
    public static final String outgoingUsernameColumn = "OUTGOING_USERNAME";
    public static final String outgoingPasswordColumn = "OUTGOING_PASSWORD";
    public static final String outgoingHostColumn = "OUTGOING_HOST";
    public static final String outgoingPortColumn = "OUTGOING_PORT";
    public static final String outgoingSecurityTypeColumn = "OUTGOING_SECURITY_TYPE";
    public static final String incomingUsernameColumn = "INCOMING_USERNAME";
    public static final String incomingPasswordColumn = "INCOMING_PASSWORD";
    public static final String incomingHostColumn = "INCOMING_HOST";
    public static final String incomingPortColumn = "INCOMING_PORT";
    public static final String incomingUseSslColumn = "INCOMING_USE_SSL";
    public static final String storeProtocolColumn = "STORE_PROTOCOL";
    public static final String requireAuthColumn = "OURGOING_REQUIRE_AUTH";
    public static final String incomingSecurityTypeColumn = "INCOMING_SECURITY_TYPE";
    public static final String pop3DeleteFromServerColumn = "POP3_DELETE_FROM_SERVER";
    public static final String imapPathPrefixColumn = "IMAP_PATH_PREFIX";

    /**
     * Column names for message rows. MESSAGE_ID and UID are UNIQUE across the whole table, not per
     * account. The created table's index map is: 0 ID, 1 ACCOUNT_ID, 2 MESSAGE_ID, 3 IMPORTANT, 4
     * FROM_EMAIL, 5 FOLDER_ID, 6 HAS_ATTACHMENT, 7 IS_REPLIED, 8 IS_FORWARDED, 9
     * IS_FULLY_DOWNLOADED, 10 TO_LIST, 11 SUBJECT, 12 IS_SEEN, 13 SENT_DATE, 14 RECEIVED_DATE, 15
     * TEXT_CONTENT, 16 HTML_CONTENT, 17 DELETED, 18 MINE_TYPE, 19 CC_LIST, 20 UID, 21 BCC_LIST, 22
     * IS_ENCRYPT.
     */
    public static final String messageTable = "KMESSAGEHEADER";
    public static final String messageRowIdColumn = "ID";
    public static final String messageAccountIdColumn = "ACCOUNT_ID";
    public static final String messageMessageIdColumn = "MESSAGE_ID";
    public static final String importantColumn = "IMPORTANT";
    public static final String fromEmailColumn = "FROM_EMAIL";
    public static final String folderIdColumn = "FOLDER_ID";
    public static final String hasAttachmentColumn = "HAS_ATTACHMENT";
    public static final String isRepliedColumn = "IS_REPLIED";
    public static final String isForwardedColumn = "IS_FORWARDED";
    public static final String isFullyDownloadedColumn = "IS_FULLY_DOWNLOADED";
    public static final String toListColumn = "TO_LIST";
    public static final String ccListColumn = "CC_LIST";
    public static final String subjectColumn = "SUBJECT";
    public static final String isSeenColumn = "IS_SEEN";
    public static final String sentDateColumn = "SENT_DATE";
    public static final String receivedDateColumn = "RECEIVED_DATE";
    public static final String textContentColumn = "TEXT_CONTENT";
    public static final String htmlContentColumn = "HTML_CONTENT";
    public static final String deletedColumn = "DELETED";
    public static final String mineTypeColumn = "MINE_TYPE";
    public static final String uidColumn = "UID";
    public static final String bccListColumn = "BCC_LIST";
    public static final String isEncryptColumn = "IS_ENCRYPT";

    /**
     * Attachment rows link to messages only through the MESSAGE_ID text value. There is no foreign
     * key, so deleting a message leaves its attachment rows in place until deleteAttachments is
     * called. Index map: 0 ID, 1 MESSAGE_ID, 2 STORE_DATA, 3 SIZE, 4 NAME, 5 MINE_TYPE, 6
     * CONTENT_DISPOSITION.
     */
    public static final String attachmentsTable = "ATTACHMENTS";
    public static final String storeDataColumn = "STORE_DATA";
    public static final String sizeColumn = "SIZE";
    public static final String nameColumn = "NAME";
    public static final String attachmentMineTypeColumn = "MINE_TYPE";
    public static final String contentDispositionColumn = "CONTENT_DISPOSITION";

    /**
     * Folder rows: index 0 ID, 1 NAME, 2 STATUS. NAME is UNIQUE, which makes the seed insert fail
     * when the table still holds any of the seeded names.
     */
    public static final String foldersTable = "FOLDERS";
    public static final String folderNameColumn = "NAME";
    public static final String statusColumn = "STATUS";

    /**
     * Option rows. EMAIL_ACC_ID has no UNIQUE constraint, so one account can have several rows:
     * updateAccountOptions rewrites all of them and getAccountOptions reads the last one returned.
     * Index map: 0 ID, 1 EMAIL_ACC_ID, 2 SYNC_SCHEDULE, 3 PEAK_SCHEDULE, 4 SYNC_EMAIL, 5
     * SEND_BY_THIS_EMAIL_DEFAULT, 6 MAILBOX_NAME, 7 OUTGOING_NAME, 8 PERIOD_SYNC_EMAIL, 9
     * PERIOD_SYNC_SCHEDULE, 10 RETRIVAL_SIZE, 11 ARRIVE_NOTIFY, 12 SYNC_TASK, 13
     * AUTO_DOWNLOAD_WIFI.
     */
    public static final String accountOptionsTable = "ACCOUNTOPTIONS";
    public static final String accountOptionsIdColumn = "ID";
    public static final String emailAccIdColumn = "EMAIL_ACC_ID";
    public static final String syncScheduleColumn = "SYNC_SCHEDULE";
    public static final String peakScheduleColumn = "PEAK_SCHEDULE";
    public static final String syncEmailColumn = "SYNC_EMAIL";
    public static final String sendByThisEmailDefaultColumn = "SEND_BY_THIS_EMAIL_DEFAULT";
    public static final String mailboxNameColumn = "MAILBOX_NAME";
    public static final String outgoingNameColumn = "OUTGOING_NAME";
    public static final String periodSyncEmailColumn = "PERIOD_SYNC_EMAIL";
    public static final String periodSyncScheduleColumn = "PERIOD_SYNC_SCHEDULE";
    public static final String retrievalSizeColumn = "RETRIVAL_SIZE";
    public static final String arriveNotifyColumn = "ARRIVE_NOTIFY";
    public static final String syncTaskColumn = "SYNC_TASK";
    public static final String autoDownloadWifiColumn = "AUTO_DOWNLOAD_WIFI";

    /**
     * Context handed to every LocalCipher and CipherManager call. getInstance passes
     * getApplicationContext(), so the singleton does not keep an Activity alive.
     */
    private Context context;

    /**
     * The one helper for the process. getInstance creates it lazily and it is never cleared, so
     * every caller shares one database handle.
     */
    private static DatabaseHelper instance = null;

    /**
     * Private so that instances come only from getInstance. The null CursorFactory selects the
     * default cursors.
     */
    private DatabaseHelper(Context context) {
        super(context, databaseName, null, dbVersion);
        this.context = context;
    }

    /**
     * Returns the shared helper, creating it on the first call. A null context is rejected with
     * IllegalArgumentException on every call, even after the instance exists. Apart from that null
     * check, later calls ignore their context.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        // The check outside the lock keeps later calls lock-free. The second check inside the lock
        // stops two threads that both saw null from creating two helpers.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this the first time the database file is opened. It creates the six
     * tables and seeds the default folders. A SQLException is printed and not rethrown, so every
     * statement after the failing one is skipped for this creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String createServerTable = "CREATE TABLE if not exists " + serverTable + "(" + serverIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    serverAccountIdColumn + " INTEGER UNIQUE," + outgoingUsernameColumn + " TEXT UNIQUE," + outgoingPasswordColumn + " TEXT," +
                    outgoingHostColumn + " TEXT, " + outgoingPortColumn + " TEXT," + outgoingSecurityTypeColumn + " TEXT," + incomingUsernameColumn + " TEXT UNIQUE," +
                    incomingPasswordColumn + " TEXT," + incomingHostColumn + " TEXT," + incomingPortColumn + " TEXT," + incomingUseSslColumn + " TEXT," +
                    storeProtocolColumn + " TEXT," + requireAuthColumn + " TEXT," + incomingSecurityTypeColumn + " TEXT," + pop3DeleteFromServerColumn + " TEXT," +
                    imapPathPrefixColumn + " TEXT)";

            db.execSQL(createServerTable);

            String createAccountTable = "CREATE TABLE if not exists " + accountTable + "(" + accountIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + emailColumn + " TEXT UNIQUE, " +
                    usernameColumn + " TEXT UNIQUE, " + passwordColumn + " TEXT, " + signatureColumn + " TEXT, " +
                    emailKeepingColumn + " INTEGER, " + encryptedColumn + " TEXT, " + accountTypeColumn + " TEXT)";

            db.execSQL(createAccountTable);

            // LONG is not one of SQLite's type keywords, so SENT_DATE and RECEIVED_DATE get
            // NUMERIC affinity. Millisecond values stay integers, which lets ORDER BY
            // RECEIVED_DATE and the < cutoff in deleteMessagesOlderThan compare them as numbers.
            String createMessageHeader = "CREATE TABLE if not exists " + messageTable + "(" + messageRowIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    messageAccountIdColumn + " INTEGER," + messageMessageIdColumn + " TEXT UNIQUE," + importantColumn + " TEXT," +
                    fromEmailColumn + " TEXT," + folderIdColumn + " TEXT," + hasAttachmentColumn + " TEXT," + isRepliedColumn + " TEXT," +
                    isForwardedColumn + " TEXT," + isFullyDownloadedColumn + " TEXT," + toListColumn + " TEXT," +
                    subjectColumn + " TEXT," + isSeenColumn + " TEXT," + sentDateColumn + " LONG," + receivedDateColumn + " LONG," +
                    textContentColumn + " TEXT," + htmlContentColumn + " TEXT," + deletedColumn + " TEXT," + mineTypeColumn + " TEXT,"
                    + ccListColumn + " TEXT, " + uidColumn + " TEXT UNIQUE, " + bccListColumn + " TEXT, " + isEncryptColumn + " TEXT)";

            db.execSQL(createMessageHeader);

            // The attachment and folder tables write their key column as the literal "ID", the
            // same name the other tables use.
            String createAttachmentsTable = "CREATE TABLE if not exists " + attachmentsTable + "(" + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    messageMessageIdColumn + " TEXT," + storeDataColumn + " TEXT," + sizeColumn + " INTEGER," + nameColumn + " TEXT," +
                    attachmentMineTypeColumn + " TEXT," + contentDispositionColumn + " TEXT)";

            db.execSQL(createAttachmentsTable);

            String createFoldersTable = "CREATE TABLE if not exists " + foldersTable + "(" + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    folderNameColumn + " TEXT UNIQUE," + statusColumn + " TEXT)";

            db.execSQL(createFoldersTable);

            String createAccountOptionsTable = "CREATE TABLE if not exists " + accountOptionsTable + "(" + accountOptionsIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    emailAccIdColumn + " INTEGER," + syncScheduleColumn + " TEXT," + peakScheduleColumn + " TEXT," + syncEmailColumn + " TEXT," +
                    sendByThisEmailDefaultColumn + " TEXT," + mailboxNameColumn + " TEXT," + outgoingNameColumn + " TEXT," + periodSyncEmailColumn + " INTEGER," +
                    periodSyncScheduleColumn + " TEXT," + retrievalSizeColumn + " TEXT," + arriveNotifyColumn + " TEXT," + syncTaskColumn + " TEXT," + autoDownloadWifiColumn + " TEXT)";

            db.execSQL(createAccountOptionsTable);

            // Seeds the seven default folders once FOLDERS exists, in the same creation pass.
            // createFolders runs the same statement later.
            db.execSQL(getFoldersSeedSql());

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            // closeDatabase is a no-op and the helper owns this handle, so nothing is closed here.
            closeDatabase(db);
        }
    }

    /**
     * Discards all stored data when the version goes up. Each table is dropped, then onCreate
     * rebuilds the schema and seeds the folders again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + accountTable);
        db.execSQL("DROP TABLE IF EXISTS " + serverTable);
        db.execSQL("DROP TABLE IF EXISTS " + accountOptionsTable);
        db.execSQL("DROP TABLE IF EXISTS " + messageTable);
        db.execSQL("DROP TABLE IF EXISTS " + attachmentsTable);
        db.execSQL("DROP TABLE IF EXISTS " + foldersTable);

        // Create tables again
        onCreate(db);
    }

    /**
     * Turns a Date into the text that the read methods put into MessageHeader for the sent and
     * received dates. TimeStampFormatter does the formatting with this pattern.
     */
    private String formatDate(Date date) {
        return TimeStampFormatter.getInstance().formatDateSafe(date, "EEE MMM dd HH:mm:ss zzzz yyyy");
    }

    /**
     * Closes the database the helper holds. With the singleton this affects every caller, and the
     * next getReadableDatabase or getWritableDatabase call opens it again.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Closes the cursor when there is one and swallows any exception from close. This lets finally
     * blocks call it without hiding an earlier result.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void closeDatabase(SQLiteDatabase db) {
        // Intentionally empty: the shared database stays open.
    }

    /**
     * Builds one INSERT ... SELECT joined with UNION ALL that adds seven rows in a single
     * statement: Inbox, Drafts, Sent, Recycle Bin, Junk, Outbox and Saved Emails, each with STATUS
     * Active. SQLite reads the double-quoted values as string literals because no column has those
     * names. NAME is UNIQUE, so if any of these names is already present execSQL throws, and
     * because the statement is atomic none of the seven rows is added.
     */
    private String getFoldersSeedSql() {
        return "INSERT INTO " + foldersTable + " (" + folderNameColumn + ", " + statusColumn + ") SELECT \"Inbox\" AS " + folderNameColumn + ",\"Active\" AS " + statusColumn +
                " UNION ALL SELECT \"Drafts\",\"Active\" UNION ALL SELECT \"Sent\",\"Active\" UNION ALL SELECT \"Recycle Bin\",\"Active\" UNION ALL" +
                " SELECT \"Junk\",\"Active\" UNION ALL SELECT \"Outbox\",\"Active\" UNION ALL SELECT \"Saved Emails\",\"Active\";";
    }

    /**
     * Returns the ID of the account whose EMAIL equals the argument, or -1 when there is none or
     * the query fails. String.valueOf turns a null email into the text "null", so a null argument
     * searches for that literal text instead of failing.
     */
    private int lookupAccountId(String email) {
        int accountId = -1;
        Cursor cursor = null;
        String selectQuery = "SELECT " + accountIdColumn + " FROM " + accountTable + " WHERE " + emailColumn + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(email)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                accountId = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return accountId;
    }

    /**
     * Maps a sort code to the ORDER BY text for getFolderMessagesPage. 0 is newest first and 1
     * oldest first. 2 and 3 sort by sender A to Z and Z to A, ignoring case; 4 and 5 do the same
     * for subject. Any other value, such as -1 or 6, falls back to newest first. Example: 3 gives
     * "FROM_EMAIL COLLATE NOCASE DESC".
     */
    private String getSortOrder(int sortType) {
        switch (sortType) {
            case 0:
                return receivedDateColumn + " DESC";
            case 1:
                return receivedDateColumn + " ASC";
            case 2:
                return fromEmailColumn + " COLLATE NOCASE ASC";
            case 3:
                return fromEmailColumn + " COLLATE NOCASE DESC";
            case 4:
                return subjectColumn + " COLLATE NOCASE ASC";
            case 5:
                return subjectColumn + " COLLATE NOCASE DESC";
            default:
                return receivedDateColumn + " DESC";
        }
    }

    // Inserting new record in accountTable
    public int insertAccount(AccountConfig account) {
        // Adds an account row and returns its row ID cast to int. It returns -1 when
        // SQLiteDatabase.insert fails, for example when EMAIL or USERNAME already exists.
        int rowId = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        // The PASSWORD column receives LocalCipher output computed over getEmail(). reset() is
        // called before getOutput(), the same sequence every LocalCipher in this class follows.
        // getAccount runs the same class in DECRYPT mode on this column.
        LocalCipher cipher = new LocalCipher(this.context, account.getEmail(), CipherAction.ENCRYPT);
        cipher.reset();
        String encryptedData = cipher.getOutput();

        AppLogger.logInfo("Encrypted password", encryptedData);

        ContentValues contentValues = new ContentValues();
        // Column mapping that getAccount, getAllAccounts and getAccountByEmail read back by
        // position: EMAIL from getServer(), USERNAME from getName(), SIGNATURE from getPassword(),
        // EMAIL_KEEPING from getTimeout(), ENCRYPTED from isSecure() as "true"/"false", and
        // ACCOUNT_TYPE from getSignature().
        contentValues.put(emailColumn, account.getServer());
        contentValues.put(usernameColumn, account.getName());
        contentValues.put(passwordColumn, encryptedData);
        contentValues.put(signatureColumn, account.getPassword());
        contentValues.put(emailKeepingColumn, account.getTimeout());
        contentValues.put(encryptedColumn, String.valueOf(account.isSecure()));
        contentValues.put(accountTypeColumn, account.getSignature());

        rowId = (int) db.insert(accountTable, null, contentValues);
        closeDatabase(db);

        return rowId;
    }

    /**
     * Rewrites every column of the account with this ID, using the same mapping and cipher step as
     * insertAccount. Despite its name, rowId receives what update returns: the number of rows
     * changed, which is 0 when no ACCOUNT row has this ID.
     */
    public int updateAccount(int id, AccountConfig account) {
        int rowId = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        LocalCipher cipher = new LocalCipher(this.context, account.getEmail(), CipherAction.ENCRYPT);
        cipher.reset();
        String encryptedData = cipher.getOutput();

        ContentValues contentValues = new ContentValues();
        contentValues.put(emailColumn, account.getServer());
        contentValues.put(usernameColumn, account.getName());
        contentValues.put(passwordColumn, encryptedData);
        contentValues.put(signatureColumn, account.getPassword());
        contentValues.put(emailKeepingColumn, account.getTimeout());
        contentValues.put(encryptedColumn, String.valueOf(account.isSecure()));
        contentValues.put(accountTypeColumn, account.getSignature());

        rowId = db.update(accountTable, contentValues, accountIdColumn + " = ?", new String[]{
                String.valueOf(id)
        });
        closeDatabase(db);

        return rowId;
    }

    /**
     * Inserts one message row for the account and returns its row ID. It returns -1 when the
     * insert throws, which includes a MESSAGE_ID or UID already stored under any account.
     * header.getReplyTo() must not be null: it is called outside the try, so a null throws to the
     * caller.
     */
    public long insertMessage(int accountId, MessageHeader header) {
        long rowId = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(messageAccountIdColumn, accountId);
        // Column mapping that every reader depends on. MESSAGE_ID from getFolder(), IMPORTANT from
        // getFlagged(), FROM_EMAIL from getSender(), FOLDER_ID from getReplyTo(), HAS_ATTACHMENT
        // from getAnswered(), IS_REPLIED from getDeleted(), IS_FORWARDED from getDraft(),
        // IS_FULLY_DOWNLOADED from getRecent(), TO_LIST from getPreview(), SUBJECT from
        // getSubject(), IS_SEEN from getRead(), DELETED from getEncrypted(), CC_LIST from
        // getSnippet(), MINE_TYPE from getBody(), UID from getMimeType(). Change updateMessage
        // together with this.
        contentValues.put(messageMessageIdColumn, header.getFolder());
        contentValues.put(importantColumn, String.valueOf(header.getFlagged()));
        contentValues.put(fromEmailColumn, header.getSender());
        contentValues.put(folderIdColumn, header.getReplyTo());
        contentValues.put(hasAttachmentColumn, String.valueOf(header.getAnswered()));
        contentValues.put(isRepliedColumn, String.valueOf(header.getDeleted()));
        contentValues.put(isForwardedColumn, String.valueOf(header.getDraft()));
        contentValues.put(isFullyDownloadedColumn, String.valueOf(header.getRecent()));
        contentValues.put(toListColumn, header.getPreview());
        contentValues.put(subjectColumn, header.getSubject());
        contentValues.put(isSeenColumn, String.valueOf(header.getRead()));
        // SENT_DATE takes getCc() and RECEIVED_DATE takes getBcc(). The readers treat both columns
        // as epoch milliseconds, and updateMessage leaves them untouched.
        contentValues.put(sentDateColumn, header.getCc());
        contentValues.put(receivedDateColumn, header.getBcc());
        // Both bodies go through encryptIfPlain before they are stored: HTML_CONTENT from
        // getToAddress() and TEXT_CONTENT from getDateText(). The readers reverse this with
        // decryptIfSecured.
        String htmlData = CipherManager.getInstance().encryptIfPlain(this.context, header.getToAddress());
        String textData = CipherManager.getInstance().encryptIfPlain(this.context, header.getDateText());
        contentValues.put(htmlContentColumn, htmlData);
        contentValues.put(textContentColumn, textData);
        contentValues.put(deletedColumn, String.valueOf(header.getEncrypted()));
        contentValues.put(ccListColumn, header.getSnippet());
        contentValues.put(mineTypeColumn, header.getBody());
        contentValues.put(uidColumn, header.getMimeType());

        // BCC_LIST and IS_ENCRYPT are written here only for rows filed under Outbox or Drafts,
        // compared ignoring case. For other folders they stay NULL until updateMessage writes
        // them. The readers read them back only for those two folders.
        if (header.getReplyTo().equalsIgnoreCase("Outbox") || header.getReplyTo().equalsIgnoreCase("Drafts")) {
            contentValues.put(bccListColumn, header.getSummary());
            contentValues.put(isEncryptColumn, String.valueOf(header.isSeen()));
        }

        try {
            // insertOrThrow raises on a constraint failure instead of returning -1 without a sign.
            // The catch prints the exception and rowId stays -1.
            rowId = db.insertOrThrow(messageTable, null, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeDatabase(db);

        return rowId;
    }

    // Inserting new record in accountOptionsTable
    public long insertAccountOptions(int accountId, AccountOption options) {
        // Adds an options row for the account and returns its row ID, or -1 on failure. Mapping
        // that getAccountOptions reads back: SYNC_SCHEDULE from getAccountLabel(), PEAK_SCHEDULE
        // from getEmailLabel(), SYNC_EMAIL from getSyncEnabled(), SEND_BY_THIS_EMAIL_DEFAULT from
        // getPushEnabled(), MAILBOX_NAME from getPassword(), OUTGOING_NAME from getSound(),
        // PERIOD_SYNC_EMAIL from getCheckInterval(), PERIOD_SYNC_SCHEDULE from getMaxDays(),
        // RETRIVAL_SIZE from getMaxMessages(), ARRIVE_NOTIFY from isNotifyEnabled(), SYNC_TASK
        // from getVibrate(), AUTO_DOWNLOAD_WIFI from getNotifyOnSend(). Nothing stops a second row
        // for the same account.
        long rowId = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(emailAccIdColumn, accountId);
        contentValues.put(syncScheduleColumn, options.getAccountLabel());
        contentValues.put(peakScheduleColumn, options.getEmailLabel());
        contentValues.put(syncEmailColumn, String.valueOf(options.getSyncEnabled()));
        contentValues.put(sendByThisEmailDefaultColumn, String.valueOf(options.getPushEnabled()));
        contentValues.put(mailboxNameColumn, options.getPassword());
        contentValues.put(outgoingNameColumn, options.getSound());
        contentValues.put(periodSyncEmailColumn, options.getCheckInterval());
        contentValues.put(periodSyncScheduleColumn, options.getMaxDays());
        contentValues.put(retrievalSizeColumn, options.getMaxMessages());
        contentValues.put(arriveNotifyColumn, String.valueOf(options.isNotifyEnabled()));
        contentValues.put(syncTaskColumn, String.valueOf(options.getVibrate()));
        contentValues.put(autoDownloadWifiColumn, String.valueOf(options.getNotifyOnSend()));

        rowId = db.insert(accountOptionsTable, null, contentValues);
        closeDatabase(db);

        return rowId;
    }

    /**
     * Writes the same twelve option columns as insertAccountOptions to every row whose
     * EMAIL_ACC_ID matches. It returns how many rows changed; 0 means the account has no options
     * row yet and insertAccountOptions must run first.
     */
    public int updateAccountOptions(int accountId, AccountOption options) {
        int rowId = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(syncScheduleColumn, options.getAccountLabel());
        contentValues.put(peakScheduleColumn, options.getEmailLabel());
        contentValues.put(syncEmailColumn, String.valueOf(options.getSyncEnabled()));
        contentValues.put(sendByThisEmailDefaultColumn, String.valueOf(options.getPushEnabled()));
        contentValues.put(mailboxNameColumn, options.getPassword());
        contentValues.put(outgoingNameColumn, options.getSound());
        contentValues.put(periodSyncEmailColumn, options.getCheckInterval());
        contentValues.put(periodSyncScheduleColumn, options.getMaxDays());
        contentValues.put(retrievalSizeColumn, options.getMaxMessages());
        contentValues.put(arriveNotifyColumn, String.valueOf(options.isNotifyEnabled()));
        contentValues.put(syncTaskColumn, String.valueOf(options.getVibrate()));
        contentValues.put(autoDownloadWifiColumn, String.valueOf(options.getNotifyOnSend()));

        rowId = db.update(accountOptionsTable, contentValues, emailAccIdColumn + " = ?", new String[]{
                String.valueOf(accountId)
        });
        closeDatabase(db);

        return rowId;
    }

    // Inserting new record in serverTable
    public void insertServer(int accountId, ServerConfig server) {
        // Adds the server row for the account. The result of insert is dropped, so a row rejected
        // by a UNIQUE column (ACCOUNT_ID, OUTGOING_USERNAME or INCOMING_USERNAME already present)
        // reaches the caller as neither a return value nor an exception. Use updateServer for an
        // account that already has a row.
        SQLiteDatabase db = this.getWritableDatabase();
        // One LocalCipher pass over getSmtpPassword() produces the value stored in both
        // OUTGOING_PASSWORD and INCOMING_PASSWORD.
        LocalCipher cipher = new LocalCipher(this.context, server.getSmtpPassword(), CipherAction.ENCRYPT);
        cipher.reset();
        String encryptedPassword = cipher.getOutput();

        AppLogger.logInfo("Encrypted password", encryptedPassword);

        ContentValues contentValues = new ContentValues();
        contentValues.put(serverAccountIdColumn, accountId);
        // Mapping that getServerByAccountEmail reads back: OUTGOING_USERNAME from getHost(),
        // OUTGOING_HOST from getOutgoingHost(), OUTGOING_PORT from getDomain(),
        // OUTGOING_SECURITY_TYPE from getAuthMethod(), INCOMING_USERNAME from getClientCert(),
        // INCOMING_HOST from getSmtpUser(), INCOMING_PORT from getSmtpPass(), INCOMING_USE_SSL
        // from getVerifyCert(), STORE_PROTOCOL from getProxyPort(), OURGOING_REQUIRE_AUTH from
        // getAllowSelfSigned(), INCOMING_SECURITY_TYPE from getDraftsFolder(),
        // POP3_DELETE_FROM_SERVER from getUseCompression(), IMAP_PATH_PREFIX from getProxyHost().
        contentValues.put(outgoingUsernameColumn, server.getHost());
        contentValues.put(outgoingPasswordColumn, encryptedPassword);
        contentValues.put(outgoingHostColumn, server.getOutgoingHost());
        contentValues.put(outgoingPortColumn, server.getDomain());
        contentValues.put(outgoingSecurityTypeColumn, server.getAuthMethod());
        contentValues.put(incomingUsernameColumn, server.getClientCert());
        contentValues.put(incomingPasswordColumn, encryptedPassword);
        contentValues.put(incomingHostColumn, server.getSmtpUser());
        contentValues.put(incomingPortColumn, server.getSmtpPass());
        contentValues.put(incomingUseSslColumn, String.valueOf(server.getVerifyCert()));
        contentValues.put(storeProtocolColumn, server.getProxyPort());
        contentValues.put(requireAuthColumn, String.valueOf(server.getAllowSelfSigned()));
        contentValues.put(incomingSecurityTypeColumn, server.getDraftsFolder());
        contentValues.put(pop3DeleteFromServerColumn, String.valueOf(server.getUseCompression()));
        contentValues.put(imapPathPrefixColumn, server.getProxyHost());

        db.insert(serverTable, null, contentValues);
        closeDatabase(db);
    }

    /**
     * Rewrites the server row keyed by ACCOUNT_ID, using the same mapping and cipher step as
     * insertServer, and leaves ACCOUNT_ID itself unchanged. It returns the number of rows changed,
     * which is 0 or 1 because ACCOUNT_ID is UNIQUE.
     */
    public int updateServer(int accountId, ServerConfig server) {
        int rowId = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        LocalCipher cipher = new LocalCipher(this.context, server.getSmtpPassword(), CipherAction.ENCRYPT);
        cipher.reset();
        String encryptedPassword = cipher.getOutput();

        AppLogger.logInfo("Encrypted password", encryptedPassword);

        ContentValues contentValues = new ContentValues();
        contentValues.put(outgoingUsernameColumn, server.getHost());
        contentValues.put(outgoingPasswordColumn, encryptedPassword);
        contentValues.put(outgoingHostColumn, server.getOutgoingHost());
        contentValues.put(outgoingPortColumn, server.getDomain());
        contentValues.put(outgoingSecurityTypeColumn, server.getAuthMethod());
        contentValues.put(incomingUsernameColumn, server.getClientCert());
        contentValues.put(incomingPasswordColumn, encryptedPassword);
        contentValues.put(incomingHostColumn, server.getSmtpUser());
        contentValues.put(incomingPortColumn, server.getSmtpPass());
        contentValues.put(incomingUseSslColumn, String.valueOf(server.getVerifyCert()));
        contentValues.put(storeProtocolColumn, server.getProxyPort());
        contentValues.put(requireAuthColumn, String.valueOf(server.getAllowSelfSigned()));
        contentValues.put(incomingSecurityTypeColumn, server.getDraftsFolder());
        contentValues.put(pop3DeleteFromServerColumn, String.valueOf(server.getUseCompression()));
        contentValues.put(imapPathPrefixColumn, server.getProxyHost());

        rowId = db.update(serverTable, contentValues, serverAccountIdColumn + " = ?", new String[]{
                String.valueOf(accountId)
        });
        closeDatabase(db);

        return rowId;
    }

    /**
     * Stores one attachment under the given message ID text, with ServerSettings as the carrier:
     * STORE_DATA from getHost(), SIZE from getPort(), NAME from getUsername(), MINE_TYPE from
     * getSecurityMode(), CONTENT_DISPOSITION from getAuthMethod(). getAttachments rebuilds
     * ServerSettings from these columns in the same order. Insert failures are not reported.
     */
    public void insertAttachment(String messageId, ServerSettings attachment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(messageMessageIdColumn, messageId);
        contentValues.put(storeDataColumn, attachment.getHost());
        contentValues.put(sizeColumn, attachment.getPort());
        contentValues.put(nameColumn, attachment.getUsername());
        contentValues.put(attachmentMineTypeColumn, attachment.getSecurityMode());
        contentValues.put(contentDispositionColumn, attachment.getAuthMethod());

        db.insert(attachmentsTable, null, contentValues);
        closeDatabase(db);
    }

    /**
     * Replaces both bodies of the message with this row ID, each passed through encryptIfPlain.
     * Nothing changes when no row has the ID.
     */
    public void updateMessageBodies(int id, String html, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        String encryptedHtml = CipherManager.getInstance().encryptIfPlain(this.context, html);
        String encryptedText = CipherManager.getInstance().encryptIfPlain(this.context, text);
        contentValues.put(htmlContentColumn, encryptedHtml);
        contentValues.put(textContentColumn, encryptedText);

        db.update(messageTable, contentValues, messageRowIdColumn + " = ?", new String[]{
                String.valueOf(id)
        });

        closeDatabase(db);
    }

    /**
     * Moves a message by writing header.getReplyTo() into FOLDER_ID, the same getter insertMessage
     * uses for that column. Any exception, a null header included, is printed and swallowed.
     */
    public void updateMessageFolder(int id, MessageHeader header) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(folderIdColumn, header.getReplyTo());
            db.update(messageTable, contentValues, messageRowIdColumn + " = ?", new String[]{
                    String.valueOf(id)
            });
            closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes header.getRead() as "true"/"false" into IS_SEEN, the column countUnreadMessages
     * filters on.
     */
    public void updateMessageSeen(int id, MessageHeader header) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(isSeenColumn, String.valueOf(header.getRead()));
            db.update(messageTable, contentValues, messageRowIdColumn + " = ?", new String[]{
                    String.valueOf(id)
            });
            closeDatabase(db);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does the same body rewrite as updateMessageBodies, but takes the bodies from the header:
     * HTML from getToAddress() and text from getDateText(), as insertMessage does.
     */
    public void updateMessageContent(int id, MessageHeader header) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            String encryptedHtml = CipherManager.getInstance().encryptIfPlain(this.context, header.getToAddress());
            String encryptedText = CipherManager.getInstance().encryptIfPlain(this.context, header.getDateText());

            contentValues.put(htmlContentColumn, encryptedHtml);
            contentValues.put(textContentColumn, encryptedText);

            db.update(messageTable, contentValues, messageRowIdColumn + " = ?", new String[]{
                    String.valueOf(id)
            });
            closeDatabase(db);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes header.getAnswered() into HAS_ATTACHMENT. getPendingAttachmentMessages selects on
     * this flag together with IS_FULLY_DOWNLOADED.
     */
    public void updateMessageAttachmentFlag(int id, MessageHeader header) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(hasAttachmentColumn, String.valueOf(header.getAnswered()));
            db.update(messageTable, contentValues, messageRowIdColumn + " = ?", new String[]{
                    String.valueOf(id)
            });
            closeDatabase(db);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes every stored field of the message except its account, MESSAGE_ID, UID and dates, the
     * way insertMessage stores them (the dates stay the stored millis; a read message holds them
     * formatted).
     */
    public void updateMessage(int id, MessageHeader header) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(importantColumn, String.valueOf(header.getFlagged()));
            contentValues.put(fromEmailColumn, header.getSender());
            contentValues.put(folderIdColumn, header.getReplyTo());
            contentValues.put(hasAttachmentColumn, String.valueOf(header.getAnswered()));
            contentValues.put(isRepliedColumn, String.valueOf(header.getDeleted()));
            contentValues.put(isForwardedColumn, String.valueOf(header.getDraft()));
            contentValues.put(isFullyDownloadedColumn, String.valueOf(header.getRecent()));
            contentValues.put(toListColumn, header.getPreview());
            contentValues.put(subjectColumn, header.getSubject());
            contentValues.put(isSeenColumn, String.valueOf(header.getRead()));
            contentValues.put(htmlContentColumn, CipherManager.getInstance().encryptIfPlain(this.context, header.getToAddress()));
            contentValues.put(textContentColumn, CipherManager.getInstance().encryptIfPlain(this.context, header.getDateText()));
            contentValues.put(deletedColumn, String.valueOf(header.getEncrypted()));
            contentValues.put(ccListColumn, header.getSnippet());
            contentValues.put(mineTypeColumn, header.getBody());
            // Unlike insertMessage, this writes BCC_LIST and IS_ENCRYPT for every folder. Updating
            // a message outside Outbox and Drafts can therefore fill their NULLs with values the
            // readers do not read.
            contentValues.put(bccListColumn, header.getSummary());
            contentValues.put(isEncryptColumn, String.valueOf(header.isSeen()));

            db.update(messageTable, contentValues, messageRowIdColumn + " = ?", new String[]{
                    String.valueOf(id)
            });
            closeDatabase(db);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a folder with NAME from getPath() and STATUS from getLabel(). It returns the new row
     * ID, or -1 when the name already exists, since NAME is UNIQUE.
     */
    public int insertFolder(MailboxFolder folder) {
        int rowId = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(folderNameColumn, folder.getPath());
        contentValues.put(statusColumn, folder.getLabel());
        rowId = (int) db.insert(foldersTable, null, contentValues);
        closeDatabase(db);

        return rowId;
    }

    /**
     * Loads one account by row ID and decrypts its PASSWORD column, or returns null when no row
     * matches. Positions follow onCreate: 1 EMAIL, 2 USERNAME, 3 PASSWORD, 4 SIGNATURE, 5
     * EMAIL_KEEPING, 6 ENCRYPTED, 7 ACCOUNT_TYPE.
     */
    public AccountConfig getAccount(int id) {
        // The id is placed in double quotes. No column has that name, so SQLite reads it as text,
        // and because ID has INTEGER affinity the text "5" compares equal to a stored 5.
        String selectQuery = "SELECT  * FROM " + accountTable + " WHERE " + accountIdColumn + " = \"" + id + "\"";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        AccountConfig accountConfig = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    String email = cursor.getString(1);
                    String username = cursor.getString(2);
                    String savedPassword = cursor.getString(3);
                    String signature = cursor.getString(4);
                    int timeout = cursor.getInt(5);
                    boolean isSecured = Boolean.valueOf(cursor.getString(6));
                    String accountType = cursor.getString(7);

                    // The stored value is what insertAccount or updateAccount produced with
                    // LocalCipher in ENCRYPT mode. The DECRYPT pass hands its output to
                    // AccountConfig as the password argument.
                    LocalCipher cipher = new LocalCipher(this.context, savedPassword, CipherAction.DECRYPT);
                    cipher.reset();
                    savedPassword = cipher.getOutput();

                    accountConfig = new AccountConfig(email, username, savedPassword, signature, timeout, isSecured, accountType);
                    accountConfig.init();
                }
            }
            cursor.close();
        }
        closeDatabase(db);
        return accountConfig;
    }

    /**
     * Loads the full message with both bodies decrypted. It returns null when no row has this ID
     * or the read throws. The column array lists the columns in table order, so its indices match
     * the map on the message table constants.
     */
    public MessageHeader getMessage(int id) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String[] columns = new String[]{messageRowIdColumn, messageAccountIdColumn, messageMessageIdColumn, importantColumn, fromEmailColumn,
                    folderIdColumn, hasAttachmentColumn, isRepliedColumn, isForwardedColumn, isFullyDownloadedColumn, toListColumn, subjectColumn, isSeenColumn, sentDateColumn,
                    receivedDateColumn, textContentColumn, htmlContentColumn, deletedColumn, mineTypeColumn, ccListColumn, uidColumn, bccListColumn, isEncryptColumn
            };
            cursor = db.query(messageTable, columns, messageRowIdColumn + " = ? ", new String[]{
                            String.valueOf(id)
                    }, null, null,
                    null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int rowId = cursor.getInt(0);
                        // The local names do not match the columns they read: subject takes
                        // FOLDER_ID (5), ccList takes SUBJECT (11), deleted takes IS_SEEN (12),
                        // seen takes DELETED (17), uid takes CC_LIST (19) and bccList takes UID
                        // (20). Go by the indices when changing the column array or the
                        // constructor call.
                        String messageId = cursor.getString(2);
                        Boolean important = Boolean.valueOf(cursor.getString(3));
                        String from = cursor.getString(4);
                        String subject = cursor.getString(5);
                        Boolean hasAttachment = Boolean.valueOf(cursor.getString(6));
                        Boolean isReplied = Boolean.valueOf(cursor.getString(7));
                        Boolean isForward = Boolean.valueOf(cursor.getString(8));
                        Boolean fullyDownloaded = Boolean.valueOf(cursor.getString(9));
                        String toList = cursor.getString(10);
                        String ccList = cursor.getString(11);
                        Boolean deleted = Boolean.valueOf(cursor.getString(12));
                        long sentDate = cursor.getLong(13);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(sentDate);
                        // One Calendar serves both dates: it is set to SENT_DATE and formatted,
                        // then set to RECEIVED_DATE and formatted again. A NULL date column reads
                        // as 0, which formats as the start of the epoch.
                        String sent = formatDate(cal.getTime());
                        cal.setTimeInMillis(cursor.getLong(14));
                        String received = formatDate(cal.getTime());
                        String encryptedTextContent = cursor.getString(15);
                        String encryptedHtmlContent = cursor.getString(16);
                        // Index 15 is TEXT_CONTENT and 16 is HTML_CONTENT. decryptIfSecured
                        // reverses the encryptIfPlain step in the write methods.
                        String textContent = CipherManager.getInstance().decryptIfSecured(this.context, encryptedTextContent);
                        String htmlContent = CipherManager.getInstance().decryptIfSecured(this.context, encryptedHtmlContent);
                        Boolean seen = Boolean.valueOf(cursor.getString(17));
                        String mineType = cursor.getString(18);
                        String uid = cursor.getString(19);
                        String bccList = cursor.getString(20);

                        MessageHeader messageHeader = new MessageHeader(messageId, important, from, subject, hasAttachment, isReplied, isForward, fullyDownloaded, toList, ccList, deleted,
                                sent, received, textContent, htmlContent, seen, rowId, uid, mineType, bccList);

                        // Reads BCC_LIST and IS_ENCRYPT back only for messages in Outbox or
                        // Drafts, the two folders for which insertMessage writes them.
                        if (messageHeader.getReplyTo().equalsIgnoreCase("Outbox") || messageHeader.getReplyTo().equalsIgnoreCase("Drafts")) {
                            String blindCopyList = cursor.getString(21);
                            boolean isEncrypted = Boolean.valueOf(cursor.getString(22));
                            messageHeader.setSummary(blindCopyList);
                            messageHeader.setSeen(isEncrypted);
                        }

                        return messageHeader;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return null;
    }

    /**
     * Returns the server settings of the account with this email, or null when the account or its
     * server row is missing. The account ID comes from lookupAccountId; a failed lookup gives -1,
     * which matches no row.
     */
    public ServerConfig getServerByAccountEmail(String accountEmail) {
        String selectQuery = "SELECT  * FROM " + serverTable + " WHERE " + serverAccountIdColumn + " = \"" + lookupAccountId(accountEmail) + "\"";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ServerConfig serverConfig = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The indices follow the SERVER table order. Index 2 (OUTGOING_USERNAME)
                    // becomes accountId and 3 (OUTGOING_PASSWORD) is decrypted. savedEmail is then
                    // reassigned from 4 (OUTGOING_HOST). password comes from 5 (OUTGOING_PORT),
                    // host from 6, port from 7 (INCOMING_USERNAME), signature from 9
                    // (INCOMING_HOST) and server from 10 (INCOMING_PORT). Indices 11 to 16 fill
                    // the remaining flags and strings. Index 8 holds the same ciphertext as 3 and
                    // is not read.
                    String accountId = cursor.getString(2);
                    String savedEmail = cursor.getString(3);

                    LocalCipher cipher = new LocalCipher(this.context, savedEmail, CipherAction.DECRYPT);
                    cipher.reset();
                    String savedPassword = cipher.getOutput();

                    savedEmail = cursor.getString(4);
                    String password = cursor.getString(5);
                    String host = cursor.getString(6);
                    String port = cursor.getString(7);
                    String signature = cursor.getString(9);
                    String server = cursor.getString(10);
                    Boolean secured = Boolean.valueOf(cursor.getString(11));
                    String accountType = cursor.getString(12);
                    boolean requireAuth = Boolean.valueOf(cursor.getString(13));
                    String incomingSecType = cursor.getString(14);
                    boolean deleteImap = Boolean.valueOf(cursor.getString(15));
                    String pathPrefix = cursor.getString(16);

                    // The decrypted password fills two argument slots, matching the single
                    // ciphertext the write methods store in both password columns. reset() is then
                    // called on the new ServerConfig.
                    serverConfig = new ServerConfig(accountId, savedPassword, savedEmail, password, host, false, port, savedPassword, signature, server, secured, incomingSecType, requireAuth, deleteImap, pathPrefix, accountType);
                    serverConfig.reset();
                }
            }
            cursor.close();
        }
        closeDatabase(db);

        return serverConfig;
    }

    /**
     * Returns every account in table order, or an empty list when there are none or the query
     * fails. Unlike getAccount, this hands the PASSWORD column to AccountConfig as stored, without
     * a DECRYPT pass.
     */
    public List<AccountConfig> getAllAccounts() {
        List<AccountConfig> accounts = new ArrayList<AccountConfig>();
        String selectUserGroups = "SELECT  * FROM " + accountTable;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectUserGroups, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String email = cursor.getString(1);
                            String name = cursor.getString(2);
                            String password = cursor.getString(3);
                            String signature = cursor.getString(4);
                            int timeout = cursor.getInt(5);
                            boolean secured = Boolean.valueOf(cursor.getString(6));
                            String accountType = cursor.getString(7);

                            AccountConfig config = new AccountConfig(email, name, password, signature, timeout, secured, accountType);
                            accounts.add(config);
                            config.init();

                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return accounts;
    }

    /**
     * Lists an account's non-deleted messages in one folder, newest received first, without the
     * HTML body. FOLDER_ID must equal folderName exactly, case included, because the comparison
     * uses the default binary collation.
     */
    public List<MessageHeader> getFolderMessages(int accountId, String folderName) {
        List<MessageHeader> messages = new ArrayList<MessageHeader>();
        // accountId is joined into the SQL as a number, while folderName is bound as an argument.
        // String.valueOf turns a null folderName into the text "null".
        String selectUserGroups = "SELECT  * FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "AND " + deletedColumn + "=\"false\" " + "AND " + folderIdColumn + "=? ORDER BY " +
                "" + receivedDateColumn + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectUserGroups, new String[]{String.valueOf(folderName)});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // A new cursor starts before the first row, so moveToNext() alone visits every row
                // from the first one on.
                while (cursor.moveToNext()) {
                    MessageHeader messageHeader = null;
                    try {
                        // Skip rows without an ID
                        if (!cursor.isNull(0)) {
                            int rowId = cursor.getInt(0);
                            String messageId = cursor.getString(2);
                            Boolean important = Boolean.valueOf(cursor.getString(3));
                            String from = cursor.getString(4);
                            String subject = cursor.getString(5);
                            Boolean hasAttachment = Boolean.valueOf(cursor.getString(6));
                            Boolean isReplied = Boolean.valueOf(cursor.getString(7));
                            Boolean isForward = Boolean.valueOf(cursor.getString(8));
                            Boolean fullyDownloaded = Boolean.valueOf(cursor.getString(9));
                            String toList = cursor.getString(10);
                            String ccList = cursor.getString(11);
                            Boolean deleted = Boolean.valueOf(cursor.getString(12));
                            long sentDate = cursor.getLong(13);
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(sentDate);
                            String sent = formatDate(cal.getTime());
                            cal.setTimeInMillis(cursor.getLong(14));
                            String received = formatDate(cal.getTime());
                            String encryptedTextContent = cursor.getString(15);
                            // Only TEXT_CONTENT (15) is decrypted, and it fills the text slot. The
                            // HTML slot gets "", and getMessageHtml fetches the HTML separately.
                            // Indices 17 to 20 fill the same constructor slots as in getMessage,
                            // under other local names.
                            String encryptedHtmlContent = CipherManager.getInstance().decryptIfSecured(this.context, encryptedTextContent);
                            Boolean shown = Boolean.valueOf(cursor.getString(17));
                            String blindCopyList = cursor.getString(18);
                            String uid = cursor.getString(19);
                            String smsInfo = cursor.getString(20);
                            messageHeader = new MessageHeader(messageId, important, from, subject, hasAttachment, isReplied, isForward, fullyDownloaded, toList, ccList, deleted,
                                    sent, received, encryptedHtmlContent, "", shown, rowId, uid, blindCopyList, smsInfo);

                            // Here the Outbox/Drafts check uses the folderName argument instead of
                            // the header just built.
                            if (folderName.equalsIgnoreCase("Outbox") || folderName.equalsIgnoreCase("Drafts")) {
                                String smsList = cursor.getString(21);
                                boolean isEncrypted = Boolean.valueOf(cursor.getString(22));
                                messageHeader.setSummary(smsList);
                                messageHeader.setSeen(isEncrypted);
                            }

                            // reset() is called on each header built here and in
                            // getPendingAttachmentMessages, but not in getFolderMessagesPage.
                            messageHeader.reset();
                        }
                    } catch (NullPointerException nEx) {
                        AppLogger.logError("Failed reading database", nEx.toString());
                    }
                    if (messageHeader != null) {
                        messages.add(messageHeader);
                    }

                }
            }
            cursor.close();
        }
        closeDatabase(db);
        return messages;
    }

    /**
     * Returns the UID values of an account's non-deleted messages in one folder, newest received
     * first. Rows whose UID is NULL are left out.
     */
    public List<String> getFolderUids(int accountId, String folderName) {
        List<String> uidList = new ArrayList<String>();
        String selectUserGroups = "SELECT  * FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "AND " + deletedColumn + "=\"false\" " + "AND " + folderIdColumn + "=? ORDER BY " +
                "" + receivedDateColumn + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectUserGroups, new String[]{String.valueOf(folderName)});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        // Skip rows without an ID
                        if (!cursor.isNull(0)) {
                            // Index 20 of SELECT * on the message table is UID.
                            String uid = cursor.getString(20);
                            if (uid != null) {
                                uidList.add(uid);
                            }
                        }
                    } catch (NullPointerException nEx) {
                        AppLogger.logError("Failed reading database", nEx.toString());

                    }
                }
            }
            cursor.close();
        }
        closeDatabase(db);
        return uidList;
    }

    /**
     * Paged form of getFolderMessages, with the same filter and row mapping, ordered by
     * getSortOrder(sortType). Example: limit 20 with offset 40 returns the 41st to 60th rows of
     * the sorted set, and fewer or none near the end. Unlike getFolderMessages, it does not call
     * reset() on the headers.
     */
    public List<MessageHeader> getFolderMessagesPage(int accountId, String folderName, int limit, int offset, int sortType) {
        List<MessageHeader> messages = new ArrayList<MessageHeader>();
        String selectUserGroups = "SELECT  * FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "AND " + deletedColumn + "=\"false\" " + "AND " + folderIdColumn + "=? ORDER BY " +
                getSortOrder(sortType) + " LIMIT " + limit + " OFFSET " + offset;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectUserGroups, new String[]{String.valueOf(folderName)});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageHeader messageHeader = null;
                    try {
                        if (!cursor.isNull(0)) {
                            int rowId = cursor.getInt(0);
                            String messageId = cursor.getString(2);
                            Boolean important = Boolean.valueOf(cursor.getString(3));
                            String from = cursor.getString(4);
                            String subject = cursor.getString(5);
                            Boolean hasAttachment = Boolean.valueOf(cursor.getString(6));
                            Boolean isReplied = Boolean.valueOf(cursor.getString(7));
                            Boolean isForward = Boolean.valueOf(cursor.getString(8));
                            Boolean fullyDownloaded = Boolean.valueOf(cursor.getString(9));
                            String toList = cursor.getString(10);
                            String ccList = cursor.getString(11);
                            Boolean deleted = Boolean.valueOf(cursor.getString(12));
                            long sentDate = cursor.getLong(13);
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(sentDate);
                            String sent = formatDate(cal.getTime());
                            cal.setTimeInMillis(cursor.getLong(14));
                            String received = formatDate(cal.getTime());
                            String encryptedTextContent = cursor.getString(15);
                            String encryptedHtmlContent = CipherManager.getInstance().decryptIfSecured(this.context, encryptedTextContent);
                            Boolean shown = Boolean.valueOf(cursor.getString(17));
                            String blindCopyList = cursor.getString(18);
                            String uid = cursor.getString(19);
                            String smsInfo = cursor.getString(20);
                            messageHeader = new MessageHeader(messageId, important, from, subject, hasAttachment, isReplied, isForward,
                                    fullyDownloaded, toList, ccList, deleted, sent, received, encryptedHtmlContent, "", shown,
                                    rowId, uid, blindCopyList, smsInfo);

                            if (folderName.equalsIgnoreCase("Outbox") || folderName.equalsIgnoreCase("Drafts")) {
                                String smsList = cursor.getString(21);
                                boolean isEncrypted = Boolean.valueOf(cursor.getString(22));
                                messageHeader.setSummary(smsList);
                                messageHeader.setSeen(isEncrypted);
                            }
                        }
                    } catch (NullPointerException nEx) {
                        AppLogger.logError("Failed reading database", nEx.toString());
                    }
                    if (messageHeader != null) {
                        messages.add(messageHeader);
                    }
                }
            }
            cursor.close();
        }
        closeDatabase(db);
        return messages;
    }

    /**
     * Counts an account's non-deleted messages in a folder with COUNT(*). That query returns one
     * row even for an empty folder, so moveToFirst succeeds and 0 comes back. A failing query also
     * returns 0.
     */
    public int countFolderMessages(int accountId, String folderName) {
        String selectUserGroups = "SELECT  COUNT(*) FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "AND " + deletedColumn + "=\"false\" " + "AND " + folderIdColumn + "=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery(selectUserGroups, new String[]{String.valueOf(folderName)});
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return count;
    }

    /**
     * Returns the account ID for an email, or -1. The email is bound as given; Android rejects a
     * null bind value with an exception, which the catch turns into -1. lookupAccountId and
     * findAccountId do the same lookup.
     */
    public int queryAccountId(String email) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        int accountRowId = -1;
        try {
            String[] columns = new String[]{accountIdColumn, emailColumn};

            cursor = db.query(accountTable, columns, "EMAIL=?", new String[]{
                            email
                    }, null, null, null,
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    accountRowId = cursor.getInt(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return accountRowId;
    }

    /**
     * Counts the same rows as countFolderMessages by fetching their IDs and reading getCount().
     * The argument order here is folder name first, account ID second.
     */
    public int countMessagesInFolder(String folderName, int accountId) {
        Cursor cursor = null;
        String existQuery = "SELECT ID FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "AND " + folderIdColumn + "=? AND " + deletedColumn + " =  \"false\"";
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        try {
            cursor = db.rawQuery(existQuery, new String[]{String.valueOf(folderName)});
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return count;
    }

    /**
     * Counts the non-deleted messages in the folder whose IS_SEEN is "false", and returns 0 when
     * none match. Only SQLiteAbortException is caught; other exceptions reach the caller.
     */
    public int countUnreadMessages(String folderName, int accountId) {
        String existQuery = "SELECT ID FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "AND " + folderIdColumn + "=? AND " + deletedColumn + " =  \"false\" AND " + isSeenColumn + " =  \"false\"";
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(existQuery, new String[]{String.valueOf(folderName)});
            if (cursor != null) {
                int countCursor = cursor.getCount();
                if (countCursor > 0) {
                    count = cursor.getCount();
                }
            }
        } catch (SQLiteAbortException sqLiteAbortException) {
            sqLiteAbortException.printStackTrace();
        }
        closeCursor(cursor);
        closeDatabase(db);
        return count;
    }

    /**
     * Same lookup as queryAccountId, but finds the column by name with getColumnIndex. A null
     * emailAddress ends in the catch, which leaves -1.
     */
    public int findAccountId(String emailAddress) {
        int accountId = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(accountTable, new String[]{accountIdColumn}, emailColumn + " = ? ", new String[]{emailAddress}, null, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    accountId = cursor.getInt(cursor.getColumnIndex(accountIdColumn));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return accountId;
    }

    /**
     * Returns the ID of the last row the unordered SELECT yields, or -1 when the table is empty.
     * The return inside the try still runs the finally block, so the cursor is closed on that path
     * too.
     */
    public int getLastAccountId() {
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + accountTable;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    cursor.moveToLast();
                    return cursor.getInt(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return -1;
    }

    /**
     * Returns a folder's ID, or -1. The stored name is upper-cased but the argument is not, so
     * callers must pass upper case: "INBOX" finds the seeded Inbox row, while "Inbox" finds
     * nothing. The variable named accountId holds the folder ID.
     */
    public int getFolderId(String folderName) {
        int accountId = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ID FROM " + foldersTable + " WHERE UPPER(NAME)=?", new String[]{String.valueOf(folderName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    accountId = cursor.getInt(cursor.getColumnIndex("ID"));
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(db);
        return accountId;
    }

    /**
     * Loads an account by exact EMAIL match, or returns null. The row ID is passed to setPort on
     * the result. PASSWORD is handed over as stored, without the DECRYPT pass that getAccount
     * runs.
     */
    public AccountConfig getAccountByEmail(String emailAddress) {
        String selectQuery = "SELECT  * FROM " + accountTable + " WHERE " + emailColumn + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(emailAddress)});
        AccountConfig accountConfig = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    String email = cursor.getString(1);
                    String username = cursor.getString(2);
                    String password = cursor.getString(3);
                    String signature = cursor.getString(4);
                    int timeout = cursor.getInt(5);
                    boolean isSecured = Boolean.valueOf(cursor.getString(6));
                    String accountType = cursor.getString(7);

                    accountConfig = new AccountConfig(email, username, password, signature, timeout, isSecured, accountType);
                    accountConfig.setPort(cursor.getInt(0));
                    accountConfig.init();
                }
            }
            cursor.close();
        }

        closeDatabase(db);
        return accountConfig;
    }

    /**
     * Returns the options of an account, or null when it has none or the read fails. moveToLast
     * picks the last matching row, so when several rows share an EMAIL_ACC_ID the last one
     * returned wins. The numeric fields use getInt on columns created as TEXT: SQLite converts
     * numeric text, and text that is not a number reads as 0.
     */
    public AccountOption getAccountOptions(int accountId) {
        Cursor cursor = null;

        String selectQuery = "SELECT  * FROM " + accountOptionsTable + " WHERE " + emailAccIdColumn + " = \"" + accountId + "\"";
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            cursor = db.rawQuery(selectQuery, null);
            AccountOption accountOption = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToLast();
                    String accountLabel = cursor.getString(2);
                    String emailLabel = cursor.getString(3);
                    boolean syncEmail = Boolean.valueOf(cursor.getString(4));
                    boolean emailByDefault = Boolean.valueOf(cursor.getString(5));
                    String passwordLabel = cursor.getString(6);
                    String soundSetting = cursor.getString(7);  //outgoing
                    int timeoutPeriod = cursor.getInt(8);
                    int schedulePeriod = cursor.getInt(9);
                    int retrivalSize = cursor.getInt(10);
                    boolean isPush = Boolean.valueOf(cursor.getString(11));
                    boolean isAlwaysAlert = Boolean.valueOf(cursor.getString(12));
                    boolean isSync = Boolean.valueOf(cursor.getString(13));

                    // Argument order matters here. soundSetting (OUTGOING_NAME) fills two slots,
                    // and timeoutPeriod comes from PERIOD_SYNC_EMAIL. retrivalSize is passed
                    // before schedulePeriod, although the columns are read the other way round.
                    // Keep this call in step with insertAccountOptions.
                    accountOption = new AccountOption(accountLabel, emailLabel, syncEmail, emailByDefault, isPush, soundSetting,
                            timeoutPeriod, soundSetting, retrivalSize, schedulePeriod, false, isAlwaysAlert, isSync, passwordLabel);
                }
            }
            return accountOption;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Reports whether any message row has this FOLDER_ID. It checks across all accounts and counts
     * rows marked DELETED, so a folder emptied by deleteFolder still reports true.
     */
    public boolean folderHasMessages(String folderName) {
        boolean hasMessage = false;
        Cursor cursor = null;

        String selectQuery = "SELECT * FROM " + messageTable + " WHERE " + folderIdColumn + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(folderName)});

            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    cursor.moveToLast();
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return hasMessage;
    }

    /**
     * Returns every folder row as MailboxFolder(ID, NAME, STATUS), or an empty list.
     */
    public List<MailboxFolder> getFolders() {
        Cursor cursor = null;

        List<MailboxFolder> folders = new ArrayList<MailboxFolder>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + foldersTable;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        String status = cursor.getString(2);

                        MailboxFolder group = new MailboxFolder(id, name, status);
                        folders.add(group);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return folders;
    }

    /**
     * Like getMessage, but HTML_CONTENT is left out of the column array and the HTML slot gets "".
     * Leaving that column out moves every later index down by one: 16 is DELETED, 17 MINE_TYPE, 18
     * CC_LIST, 19 UID, 20 BCC_LIST and 21 IS_ENCRYPT. The same fields therefore land in the same
     * constructor slots as in getMessage.
     */
    public MessageHeader getMessageSummary(int id) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String[] columns = new String[]{messageRowIdColumn, messageAccountIdColumn, messageMessageIdColumn, importantColumn, fromEmailColumn,
                    folderIdColumn, hasAttachmentColumn, isRepliedColumn, isForwardedColumn, isFullyDownloadedColumn, toListColumn, subjectColumn, isSeenColumn, sentDateColumn,
                    receivedDateColumn, textContentColumn, deletedColumn, mineTypeColumn, ccListColumn, uidColumn, bccListColumn, isEncryptColumn
            };

            cursor = db.query(messageTable, columns, messageRowIdColumn + " = ? ", new String[]{
                            String.valueOf(id)
                    }, null, null,
                    null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int rowId = cursor.getInt(0);
                        String messageId = cursor.getString(2);
                        Boolean important = Boolean.valueOf(cursor.getString(3));
                        String from = cursor.getString(4);
                        String subject = cursor.getString(5);
                        Boolean hasAttachment = Boolean.valueOf(cursor.getString(6));
                        Boolean isReplied = Boolean.valueOf(cursor.getString(7));
                        Boolean isForward = Boolean.valueOf(cursor.getString(8));
                        Boolean fullyDownloaded = Boolean.valueOf(cursor.getString(9));
                        String toList = cursor.getString(10);
                        String ccList = cursor.getString(11);
                        Boolean deleted = Boolean.valueOf(cursor.getString(12));
                        long sentDate = cursor.getLong(13);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(sentDate);
                        String sent = formatDate(cal.getTime());
                        cal.setTimeInMillis(cursor.getLong(14));
                        String received = formatDate(cal.getTime());
                        String encryptedTextContent = cursor.getString(15);
                        String textContent = CipherManager.getInstance().decryptIfSecured(this.context, encryptedTextContent);
                        Boolean seen = Boolean.valueOf(cursor.getString(16));
                        String mineType = cursor.getString(17);
                        String uid = cursor.getString(18);
                        String bccList = cursor.getString(19);

                        String htmlCapContent = "";
                        MessageHeader messageHeader = new MessageHeader(messageId, important, from, subject, hasAttachment, isReplied, isForward,
                                fullyDownloaded, toList, ccList, deleted, sent, received, textContent, htmlCapContent, seen, rowId, uid,
                                mineType, bccList);

                        if (messageHeader.getReplyTo().equalsIgnoreCase("Outbox") || messageHeader.getReplyTo().equalsIgnoreCase("Drafts")) {
                            String blindCopyList = cursor.getString(20);
                            boolean isEncrypted = Boolean.valueOf(cursor.getString(21));
                            messageHeader.setSummary(blindCopyList);
                            messageHeader.setSeen(isEncrypted);
                        }

                        return messageHeader;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return null;
    }

    /**
     * Returns the decrypted HTML body of one message, or null when the row is missing or the read
     * fails. The list readers leave HTML empty and rely on this call for it.
     */
    public String getMessageHtml(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{htmlContentColumn};

            cursor = db.query(messageTable, columns, messageRowIdColumn + " = ? ", new String[]{
                            String.valueOf(id)
                    }, null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        String encryptedHtmlContent = cursor.getString(0);
                        return CipherManager.getInstance().decryptIfSecured(this.context, encryptedHtmlContent);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return null;
    }

    /**
     * Returns the attachments stored under this message ID text, in table order, or an empty list.
     * Column 1, the message ID itself, is skipped; the rest fill ServerSettings(id, storeData,
     * size, name, mimeType, contentDisposition).
     */
    public List<ServerSettings> getAttachments(String messageId) {
        Cursor cursor = null;

        List<ServerSettings> attachments = new ArrayList<ServerSettings>();
        String selectQuery = "SELECT  * FROM " + attachmentsTable + " WHERE " + messageMessageIdColumn + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(messageId)});
            // moveToFirst() returns false on an empty cursor, so the do-while body runs only when
            // there is at least one row.
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    String storeData = cursor.getString(2);
                    int size = cursor.getInt(3);
                    String name = cursor.getString(4);
                    String mimeType = cursor.getString(5);
                    String contentDisposition = cursor.getString(6);

                    ServerSettings group = new ServerSettings(id, storeData, size, name, mimeType, contentDisposition);
                    attachments.add(group);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return attachments;
    }

    /**
     * Runs the folder seed again. It succeeds only when none of the seven default names exists,
     * for example right after clearAllTables. Otherwise the UNIQUE NAME column makes execSQL throw
     * to the caller.
     */
    public void createFolders() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(getFoldersSeedSql());
        closeDatabase(db);
    }

    public ArrayList<String> getRecipientAddresses() {
        ArrayList<String> addresses = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT " + toListColumn + " FROM " + messageTable;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String recipList = cursor.getString(0);
                    //Check if Recipient List exists
                    if (recipList != null && !recipList.equals("")) {
                        String[] list = recipList.split(",");
                        for (String item : list) {
                            // List.contains scans the list, so the cost grows with the square of
                            // the number of distinct addresses.
                            if (!addresses.contains(item)) {
                                addresses.add(item);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        closeDatabase(db);
        return addresses;
    }

    /**
     * Deletes the attachment rows whose MESSAGE_ID text equals the decimal form of id. That column
     * has TEXT affinity, so the integer literal is compared as text: 42 matches rows stored under
     * "42".
     */
    public void deleteAttachments(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(attachmentsTable, messageMessageIdColumn + " = " + id, null);
        closeDatabase(db);
    }

    /**
     * Removes the message row for good, by row ID. Unlike deleteFolder, it does not set DELETED,
     * and the message's attachments stay until deleteAttachments runs.
     */
    public void deleteMessage(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(messageTable, messageRowIdColumn + " = " + id, null);
        closeDatabase(db);
    }

    /**
     * Lists an account's non-deleted messages whose HAS_ATTACHMENT is "true" and
     * IS_FULLY_DOWNLOADED is "false", newest first, with both bodies decrypted. These literals
     * match what String.valueOf writes for booleans. The indices follow getMessage, with the same
     * differing local names.
     */
    public List<MessageHeader> getPendingAttachmentMessages(int accountId) {
        List<MessageHeader> messages = new ArrayList<MessageHeader>();
        String selectUserGroups = "SELECT  * FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "AND  " + hasAttachmentColumn + " =  \"true\" AND " + isFullyDownloadedColumn + " =  \"false\" AND " + deletedColumn + " =  \"false\" " +
                "ORDER BY " + receivedDateColumn + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectUserGroups, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        MessageHeader messageHeader = null;
                        try {
                            // Skip rows without an ID
                            if (!cursor.isNull(0)) {
                                int rowId = cursor.getInt(0);
                                String messageId = cursor.getString(2);
                                Boolean important = Boolean.valueOf(cursor.getString(3));
                                String from = cursor.getString(4);
                                String subject = cursor.getString(5);
                                Boolean hasAttachment = Boolean.valueOf(cursor.getString(6));
                                Boolean isReplied = Boolean.valueOf(cursor.getString(7));
                                Boolean isForward = Boolean.valueOf(cursor.getString(8));
                                Boolean fullyDownloaded = Boolean.valueOf(cursor.getString(9));
                                String toList = cursor.getString(10);
                                String ccList = cursor.getString(11);
                                Boolean deleted = Boolean.valueOf(cursor.getString(12));
                                long sentDate = cursor.getLong(13);
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(sentDate);
                                String sent = formatDate(cal.getTime());
                                cal.setTimeInMillis(cursor.getLong(14));
                                String received = formatDate(cal.getTime());
                                String encryptedTextContent = cursor.getString(15);
                                String textContent = CipherManager.getInstance().decryptIfSecured(this.context, encryptedTextContent);
                                String encryptedHtmlContent = cursor.getString(16);
                                String htmlCapContent = CipherManager.getInstance().decryptIfSecured(this.context, encryptedHtmlContent);
                                Boolean seen = Boolean.valueOf(cursor.getString(17));
                                String mineType = cursor.getString(18);
                                String uid = cursor.getString(19);
                                String bccList = cursor.getString(20);
                                messageHeader = new MessageHeader(messageId, important, from, subject, hasAttachment, isReplied, isForward,
                                        fullyDownloaded, toList, ccList, deleted, sent, received, textContent, htmlCapContent, seen, rowId, uid,
                                        mineType, bccList);

                                messageHeader.reset();
                            }

                        } catch (NullPointerException nEx) {
                            AppLogger.logError("Failed reading database", nEx.toString());
                        }
                        if (messageHeader != null) {
                            messages.add(messageHeader);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return messages;
    }

    /**
     * Deletes the folder row with this exact name and marks every message filed under that name as
     * DELETED "true", across all accounts. Those messages drop out of the list and count queries,
     * which filter on DELETED "false", but they stay in the table.
     */
    public void deleteFolder(String folderName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(foldersTable, folderNameColumn + "=?", new String[]{String.valueOf(folderName)});
        ContentValues contentValues = new ContentValues();
        contentValues.put(deletedColumn, "true");
        db.update(messageTable, contentValues, folderIdColumn + " = ?", new String[]{
                folderName
        });
        closeDatabase(db);
    }

    /**
     * Returns RECEIVED_DATE (index 14) of the account's newest message, deleted rows included, or
     * 0 when it has none. A NULL date also reads as 0.
     */
    public long getLatestReceivedDate(int accountId) {
        long receivedDate = 0;
        String selectUserGroups = "SELECT  * FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "ORDER BY " + receivedDateColumn + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectUserGroups, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    try {
                        receivedDate = cursor.getLong(14);
                    } catch (NullPointerException nEx) {
                        AppLogger.logError("Failed reading database", nEx.toString());
                    }
                }
            }
            cursor.close();
        }
        closeDatabase(db);

        return receivedDate;
    }

    /**
     * Oldest-first counterpart of getLatestReceivedDate. SQLite sorts NULL first in ascending
     * order, so a single row with no RECEIVED_DATE makes this return 0.
     */
    public long getOldestReceivedDate(int accountId) {
        long receivedDate = 0;
        String selectUserGroups = "SELECT  * FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " " +
                "ORDER BY " + receivedDateColumn + " ASC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectUserGroups, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    try {
                        receivedDate = cursor.getLong(14);
                    } catch (NullPointerException nEx) {
                        AppLogger.logError("Failed reading database", nEx.toString());
                    }
                }
            }
            cursor.close();
        }
        closeDatabase(db);

        return receivedDate;
    }

    /**
     * Deletes, for good, the messages of all accounts received before local midnight of the day
     * `days` days ago. Example: called on the 15th at 14:00 with days = 3, the cutoff is the 12th
     * at 00:00, so a message received on the 11th is removed. With days = 0 the cutoff is today's
     * midnight.
     */
    public void deleteMessagesOlderThan(int days) {
        Calendar cal = Calendar.getInstance();
        // set(...) clears hours, minutes and seconds but leaves MILLISECOND at its current value,
        // so the cutoff can fall up to 999 ms after midnight.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.add(Calendar.DAY_OF_MONTH, -days);
        long cutoff = cal.getTimeInMillis();
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(messageTable, receivedDateColumn + " < " + cutoff, null);
        closeDatabase(db);
    }

    /**
     * Reports whether this account has a row with the given MESSAGE_ID. MESSAGE_ID is UNIQUE over
     * the whole table, so false here does not mean insertMessage will succeed: another account may
     * hold the same value. Only SQLiteAbortException is caught.
     */
    public boolean messageIdExists(int accountId, String messageId) {
        boolean exists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String existQuery = "SELECT * FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " AND " + messageMessageIdColumn + " = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(existQuery, new String[]{String.valueOf(messageId)});

            if (cursor != null) {
                int totalCount = cursor.getCount();
                if (totalCount == 0) {
                    AppLogger.logInfo("test", "test");
                } else {
                    cursor.moveToLast();
                    exists = true;
                }
            }
        } catch (SQLiteAbortException sqLiteAbortException) {
            AppLogger.logError("Check if Message Exists ERROR", sqLiteAbortException.toString());
        }
        if (cursor != null)
            cursor.close();
        closeDatabase(db);
        return exists;
    }

    /**
     * Same check on UID. The UNIQUE constraint on UID also spans all accounts.
     */
    public boolean messageUidExists(int accountId, String uid) {
        boolean exists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String existQuery = "SELECT * FROM " + messageTable + " WHERE " + messageAccountIdColumn + " = " + accountId + " AND " + uidColumn + " = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(existQuery, new String[]{String.valueOf(uid)});

            if (cursor != null) {
                int totalCount = cursor.getCount();
                if (totalCount == 0) {
                    AppLogger.logInfo("test", "test");
                } else {
                    cursor.moveToLast();
                    exists = true;
                }
            }
        } catch (SQLiteAbortException sqLiteAbortException) {
            AppLogger.logError("Check if Message Exists ERROR", sqLiteAbortException.toString());
        }
        if (cursor != null)
            cursor.close();
        closeDatabase(db);
        return exists;
    }

    /**
     * Removes all rows from all six tables and returns true, or false after an
     * SQLiteAbortException. The folders table is left empty, so call createFolders afterwards to
     * restore the defaults. AUTOINCREMENT counters are kept, so new IDs continue above the old
     * highest values.
     */
    public boolean clearAllTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The savepoint statements go through rawQuery, and the cursors they return are closed
            // at once. The rollback is issued only on SQLiteAbortException; other exceptions reach
            // the caller.
            closeCursor(db.rawQuery("savepoint major", null));
            db.delete(accountTable, null, null);
            db.delete(serverTable, null, null);
            db.delete(accountOptionsTable, null, null);
            db.delete(messageTable, null, null);
            db.delete(attachmentsTable, null, null);
            db.delete(foldersTable, null, null);
        } catch (SQLiteAbortException sqLiteAbortException) {
            closeCursor(db.rawQuery("rollback to savepoint major", null));
            return false;
        } finally {
            closeDatabase(db);
        }
        return true;
    }
}
