/*
 * Runs one backup or restore job on a background pool: a public start method records the mode and
 * its flags, submits the task, and run() dispatches on that mode. Contact jobs are handed to
 * ContactSync, either for one contact, for contacts filtered by status, or by queuing a fresh task
 * per contact. User-info backup gathers the RSA key parts, the passphrase and the last mail
 * account into UserSettings, encrypts them into a local BK_ file and uploads it. A pending-upload
 * flag in preferences stays set until the server returns a new file name. Restore fetches bytes
 * from the server with the user's password, decrypts them with the master key, rewrites the stored
 * key set and mail account rows, then triggers friend-list sync.
 */
package com.rensario.encchat.model;

import android.content.Context;
import android.text.TextUtils;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.queue.QueueTask;

import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.AccountOption;
import enc.dallas.kryptonemail.model.ServerConfig;

public class BackupRestoreTask implements QueueTask {
    /**
     * Static, so every instance and every run shares one handle; run() and uploadBackup() reassign
     * it from initInstance, and uploadFile and backupUserData rely on that having happened first.
     */
    private static AppPreferences appSettings;
    /**
     * Created fresh at the start of each run(), so it is null until the task has run on the pool.
     */
    private ContactSync contactStore;
    /**
     * Null until a start method or the password constructor sets it; run() switching on a null
     * mode throws, and its catch reports that through onError.
     */
    private BackupMode mode;
    /**
     * Held as the application context so a queued task does not keep the caller's Activity alive;
     * most steps skip their work when it is null.
     */
    private Context context;
    /**
     * Only restoreAll and the exception handler in run() call it; tasks spawned by
     * backupAllContacts never get one.
     */
    private BackupListener listener;
    private int retryCount = 0;
    /**
     * Read only in BACKUP_SINGLE_CONTACT mode; left empty, it makes backupContact throw.
     */
    private String singleContactJid = "";
    /**
     * Sent to ServerApi.requestKeyFile during RESTORE_ALL; checkPassword rejects the empty
     * default.
     */
    private String restorePassword = "";
    /**
     * These three flags are reused as status filters: backupContacts selects PENDING,
     * backupMessages APPROVED and backupAttachments RECEIVED, both for contact backup and for
     * contact restore.
     */
    private boolean backupContacts = true;
    private boolean backupMessages = true;
    private boolean backupAttachments = true;
    private final String tag = BackupRestoreTask.class.getSimpleName();

    /**
     * Leaves mode null, so a start method must be called before the task runs.
     */
    public BackupRestoreTask(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Presets RESTORE_ALL and the password but does not schedule itself; the caller must run or
     * submit it.
     */
    public BackupRestoreTask(Context ctx, String password) {
        restorePassword = password;
        context = ctx.getApplicationContext();
        mode = BackupMode.RESTORE_ALL;
    }

    /**
     * AES-decrypts raw bytes with the given key; a null result from aesCrypt becomes an empty
     * string, which is passed on to UserSettings.parse. Bytes become text with the platform
     * default charset.
     */
    private String decryptString(byte[] key, byte[] data) {
        byte[] decryptedUserData = CryptoUtils.aesCrypt(data, new AesKey(key), CryptoDirection.Decrypt);
        if (decryptedUserData == null) {
            return "";
        }
        return new String(decryptedUserData);
    }

    /**
     * Renames the uploaded local file to the name the server returned, then deletes every other
     * local backup. Example: uploading BK_123 with server name v7.krypto renames BK_123 to
     * v7.krypto, then removes any other file starting with BK_ or ending in .krypto. With a null
     * or empty name nothing is renamed and every matching file is deleted.
     */
    private void cleanupOldBackups(Context ctx, String currentFileName, String newVersionFileName) {
        if (newVersionFileName != null && !newVersionFileName.isEmpty()) {
            DataAccessUtil.getInstance().renameBackupFile(ctx, currentFileName, newVersionFileName);
        }
        String[] backups = DataAccessUtil.getInstance().listBackupFiles(ctx);
        if (backups != null) {
            for (String item : backups) {
                if ((item.startsWith("BK_") || item.endsWith(".krypto")) && !item.equals(newVersionFileName)) {
                    DataAccessUtil.getInstance().deleteBackupFile(ctx, item);
                }
            }
        }
    }

    /**
     * Keys are written before the mail account and both share one try, so an exception while
     * rebuilding keys skips the mail restore; any failure is only logged.
     */
    private void restoreData(UserSettings backup) {
        AppLogger.logInfo(tag, "start restoring data");
        try {
            backupKeys(backup);
            restoreEmail(backup);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(tag, e);
        }
        AppLogger.logInfo(tag, "finish restoring data");
    }

    /**
     * Inverse of fillIdentity: reads the same emailSetting fields back and decrypts displayedName
     * and outgoingPassword, which fillIdentity encrypted. Arguments go by position into
     * ServerConfig's constructor, and the row is attached to db.getLastAccountId().
     */
    private void saveAccount(UserSettings settings, DatabaseHelper db) {
        String notifyEmailArrives = settings.emailSetting.notifyEmailArrives;
        String displayedName = decryptField(settings.emailSetting.displayedName);
        String periodToSyncEmail = settings.emailSetting.periodToSyncEmail;
        String accountName = settings.emailSetting.accountName;
        String periodSyncCalendar = settings.emailSetting.periodSyncCalendar;
        Boolean syncTask = settings.emailSetting.syncTask;
        Boolean mailBoxName = settings.emailSetting.mailBoxName;
        String outgoingUsername = settings.emailSetting.outgoingUsername;
        String outgoingPassword = decryptField(settings.emailSetting.outgoingPassword);
        String outgoingHost = settings.emailSetting.outgoingHost;
        String outgoingPort = settings.emailSetting.outgoingPort;
        // Boolean.valueOf gives true only for the text "true" (any case); null or any other text
        // gives false.
        Boolean outgoingUseSsl = Boolean.valueOf(settings.emailSetting.outgoingUseSsl);
        String incomingPassword = settings.emailSetting.incomingPassword;
        Boolean pk2PriExp = settings.emailSetting.pk2PriExp;
        String incomingHost = settings.emailSetting.incomingHost;
        String incomingPort = settings.emailSetting.incomingPort;

        ServerConfig server = new ServerConfig(notifyEmailArrives, displayedName, periodToSyncEmail, accountName, periodSyncCalendar,
                syncTask,
                outgoingUsername,
                outgoingPassword,
                outgoingHost,
                outgoingPort,
                outgoingUseSsl,
                incomingPassword,
                mailBoxName,
                pk2PriExp,
                incomingHost,
                incomingPort);
        //insert server
        db.insertServer(db.getLastAccountId(), server);
    }

    /**
     * Copies the AccountOption getters into emailSetting; a null option leaves those fields unset.
     * The field names differ from the getters, so saveSettings must read the same fields in the
     * same pairing.
     */
    private void fillSettings(UserSettings data, AccountOption option) {
        if (option != null) {
            data.emailSetting.imei = option.getAccountLabel();
            data.emailSetting.signature = option.getEmailLabel();
            data.emailSetting.encryptedSetting = option.getPushEnabled();
            data.emailSetting.pk3Mod = option.isNotifyEnabled();
            data.emailSetting.sendEmailByDefault = option.getSignature();
            data.emailSetting.password = option.getCheckInterval();
            data.emailSetting.accountType = option.getSound();
            // Stored as text and parsed back with Integer.parseInt in saveSettings, e.g. 25
            // becomes "25" and then 25 again.
            data.emailSetting.imsi = String.valueOf(option.getMaxMessages());
            data.emailSetting.syncSchedule = option.getMaxDays();
            data.emailSetting.peakSchedule = option.getShowPreview();
            data.emailSetting.syncEmail = option.getVibrate();
            data.emailSetting.notifyOnSend = option.getNotifyOnSend();
            data.emailSetting.pk3PriExp = option.getPassword();
        }
    }

    /**
     * Copies ServerConfig into emailSetting for backup; getUsername and getSmtpHost go through
     * encryptField with the master key, the rest are stored as read. A null config leaves the
     * fields unset.
     */
    private void fillIdentity(UserSettings data, ServerConfig serverConfig) {
        if (serverConfig != null) {
            data.emailSetting.notifyEmailArrives = serverConfig.getHost();
            data.emailSetting.displayedName = encryptField(serverConfig.getUsername());
            data.emailSetting.periodToSyncEmail = serverConfig.getPassword();
            data.emailSetting.accountName = serverConfig.getDomain();
            data.emailSetting.periodSyncCalendar = serverConfig.getAuthMethod();
            data.emailSetting.syncTask = serverConfig.getUseSsl();
            data.emailSetting.outgoingUsername = serverConfig.getClientCert();
            data.emailSetting.outgoingPassword = encryptField(serverConfig.getSmtpHost());
            data.emailSetting.outgoingHost = serverConfig.getSmtpUser();
            data.emailSetting.outgoingPort = serverConfig.getSmtpPass();
            data.emailSetting.incomingPassword = serverConfig.getDraftsFolder();
            // Stored as the text "true" or "false" and turned back by Boolean.valueOf in
            // saveAccount.
            data.emailSetting.outgoingUseSsl = String.valueOf(serverConfig.getVerifyCert());
            data.emailSetting.mailBoxName = serverConfig.getAllowSelfSigned();
            data.emailSetting.pk2PriExp = serverConfig.getUseCompression();
            data.emailSetting.incomingHost = serverConfig.getProxyHost();
            data.emailSetting.incomingPort = serverConfig.getProxyPort();
        }
    }

    /**
     * Needs a non-null account, which gatherLocalData checks. schemaVersion receives getServer(),
     * and restoreEmail later treats an empty schemaVersion as "no mail account in this backup";
     * only the email is encrypted.
     */
    private void fillContact(UserSettings data, AccountConfig account) {
        data.emailSetting.schemaVersion = account.getServer();
        data.emailSetting.pk1PriExp = account.getName();
        data.emailSetting.pk2Exp = encryptField(account.getEmail());
        data.emailSetting.approvedFriends = account.getPassword();
        data.emailSetting.receivedFriends = account.getTimeout();
        data.emailSetting.maskingId = account.isSecure();
        data.emailSetting.pk1Mod = account.getSignature();
    }

    /**
     * Uploads the named local backup with the given password. The pending flag is set first and
     * cleared only when the response has no error and carries a non-empty RESULT name, so any
     * failure or exception leaves it set and returns false.
     */
    private boolean uploadFile(String toUpload, String password) {
        try {
            appSettings.setUploadBackupFileServer(true);
            final String rawResult = ServerApi.uploadBackupFile(context, toUpload, password);
            AppLogger.logInfo(tag, "upload file result: " + rawResult);
            JsonResultHandler result = new JsonResultHandler(rawResult);
            if (!result.hasError()) {
                // optString yields an empty string when RESULT is absent, which is treated as a
                // failed upload.
                String newVersionFileName = result.getJson().optString("RESULT");
                if (!TextUtils.isEmpty(newVersionFileName)) {
                    appSettings.setUploadBackupFileServer(false);
                    cleanupOldBackups(context, toUpload, newVersionFileName);
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns without changes when the backup carried no mail account, meaning no emailSetting or
     * an empty schemaVersion. The three inserts share one try: an exception such as a non-numeric
     * imsi in saveSettings stops the later steps, while rows already inserted stay.
     */
    private void restoreEmail(UserSettings decryptedUserData) {
        if (context != null) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            if (decryptedUserData.emailSetting == null || TextUtils.isEmpty(decryptedUserData.emailSetting.schemaVersion))
                return;
            // saveSettings and saveAccount both attach their rows to db.getLastAccountId(), so
            // they follow the insertAccount done by saveContact.
            try {
                //insert or update contact
                saveContact(decryptedUserData, db);
                //insert or update account settings
                saveSettings(decryptedUserData, db);
                //insert or update server
                saveAccount(decryptedUserData, db);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLogger.logInfo(tag, "Restore email fail : " + ex.toString());
            }
        }
    }

    /**
     * Inverse of fillSettings, feeding the same emailSetting fields into AccountOption's
     * constructor; arguments go by position, so this order must match that constructor.
     */
    private void saveSettings(UserSettings data, DatabaseHelper db) {
        String imei = data.emailSetting.imei;
        String signature = data.emailSetting.signature;
        boolean emailKeeping = data.emailSetting.emailKeeping;
        boolean encryptedSetting = data.emailSetting.encryptedSetting;
        boolean pk3Mod = data.emailSetting.pk3Mod;
        String sendEmailByDefault = data.emailSetting.sendEmailByDefault;
        int password = data.emailSetting.password;
        String accountType = data.emailSetting.accountType;
        // Integer.parseInt throws on a null or non-numeric imsi, which also prevents saveAccount
        // from running; restoreEmail logs the error.
        int imsi = Integer.parseInt(data.emailSetting.imsi);
        int syncSchedule = data.emailSetting.syncSchedule;
        boolean peakSchedule = data.emailSetting.peakSchedule;
        boolean syncEmail = data.emailSetting.syncEmail;
        boolean notifyOnSend = data.emailSetting.notifyOnSend;
        String pk3PriExp = data.emailSetting.pk3PriExp;
        AccountOption option = new AccountOption(imei, signature, emailKeeping, encryptedSetting, pk3Mod,
                sendEmailByDefault,
                password,
                accountType,
                imsi,
                syncSchedule,
                peakSchedule,
                syncEmail,
                notifyOnSend,
                pk3PriExp);
        //insert or update accountOption
        db.insertAccountOptions(db.getLastAccountId(), option);
    }

    /**
     * Inverse of fillContact: decrypts pk2Exp back to the email and inserts a new AccountConfig. A
     * failed decryption yields an empty email rather than an exception.
     */
    private void saveContact(UserSettings decryptedUserData, DatabaseHelper db) {
        String server = decryptedUserData.emailSetting.schemaVersion;
        String email = decryptField(decryptedUserData.emailSetting.pk2Exp);
        String name = decryptedUserData.emailSetting.pk1PriExp;
        String password = decryptedUserData.emailSetting.approvedFriends;
        int timeout = decryptedUserData.emailSetting.receivedFriends;
        boolean secure = decryptedUserData.emailSetting.maskingId;
        String signature = decryptedUserData.emailSetting.pk1Mod;
        AccountConfig accountConfig = new AccountConfig(server,
                name,
                email,
                password,
                timeout,
                secure,
                signature);
        //save to database
        db.insertAccount(accountConfig);

    }

    /**
     * Writes the backup's keys into local storage: starts from the existing key set or a new one,
     * replaces the three RSA keys and their version labels, stamps the current masking id, IMEI
     * and IMSI, and saves the set encrypted in preferences. The passphrase is replaced only when
     * the backup carries a non-empty userStatus.
     */
    private void backupKeys(UserSettings decryptedUserData) {
        if (context != null) {
            AppPreferences settings = AppPreferences.initInstance(context);
            KeyManager loader = new KeyManager(context);
            RsaKeySet keySet = loader.loadKeys();
            if (keySet == null) {
                keySet = new RsaKeySet();
            }
            AccountStatus status = AccountStatus.loadFromPreferences(context);
            keySet.setMaskingId(status.getMaskingId());

            String rsa1PublicKey = decryptedUserData.publicKeys.pub1E;
            String rsa1PrivateKey = decryptedUserData.publicKeys.pub1P;
            // Each key is rebuilt from base64 parts, with the same modulus field passed as both
            // the public and the private modulus.
            keySet.setRsaKey1(RsaKeys.fromKeyParts(rsa1PublicKey,
                    decryptedUserData.publicKeys.pub1N,
                    rsa1PrivateKey,
                    decryptedUserData.publicKeys.pub1N));
            keySet.setVersion1("V1");

            String rsa2PublicKey = decryptedUserData.publicKeys.pub2E;
            String rsa2PrivateKey = decryptedUserData.publicKeys.pub2P;
            keySet.setRsaKey2(RsaKeys.fromKeyParts(rsa2PublicKey,
                    decryptedUserData.publicKeys.pub2N,
                    rsa2PrivateKey,
                    decryptedUserData.publicKeys.pub2N));
            keySet.setVersion2("V2");

            String rsa3PublicKey = decryptedUserData.publicKeys.pub3E;
            String rsa3PrivateKey = decryptedUserData.publicKeys.pub3P;
            keySet.setRsaKey3(RsaKeys.fromKeyParts(rsa3PublicKey, decryptedUserData.publicKeys.pub3N,
                    rsa3PrivateKey,
                    decryptedUserData.publicKeys.pub3N));
            keySet.setVersion3("V3");
            // Device identifiers come from this device's preferences, not from the backup.
            keySet.setDeviceImei(settings.getImei());
            keySet.setDeviceImsi(settings.getImsi());
            // The key set is stored as encrypted JSON via KeyManager, then handed to
            // AppSettings.loadDeviceInfo.
            settings.setOwnKeyData(loader.encryptString(keySet.toJson()));
            AppSettings.loadDeviceInfo(keySet);
            if (!TextUtils.isEmpty(decryptedUserData.userStatus)) {//save user status to setting
                AppSettings.savePassphrase(decryptedUserData.userStatus);
            }
        }
    }

    /**
     * An empty JID throws, and run() reports that through onError; the result of findContact is
     * passed on unchecked.
     */
    private void backupContact(String contactId) {
        boolean emptyContactId = contactId.isEmpty();
        if (emptyContactId) {
            throw new IllegalArgumentException("Friend JID for backup is not set.");
        }

        ContactRecord contact = contactStore.findContact(contactId);
        contactStore.backupContact(contact);
    }

    /**
     * With all three flags set it delegates to backupAllContacts, which queues a task for every
     * contact rather than filtering by status. Otherwise it collects PENDING, APPROVED and
     * RECEIVED contacts for the flags that are set and backs them up one by one on this thread;
     * with all flags false nothing happens.
     */
    private void backupContacts(boolean includePending, boolean includeApproved, boolean includeChat) {
        if (includePending && includeApproved && includeChat) {
            backupAllContacts();
            return;
        }

        ContactList toBackup = new ContactList();
        if (includePending) {
            toBackup.addAll(contactStore.getContactsByStatus(ContactStatus.PENDING));
        }
        if (includeApproved) {
            toBackup.addAll(contactStore.getContactsByStatus(ContactStatus.APPROVED));
        }
        if (includeChat) {
            toBackup.addAll(contactStore.getContactsByStatus(ContactStatus.RECEIVED));
        }

        for (ContactRecord contact : toBackup) {
            contactStore.backupContact(contact);
        }
    }

    /**
     * Adds the most recent mail account to the payload. An account id of -1 or lower leaves
     * account null, so the payload keeps only keys and passphrase; otherwise the account, its
     * options and the server found by account.getServer() are copied in.
     */
    private UserSettings gatherLocalData(UserSettings json) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        int accountId = db.getLastAccountId();

        AccountConfig account = null;
        AccountOption accountOptions = null;
        ServerConfig serverConfig = null;
        if (accountId > -1) {
            account = db.getAccount(accountId);
            account.setPort(accountId);
            accountOptions = db.getAccountOptions(accountId);
            serverConfig = db.getServerByAccountEmail(account.getServer());
        }

        if (account != null) {
            //fill contact detail
            fillContact(json, account);
            //fill account settings
            fillSettings(json, accountOptions);
            //fill server
            fillIdentity(json, serverConfig);
        }
        return json;
    }

    /**
     * Parse errors are only printed, so restoreAll still goes on to sync and onComplete.
     */
    private void restoreFrom(String jsonData) {
        try {
            AppLogger.logInfo(tag, "data to restore received");
            UserSettings data = UserSettings.parse(jsonData);
            restoreData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches contacts for the selected statuses from the server, converts them with the context
     * and has ContactSync store them.
     */
    private void restoreContacts(boolean pending, boolean approved, boolean chat) {
        contactStore.restoreContacts(contactStore.fetchServerContacts(pending, chat, approved).toContacts(context));
    }

    /**
     * Encrypts or decrypts a stored field with the user key.
     */
    private String encryptField(String text) {
        // Each call re-reads the master key; text must be non-null because getBytes() is called on
        // it, and the platform default charset is used here and in decryptField.
        byte[] key = KeyManager.getUserPassword(context).getMasterKeyBytes();
        byte[] encrypted = CryptoUtils.aesCrypt(text.getBytes(), new AesKey(key), CryptoDirection.Encrypt);
        return CryptoUtils.base64Encode(encrypted);
    }

    /**
     * Reverses encryptField: base64-decodes, AES-decrypts with the same master key, and returns an
     * empty string when decryption yields null.
     */
    private String decryptField(String encoded) {
        byte[] key = KeyManager.getUserPassword(context).getMasterKeyBytes();
        byte[] encrypted = CryptoUtils.base64Decode(encoded);
        byte[] decrypted = CryptoUtils.aesCrypt(encrypted, new AesKey(key), CryptoDirection.Decrypt);
        if (decrypted == null) {
            return "";
        }
        return new String(decrypted);
    }

    /**
     * Only queues this instance; run() executes later on a pool thread, so mode and its flags must
     * be set before this call.
     */
    private void scheduleRun() {
        BackgroundExecutor.submitToPool(this);//submit to queue
    }

    /**
     * Contact backups are queued as separate tasks and may still be running after backupUserInfo,
     * which runs on this thread, has finished.
     */
    private void backupAll() {
        backupAllContacts();
        backupUserInfo();
    }

    /**
     * Creates a new task per contact because each task holds one mode and one JID; the new tasks
     * get no listener.
     */
    private void backupAllContacts() {
        for (ContactRecord contact : contactStore.getAllContacts()) {
            BackupRestoreTask backup = new BackupRestoreTask(context);
            backup.startBackupContact(contact.getJid());
        }
    }

    /**
     * Without stored keys it only logs and returns, with no listener call; buildPayload needs the
     * loaded key set.
     */
    private void backupUserInfo() {
        KeyManager keys = new KeyManager(context);
        boolean hasKeys = keys.hasStoredKeys();
        if (hasKeys) {
            backupUserData();
        } else {
            AppLogger.logInfo(tag, "OwnKey is not available; backup userinfo halt.");
        }
    }

    /**
     * An empty password throws from checkPassword before any sync, ending in onError via run();
     * otherwise sync and onComplete follow whatever the restore achieved.
     */
    private void restoreAll() {
        checkPassword();
        triggerSync();
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Runs setupFriendList once the restore attempt has finished.
     */
    private void triggerSync() {
        (new HttpIdentityExchangeHelper()).setupFriendList();
    }

    /**
     * Rejects an empty password with an exception, then performs the restore.
     */
    private void checkPassword() {
        boolean emptyPassword = restorePassword.isEmpty();
        if (emptyPassword) {
            throw new IllegalArgumentException("Password for restore is not set.");
        }
        decryptAndRestore();
    }

    /**
     * Requests the backup bytes from the server with the restore password and decrypts them with
     * the local master key; a failed decryption hands an empty string to restoreFrom.
     */
    private void decryptAndRestore() {
        byte[] userKey = KeyManager.getUserPassword(context).getMasterKeyBytes();
        byte[] derived = derivePasswordKey();
        String decrypted = decryptString(userKey, derived);
        restoreFrom(decrypted);
    }

    /**
     * Returns the bytes ServerApi.requestKeyFile gives for the password; decryptAndRestore treats
     * them as the encrypted backup.
     */
    private byte[] derivePasswordKey() {
        return ServerApi.requestKeyFile(context, restorePassword);
    }

    /**
     * Builds the payload, encrypts its JSON with KeyManager's cipher key, writes it to a local
     * file, records its name and the pending flag, then uploads. The file stays on disk if the
     * upload fails, so uploadBackup can resend it later by the stored name; any exception calls
     * onFail.
     */
    private void backupUserData() {
        try {
            UserSettings json = buildPayload();
            json = gatherLocalData(json);
            CryptoPayload cipher = KeyManager.getCipher(context);
            String data = json.toJson();
            AppLogger.logInfo(tag, "BACKUP DATA prepared");
            byte[] encrypted = CryptoUtils.aesCrypt(data.getBytes(), cipher.key, CryptoDirection.Encrypt);
            // Named BK_ plus the current milliseconds, e.g. BK_1234; cleanupOldBackups later
            // removes BK_ files other than the name the server returned.
            String fileId = "BK_" + System.currentTimeMillis();
            DataAccessUtil.getInstance().writeBackupFile(context, encrypted, fileId);//save backup file locally
            // Name and flag are saved before uploading, so a failed or interrupted upload still
            // leaves a record of the pending file.
            appSettings.setBackupFileName(fileId);
            appSettings.setUploadBackupFileServer(true);
            uploadBackup();//start upload
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(tag, e);
            onFail();
        }
    }

    /**
     * Copies the version label and, for each of the three RSA keys, the public exponent, private
     * exponent and modulus, plus the passphrase as userStatus. With a null context it returns an
     * empty UserSettings; a null key set from loadKeys throws, which backupUserData catches.
     */
    private UserSettings buildPayload() {
        UserSettings json = null;
        if (context != null) {
            KeyManager loader = new KeyManager(context);
            RsaKeySet keys = loader.loadKeys();
            json = new UserSettings();
            json.setKeys(keys.getVersion1(),
                    keys.getRsaKey1().getPublicExponentBase64(),
                    keys.getRsaKey1().getPrivateExponentBase64(),
                    keys.getRsaKey1().getPrivateModulusBase64(),
                    keys.getRsaKey2().getPublicExponentBase64(),
                    keys.getRsaKey2().getPrivateExponentBase64(),
                    keys.getRsaKey2().getPrivateModulusBase64(),
                    keys.getRsaKey3().getPublicExponentBase64(),
                    keys.getRsaKey3().getPrivateExponentBase64(),
                    keys.getRsaKey3().getPrivateModulusBase64());
            json.userStatus = AppSettings.getPassphrase();
        }
        if (json == null) {
            json = new UserSettings();
        }
        return json;
    }

    private void retryRestore() {
        retryCount++;
        if (retryCount > 5) {
            AppLogger.logError(tag, "Restore fail for 5 times");
            if (listener != null) {
                listener.onError("");
            }
            return;
        }
        try {
            Thread.sleep(3000);
            scheduleRun();
        } catch (InterruptedException e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Public entry points for backup and restore
     */
    public void startBackupAllContacts() {
        // Setting all three flags routes backupContacts straight to backupAllContacts.
        mode = BackupMode.BACKUP_ALL_CONTACTS;
        backupContacts = true;
        backupMessages = true;
        backupAttachments = true;
        scheduleRun();
    }

    /**
     * Should be called before a start method, because the queued run() may report at any point
     * after scheduling.
     */
    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

    /**
     * An empty id is rejected only when run() executes, and is reported via onError.
     */
    public void startBackupContact(String contactId) {
        mode = BackupMode.BACKUP_SINGLE_CONTACT;
        singleContactJid = contactId;
        scheduleRun();
    }

    /**
     * The flags select PENDING, APPROVED and RECEIVED contacts in that order; all true behaves
     * like startBackupAllContacts.
     */
    public void startBackupContacts(boolean includePending, boolean includeApproved, boolean includeChat) {
        mode = BackupMode.BACKUP_ALL_CONTACTS;
        backupContacts = includePending;
        backupMessages = includeApproved;
        backupAttachments = includeChat;
        scheduleRun();
    }

    public void startBackupAll() {
        mode = BackupMode.BACKUP_ALL;
        scheduleRun();
    }

    /**
     * The password is checked only when run() executes; an empty one ends in onError.
     */
    public void startRestore(String password) {
        mode = BackupMode.RESTORE_ALL;
        restorePassword = password;
        scheduleRun();
    }

    /**
     * The flags select PENDING, APPROVED and RECEIVED contacts to fetch from the server.
     */
    public void startRestoreContacts(boolean pending, boolean approved, boolean chat) {
        mode = BackupMode.RESTORE_ALL_CONTACTS;
        backupContacts = pending;
        backupMessages = approved;
        backupAttachments = chat;
        scheduleRun();
    }

    public void startBackupUserInfo() {
        mode = BackupMode.BACKUP_USER_INFO;
        scheduleRun();
    }


    /**
     * Same as startRestoreContacts(true, true, true).
     */
    public void startRestoreAllContacts() {
        mode = BackupMode.RESTORE_ALL_CONTACTS;
        backupContacts = true;
        backupMessages = true;
        backupAttachments = true;
        scheduleRun();
    }

    /**
     * Also callable outside a run: it reloads the shared preferences handle, uses the cipher value
     * as the upload password and sends the last recorded backup file name. Returns false with a
     * null context or any failed upload.
     */
    public boolean uploadBackup() {
        boolean isUploaded = false;
        if (context != null) {
            appSettings = AppPreferences.initInstance(context);
            String userSessionId = KeyManager.getCipher(context).value;
            isUploaded = uploadFile(appSettings.getBackupFileName(), userSessionId);
        }

        return isUploaded;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFail() {

    }

    @Override
    public String getTaskId() {
        return "";
    }

    /**
     * Recreates contactStore, then dispatches on mode; any exception from a mode is logged and
     * reported to the listener with an empty message. A null context does nothing and reports
     * nothing.
     */
    @Override
    public void run() {
        try {
            contactStore = new ContactSync(context);
            if (context != null) {
                // Sets the shared static handle that backupUserData and uploadFile rely on.
                appSettings = AppPreferences.initInstance(context);
                switch (mode) {
                    case BACKUP_ALL:
                        backupAll();
                        break;
                    case BACKUP_SINGLE_CONTACT:
                        backupContact(singleContactJid);
                        break;
                    case BACKUP_ALL_CONTACTS:
                        backupContacts(backupContacts, backupMessages, backupAttachments);
                        break;
                    case BACKUP_USER_INFO:
                        backupUserInfo();
                        break;
                    case RESTORE_ALL:
                        restoreAll();
                        break;
                    case RESTORE_ALL_CONTACTS:
                        restoreContacts(backupContacts, backupMessages, backupAttachments);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(tag, e);
            if (listener != null) {
                listener.onError("");
            }
        }
    }
}
