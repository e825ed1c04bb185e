/*
 * Stores the chat client's local data in one SQLite database: contacts, messages, files, blocked
 * and unknown contacts, conferences and their members, key rings, key requests and pending message
 * parts. onCreate builds the twelve tables, and onUpgrade is empty. getInstance creates the single
 * helper and saves the application context that the LocalCipher, CipherManager, MessageCodec and
 * MucKeyObject calls receive. Each public method opens its own database handle, runs one or a few
 * statements, and many log errors instead of throwing. Message inserts and chat-list reads also
 * call ConversationListManager and ContactManager.
 */
package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.migration.Conference;
import com.rensario.encchat.model.ContactStatus;
import java.util.ArrayList;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.model2.UploadImage;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.contact.Contact;
import app.chat.GroupConversation;
import java.util.HashMap;
import android.database.DatabaseUtils;
import com.drasarex.sdk.log.Logger;
import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherManager;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.codec.MessageCodec;
import app.chat.GroupConversationBuilder;
import app.chat.Message2;
import app.chat.MessageBuilder;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import android.database.SQLException;
import com.rensario.crypto.keystore.MucKeyObject;
import com.rensario.encchat.conversation.ConversationContentObject;
import com.rensario.encchat.settings.AppSettings;
import java.util.List;
import app.chat.GroupMember;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.encchat.ui.pro.ConversationTime;
import com.rensario.encchat.model.ContactRecord;
import com.rensario.encchat.conversation.ConversationContentData;
import com.rensario.encchat.conversation.ConversationHolder;
import com.rensario.encchat.app.R;
import app.chat.ContactConversation;
import app.chat.Conversation;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.model2.UpdateCheck;
import com.rensario.encchat.model.ContactList;
import com.rensario.encchat.model2.MessageEntry;
import com.rensario.encchat.smslogic.SmsRecord;

public class ContactDatabase extends SQLiteOpenHelper   
{
    
    /**
     * Holds the column name "OTHER3". createContactsTable takes that column's name from this
     * field, so the constructor must assign it before SQLiteOpenHelper first opens the database
     * and calls onCreate.
     */
    private final String otherColumn3;
    private final String thumbnailBase64Column;
    
    /**
     * Passed to SQLiteOpenHelper. Because onUpgrade is empty, raising this number would make
     * Android call onUpgrade on existing installs without changing any table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MessageData"; // Database Name
    
    private static final String TAG = ContactDatabase.class.getSimpleName();
    
    /**
     * Created lazily by getInstance and then kept. Every caller shares this one helper and
     * therefore the SQLiteDatabase object that SQLiteOpenHelper caches.
     */
    private static ContactDatabase instance;     
    /**
     * Shared by LocalCipher, CipherManager and MessageCodec calls (insertMessage, saveMucKeyring,
     * getChatList), so it must be set before any method that encrypts or decodes.
     */
    private static Context appContext;
    
    
    /**
     * Returns each JID that appears in more than one jz_contacts row, once per JID, using GROUP BY
     * with HAVING count(JID) > 1. Rows with a NULL JID are never reported, because count(JID)
     * skips NULLs and their group therefore counts 0. deleteAllRequests feeds this list to
     * deleteContact. Errors are logged, and the list gathered so far is returned.
     */
    private ArrayList<String> getDuplicateContactJids()
    {
        SQLiteDatabase db        =   this.getReadableDatabase();
        ArrayList<String> jids   =   new ArrayList<String>();
        
        Cursor cursor = null;
        try
        {
            String selectQuery = "select JID, count(JID) from jz_contacts "
                                 + " group by JID "
                                 + " having count(JID) > 1 ";

            cursor = db.rawQuery(selectQuery, null);
            
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String jid = cursor.getString(cursor.getColumnIndex("JID"));
                    jids.add(jid);
                }
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException(TAG, ex);
            ex.printStackTrace();
        }
        finally
        {
            closeCursor(cursor);
        }
        
        return jids;
    }

    /**
     * Collects the SENDER_JID of every jz_messages row that contains '@', with one entry per row,
     * so a sender with five messages appears five times. normalizeSenderJids rewrites the rows
     * from this list. A NULL SENDER_JID makes contains throw; the catch logs it and the scan ends
     * with the entries gathered up to that row.
     */
    private ArrayList<String> getMessageSenderJids()
    {
        ArrayList<String> jids   =   new ArrayList<String>();
        SQLiteDatabase db        =   this.getReadableDatabase();
        String[] columns = new String[] { "SENDER_JID" };
        
        Cursor cursor = null;
        try
        {
            
            cursor = db.query("jz_messages", columns,null, null, null, null, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    String jid = cursor.getString(cursor.getColumnIndex("SENDER_JID"));
                    if(jid.contains("@"))
                    {
                        jids.add(jid);
                    }
                }
                while (cursor.moveToNext());
            }
            
        }
        catch (Exception ex)
        {
            AppLogger.logException(TAG, ex);
        }
        finally
        {
            closeCursor(cursor);
        }

        return jids;
    }

    /**
     * Records in AppPreferences that the timestamp migration finished.
     * migrateMessageTimestampToUnixTime calls this only after its loop completes, so needsSetup
     * returns false on later calls.
     */
    private void resetPreferences()
    {
        AppPreferences prefs = AppPreferences.initInstance(KryptoApplication.getInstance());
        prefs.markMessageTimestampMigrated();
    }
    
    /**
     * True until resetPreferences has marked the migration done. It is the gate that decides
     * whether migrateMessageTimestampToUnixTime does any work.
     */
    private boolean needsSetup()
    {
        AppPreferences prefs = AppPreferences.initInstance(KryptoApplication.getInstance());
        return !prefs.isMessageTimestampMigrated();
    }
    
    /**
     * Creates the helper on the first call from the application context and stores that same
     * context in appContext. Later calls return the existing instance and ignore their argument,
     * so the context passed first is the one the cipher and codec calls keep using.
     */
    public static ContactDatabase getInstance(final Context context)
    {
        if (instance == null)
        {
            synchronized (ContactDatabase.class)
            {
                instance = new ContactDatabase(context.getApplicationContext());
                appContext = context.getApplicationContext();
            }
        }

        return instance;
    }
    /**
     * Private, so getInstance is the only way to obtain the helper. Assigns the column-name fields
     * before any table can be created.
     */
    private ContactDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        otherColumn3 = "OTHER3";
        thumbnailBase64Column = "THUMBNAIL_BASE64";
    }

    /**
     * Chooses a status from three strings. A non-empty first argument gives PENDING when the flag
     * is true and RECEIVED when it is false; otherwise a non-empty third argument gives APPROVED;
     * otherwise REMOVED. getContact and getContactsWithKeys pass request DATA, whether FROMME is
     * "Y", and PUBKEY3_EXP. For example, request DATA "x" with FROMME "Y" yields PENDING, while no
     * request but a stored third key exponent yields APPROVED.
     */
    private ContactStatus resolveContactStatus(final String jid, final boolean isMasking, final String displayName)
    {
        if (jid != null && !jid.isEmpty()) {
            return isMasking ? ContactStatus.PENDING : ContactStatus.RECEIVED;
        }
        if (displayName != null && !displayName.isEmpty()) {
            return ContactStatus.APPROVED;
        }
        return ContactStatus.REMOVED;
    }
    
    /**
     * Null-tolerant close used in the finally blocks throughout the class. Any exception from
     * close is swallowed, so a failed close never replaces the method's own return value or
     * exception.
     */
    private void closeCursor(final Cursor cursor)   
    {
        try
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch(Exception ex)
        {
            // closing failures are ignored
        }
    }
   
    /**
     * Creates old_krypto_keyring with no primary key, so insertKeyringEntry can store the same ID
     * more than once. IF NOT EXISTS lets onCreate run it again after dropAllTables without error.
     */
    private void createOldKeyringTable(SQLiteDatabase db)
    {
        String OLD_KEY_KRYPTO_KEYRING_TABLE = "CREATE TABLE IF NOT EXISTS old_krypto_keyring (ID VARCHAR,NAME VARCHAR,MSISDN VARCHAR,OTHER1 VARCHAR,OTHER2 VARCHAR,OTHER3 VARCHAR);";

        db.execSQL(OLD_KEY_KRYPTO_KEYRING_TABLE);
    }
    
    /**
     * Deletes only the jz_contacts rows for this JID whose NUMBER is the empty string, so for a
     * JID reported by getDuplicateContactJids the rows that carry a number stay. Rows with a NULL
     * NUMBER also stay, because NULL = '' is not true in SQL. Errors are logged and not rethrown.
     */
    private void deleteContact(String jid)
    {
        SQLiteDatabase contactDb = this.getReadableDatabase();
        
        try
        {
            contactDb.execSQL("delete from jz_contacts  where NUMBER = '' and JID = ?", new Object[] { jid });
        }
        catch (Exception ex)
        {
            AppLogger.logException(TAG, ex);
            ex.printStackTrace();
        } 
    }
    
    /**
     * Copies the 23 named jz_contacts columns of the cursor's current row, as strings, into
     * ContentValues, leaving out ID. swapContactIds writes one row's content into another row's ID
     * with it. The cursor must already be positioned on a row, and every value is read with
     * getString, so numbers come back as text.
     */
    private static ContentValues cursorToContentValues(Cursor cursor)
    {
        ContentValues contentValues = new ContentValues();

        final String[] strArray = {
            "JID",
            "NUMBER",
            "FORMATTEDNUMBER",
            "CONTACT_ID",
            "STATUS_MSG",
            "DISPLAY_NAME",
            "PHONE_LABLE",
            "UNSEEN_MSG_COUNT",
            "PHOTO_TS",
            "MD5HASH",
            "CONTACT_TYPE",
            "ENCRYPT",
            "NOTIFICATION_SOUND",
            "NOTIFICATION_ALERT",
            "OTHER1",
            "OTHER2",
            "OTHER3",
            "EMAIL",
            "MASKING_ID",
            "ENCSMSMSISDN",
            "PLATFORM",
            "ORI_DISPLAYNAME",
            "DEL_TIME"};

        for (String str: strArray)
        {
            contentValues.put(str, cursor.getString(cursor.getColumnIndex(str)));
        }

        return contentValues;
    }


    // CREATING TABLE PENDING INBOX
    private void createPendingInboxTable(SQLiteDatabase db)
    {
        // PendingInbox holds message parts grouped by MRN and MSISDN_HASH: insertPendingInbox
        // writes them, getPendingInboxParts reads one group ordered by PART_NO, and
        // deletePendingInboxPart removes the whole group. PART_NO is VARCHAR, so that ordering is
        // textual and part "10" sorts before part "2".
        String CREATE_PENDING_INBOX_TABLE = "CREATE TABLE IF NOT EXISTS " 
                                            + "PendingInbox (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
                                            + "MRN INT,"
                                            + "MESSAGE_TS DATETIME," 
                                            + "TOTAL_PART VARCHAR," 
                                            + "PART_NO VARCHAR," 
                                            + "MSISDN VARCHAR," 
                                            + "MSISDN_HASH VARCHAR," 
                                            + "ACTION VARCHAR," 
                                            + "CREATED_TIME VARCHAR,"
                                            + "MSGID VARCHAR,"
                                            + "PROCESS_ACK VARCHAR,"
                                            + "DATA VARCHAR," 
                                            + "OTHER1 VARCHAR," 
                                            + "OTHER2 VARCHAR," 
                                            + "OTHER3 VARCHAR" 
                                            + ");"; 

        db.execSQL(CREATE_PENDING_INBOX_TABLE);
    }
    
    /**
     * Writes only the fields of kko that are non-null and non-empty, so an empty value never
     * overwrites a stored key; the row is matched on kko's own JID. saveKeyringObject calls this
     * after merging the stored object with the new one. Exceptions from update are not caught here
     * and reach saveKeyringObject, which logs them and returns false.
     */
    private void updateKeyring(KeyringObject kko)
    {
        AppLogger.logInfo("DAOutility", "updateKryptoKeyringObject_jid:kko:" + kko);

        SQLiteDatabase db = this.getWritableDatabase();

        String jid    =  kko.getJid();
        
        ContentValues values = new ContentValues();
        
        if (kko.getMaskingId() != null && kko.getMaskingId().length() > 0)
        {
            values.put("MASKINGID", kko.getMaskingId());
        }
        if (kko.getPubKeyExp() != null && kko.getPubKeyExp().length() > 0)
        {
            values.put("PUBKEY_EXP", kko.getPubKeyExp());
        }
        
        if (kko.getPubKeyMod() != null && kko.getPubKeyMod().length() > 0)
        {
            values.put("PUBKEY_MOD", kko.getPubKeyMod());
        }
        
        if (kko.getIdenPubKeyExp() != null && kko.getIdenPubKeyExp().length() > 0)
        {
            values.put("IDEN_PRIKEY_EXP", kko.getIdenPubKeyExp());
        }
        
        if (kko.getIdenPubKeyMod() != null && kko.getIdenPubKeyMod().length() > 0)
        {
            values.put("IDEN_PRIKEY_MOD", kko.getIdenPubKeyMod());
        }
        
        if (kko.getPubKey2Exp() != null && kko.getPubKey2Exp().length() > 0)
        {
            values.put("PUBKEY2_EXP", kko.getPubKey2Exp());
        }
        
        if (kko.getPubKey2Mod() != null && kko.getPubKey2Mod().length() > 0)
        {
            values.put("PUBKEY2_MOD", kko.getPubKey2Mod());
        }
        
        if (kko.getPubKey3Exp() != null && kko.getPubKey3Exp().length() > 0)
        {
            values.put("PUBKEY3_EXP", kko.getPubKey3Exp());
        }
        
        if (kko.getPubKey3Mod() != null && kko.getPubKey3Mod().length() > 0)
        {
            values.put("PUBKEY3_MOD", kko.getPubKey3Mod());
        }
        
        if (kko.getOther1() != null && kko.getOther1().length() > 0)
        {
            values.put("OTHER1", kko.getOther1());
        }
        
        if (kko.getOther2() != null && kko.getOther2().length() > 0)
        {
            values.put("OTHER2", kko.getOther2());
        }
        
        if (kko.getOther3() != null && kko.getOther3().length() > 0)
        {
            values.put("OTHER3", kko.getOther3());
        }
        
        if (kko.getPubKeyVersion() != null && kko.getPubKeyVersion().length() > 0)
        {
            values.put("PUBKEY_VER", kko.getPubKeyVersion());
        }
        
        db.update("krypto_keyring", values, "JID=?", new String[]
                                                            { jid });
    }
    
    /**
     * Overwrites an existing jz_contacts row found by JID with phone-book fields, recomputing
     * MD5HASH from number + displayName + systemContactId and resetting both notification flags to
     * "1". JID and DISPLAY_NAME are not written. A blank formattedNumber throws RuntimeException
     * before the update; an MD5 failure leaves MD5HASH as the empty string. saveContact calls this
     * when the JID is already stored.
     */
    private void updateContact(String jid, String number, String formattedNumber, String systemContactId, String displayName, String phoneLabel, String unseenMessageCount, String photoTimestamp, String eMail)
    {
        SQLiteDatabase db   =   this.getWritableDatabase();
        
        String md5Hash = "";
        
        try
        {
            md5Hash = AppUtils.md5Hex(number + displayName + systemContactId);
        }
        catch (Exception ex)
        {   
        }
        
        ContentValues values = new ContentValues();
        values.put("NUMBER", number);
        values.put("CONTACT_ID", systemContactId);
        
        if(Validator.isBlank(formattedNumber))
        {
            throw new RuntimeException("Number is null");
        }
        
        values.put("FORMATTEDNUMBER", formattedNumber);
        values.put("PHONE_LABLE", phoneLabel);
        values.put("UNSEEN_MSG_COUNT", unseenMessageCount);
        values.put("PHOTO_TS", photoTimestamp);
        values.put("MD5HASH", md5Hash);
        values.put("EMAIL", eMail);
        values.put("NOTIFICATION_ALERT", "1");
        values.put("NOTIFICATION_SOUND", "1");
        String[] where = { jid };
        
        try
        {
            db.update("jz_contacts", values, "JID=?", where);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * muc_krypto_keyring declares no key. saveMucKeyring keeps one row per MUCJID by deleting the
     * group's older versions before inserting a new one, updateMucKey changes an existing row in
     * place, and getMucKey reads the newest row by DATETIME.
     */
    private void createMucKeyringTable(SQLiteDatabase db)
    {
        String CREATE_MUC_TABLE = "CREATE TABLE IF NOT EXISTS " + "muc_krypto_keyring" + "( " 
                                   + "MUCJID" + " VARCHAR NOT NULL, " 
                                   + "MUCKEYVERSION" + " VARCHAR NOT NULL," 
                                   + "GROUPAESKEY" + " VARCHAR, "
                                   + "MEMBERKEYJSON" + " VARCHAR, "
                                   + "DATETIME" + " VARCHAR, "
                                   + "OTHER1" + " VARCHAR, " 
                                   + "OTHER2" + " VARCHAR, "  
                                   + "OTHER3" + " VARCHAR " +  
                                   ")";
                      
        db.execSQL(CREATE_MUC_TABLE);
    }
    
    
    /**
     * Inserts a new krypto_keyring row from every non-null field of kko; unlike updateKeyring,
     * empty strings are stored too. JID is the NOT NULL primary key, so a null JID or one already
     * stored makes SQLiteDatabase.insert return -1, which is ignored here; the catch only sees
     * other exceptions.
     */
    private void insertKeyring(KeyringObject kko)
    {
        AppLogger.logInfo("DAOutility", "insertKryptoKeyringObject_v2:kko:" + kko);
 
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        
        if (kko.getJid() != null)
        {
            values.put("JID", kko.getJid());
        }
        
        if (kko.getMaskingId() != null)
        {
            values.put("MASKINGID", kko.getMaskingId());
        }
        
        if (kko.getPubKeyExp() != null)
        {
            values.put("PUBKEY_EXP", kko.getPubKeyExp());
        }
        
        if (kko.getPubKeyMod() != null)
        {
            values.put("PUBKEY_MOD", kko.getPubKeyMod());
        }
        
        if (kko.getPubKeyVersion() != null)
        {
            values.put("PUBKEY_VER", kko.getPubKeyVersion());
        }
        
        if (kko.getIdenPubKeyExp() != null)
        {
            values.put("IDEN_PRIKEY_EXP", kko.getIdenPubKeyExp());
        }
        
        if (kko.getIdenPubKeyMod() != null)
        {
            values.put("IDEN_PRIKEY_MOD", kko.getIdenPubKeyMod());
        }
        
        if (kko.getPubKey2Exp() != null)
        {
            values.put("PUBKEY2_EXP", kko.getPubKey2Exp());
        }
        
        if (kko.getPubKey2Mod() != null)
        {
            values.put("PUBKEY2_MOD", kko.getPubKey2Mod());
        }
        
        if (kko.getPubKey3Exp() != null)
        {
            values.put("PUBKEY3_EXP", kko.getPubKey3Exp());
        }
        
        if (kko.getPubKey3Mod() != null)
        {
            values.put("PUBKEY3_MOD", kko.getPubKey3Mod());
        }
        
        if (kko.getOther1() != null)
        {
            values.put("OTHER1", kko.getOther1());
        }
        
        if (kko.getOther2() != null)
        {
            values.put("OTHER2", kko.getOther2());
        }
        
        if (kko.getOther3() != null)
        {
            values.put("OTHER3", kko.getOther3());
        }
        
        try
        {
            db.insert("krypto_keyring", null, values);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Classifies a contact from five strings. A non-empty formattedNumber gives APPROVED when
     * systemContactId is empty, SMS_REQUEST when it is "SMS", PENDING when encrypt is "Y", and
     * NEW_REQUEST otherwise. Without a formattedNumber, a displayName gives APP_CONTACT when jid
     * is set and PHONE_CONTACT when not, and no displayName gives OTHER. getContactsWithRequests
     * passes contact JID, CONTACT_ID, request JID, request DATA and FROMME in these positions, so
     * there a request row with DATA "SMS" yields SMS_REQUEST and a contact with no request row but
     * a CONTACT_ID yields APP_CONTACT or PHONE_CONTACT.
     */
    private ContactState resolveContactType(String jid, String displayName, String formattedNumber, String systemContactId, String encrypt)
    {
        ContactState contactType;

        if (!TextUtils.isEmpty(formattedNumber))
        {
            if (TextUtils.isEmpty(systemContactId))
            {
                contactType = ContactState.APPROVED;
            }
            else
            {
                if ("SMS".equals(systemContactId))
                {
                    contactType = ContactState.SMS_REQUEST;
                }
                else
                {
                    if ("Y".equals(encrypt))
                    {
                        contactType = ContactState.PENDING;
                    }
                    else
                    {
                        contactType = ContactState.NEW_REQUEST;
                    }
                }
            }
        }
        else
        {
            if (!TextUtils.isEmpty(displayName))
            {
                if (!TextUtils.isEmpty(jid))
                {
                    contactType = ContactState.APP_CONTACT;
                }
                else
                {
                    contactType = ContactState.PHONE_CONTACT;
                }
            }
            else
            {
                contactType = ContactState.OTHER;
            }
        }

        return contactType;
    }
    // CREATING TABLE KRYPTO REQUEST
    private void createRequestTable(SQLiteDatabase db)
    {
        // krypto_request allows one row per JID because JID is the primary key, so the
        // request-saving methods update an existing row and insert otherwise. FROMME is "Y" for
        // rows written by saveKryptoRequest, saveOutgoingRequest and addRequest, and "N" for
        // saveIncomingRequest. DATA may be '' for a placeholder row from addRequest, and READ
        // holds "Y" or "N".
        String CREATE_REQUEST_TABLE = "CREATE TABLE IF NOT EXISTS " 
                                      + "krypto_request" + " (" 
                                      + "DATA" + " VARCHAR, " 
                                      + "JID" + " VARCHAR PRIMARY KEY, " 
                                      + "FROMME" + " VARCHAR, "
                                      + "READ" + " VARCHAR " 
                                      + ");";   
        
        db.execSQL(CREATE_REQUEST_TABLE);
    }
    
    // CREATING TABLE FOR KEY
    private void createKeyringTable(SQLiteDatabase db)
    {
        // One krypto_keyring row per JID, with three public key pairs stored as exponent and
        // modulus text, the identity key columns, a version and three spare columns.
        // saveKeyringObject chooses between insertKeyring and updateKeyring, and getContact and
        // getContactsWithKeys left-join this table on JID.
        String CREATE_KEYRING_TABLE = "CREATE TABLE IF NOT EXISTS " 
                                       + "krypto_keyring" + "( " 
                                       + "JID" + " VARCHAR PRIMARY KEY NOT NULL, " 
                                       + "MASKINGID" + " VARCHAR, "
                                       + "PUBKEY_EXP" + " VARCHAR, "
                                       + "PUBKEY_MOD" + " VARCHAR, "
                                       + "PUBKEY_VER" + " VARCHAR, "
                                       + "IDEN_PRIKEY_EXP" + " VARCHAR, "
                                       + "IDEN_PRIKEY_MOD" + " VARCHAR, "
                                       + "PUBKEY2_EXP" + " VARCHAR, "
                                       + "PUBKEY2_MOD" + " VARCHAR, "
                                       + "PUBKEY3_EXP" + " VARCHAR, "
                                       + "PUBKEY3_MOD" + " VARCHAR, "
                                       + "OTHER1" + " VARCHAR, " 
                                       + "OTHER2" + " VARCHAR, "  
                                       + "OTHER3" + " VARCHAR " +  
                                       ")";
                          
        db.execSQL(CREATE_KEYRING_TABLE);
    }
    
    // CREATING CONFERENCE TABLE
    private void createConferenceTable(SQLiteDatabase db)
    {
        // jz_conference rows are found by CONFERENCEID, which is not declared unique, so
        // insertConference guards its insert with WHERE NOT EXISTS. updateConferenceIds stores
        // GROUPNAME MessageCodec-encoded, and getGroupChat and getChatList decode it. DEL_TIME
        // holds the self-destruct setting written by setSelfDestructTime, and OTHER1 the marker
        // set by markConferenceDeleted.
        String CREATE_CONFERENCE_TABLE = "CREATE TABLE IF NOT EXISTS " 
                                         + "jz_conference" + " (" 
                                         + "ID INTEGER PRIMARY KEY  NOT NULL, " 
                                         + "CONFERENCEID VARCHAR, " 
                                         + "PASSWORD VARCHAR, " 
                                         + "GROUPNAME VARCHAR, "
                                         + "THUMBNAIL_REFID VARCHAR, " 
                                         + "THUMBNAIL_IMGURL VARCHAR, "
                                         + "THUMBNAIL_BASE64 VARCHAR, "
                                         + "CREATEDTIMESTAMP VARCHAR, " 
                                         + "UPDATETIMESTAMP VARCHAR, "
                                         + "OWNER_JID VARCHAR, " 
                                         + "ENCRYPT VARCHAR, "
                                         + "NOTIFICATION_ALERT VARCHAR, " 
                                         + "NOTIFICATION_SOUND VARCHAR, " 
                                         + "UPDATEKEYFLAG VARCHAR, " 
                                         + "OTHER1 VARCHAR, " 
                                         + "OTHER2 VARCHAR, " 
                                         + "OTHER3 VARCHAR, " 
                                         + "DEL_TIME VARCHAR " 
                                         + ");"; 

        db.execSQL(CREATE_CONFERENCE_TABLE);
    }


    // CREATING CONFERENCE ACOUNT TABLE
    private void createConferenceAccountTable(SQLiteDatabase db)
    {
        // One row per conference member: CONFERENCEID, SENDER_JID, colour, display name, join time
        // and ISACTIVE "1" or "0". The (CONFERENCEID, SENDER_JID) pair is not declared unique, so
        // activateConferenceMembers checks for an existing row before inserting one.
        String CREATE_CONFERENCE_ACCOUNT = "CREATE TABLE IF NOT EXISTS " 
                                           + "jz_conference_account" + " (" 
                                           + "ID INTEGER PRIMARY KEY  NOT NULL, " 
                                           + "CONFERENCEID VARCHAR, " 
                                           + "SENDER_JID VARCHAR, " 
                                           + "COLORHEX VARCHAR, "
                                           + "DISPLAY_NAME VARCHAR, " 
                                           + "JOINTIMESTAMP VARCHAR, "
                                           + "ISACTIVE VARCHAR, " 
                                           + "OTHER1 VARCHAR, " 
                                           + "OTHER2 VARCHAR, " 
                                           + "OTHER3 VARCHAR " 
                                           + ");";       

        db.execSQL(CREATE_CONFERENCE_ACCOUNT);
    }


    // CREATING TABLE UNKNOWN CONTACTS
    private void createUnknownContactsTable(SQLiteDatabase db)
    {
        // JID is the primary key, so one JID can be stored once. addUnknownContact and
        // insertUnknownContact use insertOrThrow, which raises on a duplicate, and both log that
        // exception.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS "
                                       + "jz_contacts_unknown" + " (" 
                                       + "JID" + " VARCHAR PRIMARY KEY NOT NULL, "
                                       + " DISPLAY_NAME" + " VARCHAR, "
                                       + " STATUS" + " VARCHAR, "
                                       + " TIMESTAMP" + " VARCHAR, " 
                                       + " OTHERS" + " VARCHAR " 
                                       + " ); "; 
                          
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // CREATING TABLE BLOCKED
    private void createBlockedTable(SQLiteDatabase db)
    {
        // One row per blocked JID with the time of blocking. Because JID is the primary key,
        // insertBlocked reports false when the JID is already blocked.
        String CREATE_BLOCKED_TABLE = "CREATE TABLE IF NOT EXISTS "
                                       + "jz_blocked" + " (" 
                                       + "JID" + " VARCHAR PRIMARY KEY NOT NULL, "
                                       + " TIMESTAMP" + " VARCHAR, " 
                                       + " OTHERS" + " VARCHAR " 
                                       + " ); "; 
                          
        db.execSQL(CREATE_BLOCKED_TABLE);
    }


    // CREATING TABLE FILES
    private void createFilesTable(SQLiteDatabase db) 
    {
        // jz_files rows are looked up by FILE_ID, FILENAME_SYS, FILENAME_server or
        // DOWNLOAD_URL_server, none of them unique. OTHER3 = "DELETED" is the soft-delete mark
        // written by markFileDeleted and read by countFilesByJid, getVisibleFilesByJid and
        // getChatMessagesByJid, which joins this table to jz_messages on FILE_ID.
        String CREATE_FILES_TABLE = "CREATE TABLE IF NOT EXISTS jz_files ("  
                                         + "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
                                         + " JID VARCHAR, "
                                         + " FILE_ID VARCHAR, " 
                                         + "TYPE VARCHAR, "
                                         + " FILENAME_ORI VARCHAR, " 
                                         + " FILENAME_SYS VARCHAR, " 
                                         + " FILEPATH_SYS VARCHAR, " 
                                         + " THUMBNAIL_NAME_SYS VARCHAR, " 
                                         + " TIMESTAMP VARCHAR, " 
                                         + "JSONDATA VARCHAR, " 
                                         + "FILENAME_server VARCHAR, "
                                         + "DOWNLOAD_URL_server VARCHAR, " 
                                         + "FILESIZE_server VARCHAR, "
                                         + "MIME_TYPE_server VARCHAR, " 
                                         + "OTHER1 VARCHAR, " 
                                         + "OTHER2 VARCHAR, " 
                                         + "OTHER3 VARCHAR " 
                                         + "); ";

        db.execSQL(CREATE_FILES_TABLE); 
    }  

    // CREATING TABLE MESSAGES
    private void createMessagesTable(SQLiteDatabase db)
    {
        
        // jz_messages keeps chat and conference messages. TIMESTAMP is text; insertMessageAt
        // writes epoch milliseconds and migrateMessageTimestampToUnixTime converts older values.
        // MSG_TYPE "310" marks DATA that was LocalCipher-encrypted, DEL_TIME holds the
        // self-destruct seconds and later "seconds#expiry", and FILE_ID links to jz_files.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS "
                                       + "jz_messages" 
                                       + " (" 
                                       + "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
                                       + "SENDER_JID VARCHAR, "
                                       + "MSG_ID VARCHAR, " 
                                       + "FILE_ID VARCHAR, " 
                                       + " MSG_TYPE VARCHAR, " 
                                       + "FROM_ME VARCHAR, " 
                                       + "STATUS VARCHAR, " 
                                       + "DATA VARCHAR, " 
                                       + "IS_SMS VARCHAR, "
                                       + "TIMESTAMP VARCHAR, "  
                                       + " EXPIRE_MSG_TIME VARCHAR, " 
                                       + " DEL_TIME VARCHAR, " 
                                       + " REAL_JID VARCHAR, "
                                       + "OTHER1 VARCHAR, " 
                                       + "OTHER2 VARCHAR, " 
                                       + "OTHER3 VARCHAR" 
                                       + ") ;"; 
                          
        db.execSQL(CREATE_MESSAGES_TABLE);
    }

    // CREATING TABLE CONTACTS
    private void createContactsTable(SQLiteDatabase db)
    {
        
        
        // Builds jz_contacts, taking the OTHER3 column name from otherColumn3. JID is not unique
        // and may be '' for contacts without a service identity, as clearContactJid leaves them,
        // which is why many readers test for a non-empty JID. OTHER3 holds "true" or "false" from
        // setContactFlag, OTHER1 the last-seen time and OTHER2 a JSON copy of the Contact.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS "
                                       + "jz_contacts" + " (" 
                                       + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
                                       + "JID" + " VARCHAR,"
                                       + "NUMBER" + " VARCHAR,"
                                       + "FORMATTEDNUMBER" + " VARCHAR," 
                                       + "CONTACT_ID" + " VARCHAR," 
                                       + "STATUS_MSG" + " VARCHAR," 
                                       + "DISPLAY_NAME" + " VARCHAR," 
                                       + "PHONE_LABLE" + " VARCHAR,"
                                       + "UNSEEN_MSG_COUNT" + " VARCHAR,"
                                       + "PHOTO_TS" + " VARCHAR," 
                                       + "MD5HASH" + " VARCHAR,"
                                       + "CONTACT_TYPE" + " VARCHAR,"
                                       + "ENCRYPT" + " VARCHAR,"
                                       + "NOTIFICATION_SOUND" + " VARCHAR,"
                                       + "NOTIFICATION_ALERT" + " VARCHAR,"
                                       + "OTHER1" + " VARCHAR," 
                                       + "OTHER2" + " VARCHAR,"
                                       + this.otherColumn3 + " VARCHAR,"
                                       + "EMAIL" + " VARCHAR,"
                                       + "MASKING_ID" + " VARCHAR,"
                                       + "ENCSMSMSISDN" + " VARCHAR,"
                                       + "PLATFORM" + " VARCHAR,"
                                       + "ORI_DISPLAYNAME" + " VARCHAR,"                              
                                       + "DEL_TIME" + " VARCHAR" 
                                       + ") ;"; 
        
        db.execSQL(CREATE_CONTACTS_TABLE);
    }
    
    /**
     * Maps a server file name to the FILENAME_SYS of the first matching jz_files row. Returns null
     * when nothing matches, when the column is NULL, or when the query fails.
     */
    public String getSystemFileName(String fileName_server)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String fileName_sys = null;

        try
        {
            cursor = db.query("jz_files", null, " FILENAME_server = ?", new String[] { fileName_server }, null, null, null);
            
            int columnName = cursor.getColumnIndex("FILENAME_SYS");
            if(cursor.moveToFirst())
            {
                fileName_sys = cursor.getString(columnName);
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        finally
        {
            closeCursor(cursor);
        }

        return fileName_sys;
    }
    
    /**
     * Builds one Conference per jz_conference_account row with only its conference id set. There
     * is no grouping, so a conference with several member rows appears once per member.
     */
    public ArrayList<Conference> getConferences()
    {
        ArrayList<Conference> conferences = new ArrayList<Conference>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] colums = new String[] { "CONFERENCEID" };
        
        Cursor cursor = null;
        
        try
        {
            cursor = db.query("jz_conference_account", colums, null, null, null, null, null);
            int conferenceId;

            if (cursor.moveToFirst())
            {
                do
                {
                    conferenceId = cursor.getColumnIndex("CONFERENCEID");
                    String conferenceId_str = cursor.getString(conferenceId);
                    Conference co = new Conference();
                    co.setConferenceId(conferenceId_str);
                    conferences.add(co);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException(TAG, ex);
        }
        finally
        {
            closeCursor(cursor);
        }

        return conferences;
    }
    
    /**
     * Updates every jz_contacts row whose FORMATTEDNUMBER equals jid_e164, setting JID to that
     * same value and, for a non-empty name, DISPLAY_NAME to name + "_PNB". With no match it
     * inserts a row whose FORMATTEDNUMBER and JID are jid_e164 and whose DISPLAY_NAME is name +
     * "_PNB", or the number itself when name is empty. Example: ("N", "Ann") on an empty table
     * stores DISPLAY_NAME "Ann_PNB", which getContactByJidNormalized and getContactList strip back
     * to "Ann". A null name throws NullPointerException at isEmpty.
     */
    public void upsertContact(final String jid_e164, final String name)
    {
        // Perform Contact Insertion / Update
        SQLiteDatabase db = this.getWritableDatabase();
        
        if (Validator.isBlank(jid_e164))
        {
            throw new RuntimeException("Number is null");
        }
        
        ContentValues values = new ContentValues();
        values.put("JID", jid_e164);
        
        if (!name.isEmpty())
        {
            values.put("DISPLAY_NAME", name + "_PNB");
        }
        
        try
        {
            // Update the row whose formatted number matches
            int status = db.update("jz_contacts", values, String.format("%s=?", "FORMATTEDNUMBER"), new String[] { jid_e164 });
            
            if(status <= 0)
            {
                // No row updated, insert a new contact
                values.put("FORMATTEDNUMBER", jid_e164);
                
                if(name.isEmpty())
                {
                    values.put("DISPLAY_NAME", jid_e164);
                }

                db.insert("jz_contacts", null, values);
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException(TAG, ex);
        }
        
    }



    // Method: to get any of the server files by chat jid, downloaded or not downloaded
    public ArrayList<MediaItem> getFilesByJid(String jid)
    {
        // Delegates to getFileRecords with -1, which means no LIMIT, newest file TIMESTAMP first.
        // Unlike getVisibleFilesByJid, it includes rows marked DELETED and files with no matching
        // message row.
        return this.getFileRecords(jid, -1);
    }

    // Method: count the number of file with the XMPP Jid
    public int countFilesByJid(String jid)
    {
        // Runs the same join as getVisibleFilesByJid and returns its row count: files of the JID
        // whose FILE_ID matches a jz_messages row and whose OTHER3 is not "DELETED", with NULL
        // treated as ''. A file referenced by two messages is counted twice because of the join. A
        // query failure returns 0.
        SQLiteDatabase db = this.getReadableDatabase();

        String query =
            "SELECT " +
            " tbFiles.ID, tbFiles.JID, tbFiles.TYPE, tbFiles.FILE_ID, tbFiles.FILENAME_ORI, " +
            " tbFiles.FILENAME_SYS, tbFiles.FILEPATH_SYS, tbFiles.THUMBNAIL_NAME_SYS, " +
            " tbFiles.JSONDATA, tbFiles.FILENAME_SERVER, tbFiles.DOWNLOAD_URL_SERVER, " +
            " tbFiles.FILESIZE_SERVER, tbFiles.MIME_TYPE_SERVER, tbFiles.OTHER1, tbFiles.OTHER2, tbFiles.OTHER3, " +
            " tbMessages.TIMESTAMP " +
            " FROM JZ_FILES tbFiles JOIN JZ_MESSAGES tbMessages ON " +
            " tbFiles.FILE_ID = tbMessages.FILE_ID " +
            " WHERE tbFiles.JID = ? and IFNULL( tbFiles.OTHER3 , '') <> ? ";

        int numberOfFile = 0;

        String[] param = new String[] {
            jid,
            "DELETED"
        };

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, param);

            return cursor.getCount();
        }
        catch (Exception e) {
            e.printStackTrace();
            return numberOfFile;
        }
        finally {
            closeCursor(cursor);
        }
    }

    //method: to get MediaItem by file id
    public MediaItem getFileById(String fileId)
    {
        // Returns the first jz_files row with this FILE_ID as a MediaItem, or null when there is
        // none or the query fails. Column indexes are looked up once before moving, and the
        // MediaItem constructor takes FILE_ID as its last argument.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String where = " FILE_ID = ?";

            cursor = db.query(
                "jz_files", null, where, new String[] { fileId }, null, null, null, null);

            int _id = cursor.getColumnIndex("ID");
            int _jid = cursor.getColumnIndex("JID");
            int _type = cursor.getColumnIndex("TYPE");
            int _fileId = cursor.getColumnIndex("FILE_ID");

            int _fileNameOri = cursor.getColumnIndex("FILENAME_ORI");
            int _fileNameSystem = cursor.getColumnIndex("FILENAME_SYS");
            int _filePathSystem = cursor.getColumnIndex("FILEPATH_SYS");
            int _thumbSystem = cursor.getColumnIndex("THUMBNAIL_NAME_SYS");

            int _timestamp = cursor.getColumnIndex("TIMESTAMP");

            int _jsonData = cursor.getColumnIndex("JSONDATA");
            int _fileNameServer = cursor.getColumnIndex("FILENAME_server");
            int _downloadUrl = cursor.getColumnIndex("DOWNLOAD_URL_server");
            int _fileSize = cursor.getColumnIndex("FILESIZE_server");

            int _mimeType = cursor.getColumnIndex("MIME_TYPE_server");
            int _other1 = cursor.getColumnIndex("OTHER1");
            int _other2 = cursor.getColumnIndex("OTHER2");
            int _other3 = cursor.getColumnIndex("OTHER3");

            if (cursor.moveToFirst()) {

                String id = cursor.getString(_id);
                String jid = cursor.getString(_jid);
                String type = cursor.getString(_type);

                String fileNameOri = cursor.getString(_fileNameOri);
                String fileNameSystem = cursor.getString(_fileNameSystem);
                String filePathSystem = cursor.getString(_filePathSystem);
                String thumbSystem = cursor.getString(_thumbSystem);

                String timestamp = cursor.getString(_timestamp);
                String jsonData = cursor.getString(_jsonData);
                String fileNameServer = cursor.getString(_fileNameServer);
                String downloadUrl = cursor.getString(_downloadUrl);
                String fileSize = cursor.getString(_fileSize);

                String mimeType = cursor.getString(_mimeType);
                String other1 = cursor.getString(_other1);
                String other2 = cursor.getString(_other2);
                String other3 = cursor.getString(_other3);
                String fileId_ = cursor.getString(_fileId);

                return (new MediaItem(
                    id,
                    jid,
                    type,
                    fileNameOri,
                    fileNameSystem,
                    filePathSystem,
                    thumbSystem,
                    timestamp,
                    jsonData,
                    fileNameServer,
                    downloadUrl,
                    fileSize,
                    mimeType,
                    other1,
                    other2,
                    other3,
                    fileId_
                ));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }

        return null;
    }

    // method: to get the not deleted files of a chat into MediaItem arraylist
    public ArrayList<MediaItem> getVisibleFilesByJid(String jid)
    {
        // Joins jz_files to jz_messages on FILE_ID, so only files attached to a stored message are
        // listed, skips rows whose OTHER3 is "DELETED", and orders by the message TIMESTAMP,
        // oldest first. The TIMESTAMP read per row is the message's, because the file table's own
        // TIMESTAMP is not selected. The jid argument, not the row value, fills each MediaItem's
        // jid.
        SQLiteDatabase db = this.getReadableDatabase();

        String query =
            "SELECT " +
            " tbFiles.ID, tbFiles.JID, tbFiles.TYPE, tbFiles.FILE_ID, tbFiles.FILENAME_ORI, " +
            " tbFiles.FILENAME_SYS, tbFiles.FILEPATH_SYS, tbFiles.THUMBNAIL_NAME_SYS, " +
            " tbFiles.JSONDATA, tbFiles.FILENAME_SERVER, tbFiles.DOWNLOAD_URL_SERVER, " +
            " tbFiles.FILESIZE_SERVER, tbFiles.MIME_TYPE_SERVER, tbFiles.OTHER1, tbFiles.OTHER2, tbFiles.OTHER3, " +
            " tbMessages.TIMESTAMP " +
            " FROM JZ_FILES tbFiles JOIN JZ_MESSAGES tbMessages ON " +
            " tbFiles.FILE_ID = tbMessages.FILE_ID " +
            " WHERE tbFiles.JID = ? and IFNULL( tbFiles.OTHER3 , '') <> ? " +
            " ORDER BY tbMessages.TIMESTAMP ASC ";

        String[] param = new String[] {
            jid,
            "DELETED"
        };

        ArrayList<MediaItem> fileList = new ArrayList<MediaItem>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, param);

            // If there is data and the first record is available.
            if (cursor.moveToFirst())
            {
                // Extract the file info from the record
                do {
                    String id = cursor.getString(cursor.getColumnIndex("ID"));
                    String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                    String fileId = cursor.getString(cursor.getColumnIndex("FILE_ID"));

                    String fileNameOri = cursor.getString(cursor.getColumnIndex("FILENAME_ORI"));
                    String fileNameSystem = cursor.getString(cursor.getColumnIndex("FILENAME_SYS"));
                    String filePathSystem = cursor.getString(cursor.getColumnIndex("FILEPATH_SYS"));
                    String thumbSystem = cursor.getString(cursor.getColumnIndex("THUMBNAIL_NAME_SYS"));

                    String timestamp = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                    String jsonData = cursor.getString(cursor.getColumnIndex("JSONDATA"));
                    String fileNameServer = cursor.getString(cursor.getColumnIndex("FILENAME_server"));
                    String downloadUrl = cursor.getString(cursor.getColumnIndex("DOWNLOAD_URL_server"));
                    String fileSize = cursor.getString(cursor.getColumnIndex("FILESIZE_server"));

                    String mimeType = cursor.getString(cursor.getColumnIndex("MIME_TYPE_server"));
                    String other1 = cursor.getString(cursor.getColumnIndex("OTHER1"));
                    String autoDownload = cursor.getString(cursor.getColumnIndex("OTHER2"));
                    String other3 = cursor.getString(cursor.getColumnIndex("OTHER3"));

                    MediaItem mediaItem = new MediaItem(
                        id,
                        jid,
                        type,
                        fileNameOri,
                        fileNameSystem,
                        filePathSystem,
                        thumbSystem,
                        timestamp,
                        jsonData,
                        fileNameServer,
                        downloadUrl,
                        fileSize,
                        mimeType,
                        other1,
                        autoDownload,
                        other3,
                        fileId
                    );

                    // from here, set the file list
                    fileList.add(mediaItem);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }

        return fileList;
    }

    // method: to get the server info of a file by its system file name
    public UploadImage getServerFile(String sysFileName)
    {
        // Reads jz_files rows by FILENAME_SYS and returns an UploadImage built from the last one,
        // with label set to FILE_ID and tag to FILENAME_SYS; null means no row matched, which
        // insertFileIfAbsent uses as its "not yet stored" test. OTHER1 fills the first constructor
        // argument, the column where insertFileFromJcMsg and insertFileIfAbsent keep the media id.
        SQLiteDatabase db = this.getReadableDatabase();
        String where = " FILENAME_SYS = ?";

        UploadImage imageInfo = null;

        Cursor cursor = null;
        try
        {
            cursor = db.query("jz_files", null, where, new String[] { sysFileName }, null, null, null);

            int _other1 = cursor.getColumnIndex("OTHER1");
            int _downloadUrl = cursor.getColumnIndex("DOWNLOAD_URL_server");

            int _fileNameServer = cursor.getColumnIndex("FILENAME_server");
            int _fileSizeServer = cursor.getColumnIndex("FILESIZE_server");
            int _mimeType = cursor.getColumnIndex("MIME_TYPE_server");

            int _fileNameSys = cursor.getColumnIndex("FILENAME_SYS");
            int _fileId = cursor.getColumnIndex("FILE_ID");
            int _timestamp = cursor.getColumnIndex("TIMESTAMP");

            // If there is data and the first record is available.
            if (cursor.moveToFirst()) {
                // the last matching record is kept
                do
                {
                    String other1 = cursor.getString(_other1);
                    String downloadUrl = cursor.getString(_downloadUrl);

                    String fileNameServer = cursor.getString(_fileNameServer);
                    String fileSizeServer = cursor.getString(_fileSizeServer);
                    String mimeType = cursor.getString(_mimeType);

                    imageInfo = new UploadImage(
                        other1,
                        downloadUrl,
                        fileNameServer,
                        fileSizeServer,
                        mimeType,
                        cursor.getString(_timestamp)
                    );

                    imageInfo.label = cursor.getString(_fileId);
                    imageInfo.tag = cursor.getString(_fileNameSys);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }

        return imageInfo;
    }

    // method: to mark a file of a jid as deleted
    public void markFileDeleted(String jid, String fileId) {
        // Soft delete: sets OTHER3 to "DELETED" on the jz_files rows matching both JID and FILE_ID
        // and leaves the row itself in place. countFilesByJid and getVisibleFilesByJid then skip
        // the file, and getChatMessagesByJid marks the related entry selected.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("OTHER3", "DELETED");

        try {
            db.update("jz_files", values, "JID=? and FILE_ID=?", new String[]{jid, fileId});
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // to normalize the XMPP Jid of messages
    public void normalizeSenderJids()
    {
        // Rewrites each SENDER_JID containing '@' to the text before its first '@' followed by
        // AppConfig.HOLDER_VALUE_E; for "abc@x" the new value is "abc" + HOLDER_VALUE_E. The list
        // holds one entry per message, so the same old JID is processed again later, and those
        // repeated updates match only rows that still hold the old value. Each failed update is
        // logged and the loop continues.
        ArrayList<String> senderList = this.getMessageSenderJids();

        SQLiteDatabase db = this.getReadableDatabase();

        for (int cnt = 0; cnt < senderList.size(); cnt ++)
        {
            ContentValues values = new ContentValues();
            values.put("SENDER_JID", (senderList.get(cnt).substring(0, senderList.get(cnt).indexOf("@")) + AppConfig.HOLDER_VALUE_E));

            try {
                db.update("jz_messages", values, "SENDER_JID=?", new String[] { (senderList.get(cnt)) });
            }
            catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    // converts the stored message timestamps to unix time, when the migration is still pending
    public void migrateMessageTimestampToUnixTime()
    {
        // Runs only while needsSetup is true, and resetPreferences marks it done only after the
        // loop, so an exception inside the loop propagates (there is no catch) and leaves the flag
        // unset for another attempt. Each TIMESTAMP goes through
        // TimeStampFormatter.dbStringToMillis and is rewritten as a decimal string of milliseconds
        // only when the result is positive. Rows are updated by MSG_ID, so rows sharing one MSG_ID
        // all receive the value of whichever row is processed last.
        Cursor cursor = null;
        if (needsSetup()) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                cursor = db.rawQuery("SELECT MSG_ID, TIMESTAMP FROM jz_messages", null);
                int _msgId = cursor.getColumnIndex("MSG_ID");
                int _timestamp = cursor.getColumnIndex("TIMESTAMP");
                if (cursor.moveToFirst()) {
                    do {
                        String msgId = cursor.getString(_msgId);
                        String timestamp = cursor.getString(_timestamp);
                        long unixTime = TimeStampFormatter.getInstance().dbStringToMillis(timestamp);
                        if (unixTime > 0L) {
                            ContentValues values = new ContentValues();
                            values.put("TIMESTAMP", String.valueOf(unixTime));
                            db.update("jz_messages", values, "MSG_ID=?", new String[] { msgId });
                            AppLogger.logDebug(TAG,
                                "Class(MessageDatabaseHelper) - Method(migrateMessageTimestampToUnixTime) - Line(6425): "
                                + String.format("[%s] - [%s]", msgId, timestamp));
                        }
                    } while (cursor.moveToNext());
                }
            }
            finally {
                closeCursor(cursor);
            }
            resetPreferences();
        }
    }

    // method: to set the timestamp of a message and mark it with OTHER1 = "1"
    public void confirmMessageTimestamp(String msgId, String timestamp)
    {
        // Sets TIMESTAMP and OTHER1 = "1" on the rows with this MSG_ID. getLastMessageTime
        // considers only rows with OTHER1 = '1', so this call decides which messages count there.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("OTHER1", "1");
        values.put("TIMESTAMP", timestamp);

        try {
            db.update("jz_messages", values, "MSG_ID=?", new String[] { msgId });
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // method: to set the owner of a conference
    public void setConferenceOwner(String conferenceId, String ownerJid)
    {
        // SQLite treats table and column names case-insensitively, so owner_jid and conferenceid
        // address OWNER_JID and CONFERENCEID. An SQL error is not caught and reaches the caller.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("owner_jid", ownerJid);

        db.update("jz_conference", values, "conferenceid = ?", new String[] { conferenceId });
    }

    // method: to get the delete time of jid
    public String getDeleteTime(String jid)
    {
        // Reads DEL_TIME from jz_conference when MucHelper.isMucJid says the JID is a conference,
        // otherwise from jz_contacts; setSelfDestructTime writes the same column with the same
        // table choice. Returns "0" when no row exists or the value is NULL. The cursor is closed
        // without try/finally, so a failing query or read propagates to the caller.
        String selection = MucHelper.isMucJid(jid) ? "conferenceid=?" : "JID=?";
        String table = MucHelper.isMucJid(jid) ? "jz_conference" : "jz_contacts";
        String delTime = null;

        Cursor cursor = this.getReadableDatabase().query(
            table,
            new String [] { "DEL_TIME" },
            selection,
            new String[] {
                jid
            },
            null,
            null,
            null
        );

        // Check whether we got anything
        if (cursor.moveToFirst()) {
            delTime = cursor.getString(cursor.getColumnIndex("DEL_TIME"));
        }

        closeCursor(cursor);

        return ((delTime == null) ? String.valueOf(0) : delTime);
    }

    // method: to get the color of a sender in a conference
    public String getConferenceColor(String conferenceId, String senderJid)
    {
        // Returns COLORHEX of the member row for (conferenceId, senderJid), or "" when there is no
        // such row; a stored NULL comes back as null. Appending the HOLDER_VALUE_F suffix first
        // matches how updateConferenceAccountIds rewrites stored ids, so callers may pass either
        // form.
        String color = "";

        // add the domain suffix to the conference id when it is missing
        if (!conferenceId.contains(AppConfig.HOLDER_VALUE_F))
            conferenceId = conferenceId + AppConfig.HOLDER_VALUE_F;

        // get the record from the table
        SQLiteDatabase db = this.getReadableDatabase();
        String where = "CONFERENCEID = ? AND SENDER_JID = ? ";

        Cursor cursor = db.query("jz_conference_account", null, where, new String[] { conferenceId, senderJid }, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            color = cursor.getString(cursor.getColumnIndex("COLORHEX"));
        }
        closeCursor(cursor);

        return color;
    }

    // method: to check a contact was exist on the XMPP contact list or not
    public boolean hasContact(String jid)
    {
        // True when at least one jz_contacts row has exactly this JID; saveContact uses it to
        // choose between updating and inserting. getCount runs the query, and any exception yields
        // false.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try
        {
            String where = " JID = ?";

            cursor = db.query(
                "jz_contacts",
                new String[]{
                    "JID"
                },
                where,
                new String[] { jid },
                null,
                null,
                null
            );

            boolean existed = (cursor.getCount() > 0);

            return existed;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // method: to look up a contact by its formatted number; returns its contact id, or null when none is stored
    public String findContactIdByNumber(String formattedNumber)
    {
        // Catching Throwable means that even an Error raised during the query yields null, the
        // same result as no matching row.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try
        {
            String where = " FORMATTEDNUMBER = ?";

            cursor = db.query(
                "jz_contacts",
                new String[]{
                    "CONTACT_ID"
                },
                where,
                new String[] { formattedNumber },
                null,
                null,
                null
            );

            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("CONTACT_ID"));
            }
        }
        catch (Throwable e) {
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * The answer depends on jz_contacts: true when no row there has this JID. The
     * jz_contacts_unknown query runs only after a contact row was found, and both of its outcomes
     * leave result false, so that table never changes the result. Both queries ask for the
     * constant column "1" with LIMIT 1, since only existence matters.
     */
    public boolean isUnknownJid(String jid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String conditions = "JID = ?";
        boolean result = true;

        // First try to look at the contact table
        Cursor contactCursor = db.query(
            "jz_contacts",
            new String[]{ "1" },
            conditions,
            new String[]{ jid },
            null, null, null, "1"
        );

        if (contactCursor != null) {
            result = !contactCursor.moveToFirst();
            contactCursor.close();
        }

        // Then look at the unknown table when the jid was found in the contact table
        if (!result) {
            Cursor unknownCursor = db.query(
                "jz_contacts_unknown",
                new String[]{ "1" },
                conditions,
                new String[]{ jid },
                null, null, null, "1"
            );

            if (unknownCursor != null) {
                result = unknownCursor.moveToFirst() ? false : result;
                unknownCursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the JID of the first jz_contacts row for this formatted number that has a non-empty
     * MASKING_ID, or null. Rows without a masking id are skipped, so a row created only by
     * upsertContact, which writes no MASKING_ID, does not match.
     */
    public String findJidByFormattedNumber(String formattedNumber)
    {
        Cursor cursor = null;
        String jid = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query(
                "jz_contacts",
                new String[]{
                    "JID"
                },
                "FORMATTEDNUMBER = ? and MASKING_ID is not null and MASKING_ID <> ''",
                new String[] { formattedNumber },
                null,
                null,
                null,
                null
            );

            if (cursor.moveToFirst()) {
                jid = cursor.getString(cursor.getColumnIndex("JID"));
            }

            return jid;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }

        return null;
    }

    // method: to get the contact enable/disable
    public boolean isContactEnabled(String jid)
    {
        // OTHER3 is written by setContactFlag as "true" or "false". Only an exact "false"
        // disables, so NULL or any other text counts as enabled. A JID with no row, or a failed
        // query, returns false.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try
        {
            cursor = db.query(
                "jz_contacts",
                new String[]{
                    "OTHER3",
                },
                "JID = ?",
                new String[]{
                    jid
                },
                null,
                null,
                null,
                null
            );

            if (cursor.moveToFirst())
            {
                String other3 = cursor.getString(cursor.getColumnIndex("OTHER3"));
                // if the contact is not enable, contact_enable_status is "false"
                boolean enabled = !Boolean.FALSE.toString().equals(other3);
                return enabled;
            }

            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
        }

        return false;
    }



    /**
     * Reads every row of the named table into maps with the twelve contact keys, so the table must
     * have the jz_contacts columns. DISPLAY_NAME falls back to MASKING_ID when it is NULL or
     * empty. Errors are printed and the list built so far is returned.
     */
    public ArrayList<HashMap<String, String>> getTableRows(String tablename) {
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> rowList = new ArrayList<>();
        Cursor cursor = null;
        try {
             cursor = database.query(tablename,  // table
                    null, // column names
                    null,    // selection
                    null,     // selection args
                    null,     // groupby
                    null,     // having
                    null);
            int iCONTACT_ID = cursor.getColumnIndex("ID");
            int iJID = cursor.getColumnIndex("JID");
            int iNUMBER = cursor.getColumnIndex("NUMBER");
            int iCONTACT_ID1 = cursor.getColumnIndex("CONTACT_ID");
            int iDISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
            int iPHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
            int iMSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
            int iPHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
            int iMD5HASH = cursor.getColumnIndex("MD5HASH");
            int iFORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
            int iCONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
            int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
            HashMap<String, String> contact;
            if (cursor.moveToFirst()) {
                do {
                    contact = new HashMap<String, String>();

                    String ID = cursor.getString(iCONTACT_ID);
                    String JID = cursor.getString(iJID);
                    String NUMBER = cursor.getString(iNUMBER);
                    String CONTACT_ID = cursor.getString(iCONTACT_ID1);
                    String DISPLAY_NAME = cursor.getString(iDISPLAY_NAME);
                    String PHONE_LABLE = cursor.getString(iPHONE_LABLE);
                    String UNSEEN_MSG_COUNT = cursor.getString(iMSG_COUNT);
                    String PHOTO_TS = cursor.getString(iPHOTO_TS);
                    String MD5HASH = cursor.getString(iMD5HASH);
                    String FORMATTEDNUMBER = cursor.getString(iFORMATTEDNUMBER);
                    String CONTACT_TYPE = cursor.getString(iCONTACT_TYPE);
                    String MASKING_ID = cursor.getString(iMASKING_ID);

                    contact.put("ID", ID);
                    contact.put("JID", JID);
                    contact.put("NUMBER", NUMBER);
                    contact.put("CONTACT_ID", CONTACT_ID);
                    if (null != DISPLAY_NAME && DISPLAY_NAME.length() > 0) {
                        contact.put("DISPLAY_NAME", DISPLAY_NAME);
                    } else {
                        contact.put("DISPLAY_NAME", MASKING_ID);
                    }

                    contact.put("PHONE_LABLE", PHONE_LABLE);
                    contact.put("UNSEEN_MSG_COUNT", UNSEEN_MSG_COUNT);
                    contact.put("PHOTO_TS", PHOTO_TS);
                    contact.put("MD5HASH", MD5HASH);
                    contact.put("FORMATTEDNUMBER", FORMATTEDNUMBER);
                    contact.put("CONTACT_TYPE", CONTACT_TYPE);
                    contact.put("MASKING_ID", MASKING_ID);
                    rowList.add(contact);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return rowList;
    }

    /**
     * Returns a map of the first jz_contacts row with this JID, ordered by DISPLAY_NAME ignoring
     * case, or an empty map when there is no row, the stored JID is empty, or an error occurs. The
     * notification keys are spelled "NOTIFICAION_SOUND" and "NOTIFICAION_ALERT", and callers must
     * use those spellings. DISPLAY_NAME is returned as stored, with any "_PNB" or "_Jid" still
     * attached.
     */
    public HashMap<String, String> getContactByJid(String jid) {
        String selectArg[] = new String[]{jid};
        SQLiteDatabase database = this.getReadableDatabase();
        HashMap<String, String> contact = new HashMap<String, String>();
        Cursor cursor = null;
        try {
             cursor = database.query("jz_contacts",  // table
                    null, // column names
                    "JID=?", selectArg, null, null,
                    "DISPLAY_NAME COLLATE NOCASE");
            int iID = cursor.getColumnIndex("ID");
            int iJID = cursor.getColumnIndex("JID");
            int iNUMBER = cursor.getColumnIndex("NUMBER");
            int iSTATUS = cursor.getColumnIndex("STATUS_MSG");
            int iCONTACT_ID = cursor.getColumnIndex("CONTACT_ID");
            int iDISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
            int iPHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
            int iMSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
            int iPHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
            int iMD5HASH = cursor.getColumnIndex("MD5HASH");
            int iFORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
            int iCONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
            int iemail = cursor.getColumnIndex("EMAIL");
            int iencrypt = cursor.getColumnIndex("ENCRYPT");
            int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
            int iNOTIFICATION_ALERT = cursor.getColumnIndex("NOTIFICATION_ALERT");
            int iNOTIFICATION_SOUND = cursor.getColumnIndex("NOTIFICATION_SOUND");
            if (cursor.moveToFirst()) {
                String ID = cursor.getString(iID);
                String JID = cursor.getString(iJID);
                String PHONE_STATUS_MSE = cursor.getString(iSTATUS);
                String NUMBER = cursor.getString(iNUMBER);
                String CONTACT_ID = cursor.getString(iCONTACT_ID);
                String DISPLAY_NAME = cursor.getString(iDISPLAY_NAME);
                String PHONE_LABLE = cursor.getString(iPHONE_LABLE);
                String UNSEEN_MSG_COUNT = cursor.getString(iMSG_COUNT);
                String PHOTO_TS = cursor.getString(iPHOTO_TS);
                String MD5HASH = cursor.getString(iMD5HASH);
                String FORMATTEDNUMBER = cursor.getString(iFORMATTEDNUMBER);
                String CONTACT_TYPE = cursor.getString(iCONTACT_TYPE);
                String EMAIL = cursor.getString(iemail);
                String ENCRYPT = cursor.getString(iencrypt);
                String MASKING_ID = cursor.getString(iMASKING_ID);
                String NOTIFICAION_ALERT = cursor.getString(iNOTIFICATION_ALERT);
                String NOTIFICAION_SOUND = cursor.getString(iNOTIFICATION_SOUND);
                if (JID.length() > 0) {
                    contact = new HashMap<String, String>();
                    contact.put("ID", ID);
                    contact.put("JID", JID);
                    contact.put("STATUS_MSG", PHONE_STATUS_MSE);
                    contact.put("NUMBER", NUMBER);
                    contact.put("CONTACT_ID", CONTACT_ID);
                    if (null != DISPLAY_NAME && DISPLAY_NAME.length() > 0) {
                        contact.put("DISPLAY_NAME", DISPLAY_NAME);
                    } else {
                        contact.put("DISPLAY_NAME", MASKING_ID);
                    }
                    contact.put("PHONE_LABLE", PHONE_LABLE);
                    contact.put("UNSEEN_MSG_COUNT", UNSEEN_MSG_COUNT);
                    contact.put("PHOTO_TS", PHOTO_TS);
                    contact.put("MD5HASH", MD5HASH);
                    contact.put("FORMATTEDNUMBER", FORMATTEDNUMBER);
                    contact.put("CONTACT_TYPE", CONTACT_TYPE);
                    contact.put("EMAIL", EMAIL);
                    contact.put("ENCRYPT", ENCRYPT);
                    contact.put("MASKING_ID", MASKING_ID);
                    contact.put("NOTIFICAION_SOUND", NOTIFICAION_SOUND);
                    contact.put("NOTIFICAION_ALERT", NOTIFICAION_ALERT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return contact;
    }

    /**
     * Same mapping as getContactByJid, selected by FORMATTEDNUMBER instead; an empty or null
     * number returns the empty map without querying. Rows whose JID is '' are not mapped, so a
     * phone-book entry without a service identity yields an empty map. With several rows for one
     * number, the first by DISPLAY_NAME wins.
     */
    public HashMap<String, String> getContactByFormattedNumber(String formattedNumber) {
        HashMap<String, String> contact = new HashMap<String, String>();
        if (!TextUtils.isEmpty(formattedNumber)) {
            String selectArg[] = new String[]{formattedNumber};
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                 cursor = database.query("jz_contacts",  // table
                        null, // column names
                        "FORMATTEDNUMBER=?", selectArg, null, null,
                        "DISPLAY_NAME COLLATE NOCASE");
                int iID = cursor.getColumnIndex("ID");
                int iJID = cursor.getColumnIndex("JID");
                int iNUMBER = cursor.getColumnIndex("NUMBER");
                int iSTATUS = cursor.getColumnIndex("STATUS_MSG");
                int iCONTACT_ID = cursor.getColumnIndex("CONTACT_ID");
                int iDISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
                int iPHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
                int iMSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
                int iPHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
                int iMD5HASH = cursor.getColumnIndex("MD5HASH");
                int iFORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
                int iCONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
                int iemail = cursor.getColumnIndex("EMAIL");
                int iencrypt = cursor.getColumnIndex("ENCRYPT");
                int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
                int iNOTIFICATION_ALERT = cursor.getColumnIndex("NOTIFICATION_ALERT");
                int iNOTIFICATION_SOUND = cursor.getColumnIndex("NOTIFICATION_SOUND");
                if (cursor.moveToFirst()) {
                    String ID = cursor.getString(iID);
                    String JID = cursor.getString(iJID);
                    String PHONE_STATUS_MSE = cursor.getString(iSTATUS);
                    String NUMBER = cursor.getString(iNUMBER);
                    String CONTACT_ID = cursor.getString(iCONTACT_ID);
                    String DISPLAY_NAME = cursor.getString(iDISPLAY_NAME);
                    String PHONE_LABLE = cursor.getString(iPHONE_LABLE);
                    String UNSEEN_MSG_COUNT = cursor.getString(iMSG_COUNT);
                    String PHOTO_TS = cursor.getString(iPHOTO_TS);
                    String MD5HASH = cursor.getString(iMD5HASH);
                    String FORMATTEDNUMBER = cursor.getString(iFORMATTEDNUMBER);
                    String CONTACT_TYPE = cursor.getString(iCONTACT_TYPE);
                    String EMAIL = cursor.getString(iemail);
                    String ENCRYPT = cursor.getString(iencrypt);
                    String MASKING_ID = cursor.getString(iMASKING_ID);
                    String NOTIFICAION_ALERT = cursor.getString(iNOTIFICATION_ALERT);
                    String NOTIFICAION_SOUND = cursor.getString(iNOTIFICATION_SOUND);
                    if (JID.length() > 0) {
                        contact = new HashMap<String, String>();
                        contact.put("ID", ID);
                        contact.put("JID", JID);
                        contact.put("STATUS_MSG", PHONE_STATUS_MSE);
                        contact.put("NUMBER", NUMBER);
                        contact.put("CONTACT_ID", CONTACT_ID);
                        if (null != DISPLAY_NAME && DISPLAY_NAME.length() > 0) {
                            contact.put("DISPLAY_NAME", DISPLAY_NAME);
                        } else {
                            contact.put("DISPLAY_NAME", MASKING_ID);
                        }
                        contact.put("PHONE_LABLE", PHONE_LABLE);
                        contact.put("UNSEEN_MSG_COUNT", UNSEEN_MSG_COUNT);
                        contact.put("PHOTO_TS", PHOTO_TS);
                        contact.put("MD5HASH", MD5HASH);
                        contact.put("FORMATTEDNUMBER", FORMATTEDNUMBER);
                        contact.put("CONTACT_TYPE", CONTACT_TYPE);
                        contact.put("EMAIL", EMAIL);
                        contact.put("ENCRYPT", ENCRYPT);
                        contact.put("MASKING_ID", MASKING_ID);
                        contact.put("NOTIFICAION_SOUND", NOTIFICAION_SOUND);
                        contact.put("NOTIFICAION_ALERT", NOTIFICAION_ALERT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        return contact;
    }

    /**
     * Same as getContactByJid except that every "_Jid" and "_PNB" is removed from DISPLAY_NAME
     * before the empty test, so "Ann_PNB" becomes "Ann", and a name that was only "_PNB" becomes
     * empty and falls back to MASKING_ID.
     */
    public HashMap<String, String> getContactByJidNormalized(String jid) {
        String selectArg[] = new String[]{jid};
        SQLiteDatabase database = this.getReadableDatabase();
        HashMap<String, String> contact = new HashMap<String, String>();
        Cursor cursor = null;
        try {
             cursor = database.query("jz_contacts",  // table
                    null, // column names
                    "JID=?", selectArg, null, null,
                    "DISPLAY_NAME COLLATE NOCASE");
            int iID = cursor.getColumnIndex("ID");
            int iJID = cursor.getColumnIndex("JID");
            int iNUMBER = cursor.getColumnIndex("NUMBER");
            int iSTATUS = cursor.getColumnIndex("STATUS_MSG");
            int iCONTACT_ID = cursor.getColumnIndex("CONTACT_ID");
            int iDISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
            int iPHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
            int iMSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
            int iPHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
            int iMD5HASH = cursor.getColumnIndex("MD5HASH");
            int iFORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
            int iCONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
            int iemail = cursor.getColumnIndex("EMAIL");
            int iencrypt = cursor.getColumnIndex("ENCRYPT");
            int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
            int iNOTIFICATION_ALERT = cursor.getColumnIndex("NOTIFICATION_ALERT");
            int iNOTIFICATION_SOUND = cursor.getColumnIndex("NOTIFICATION_SOUND");
            if (cursor.moveToFirst()) {
                String ID = cursor.getString(iID);
                String JID = cursor.getString(iJID);
                String PHONE_STATUS_MSE = cursor.getString(iSTATUS);
                String NUMBER = cursor.getString(iNUMBER);
                String CONTACT_ID = cursor.getString(iCONTACT_ID);
                // strip the internal suffixes from the stored display name
                String DISPLAY_NAME = cursor.getString(iDISPLAY_NAME);
                if (DISPLAY_NAME != null) {
                    DISPLAY_NAME = DISPLAY_NAME.replace("_Jid", "").replace("_PNB", "");
                }
                String PHONE_LABLE = cursor.getString(iPHONE_LABLE);
                String UNSEEN_MSG_COUNT = cursor.getString(iMSG_COUNT);
                String PHOTO_TS = cursor.getString(iPHOTO_TS);
                String MD5HASH = cursor.getString(iMD5HASH);
                String FORMATTEDNUMBER = cursor.getString(iFORMATTEDNUMBER);
                String CONTACT_TYPE = cursor.getString(iCONTACT_TYPE);
                String EMAIL = cursor.getString(iemail);
                String ENCRYPT = cursor.getString(iencrypt);
                String MASKING_ID = cursor.getString(iMASKING_ID);
                String NOTIFICAION_ALERT = cursor.getString(iNOTIFICATION_ALERT);
                String NOTIFICAION_SOUND = cursor.getString(iNOTIFICATION_SOUND);
                if (JID.length() > 0) {
                    contact = new HashMap<String, String>();
                    contact.put("ID", ID);
                    contact.put("JID", JID);
                    contact.put("STATUS_MSG", PHONE_STATUS_MSE);
                    contact.put("NUMBER", NUMBER);
                    contact.put("CONTACT_ID", CONTACT_ID);
                    if (null != DISPLAY_NAME && DISPLAY_NAME.length() > 0) {
                        contact.put("DISPLAY_NAME", DISPLAY_NAME);
                    } else {
                        contact.put("DISPLAY_NAME", MASKING_ID);
                    }
                    contact.put("PHONE_LABLE", PHONE_LABLE);
                    contact.put("UNSEEN_MSG_COUNT", UNSEEN_MSG_COUNT);
                    contact.put("PHOTO_TS", PHOTO_TS);
                    contact.put("MD5HASH", MD5HASH);
                    contact.put("FORMATTEDNUMBER", FORMATTEDNUMBER);
                    contact.put("CONTACT_TYPE", CONTACT_TYPE);
                    contact.put("EMAIL", EMAIL);
                    contact.put("ENCRYPT", ENCRYPT);
                    contact.put("MASKING_ID", MASKING_ID);
                    contact.put("NOTIFICAION_SOUND", NOTIFICAION_SOUND);
                    contact.put("NOTIFICAION_ALERT", NOTIFICAION_ALERT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return contact;
    }

    /**
     * Answers from ConversationListManager and ContactManager, not from the tables. For a
     * conference JID the conversation from findConversationById is cast to GroupConversation and
     * its archived flag returned; for any other JID the Contact's trusted flag is returned, or
     * true when ContactManager does not know the JID. A null jid gives false.
     */
    public boolean isMuted(String jid) {
        if (jid == null) {
            return false;
        }
        if (MucHelper.isMucJid(jid)) {
            GroupConversation groupConversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(jid);
            return groupConversation.isArchived();
        }
        Contact contact = ContactManager.getInstance().findById(jid);
        return contact != null ? contact.isTrusted() : true;
    }

    /**
     * Returns the JID of the first contact with this EMAIL and a non-empty MASKING_ID, or null
     * when none exists or the query fails. getTextByKey uses it as its fallback lookup.
     */
    public String getJidByEmail(String email) {
        String jid = null;
        Cursor cursor = null;
        SQLiteDatabase database = this.getReadableDatabase();
        try {
             cursor = database.query("jz_contacts",  // table
                    new String[]{"JID"}, // column names
                    "EMAIL = ? and MASKING_ID is not null and MASKING_ID <> ''", new String[]{email}, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                jid = cursor.getString(cursor.getColumnIndex("JID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return jid;
    }

    /**
     * Same query as getJidByEmail, but the result starts as "", so no match or an error yields ""
     * instead of null.
     */
    public String getJidByEmailOrEmpty(String email) {
        String jid = "";
        Cursor cursor = null;
        SQLiteDatabase database = this.getReadableDatabase();
        try {
             cursor = database.query("jz_contacts",  // table
                    new String[]{"JID"}, // column names
                    "EMAIL = ? and MASKING_ID is not null and MASKING_ID <> ''", new String[]{email}, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                jid = cursor.getString(cursor.getColumnIndex("JID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return jid;
    }

    /**
     * True when the first jz_contacts row for the JID, by DISPLAY_NAME, has a non-empty
     * MASKING_ID; no row or an error gives false.
     */
    public boolean hasMaskingId(String jid) {
        String selectArg[] = new String[]{jid};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try {
             cursor = database.query("jz_contacts",  // table
                    null, // column names
                    "JID=?", selectArg, null, null,
                    "DISPLAY_NAME COLLATE NOCASE");
            int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
            if (cursor.moveToFirst()) {
                String maskingId = cursor.getString(iMASKING_ID);
                return !TextUtils.isEmpty(maskingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return false;
    }




    /**
     * Get the masking ID of the contact with the given jid from jz_contacts
     *
     * @param jid contact JID
     * @return masking ID, or "" if there is none
     */
    public String getMaskingIdByJid(String jid) {
        String maskingId = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("jz_contacts", null, "JID=?", // WHERE
                    new String[]{jid}, // Param
                    null, null, "DISPLAY_NAME COLLATE NOCASE"); // Order
            if (cursor.moveToFirst()) {
                maskingId = cursor
                        .getString(cursor
                                .getColumnIndex("MASKING_ID"));
                if (maskingId == null) {
                    maskingId = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return maskingId;
    }

    /**
     * Starts a message's self-destruct countdown. A plain DEL_TIME of N seconds becomes
     * "N#expiry", with expiry formatted from now + N*1000 ms: DEL_TIME "10" at 1,000,000 ms is
     * formatted from 1,010,000 ms. A value already containing '#' is kept, so repeating the call
     * does not move the expiry. EXPIRE_MSG_TIME is set to the current milliseconds in every case.
     * Returns the new or existing DEL_TIME, or null without a delete time; a non-numeric value
     * without '#' makes parseLong throw.
     */
    public String updateExpireTime(String msgID) {

        String delTime = null;
        ContentValues c_Cont = new ContentValues();
        if (hasDeleteTime(msgID)) {
            delTime = getMessageDeleteTime(msgID);
            if (!delTime.contains("#")) {

                long currentTime = System.currentTimeMillis();
                long time = Long.parseLong(delTime) * 1000;
                time = currentTime + time;
                String exTime = TimeStampFormatter.getInstance().formatDateTimeMillis(time);
                delTime = delTime + '#' + exTime;
                c_Cont.put("DEL_TIME", delTime);
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        c_Cont.put("EXPIRE_MSG_TIME", System.currentTimeMillis() + "");
        try {
            db.update("jz_messages", // Table
                    c_Cont, // values to be updated
                    "MSG_ID=?", // WHERE clause
                    new String[]{msgID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delTime;
    }

    /**
     * Checks whether no message with the given message ID is stored.
     *
     * @param msgID message ID
     * @return true if there is no such message (or the query failed), false if it exists or msgID is null
     */
    public boolean isMessageNotExists(String msgID) {
        if (msgID == null) {
            return false;
        }

        boolean noRecordFound = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("jz_messages", // Table
                    new String[]{"1"}, // column(s) to be return
                    "msg_id = ?", // WHERE
                    new String[]{msgID}, // param for WHERE
                    null, null, null, // group by, having, order by
                    "1"); // limit
            noRecordFound = !cursor.moveToFirst(); // no record if cursor can't
            // move to first record
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return noRecordFound;
    }

    /**
     * Checks whether any message from the given sender is stored.
     *
     * @param jid : contact JID
     * @return true if there is a record for provided jid. False otherwise
     */
    public boolean hasMessagesFromSender(String jid) {
        // If the query throws, noRecordFound stays true and the method reports that the sender has
        // no messages.
        boolean noRecordFound = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("jz_messages", // Table
                    new String[]{"1"}, // column(s) to be return
                    "sender_jid = ?", // WHERE
                    new String[]{jid}, // param for WHERE
                    null, null, null, // group by, having, order by
                    "1"); // limit i.e, we only want to know if there is a record or not
            noRecordFound = !cursor.moveToFirst(); // no record if cursor can't
            // move to first record
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return !noRecordFound;
    }

    /**
     * True when the first message with this MSG_ID has a DEL_TIME that is not NULL, not empty and
     * not "0". insertMessageRecord and insertMessageAt store "" for messages without an "sd"
     * value, so those report false, while "-1#..." left by updateSelfDestructTimer still reports
     * true. msgID is escaped with sqlEscapeString because it is concatenated into the WHERE
     * clause.
     */
    public boolean hasDeleteTime(String msgID) {
        String deleteTime = null;
        SQLiteDatabase db = getReadableDatabase();
        String selection = "MSG_ID = "
                + DatabaseUtils.sqlEscapeString(msgID) + " ";
        Cursor cursor = null;
        try {
            cursor = db.query("jz_messages", // Table
                    null, // column(s) to be return
                    selection, // WHERE
                    null, // param for WHERE
                    null, null, // Group
                    null); // Order
            int dTimeCIndex = cursor.getColumnIndex("DEL_TIME");
            if (cursor.moveToFirst()) {
                deleteTime = cursor.getString(dTimeCIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return !(TextUtils.isEmpty(deleteTime) || "0".equals(deleteTime));
    }

    /**
     * get delete time
     */
    public String getMessageDeleteTime(String msgID) {
        // Returns DEL_TIME of the first message with this MSG_ID, or null when there is none. The
        // value is either the plain self-destruct seconds, "seconds#expiry" once the countdown
        // started, or "-1#expiry" after updateSelfDestructTimer.
        String deleteTime = null;
        SQLiteDatabase db = getReadableDatabase();
        String selection = "MSG_ID = "
                + DatabaseUtils.sqlEscapeString(msgID) + " ";
        Cursor cursor = null;
        try {
            cursor = db.query("jz_messages", // Table
                    null, // column(s) to be return
                    selection, // WHERE
                    null, // param for WHERE
                    null, null, // Group
                    null); // Order
            int dTimeCIndex = cursor.getColumnIndex("DEL_TIME");

            if (cursor.moveToFirst()) {
                deleteTime = cursor.getString(dTimeCIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return deleteTime;
    }

    /**
     * Counts the PendingInbox rows of one (MRN, MSISDN_HASH) group, that is how many parts of that
     * message are stored. mrn is an int concatenated into the clause, while the hash is bound as a
     * parameter. Returns 0 on error.
     */
    public int countPendingInbox(int mrn, String msisdnHash) {
        int pendingCount = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("PendingInbox", // Table
                    null, // column(s) to be return
                    "MRN = " + mrn + " AND MSISDN_HASH = ?", // WHERE
                    new String[]{msisdnHash}, // param for WHERE
                    null, // Group
                    null, // Item(s) to represent each row grouped in the result
                    null);
            pendingCount = cursor.getCount();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return pendingCount;
    }

    /**
     * Updates timestamp, password and group name of a conference.
     */
    public int updateConference(String conferenceJid, String data, String password,
                                String groupName) {
        // The data argument is written to UPDATETIMESTAMP. The returned count is what
        // insertConference tests: 0 means no row matched, or the update threw, and the insert path
        // runs.
        int records = 0;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues c_Cont = new ContentValues();

        c_Cont.put("updatetimestamp", data);
        c_Cont.put("password", password);
        c_Cont.put("groupname", groupName);

        try {
            records = db.update("jz_conference", // Table
                    c_Cont, // values to be updated
                    "conferenceid=?", // WHERE clause
                    new String[]{conferenceJid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return records;
    }

    /**
     * @param isEncrypt: true: data is plain text and gets encrypted first
     * @param data:      data need to update
     * @param jid:       sender Jid
     * @param message_id message id
     * @param status:    status message
     * @return: number of updated rows
     */
    public int updateMessageData(boolean isEncrypt, String data, String jid, String message_id,
                                 String status) {
        // With isEncrypt the plain data is LocalCipher-encrypted before storage, but MSG_TYPE is
        // left unchanged, and readers choose whether to apply LocalCipher decryption from the
        // stored MSG_TYPE. A null data leaves DATA as it was and only STATUS changes. The row must
        // match both SENDER_JID and MSG_ID.
        int records = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c_Cont = new ContentValues();
        if (isEncrypt) {
            LocalCipher localCipher = new LocalCipher(appContext, data, CipherAction.ENCRYPT);
            localCipher.reset();
            data = localCipher.getOutput();
        }

        if (data != null) {
            c_Cont.put("DATA", data);
        }

        c_Cont.put("STATUS", status);

        try {
            records = db.update("jz_messages", c_Cont, // values to be updated
                    "SENDER_JID =? AND MSG_ID=?", new String[]{jid, message_id});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return records;
    }

    /**
     * Insert Message to database
     *
     * @param isOrigin : true: encrypt data with the local cipher
     * @param jid      : Jid of sender
     * @param msgID    : message id
     * @param dirction : "1" means outgoing message
     * @param status   : status of message
     * @param data     : data will insert to database
     * @param fileId   : fileId default: ""
     * @param isSMS    : isSms
     * @param ts       : timestamp
     * @return values inserted
     */
    public ContentValues insertMessageRecord(boolean isOrigin, String jid, String msgID,
                                             String dirction, String status, String data, String fileId, boolean isSMS, String ts,
                                             String other1) {
        // isOrigin selects LocalCipher encryption and MSG_TYPE 310; otherwise
        // CipherManager.encryptLocal is used and MSG_TYPE is 31. fileId must not be null because
        // equals is called on it. The returned values gain ID: the new row id, -1 when insert
        // reports failure, or 0 when insert threw.
        AppLogger.logInfo(TAG, "insertJzMsgData: msgId: " + msgID);
        ContentValues c_cont = new ContentValues();

        Message2 message = new MessageBuilder(jid, msgID, status)
                .setContent(data)
                .setTimestamp(ts)
                .setOutgoing("1".equals(dirction))
                .build();

        if (MucHelper.isMucJid(jid)) {
            message.setSenderJid(jid);
        }

        // The conversation is updated with the plain content before encryption and before the
        // insert, so it changes even if the insert then fails.
        ConversationListManager.getInstance().upsertConversation(jid, message);
        String dataEn;
        if (isOrigin) {
            LocalCipher localCipher = new LocalCipher(appContext, data, CipherAction.ENCRYPT);
            localCipher.reset();
            dataEn = localCipher.getOutput();
        } else {
            CipherManager cipherManager = CipherManager.getInstance();
            dataEn = cipherManager.encryptLocal(appContext, data);
        }
        String self_destruct_message = "";
        // A substring test before JSON parsing: any data containing "sd", even inside another
        // word, is parsed, and a parse failure or a missing "sd" key leaves DEL_TIME as "".
        if (data.contains("sd")) {
            try {
                JSONObject jsonData = new JSONObject(data);
                self_destruct_message = jsonData.getString("sd");
            } catch (JSONException ignore) {
            }
        }

        SQLiteDatabase db = this.getWritableDatabase();

        c_cont.put("SENDER_JID", jid);
        c_cont.put("MSG_ID", msgID);
        // MSG_TYPE 310 tells getChatMessagesByJid, getMessageDetails, getPendingMessages and
        // getChatList to apply LocalCipher decryption after CipherManager.decryptSecured.
        c_cont.put("MSG_TYPE", "" + (isOrigin ? 310 : 31));
        c_cont.put("FROM_ME", dirction);
        c_cont.put("STATUS", status);
        c_cont.put("DATA", dataEn);
        // ContentValues stores the Boolean as 1 or 0, which the VARCHAR column keeps as "1" or
        // "0", the text getChatMessagesByJid compares with "1".
        c_cont.put("IS_SMS", isSMS);
        c_cont.put("TIMESTAMP", ts);
        c_cont.put("DEL_TIME", self_destruct_message);
        c_cont.put("OTHER1", other1);

        // An empty fileId means no attachment; FILE_ID then stays NULL and the left join in
        // getChatMessagesByJid finds no file row.
        if (!fileId.equals("")) {
            c_cont.put("FILE_ID", fileId);
        }
        long record = 0;
        try {
            record = db.insert("jz_messages", null, c_cont);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.logInfo("DAOutility", "insertJzMsgData:rowId:" + record);
        c_cont.put("ID", record);
        return c_cont;
    }

    /**
     * @param msg     : message of chat
     * @param room_id : conference ID
     * @return group chat of the last matching row, or null
     */
    public GroupConversation getGroupChat(Message2 msg, String room_id) {

        // Builds a GroupConversation from every jz_conference row with the normalised room id and
        // keeps the last one; null means no row. msg is passed to build, and getChatList calls
        // this for each conference in its list. The cursor is closed without finally, so a query
        // or decode error reaches the caller.
        AppLogger.logDebug(TAG, "getGroupChatByRoomJid " + room_id);

        GroupConversation groupChat = null;

        String t_room_id = room_id;
        if (!room_id.contains(AppConfig.HOLDER_VALUE_F)) {
            t_room_id = room_id + AppConfig.HOLDER_VALUE_F;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("jz_conference", // Table
                null, // column(s) to be return
                "CONFERENCEID = ?", // WHERE
                new String[]{t_room_id}, // param for WHERE
                null, null, // Group
                null); // Order

        // go over each row and build the group chat from it
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // GROUPNAME is MessageCodec-decoded, the reverse of the encoding
                // updateConferenceIds applies.
                String encodeSubject = cursor.getString(cursor.getColumnIndex("GROUPNAME"));
                String subject = MessageCodec.getInstance(appContext).decode(encodeSubject);
                String ownerJid = cursor.getString(cursor
                        .getColumnIndex("PASSWORD"));
                String description = cursor.getString(cursor
                        .getColumnIndex("OWNER_JID"));
                String thumbnail = cursor
                        .getString(cursor
                                .getColumnIndex("CREATEDTIMESTAMP"));
                String firstMessageTimestamp = cursor
                        .getString(cursor
                                .getColumnIndex("UPDATETIMESTAMP"));
                String createdBy = cursor
                        .getString(cursor
                                .getColumnIndex("OTHER1"));
                String archived = cursor
                        .getString(cursor
                                .getColumnIndex("ENCRYPT"));
                String locked = cursor
                        .getString(cursor
                                .getColumnIndex("NOTIFICATION_ALERT"));
                String starred = cursor
                        .getString(cursor
                                .getColumnIndex("NOTIFICATION_SOUND"));

                // Each builder setter receives the value read from the column named in the
                // getColumnIndex call above it. The three flags are true for any value other than
                // "0", so NULL columns count as set.
                groupChat = new GroupConversationBuilder(t_room_id, subject)
                        .setOwnerJid(ownerJid)
                        .setDescription(description)
                        .setThumbnail(thumbnail)
                        .setFirstMessageTimestamp(firstMessageTimestamp)
                        .setCreatedBy(createdBy)
                        .setArchived(!"0".equals(archived))
                        .setLocked(!"0".equals(locked))
                        .setStarred(!"0".equals(starred))
                        .build(msg);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return groupChat;
    }

    /**
     * Adds a local file row stamped with the current formatted time and returns fileNameSys, or
     * null when insert reports -1. FILE_ID is left NULL here, unlike insertFile, which generates
     * one.
     */
    public String insertFileRecord(String jid, int typeFile, String fileNameOri,
                                   String fileNameSys, String localPath, String jasonData) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c_cont = new ContentValues();

        c_cont.put("JID", jid);
        c_cont.put("TYPE", typeFile);
        c_cont.put("FILENAME_ORI", fileNameOri);
        c_cont.put("FILENAME_SYS", fileNameSys);
        c_cont.put("FILEPATH_SYS", localPath);
        c_cont.put("TIMESTAMP", TimeStampFormatter.getInstance().nowAsDateTime());
        c_cont.put("JSONDATA", jasonData);
        long record = db.insert("jz_files", null, c_cont);
        if (record == -1) {
            fileNameSys = null;
        }

        return fileNameSys;
    }

    /**
     * Updates OTHER2 and OTHER3 of the file record with the given file ID.
     *
     * @return number of updated rows as text
     */
    public String updateFileOther(String mediaId, String OTHER2,
                                  String OTHER3) {

        // Writes OTHER2 and OTHER3 on the rows with this FILE_ID. The update result is a row
        // count, so a FILE_ID with no row returns "0"; an SQL error is not caught here.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c_cont = new ContentValues();

        String record = null;

        c_cont.put("OTHER2", OTHER2);
        c_cont.put("OTHER3", OTHER3);
        long result = db.update("jz_files", c_cont, // values to be updated
                "FILE_ID=?", new String[]{mediaId});
        if (result != -1) {
            record = result + "";
        }

        return record;
    }

    /***
     * Creates a new file record with a generated system file name.
     *
     * @param fileId            :
     * @param fileName_server   :
     * @param downloadUrl_server:
     * @param fileSize_server   :
     * @param mimeType_server   :
     * @param jid               :
     * @return generated system file name, or null if the insert failed
     */
    public String insertFileFromJcMsg(String fileId, String fileName_server,
                                      String downloadUrl_server, String fileSize_server, String mimeType_server,
                                      String jid) {

        // Generates FILENAME_SYS as "IMG_" + current epoch milliseconds + ".JPG", for example
        // "IMG_1700000000000.JPG", and uses the same name as the thumbnail name. The media id goes
        // to OTHER1, and FILE_ID stays NULL, so getFileId returns null for such rows.
        String fileName_sys = null;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c_cont = new ContentValues();
        c_cont.put("FILENAME_server", fileName_server);
        c_cont.put("DOWNLOAD_URL_server", downloadUrl_server);
        c_cont.put("FILESIZE_server", fileSize_server);
        c_cont.put("MIME_TYPE_server", mimeType_server);
        c_cont.put("OTHER1", fileId);
        c_cont.put("JID", jid);
        fileName_sys = "IMG_" + System.currentTimeMillis() + ".JPG";

        c_cont.put("FILENAME_SYS", fileName_sys);
        c_cont.put("THUMBNAIL_NAME_SYS", fileName_sys);

        c_cont.put("TIMESTAMP", TimeStampFormatter.getInstance().nowAsDateTime());

        AppLogger.logInfo(TAG, "insertJzFile_fromJcMsg:" + fileName_server + ":" + jid + ":" + fileName_sys);
        long record = -1;
        try {
            record = db.insert("jz_files", null, c_cont);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (record == -1) {
            fileName_sys = null;
        }

        return fileName_sys;
    }

    /***
     * Creates a new file record unless one for fileName_sys already exists.
     *
     * @param fileId            : Media ID
     * @param fileName_server   : Media name-server
     * @param downloadUrl_server: MEdia path
     * @param fileSize_server   : Media size
     * @param mimeType_server   : Media type
     * @param fileName_sys      : system file name
     * @return fileName_sys, or null if the insert failed
     */

    public String insertFileIfAbsent(String fileId, String fileName_server,
                                     String downloadUrl_server, String fileSize_server, String mimeType_server,
                                     String JID, String fileName_sys, String fId) {
        // Create only if there is no record for fileName_sys yet
        if (getServerFile(fileName_sys) == null) {
            // New rows get FILE_ID = JID + "_" + fId, the composite form insertMessageAt writes to
            // jz_messages.FILE_ID, so getChatMessagesByJid can join them; OTHER1 holds fileId.
            // When a row for fileName_sys already exists nothing is written and fileName_sys is
            // still returned; a failed insert returns null.
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues c_cont = new ContentValues();
            c_cont.put("FILENAME_server", fileName_server);
            c_cont.put("DOWNLOAD_URL_server", downloadUrl_server);
            c_cont.put("FILESIZE_server", fileSize_server);
            c_cont.put("MIME_TYPE_server", mimeType_server);
            c_cont.put("OTHER1", fileId);
            c_cont.put("JID", JID);

            c_cont.put("FILENAME_SYS", fileName_sys);
            c_cont.put("THUMBNAIL_NAME_SYS", fileName_sys);
            c_cont.put("TIMESTAMP", TimeStampFormatter.getInstance().nowAsDateTime());
            String localfileId = JID + "_" + fId;
            c_cont.put("FILE_ID", localfileId);

            long record = db.insert("jz_files", null, c_cont);

            if (record == -1) {
                fileName_sys = null;
            }
        }

        return fileName_sys;
    }

    /**
     * Stores a message with FILE_ID = jid + "_" + fileId, matching insertFileIfAbsent and
     * insertFile so the chat view can join to jz_files. The timestamp is ts in epoch milliseconds,
     * or TimeSync's synced time when ts is null, written as a decimal string. For a conference JID
     * the Message2 sender is realJid, which is also stored in REAL_JID. Encryption, MSG_TYPE and
     * DEL_TIME follow the same rules as insertMessageRecord. Insert failures are logged, and
     * fileId is returned unchanged.
     */
    public String insertMessageAt(boolean isOrigin, String jid, String msgID, String direction,
                                  String status, String content, boolean isSMS, Date ts, String realJid, String fileId, String other1) {
        AppLogger.logDebug(TAG, "Class(MessageDatabaseHelper) - Method(insertJzMsgData) - Line(3542): DateOffline params: " + ts);

        String timeStamp =
                ts != null ? String.valueOf(ts.getTime()) : String.valueOf(TimeSync.getInstance().getSyncedTime());

        Message2 message = new MessageBuilder(jid, msgID, status)
                .setContent(content)
                .setTimestamp(timeStamp)
                .setOutgoing("1".equals(direction))
                .build();

        if (MucHelper.isMucJid(jid)) {
            message.setSenderJid(realJid);
        }
        ConversationListManager.getInstance().upsertConversation(jid, message);

        String dataEn;
        if (isOrigin) {
            LocalCipher localCipher = new LocalCipher(appContext, content, CipherAction.ENCRYPT);
            localCipher.reset();
            dataEn = localCipher.getOutput();
        } else {
            CipherManager cipherManager = CipherManager.getInstance();
            dataEn = cipherManager.encryptLocal(appContext, content);
        }

        String self_destruct_message = "";
        if (content.contains("sd")) {
            try {
                JSONObject jsonData = new JSONObject(content);
                self_destruct_message = jsonData.getString("sd");
            } catch (JSONException ignore) {
            }
        }

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c_cont = new ContentValues();
        c_cont.put("SENDER_JID", jid);
        c_cont.put("MSG_ID", msgID);
        c_cont.put("MSG_TYPE", "" + (isOrigin ? 310 : 31));
        c_cont.put("FROM_ME", direction);
        c_cont.put("STATUS", status);
        c_cont.put("DATA", dataEn);
        c_cont.put("IS_SMS", isSMS);
        c_cont.put("REAL_JID", realJid);
        // FILE_ID is written even without an attachment, so a null fileId is stored as jid +
        // "_null".
        c_cont.put("FILE_ID", jid + "_" + fileId);
        c_cont.put("DEL_TIME", self_destruct_message);
        c_cont.put("OTHER1", other1);
        c_cont.put("TIMESTAMP", timeStamp);
        try {
            db.insert("jz_messages", null, c_cont);
        } catch (Exception ex) {

            Logger.getInstance().logInfo(TAG, "CHAT_VIEW_OPEN", "DataBase insert failed reason:" + ex.getMessage());
            ex.printStackTrace();
        }
        return fileId;
    }

    /**
     * Lists JIDs of krypto_request rows with FROMME 'N' and non-empty DATA, the same rows
     * countIncomingRequests counts. Rows with NULL DATA are excluded too, because NULL <> '' is
     * not true.
     */
    public ArrayList<String> getPendingRequestJids() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> jids = new ArrayList<String>();
        String[] columns = {"DATA", "JID"};
        String where = "fromme='N' AND DATA<>''";
        Cursor cr = null;
        try {
            cr = db.query("krypto_request", columns, where, null, null,
                    null, null);
            if (cr != null && cr.getCount() > 0) {
                while (cr.moveToNext()) {
                    int jidindex = cr.getColumnIndex("JID");
                    String jid = cr.getString(jidindex);
                    jids.add(jid);
                }
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        } finally {
            closeCursor(cr);
        }

        return jids;
    }



	/**
	 * Returns the JID's jz_files rows newest first by the file TIMESTAMP, compared as text, with
	 * limit turned into the LIMIT clause ("3" for 3) unless it is -1. Rows marked DELETED are
	 * included.
	 */
	public ArrayList<MediaItem> getFileRecords(String jid, int limit) {
		ArrayList<MediaItem> fileList = new ArrayList<MediaItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		String limitStr = null;
		if (limit != -1) {
			limitStr = "" + limit;
		}
		Cursor cursor = null;
		try {
			cursor = db.query("jz_files", null, " JID = ?", new String[] { jid },
					null, null, "TIMESTAMP DESC", limitStr);
			int idIdx = cursor.getColumnIndex("ID"); 
			int jidIdx = cursor.getColumnIndex("JID");
			int typeIdx = cursor.getColumnIndex("TYPE");
			int fileIDIdx = cursor.getColumnIndex("FILE_ID");
			int fileNameOriIdx = cursor.getColumnIndex("FILENAME_ORI");
			int fileNameSysIdx = cursor.getColumnIndex("FILENAME_SYS");
			int filePathSysIdx = cursor.getColumnIndex("FILEPATH_SYS");
			int thumbnailNameSysIdx = cursor
					.getColumnIndex("THUMBNAIL_NAME_SYS");
			int timestampIdx = cursor.getColumnIndex("TIMESTAMP");
			int jsonDataIdx = cursor.getColumnIndex("JSONDATA");
			int fileNameServerIdx = cursor.getColumnIndex("FILENAME_server");
			int downloadUrlServerIdx = cursor
					.getColumnIndex("DOWNLOAD_URL_server");
			int fileSizeServerIdx = cursor.getColumnIndex("FILESIZE_server");
			int mimeTypeServerIdx = cursor.getColumnIndex("MIME_TYPE_server");
			int other1Idx = cursor.getColumnIndex("OTHER1");
			int other2Idx = cursor.getColumnIndex("OTHER2");
			int other3Idx = cursor.getColumnIndex("OTHER3");
			if (cursor.moveToFirst()) {
				do {
					MediaItem item = new MediaItem(
							cursor.getString(idIdx),
							cursor.getString(jidIdx),
							cursor.getString(typeIdx),
							cursor.getString(fileNameOriIdx),
							cursor.getString(fileNameSysIdx),
							cursor.getString(filePathSysIdx),
							cursor.getString(thumbnailNameSysIdx),
							cursor.getString(timestampIdx),
							cursor.getString(jsonDataIdx),
							cursor.getString(fileNameServerIdx),
							cursor.getString(downloadUrlServerIdx),
							cursor.getString(fileSizeServerIdx),
							cursor.getString(mimeTypeServerIdx),
							cursor.getString(other1Idx),
							cursor.getString(other2Idx),
							cursor.getString(other3Idx), cursor.getString(fileIDIdx));
					fileList.add(item);

				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return fileList;
	}

	/**
	 * Stores one received part; MESSAGE_TS and CREATED_TIME both get the current formatted time.
	 * MRN goes into an INT column, while getPendingInboxParts and deletePendingInboxPart bind it
	 * as a string; SQLite applies the column's integer affinity to that string, so "5" matches a
	 * stored 5.
	 */
	public void insertPendingInbox(int mrn, String totalPart,
			String partNo, String msisdn, String msisdnHash, String action,
			String msgId, String processAck, String data) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("MRN", mrn);
			values.put("MESSAGE_TS", "" + TimeStampFormatter.getInstance()
					.nowAsDateTime());
			values.put("TOTAL_PART", totalPart);
			values.put("PART_NO", partNo);
			values.put("MSISDN", msisdn);
			values.put("MSISDN_HASH", msisdnHash);
			values.put("ACTION", action);
			values.put("MSGID", msgId);
			values.put("PROCESS_ACK", processAck);
			values.put("DATA", data);
			values.put("CREATED_TIME", "" + TimeStampFormatter.getInstance()
					.nowAsDateTime());

			db.insert("PendingInbox", null, values);
		} catch (Exception e) {

			AppLogger.logError(TAG, "insertPendingInboxTable:e:" + e );
		}

	}

	/**
	 * Same non-empty-only field copy as updateKeyring, but the row is chosen by the jid argument
	 * rather than kro.getJid(), so one key object can be written to any JID's row; the JID column
	 * itself is never changed. Exceptions are printed here instead of reaching the caller.
	 */
	public void updateKeyringByJid(KeyringObject kro, String jid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		if (kro.getMaskingId() != null && kro.getMaskingId().length() > 0) {
			values.put("MASKINGID", kro.getMaskingId());
		}

		//for primary key public key
		if (kro.getPubKeyExp() != null && kro.getPubKeyExp().length() > 0) {
			values.put("PUBKEY_EXP", kro.getPubKeyExp());
		}
		if (kro.getPubKeyMod() != null && kro.getPubKeyMod().length() > 0) {
			values.put("PUBKEY_MOD", kro.getPubKeyMod());
		}


		//For IDEN Private Key
		if (kro.getIdenPubKeyExp() != null && kro.getIdenPubKeyExp().length() > 0) {
			values.put("IDEN_PRIKEY_EXP", kro.getIdenPubKeyExp());
		}
		if (kro.getIdenPubKeyMod() != null && kro.getIdenPubKeyMod().length() > 0) {
			values.put("IDEN_PRIKEY_MOD", kro.getIdenPubKeyMod());
		}



		if (kro.getPubKey2Exp() != null && kro.getPubKey2Exp().length() > 0) {
			values.put("PUBKEY2_EXP", kro.getPubKey2Exp());
		}
		if (kro.getPubKey2Mod() != null && kro.getPubKey2Mod().length() > 0) {
			values.put("PUBKEY2_MOD", kro.getPubKey2Mod());
		}


		if (kro.getPubKey3Exp() != null && kro.getPubKey3Exp().length() > 0) {
			values.put("PUBKEY3_EXP", kro.getPubKey3Exp());
		}
		if (kro.getPubKey3Mod() != null && kro.getPubKey3Mod().length() > 0) {
			values.put("PUBKEY3_MOD", kro.getPubKey3Mod());
		}



		if (kro.getOther1() != null && kro.getOther1().length() > 0) {
			values.put("OTHER1", kro.getOther1());
		}
		if (kro.getOther2() != null && kro.getOther2().length() > 0) {
			values.put("OTHER2", kro.getOther2());
		}
		if (kro.getOther3() != null && kro.getOther3().length() > 0) {
			values.put("OTHER3", kro.getOther3());
		}
		
		if(kro.getPubKeyVersion()!=null && kro.getPubKeyVersion().length() >0){
			values.put("PUBKEY_VER", kro.getPubKeyVersion());
		}
		
		try {
			db.update("krypto_keyring", values, "JID=?",
					new String[] { jid });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * If a row with this group name and version already exists, returns without writing. Otherwise
	 * every stored version of the group is deleted and a new row inserted with the group key from
	 * encryptKey(appContext), the member keys as JSON and the current time. The early return
	 * inside try still closes the cursor through finally. If the lookup throws, the delete is
	 * skipped but the insert still runs.
	 */
	public void saveMucKeyring(MucKeyObject mucKeyObject) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("muc_krypto_keyring", null,
					" MUCJID = ? AND MUCKEYVERSION = ?", new String[] {
							mucKeyObject.getGroupName(),mucKeyObject.getVersion()}, null,
					null, "DATETIME DESC");
			if(cursor.getCount() > 0)
				return;
			deleteKeyringByMucJid(mucKeyObject.getGroupName());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		ContentValues values = new ContentValues();
		values.put("MUCJID", mucKeyObject.getGroupName());
		values.put("MUCKEYVERSION", mucKeyObject.getVersion());
		values.put("GROUPAESKEY",
				mucKeyObject.encryptKey(appContext));
		values.put("MEMBERKEYJSON",
				mucKeyObject.toJsonString());
		values.put("DATETIME", TimeStampFormatter.getInstance()
				.nowAsDateTime());
		values.put("OTHER1", "");
		values.put("OTHER2", "");
		values.put("OTHER3", "");
		try {
			db.insert("muc_krypto_keyring", null, values);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes a Contact back to the row whose FORMATTEDNUMBER matches, using the same
	 * getter-to-column mapping that getContactsWithRequests uses in reverse: getJid fills
	 * DISPLAY_NAME, getContactId fills JID, getPhoneNumber fills CONTACT_ID, getInternalId
	 * MASKING_ID, getStatusNote EMAIL, isVerified NOTIFICATION_ALERT and isOnline
	 * NOTIFICATION_SOUND. PHONE_LABLE becomes the device id, UNSEEN_MSG_COUNT "0", PHOTO_TS
	 * "00:00:00", and OTHER2 the Contact's JSON, from which getContactsWithRequests reads
	 * ContactStatus.
	 */
	public void updateContactRecord(Contact contact) {
		String formattedNumber = contact.getFormattedNumber();
		String number = contact.getNormalizedPhone();
		String contactId = contact.getPhoneNumber();
		String displayName = contact.getJid();
		String jid = contact.getContactId();
		String maskingId = contact.getInternalId();
		String email = contact.getStatusNote();
		boolean notificationAlert = contact.isVerified();
		boolean notificationSound = contact.isOnline();
		SQLiteDatabase db = getWritableDatabase();
		String md5 = "";
		try {
			md5 = AppUtils.md5Hex(formattedNumber + displayName + contactId);
		} catch (Exception ex) {
		}
		ContentValues values = new ContentValues();
		values.put("MD5HASH", md5);
		values.put("NUMBER", number);
		values.put("CONTACT_ID", contactId);
		values.put("JID", jid);
		values.put("MASKING_ID", maskingId);
		values.put("DISPLAY_NAME", displayName);
		values.put("EMAIL", email);
		values.put("PHONE_LABLE", AppSettings.getDeviceId());
		values.put("UNSEEN_MSG_COUNT", "0");
		values.put("PHOTO_TS", "00:00:00");
		values.put("NOTIFICATION_ALERT", notificationAlert ? "1" : "0");
		values.put("NOTIFICATION_SOUND", notificationSound ? "1" : "0");
		values.put("OTHER2", contact.toJsonString());
		try {
			db.update("jz_contacts", values, "FORMATTEDNUMBER=?",
					new String[] { formattedNumber });
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Stores the message as given, with MSG_TYPE 31 and no LocalCipher step; see
	 * insertMessage(boolean, ConversationContentObject).
	 */
	public void insertMessage(ConversationContentObject cco) {
		insertMessage(false, cco);
	}

	/**
	 * Adapter to the eight-argument overload: MASKING_ID receives alias, NUMBER and
	 * FORMATTEDNUMBER receive notificationVibration, DISPLAY_NAME receives garbage, EMAIL and
	 * ORI_DISPLAYNAME are left unset, and both notification flags are "1".
	 */
	public void insertContactWithNotifications(String jid, String garbage,
			String alias, String notificationSound,
			String notificationVibration) {
		insertContactWithNotifications(jid, alias, notificationVibration, null, garbage, null, "1",
				"1");
	}

	/**
	 * Updates the stored row through the private updateContact when jid is non-empty and
	 * hasContact finds it; otherwise inserts a new row with both notification flags "1". Here
	 * MD5HASH is computed from formattedNumber + displayName + contactId. A blank formattedNumber
	 * throws RuntimeException before the insert, and an empty jid always leads to an insert. A
	 * null jid throws at isEmpty.
	 */
	public void saveContact(String jid, String number, String formattedNumber,
			String contactId, String displayName, String phoneLabel,
			String unseenMsgCount, String photoTs, String email) {

		if (!jid.isEmpty() && hasContact(jid)) {
			updateContact(jid, number, formattedNumber, contactId,
					displayName, phoneLabel, unseenMsgCount, photoTs, email);
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		String md5 = "";
		try {
			md5 = AppUtils
					.md5Hex(formattedNumber + displayName + contactId);
			
		} catch (Exception ex) {
			
		}

		ContentValues values = new ContentValues();
		values.put("JID", jid);
		values.put("NUMBER", number);
		values.put("CONTACT_ID", contactId);

		if (Validator.isBlank(formattedNumber)) {
			throw new RuntimeException("Number is null");
		}
		values.put("FORMATTEDNUMBER", formattedNumber);
		values.put("DISPLAY_NAME", displayName);
		values.put("PHONE_LABLE", phoneLabel);
		values.put("UNSEEN_MSG_COUNT", unseenMsgCount);
		values.put("PHOTO_TS", photoTs);
		values.put("MD5HASH", md5);
		values.put("EMAIL", email);
		values.put("NOTIFICATION_ALERT", "1");
		values.put("NOTIFICATION_SOUND", "1");
		db.insert("jz_contacts", null, values);
	}

	/**
	 * In one transaction, sets ISACTIVE "1" for each listed member of confID and inserts a row
	 * with the current join time for a member that has none; the INSERT ... WHERE NOT EXISTS
	 * repeats the existence check in SQL. An exception ends the transaction without
	 * setTransactionSuccessful, so every change of the call is rolled back and the exception
	 * reaches the caller. A null list does nothing.
	 */
	public void activateConferenceMembers(String confID,  ArrayList<String> conferenceMembersToActivate) {
		if(conferenceMembersToActivate == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			for(int i=0; i<conferenceMembersToActivate.size(); i++){
				String conferenceMemberJid = conferenceMembersToActivate.get(i);
				ContentValues update = new ContentValues();
				update.put("ISACTIVE", "1");
				int rowsAffected = db.update("jz_conference_account", update, "conferenceid = ? and sender_jid = ? ",
						new String[] { confID, conferenceMemberJid });
				if(rowsAffected > 0)
					continue;
				//did not update, then insert
				db.execSQL("insert into jz_conference_account (conferenceid, sender_jid, jointimestamp, isActive) select "
							+"?, ?, ?, '1'"
							+" where not exists (select 1 from jz_conference_account where conferenceid = ? and sender_jid = ? ) ",
						new Object[] { confID, conferenceMemberJid,
								"" + TimeStampFormatter.getInstance().nowAsDateTime(),
								confID, conferenceMemberJid });

			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores "true" or "false" in OTHER3. isContactEnabled, getContactItems and
	 * getContactsWithRequests read it back and treat only "false" as off. A null or empty jid does
	 * nothing.
	 */
	public void setContactFlag(String jid, boolean bAcceptedConversationConf){
		if(TextUtils.isEmpty(jid))
			return;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("OTHER3", bAcceptedConversationConf?Boolean.TRUE.toString() : Boolean.FALSE.toString());
		try {
			db.update("jz_contacts", values, "JID = ?", new String[] { jid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each element is {member row ID, colour}, the shape getConferenceAccounts returns. All
	 * updates run in one transaction and are rolled back together if any of them throws.
	 */
	public void updateConferenceColors(ArrayList<String[]> conferenceMemberColorHexToUpdate) {
		if(conferenceMemberColorHexToUpdate == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			for(int i=0; i<conferenceMemberColorHexToUpdate.size(); i++){
				String[] colorHex = conferenceMemberColorHexToUpdate.get(i);
				ContentValues update = new ContentValues();
				update.put("COLORHEX", colorHex[1]);
				db.update("jz_conference_account", update, "ID = ?", new String[]{colorHex[0]});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each element is {JID, new display name}. The updates run one by one without a transaction,
	 * so a failing row is logged and the others still apply; a null list throws.
	 */
	public void updateUnknownContactNames(List<String[]> listUnknownNames) {
		SQLiteDatabase db = getWritableDatabase();
		for(int i=0; i<listUnknownNames.size(); i++){
			String[] aliasUpdate = listUnknownNames.get(i);
			ContentValues values = new ContentValues();
			values.put("DISPLAY_NAME", aliasUpdate[1]);
			try{
				db.update("jz_contacts_unknown", values, "JID=?", new String[]{aliasUpdate[0]});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Minimal insert from a ConversationContentObject: only SENDER_JID, MSG_ID, MSG_TYPE, FROM_ME,
	 * STATUS, DATA and TIMESTAMP are written. Unlike insertMessageRecord, a non-private message is
	 * stored as given without CipherManager.encryptLocal, and ConversationListManager is not
	 * called. With isInPrivateWindow the data is LocalCipher-encrypted and marked type 310.
	 */
	public void insertMessage(boolean isInPrivateWindow,
			ConversationContentObject cco) {
		String msg = cco.getData();
		if (isInPrivateWindow) {
			LocalCipher cipher = new LocalCipher(appContext, msg, CipherAction.ENCRYPT);
			cipher.reset();
			msg = cipher.getOutput(); 
		}
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("SENDER_JID", cco.getSenderJid());
		values.put("MSG_ID", cco.getMsgId());
		if (isInPrivateWindow)
			values.put("MSG_TYPE", "310");
		else
			values.put("MSG_TYPE", "31");
		values.put("FROM_ME", cco.getFromMeFlag());
		values.put("STATUS", cco.getStatusCode());
		values.put("DATA", msg);
		values.put("TIMESTAMP", cco.getTimestamp());
		try {
			db.insert("jz_messages", null, values);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Upsert for krypto_keyring: when getKeyring finds a row for kro's JID, kro is merged into the
	 * stored object and the merged one is written by updateKeyring; otherwise kro is inserted by
	 * insertKeyring. Returns true unless an exception escapes; insertKeyring handles its own
	 * failures, so a failed insert still returns true.
	 */
	public boolean saveKeyringObject(KeyringObject kro) {
		AppLogger.logInfo("DAOutility",
				"insertUpdateKryptoKeyringObject:" + kro );
		try {
			KeyringObject kkoTemp = getKeyring(kro.getJid());
			AppLogger.logInfo("DAOutility",
					"insertUpdateKryptoKeyringObject:kkoTemp:" + kkoTemp );

			if (kkoTemp != null) {
				kkoTemp.merge(kro);
				updateKeyring(kkoTemp);
			} else {

				insertKeyring(kro);
			}

			return true;
		} catch (Exception e) {
			AppLogger.logError(TAG, "insertUpdateKryptoKeyringObject:e:" + e );
		}
		return false;
	}

	/**
	 * True when the JID has a request row with FROMME 'Y' and DATA other than ''; NULL DATA also
	 * fails the test. saveKryptoRequest, saveOutgoingRequest and addRequest combine it with
	 * hasIncomingRequest to choose between update and insert.
	 */
	public boolean hasKryptoRequest(String jid) {
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = { "DATA", "JID" };
		try {
			// only own requests that carry data
			cursor = db.query("krypto_request", columns,
					"jid = ? AND fromme='Y' AND DATA<>?", new String[] { jid, "" },
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Stores an outgoing request (FROMME 'Y'). When the JID already has an own or incoming request
	 * with data, that row's DATA and FROMME are overwritten, so an incoming request becomes an own
	 * one; otherwise a row is inserted. READ is not written, unlike saveOutgoingRequest, which
	 * also sets READ 'Y'.
	 */
	public boolean saveKryptoRequest(String data, String jid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DATA", data);
		values.put("JID", jid);
		values.put("FROMME", "Y");
		try {

			if (hasKryptoRequest(jid) || hasIncomingRequest(jid)) {

				// JID is dropped from the values because it is the WHERE key; the row keeps its
				// JID and its READ value.
				values.remove("JID");
				db.update("krypto_request", values, "JID=?", new String[] { jid });

			} else {
				db.insert("krypto_request", null, values);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns true only on the insert path, and then even when the NOT EXISTS guard skipped the
	 * insert. xmmpDomain is stored in OTHER2, which getChatList exposes as priority.
	 */
	public boolean insertConference(String conferenceID, String conferencePassword,
			String conferenceName, String createdTimestamp, String updateTimeStamp,
			String adminJid, String xmmpDomain) {
		boolean bNew = false;
		// The insert runs only when updateConference changed no row, and the WHERE NOT EXISTS
		// clause keeps it from adding a second row for the same conference id.
		if(updateConference(conferenceID, updateTimeStamp, conferencePassword, conferenceName) <= 0){
			SQLiteDatabase db = getWritableDatabase();
			String sql = "insert into jz_conference (conferenceid, password, groupname, "+
				 "createdtimestamp, updatetimestamp, owner_jid, other2) select "+
				 "?, ?, ?, ?, ?, ?, ? "+
				 "where not exists (select 1 from jz_conference where conferenceid = ?) ;";
			try{
				db.execSQL(sql, new Object[] { conferenceID, conferencePassword,
						conferenceName, createdTimestamp, updateTimeStamp, adminJid,
						xmmpDomain, conferenceID });
				bNew = true;
			}catch(SQLException se){
				se.printStackTrace();
			}
		}
		return bNew;
	}

	/**
	 * Builds an OR list of escaped DATA comparisons: sender S with ids {a, b} gives roughly
	 * SENDER_JID ='S' AND ( DATA = 'a' OR DATA = 'b' ). Returns {MSG_ID, ID} of the first matching
	 * message. Null or empty fileIds returns null, and no match returns a two-element array of
	 * nulls.
	 */
	public String[] findMessageIds(String senderJid, String[] fileIds) {
		String[] msgIdDBID = null;
		if(fileIds == null || fileIds.length == 0)
			return msgIdDBID;
		msgIdDBID = new String[2];
		SQLiteDatabase db = this.getReadableDatabase();
		String selectClause = "SENDER_JID ="+ DatabaseUtils.sqlEscapeString(senderJid) +" AND (";
		for(int i=0; i<fileIds.length; i++){
			selectClause += " DATA = "+ DatabaseUtils.sqlEscapeString(fileIds[i])+" ";
			if(i == fileIds.length-1)
				selectClause += " ) ";
			else
				selectClause += " OR ";
		}
		//find the first message whose data matches one of the file ids
		Cursor cursor = null;
		try{
			cursor = db.query("jz_messages", null, selectClause, null, 
				null, null, null);
			int msgIdIndex = cursor.getColumnIndex("MSG_ID");
			int dbIdIndex = cursor.getColumnIndex("ID");
			if(cursor.moveToFirst()){
				msgIdDBID[0] = cursor.getString(msgIdIndex);
				msgIdDBID[1] = cursor.getString(dbIdIndex);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeCursor(cursor);
		}
		return msgIdDBID;
	}

	/**
	 * Returns FILE_ID of the first row with this server file name, or null; rows created by
	 * insertFileFromJcMsg have no FILE_ID and also yield null.
	 */
	public String getFileId(String delFileNameServer) {
		String fileId = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String [] params = { delFileNameServer };
		Cursor cursor = null;
		try {
			cursor = db.query("jz_files", null, "FILENAME_server = ?", params, null,
					null, null);
			int idx = cursor.getColumnIndex("FILE_ID");
			if (cursor.moveToFirst()) {
				fileId = cursor.getString(idx);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return fileId;
	}





    public static final String APPLICATION_SETTINGS = "MessageData";


    private static final String MESSAGES_TABLE = "jz_messages";
    private static final String MESSAGES_ID = "ID";
    private static final String MESSAGES_JID = "SENDER_JID";
    private static final String MESSAGES_DATA = "DATA";
    private static final String MESSAGES_TIMESTAMP = "TIMESTAMP";
    private static final String MESSAGES_STATUS = "STATUS";
    private static final String MESSAGES_FROM = "FROM_ME";
    private static final String MESSAGES_MESSAGE_ID = "MSG_ID";
    private static final String MESSAGES_TYPE = "MSG_TYPE";
    private static final String MESSAGES_OTHER1 = "OTHER1";

    private static final String CONTACTS_TABLE_NAME = "jz_contacts";
    private static final String CONTACTS_COLUMN_JID = "JID";


    private static final String JZ_CONFERENCE_ACCOUNT_TABLE = "jz_conference_account";
    private static final String JZ_CONFERENCE_ACCOUNT_SENDER_JID = "SENDER_JID";
    private static final String JZ_CONFERENCE_ACCOUNT_CONFERENCE_ID = "CONFERENCEID";


    /**
     * Counts incoming messages (FROM_ME '0') of the sender whose STATUS is not "03", the value
     * markMessageRead writes, leaving out MSG_IDs matched by 'iden_%'; in LIKE the underscore
     * matches any one character, so "idenX..." is left out too. Rows with NULL STATUS are not
     * counted, because NULL <> '03' is not true.
     */
    public int getUnreadMessagesCountByJid(String senderJid) {
        Cursor messageCursor = null;
        int size = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String msgHistoryQuery = "Select count(1) as tCount from " + MESSAGES_TABLE + " where " + MESSAGES_JID + " = ? and " + MESSAGES_STATUS + " <> '03' and FROM_ME = '0' and MSG_ID not like 'iden_%'";
            messageCursor = db.rawQuery(msgHistoryQuery, new String[]{senderJid});
            int indexRow = messageCursor.getColumnIndex("tCount");
            if (messageCursor.moveToFirst()) {
                size = messageCursor.getInt(indexRow);
            } else {
                size = 0;
            }
            AppLogger.logInfo(TAG, "getUnreadMessagesCountByJid: size" + size);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(messageCursor);
        }
        return size;
    }

    /**
     * Removes every stored key version of the group; saveMucKeyring calls it before inserting a
     * new version.
     */
    public void deleteKeyringByMucJid(String mucjid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = " MUCJID = ?";
        String[] whereArgs = new String[]{mucjid};
        try {
            db.delete("muc_krypto_keyring", sql, whereArgs);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns OTHER1 of the first jz_contacts row with this JID, or "" for a null jid, no row, a
     * NULL value or an error. updateContact(Contact) stores the last-seen time there, and
     * getContactsWithRequests parses it as a long.
     */
    public String getContactOther1(String jid) {
        String column_other1 = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String[] selectionArgs = null;
        if (jid != null) {
            Cursor cursor = null;
            try {
                String query = "select * from " + CONTACTS_TABLE_NAME + " where " + CONTACTS_COLUMN_JID + "=?";
                selectionArgs = new String[]{jid};
                cursor = db.rawQuery(query, selectionArgs);
                if (cursor.moveToFirst()) {
                    column_other1 = cursor.getString(cursor.getColumnIndex(MESSAGES_OTHER1));

                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            } finally {
                closeCursor(cursor);
            }
            if (column_other1 == null) {
                column_other1 = "";
            }
        }
        return column_other1;
    }

    /**
     * This function removes the JID from the contact (i.e. sets JID to '')
     *
     * @param jid represents the JID of the contact whose JID should be removed
     */
    public void clearContactJid(String jid) {
        // Every row with this JID is affected; afterwards those rows appear in the empty-JID
        // branch of getContactList(tableName, false), and readers that require a non-empty JID
        // skip them.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_JID, "");
        try {
            db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_JID + "=?", new String[]{jid});
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Maps SENDER_JID to a GroupMember with colour and active flag for each member row of the
     * suffix-normalised conference id. ISACTIVE must hold an integer string, as
     * activateConferenceMembers and deactivateConference write; a NULL value makes
     * Integer.parseInt throw to the caller.
     */
    public HashMap<String, GroupMember> getGroupMembers(String conferenceId) {
        AppLogger.logDebug(TAG, "getGroupMembers " + conferenceId);
        HashMap<String, GroupMember> map = new HashMap<String, GroupMember>();


        if (!conferenceId.contains(AppConfig.HOLDER_VALUE_F))
            conferenceId = conferenceId + AppConfig.HOLDER_VALUE_F;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db
                .query(JZ_CONFERENCE_ACCOUNT_TABLE,
                        null,
                        JZ_CONFERENCE_ACCOUNT_CONFERENCE_ID + " = ? ",
                        new String[]{conferenceId}, null, null, null
                );


        if (cursor != null && cursor.moveToFirst()) {
            do {
                String jid = cursor.getString(cursor.getColumnIndex(JZ_CONFERENCE_ACCOUNT_SENDER_JID));
                String colorHex = cursor.getString(cursor.getColumnIndex("COLORHEX"));
                boolean isActive = (1 == Integer.parseInt(cursor.getString(cursor.getColumnIndex("ISACTIVE"))));
                GroupMember sm = new GroupMember(jid, colorHex, isActive);
                map.put(sm.getJid(), sm);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return map;
    }

    /**
     * Deletes every jz_contacts row with this FORMATTEDNUMBER; SQL errors are printed.
     */
    public void deleteContactByNumber(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete from " + CONTACTS_TABLE_NAME + " where FORMATTEDNUMBER = ?";
        try {
            db.execSQL(sql, new Object[]{number});
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns MSG_ID of the first message whose FILE_ID matches exactly. insertMessageAt stores
     * jid + "_" + fileId, so callers pass that composite form, as findMessageIdByFile builds it.
     */
    public String getMessageIdByFileId(String fileId) {
        String msg_id = null;

        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "FILE_ID = ?";
        String[] whereArgs = new String[]{fileId};
        if (whereArgs != null) {
            Cursor cursor = null;

            try {
                cursor = db.query(MESSAGES_TABLE, null, sql, whereArgs, null, null, null);

                int msgIdRow = cursor.getColumnIndex(MESSAGES_MESSAGE_ID);
                if (cursor.moveToFirst()) {
                    msg_id = cursor.getString(msgIdRow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        return msg_id;
    }

    /** A media key's stored file name (jz_files), else an e-mail address's JID. */
    public String getTextByKey(String key) {
        // A key found in jz_files with a FILENAME_SYS wins; only otherwise is the key looked up as
        // an e-mail address.
        String fileName = getFileNameByFileId(key);
        return fileName != null ? fileName : getJidByEmail(key);
    }

    /**
     * Returns FILENAME_SYS of the first row with this FILE_ID, or null for no row, a NULL value or
     * an error.
     */
    public String getFileNameByFileId(String fileId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String sql = "FILE_ID = ?";
        String[] whereArgs = new String[]{fileId};
        Cursor cursor = null;

        try {
            cursor = db.query("jz_files", null, sql, whereArgs, null, null, null);

            int msgIdRow = cursor.getColumnIndex("FILENAME_SYS");
            String fileName = null;
            if (cursor.moveToFirst()) {
                fileName = cursor.getString(msgIdRow);
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Replaces a running self-destruct message with a removal notice. It acts only when DEL_TIME
     * contains '#', set by updateExpireTime or updateMessageStatusAndExpiry, and otherwise returns
     * 0. New DATA is a JSON text message with the R.string.chat_text_message_has_been_removed text
     * and "sd" "-1", LocalCipher-encrypted again when MSG_TYPE is 310. MSG_TYPE defaults to 31
     * when it cannot be read. The conversation label is updated before the database. Returns the
     * updated row count.
     */
    public int updateSelfDestructTimer(String messageId) {
        Cursor cursor = null;
        int result = 0;
        String deleteTimer = getMessageDeleteTime(messageId);
        AppLogger.logDebug(TAG, "Class(" + "MessageDatabaseHelper" + ") - Method(" + "updateJzMsgSelfDestruct" + ") - Line(" + "4417" + "): " + "current_timer: " + deleteTimer);

        if (deleteTimer != null && deleteTimer.contains("#")) {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            int msg_type_int = 0;
            try {
                cursor = db.query(
                        MESSAGES_TABLE,
                        new String[]{MESSAGES_TYPE},
                        MESSAGES_MESSAGE_ID + "=?",
                        new String[]{messageId}, null, null, null);
                msg_type_int = 31;
                if (cursor != null && cursor.moveToFirst()) {
                    msg_type_int = cursor.getInt(0);
                }
            } catch (Exception exceptn) {
                exceptn.printStackTrace();
            } finally {
                closeCursor(cursor);
            }

            String msg_data_new = "{\"ct\":\""
                    + KryptoApplication.getInstance().getResources()
                    .getString(R.string.chat_text_message_has_been_removed) + "\"," + "\"mt\":\""
                    + "txt" + "\"," + "\"sd\":\"" + "-1" + "\","
                    + "\"rdf\":\"" + "0\"}";

            ConversationListManager.getInstance().setConversationLabel(messageId, msg_data_new);


            // type 310 marks locally encrypted text messages
            if (msg_type_int == 310) {
                LocalCipher ci = new LocalCipher(appContext, msg_data_new, CipherAction.ENCRYPT);
                ci.reset();
                msg_data_new = ci.getOutput();
            }
            values.put(MESSAGES_DATA, msg_data_new);


            // Keeps the expiry part and replaces the seconds: "10#T" becomes "-1#T".
            values.put("DEL_TIME", "-1#" + deleteTimer.split("#")[1]);

            values.put(MESSAGES_TYPE, msg_type_int);
            try {
                result = db.update(MESSAGES_TABLE, values, MESSAGES_MESSAGE_ID + "=?", new String[]{messageId});
            } catch (Exception ee) {
                ee.printStackTrace();
                result = 0;
            }
        }

        return result;
    }

    /**
     * Deletes every message whose stored DATA equals the argument exactly; since most insert paths
     * store encrypted DATA, the argument must match the stored form.
     */
    public void deleteMessageByData(String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(MESSAGES_TABLE, MESSAGES_DATA + " = ?", new String[]{data});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns the sender's incoming messages not at STATUS "03", newest TIMESTAMP first,
     * decrypting DATA with LocalCipher when CipherHelper.isEncrypted recognises it and returning
     * it unchanged otherwise. Values are escaped with sqlEscapeString because they are
     * concatenated into the clause, and the senderJid argument fills each MessageEntry's sender.
     */
    public ArrayList<MessageEntry> getMessagesBySender(String senderJid) {
        ArrayList<MessageEntry> msgList = new ArrayList<MessageEntry>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = MESSAGES_JID + " =" + DatabaseUtils.sqlEscapeString(senderJid) + " AND " + MESSAGES_STATUS + " <> " + DatabaseUtils.sqlEscapeString("03") + " And FROM_ME = " + DatabaseUtils.sqlEscapeString("0");
        Cursor cursor = null;
        try {
            cursor = db.query(MESSAGES_TABLE, null, sql, null, null, null, MESSAGES_TIMESTAMP + " DESC");
            int rowId = cursor.getColumnIndex(MESSAGES_ID);
            int msgId = cursor.getColumnIndex(MESSAGES_MESSAGE_ID);
            int statusRow = cursor.getColumnIndex(MESSAGES_STATUS);
            int msgRow = cursor.getColumnIndex(MESSAGES_DATA);
            int dateRow = cursor.getColumnIndex(MESSAGES_TIMESTAMP);
            int realJidRow = cursor.getColumnIndex("REAL_JID");

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(rowId);
                    String msgid = cursor.getString(msgId);
                    String status = cursor.getString(statusRow);
                    String message = cursor.getString(msgRow);
                    String timestamp = cursor.getString(dateRow);
                    String realJid = cursor.getString(realJidRow);

                    if (CipherHelper.isEncrypted(message)) {
                        LocalCipher ci = new LocalCipher(appContext, message, CipherAction.DECRYPT);
                        ci.reset();
                        message = ci.getOutput();
                    }
                    msgList.add(new MessageEntry(senderJid, msgid, id, status, message, timestamp, realJid));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return msgList;
    }

    /**
     * Deletes all rows with this MSG_ID from any sender and returns the count, or 0 on error.
     */
    public int deleteMessageById(String messageId) {
        int result = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            result = db.delete(MESSAGES_TABLE, MESSAGES_MESSAGE_ID + "=?", new String[]{messageId});
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }

    /**
     * Sets STATUS "03" on the sender's incoming (FROM_ME '0') messages that are not already "03";
     * getUnreadMessagesCountByJid and getMessagesBySender exclude those rows afterwards.
     */
    public void markSenderMessagesRead(String sender) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(MESSAGES_STATUS, "03");

        try {
            db.update(MESSAGES_TABLE, val, MESSAGES_JID + " = ? and " + MESSAGES_FROM + " = ? and " + MESSAGES_STATUS + " <> ? ", new String[]{sender, "0", "03"});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sets STATUS "04" on every row with this MSG_ID unconditionally, whereas
     * updateMessageStatus(table, jid, id, status) leaves a row already at "03" alone.
     */
    public void markMessageDelivered(String delivered_msg_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(MESSAGES_STATUS, "04");

        try {
            db.update(MESSAGES_TABLE, val, MESSAGES_MESSAGE_ID + " = ?",
                    new String[]{delivered_msg_id});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sets STATUS "-2" on every row with this MSG_ID; getPendingMessages selects such rows when
     * called with that status.
     */
    public void markMessageFailed(String failedMsgId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(MESSAGES_STATUS, "-2");

        try {
            db.update(MESSAGES_TABLE, val, MESSAGES_MESSAGE_ID + " = ?",
                    new String[]{failedMsgId});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Marks every row with this MSG_ID as "03", the status that the unread queries exclude.
     */
    public void markMessageRead(String messageId) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues val = new ContentValues();
            val.put(MESSAGES_STATUS, "03");
            db.update(MESSAGES_TABLE, val, MESSAGES_MESSAGE_ID + " = ?",
                    new String[]{messageId});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first row (lowest ID) for this MSG_ID as a map, or an empty map. DATA goes
     * through CipherManager.decryptSecured and then, for MSG_TYPE "310", through LocalCipher
     * decryption. TIMER carries DEL_TIME, TIMEREAD EXPIRE_MSG_TIME, FORMATTEDDATE and
     * FORMATTEDTIME come from ConversationTime, and TYPE is always "0".
     */
    public HashMap<String, String> getMessageDetails(String msgId) {
        HashMap<String, String> map = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = " MSG_ID = ? ";
        Cursor cursor = null;
        try {
            cursor = db.query(MESSAGES_TABLE, null, selection, new String[]{msgId}, null, null,
                    MESSAGES_ID + " ASC");
            int rowId = cursor.getColumnIndex(MESSAGES_ID);
            int colJid = cursor.getColumnIndex(MESSAGES_JID);
            int colStatus = cursor.getColumnIndex(MESSAGES_STATUS);
            int colFromMe = cursor.getColumnIndex(MESSAGES_FROM);
            int colMsgId = cursor.getColumnIndex(MESSAGES_MESSAGE_ID);
            int colData = cursor.getColumnIndex(MESSAGES_DATA);
            int colTime = cursor.getColumnIndex(MESSAGES_TIMESTAMP);
            int colTimeDoneToRead = cursor.getColumnIndex("EXPIRE_MSG_TIME");
            int colType = cursor.getColumnIndex(MESSAGES_TYPE);
            int colRealJid = cursor.getColumnIndex("REAL_JID");
            int colFileId = cursor.getColumnIndex("FILE_ID");
            int colIsSms = cursor.getColumnIndex("IS_SMS");
            int colDelTimer = cursor.getColumnIndex("DEL_TIME");

            if (cursor.moveToFirst()) {
                String id = cursor.getString(rowId);
                String sender = cursor.getString(colJid);
                String msg_id = cursor.getString(colMsgId);
                String from_me = cursor.getString(colFromMe);
                String status = cursor.getString(colStatus);
                String encMsg = cursor.getString(colData);
                String msg = CipherManager.getInstance().decryptSecured(appContext, encMsg);
                String timestamp = cursor.getString(colTime);
                String type = cursor.getString(colType);
                String realJid = cursor.getString(colRealJid);
                String fileId = cursor.getString(colFileId);
                String is_sms = cursor.getString(colIsSms);
                String timerDel = cursor.getString(colDelTimer);
                String timeDoneToRead = cursor.getString(colTimeDoneToRead);


                if (type != null &&
                        type.equals("310")) {
                    LocalCipher cc = new LocalCipher(
                            appContext, msg, CipherAction.DECRYPT);
                    msg = cc.getOutput();
                }
                map.put(MESSAGES_ID, id);
                map.put(MESSAGES_JID, sender);
                map.put(MESSAGES_MESSAGE_ID, msg_id);
                map.put(MESSAGES_FROM, from_me);
                map.put(MESSAGES_STATUS, status);
                map.put(MESSAGES_DATA, msg);
                map.put(MESSAGES_TIMESTAMP, timestamp);
                map.put(MESSAGES_TYPE, type);
                map.put("TIMER", timerDel);
                map.put("TIMEREAD", timeDoneToRead);

                ConversationTime ts = new ConversationTime(timestamp);

                map.put("FORMATTEDDATE", ts.date);
                map.put("FORMATTEDTIME", ts.time);
                map.put("TYPE", "0");
                map.put("REAL_JID", realJid);
                map.put("FILE_ID", fileId);
                map.put("IS_SMS", is_sms);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * Returns the MSG_ID of the sender's most recently inserted row (highest ID) that has a
     * non-empty MSG_ID, or "" when there is none; insertion order decides, not TIMESTAMP.
     */
    public String getLastMessageId(String sender) {
        String msgId = "";
        String sql = "";
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();

        sql = "SELECT " + MESSAGES_MESSAGE_ID + " FROM " + MESSAGES_TABLE
                + " where " + MESSAGES_JID + " = ?"
                + " and " + MESSAGES_MESSAGE_ID + " is not null and " + MESSAGES_MESSAGE_ID + " <> '' "
                + "order by " + MESSAGES_TABLE + ".id desc limit 1;";

        try {
            cursor = db.rawQuery(sql, new String[]{sender});
            int colMessageId = cursor.getColumnIndex(MESSAGES_MESSAGE_ID);
            if (cursor.moveToFirst()) {
                msgId = cursor.getString(colMessageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }


        return msgId;
    }

    /**
     * Considers the sender's messages with OTHER1 = '1', set by confirmMessageTimestamp, takes the
     * greatest TIMESTAMP compared as text and parses it with "yyyy-MM-dd HH:mm:ss". If parsing
     * yields no Date, the method ends in the catch block and returns null, the same result as when
     * no row matches.
     */
    public Date getLastMessageTime(String senderJid) {
        Cursor cursor = null;
        Date messageTimeStampInDate = null;
        String message_timestamp = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String msgHistoryQuery = "select * from (select * from " + MESSAGES_TABLE
                + " where " + MESSAGES_OTHER1 + " = '1' AND "
                + MESSAGES_JID + " = ? order by " + MESSAGES_TIMESTAMP + " DESC limit 1 )";
        try {
            cursor = db.rawQuery(msgHistoryQuery, new String[]{senderJid});
            int indexRow = cursor.getColumnIndex(MESSAGES_TIMESTAMP);
            if (cursor.moveToFirst()) {
                message_timestamp = cursor.getString(indexRow);
                messageTimeStampInDate = TimeStampFormatter.getInstance().parseDateWithPattern(message_timestamp, "yyyy-MM-dd HH:mm:ss");
                AppLogger.logDebug("getLastMessageTimeStamp", messageTimeStampInDate.toString());
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return messageTimeStampInDate;
    }


    /**
     * Returns the sender's message ids as a map whose keys equal their values, used as a set; LIKE
     * 'iden_%' leaves out ids starting with "iden" plus any single character.
     */
    public HashMap<String, String> getMessageIds(String senderId) {
        String messageId = "";
        Cursor cursor = null;
        HashMap<String, String> hash_message = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String msgHistoryQuery = "select * from (select * from " + MESSAGES_TABLE
                + " where " + MESSAGES_JID + " = ?"
                + " and " + MESSAGES_MESSAGE_ID + " not like 'iden_%' order by " + MESSAGES_TIMESTAMP
                + " desc ) order by " + MESSAGES_TIMESTAMP + " ASC;";
        try {
            cursor = db.rawQuery(msgHistoryQuery, new String[]{senderId});
            if (cursor == null) {
                return hash_message;
            }
            int indexRow = cursor.getColumnIndex(MESSAGES_MESSAGE_ID);
            if (cursor.moveToFirst()) {
                do {
                    messageId = cursor.getString(indexRow);
                    hash_message.put(messageId, messageId);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return hash_message;
    }



	
	
    
    /**
     * Lists the non-empty FILE_IDs of the sender's messages in insertion order (ID ascending),
     * keeping duplicates.
     */
    public List<String> getFileIdsBySender(String senderJid) {
        List<String> result = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("jz_messages", null, " sender_jid = ? ", new String[]{senderJid}, null, null, "ID ASC");
            if (cursor.moveToFirst()) {
                do {
                    int cursorIndex = cursor.getColumnIndex("FILE_ID");
                    String fileId = cursor.getString(cursorIndex);
                    if (fileId != null && fileId.length() > 0) {
                        result.add(fileId);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }
    
    /**
     * Deletes every message of the sender and returns false only when delete throws.
     * String.valueOf turns a null JID into the text "null", so a null argument deletes rows whose
     * SENDER_JID is "null" instead of failing.
     */
    public boolean deleteMessagesBySender(String senderJid) {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("jz_messages",
                    "sender_jid   = ?",
                    new String[]{String.valueOf(senderJid)});
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same delete as deleteMessagesBySender; the two differ only in whitespace inside the WHERE
     * clause.
     */
    public boolean deleteMessagesBySenderJid(String senderJid) {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("jz_messages",
                    "sender_jid   = ? ",
                    new String[]{String.valueOf(senderJid)}
            );
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads every jz_blocked row and compares JIDs in Java, returning true at the first exact
     * match. A null jid throws inside the try, and the result is false.
     */
    public boolean isBlocked(String jid) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.rawQuery("select * from jz_blocked", null);
            int jidIndex = cursor.getColumnIndex("JID");

            if (cursor.moveToFirst()) {
                do {
                    String ji = cursor.getString(jidIndex);

                    if (jid.equals(ji)) {
                        return true;
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	closeCursor(cursor);
        }
        return false;		
	}
	
	/**
	 * Adds the JID with the current formatted time. Returns false when insert reports -1, which
	 * happens for a JID already blocked because JID is the primary key.
	 */
	public boolean insertBlocked(String jid) {
		boolean result = false; 
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("JID", jid);
        String nowString = TimeStampFormatter.getInstance().nowAsDateTime();
		values.put("TIMESTAMP", nowString);
		
		long id;
		try {
			id = db.insert("jz_blocked", null, values);
			if (id != -1) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True only when a row was removed; deleteBlockedContact runs the same delete but returns true
	 * even when nothing matched.
	 */
	public boolean removeBlocked(String jid) {
		boolean result = false; 
		SQLiteDatabase db = this.getWritableDatabase();
		long id;
		try {
			id = db.delete("jz_blocked", " JID  = ?", new String[]{jid});
			if (id > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * Deletes by the ID primary key given as text. Returns true even when no row matched and false
     * only on an exception; getContactList calls it for the duplicate rows it drops.
     */
    public boolean deleteContactById(String contactId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("jz_contacts",
                    "ID=?",
                    new String[]{contactId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
	
	/**
	 * Removes the conference rows with this id and returns the count; member rows and messages are
	 * kept and can be removed with deleteConferenceAccount and deleteMessagesBySender.
	 */
	public int deleteConference(String conferenceId) {
		int result = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			result = db.delete("jz_conference",
	    			 "conferenceid = ?",
	    			 new String[]{conferenceId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
		
	/**
	 * The argument is matched against CONFERENCEID, so all member rows of that conference are
	 * deleted; returns the count.
	 */
	public int deleteConferenceAccount(String jid) {
		int result = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			result = db.delete("jz_conference_account",
	    			 "conferenceid = ?",
	    			 new String[]{jid});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
		
	/**
	 * Removes one JID's krypto_keyring row; clearKeyring removes all of them.
	 */
	public void deleteKeyring(String jid) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete("krypto_keyring",
            		"JID=?",
            		new String[] { jid });
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns one ContactRecord for the JID by left-joining jz_contacts with its keyring, request
	 * and blocked rows, so a contact without keys or requests still comes back with those fields
	 * null. The blocked subquery yields the literal "Y", so any blocked row sets blocked. A JID
	 * with no contact row returns the record as its default constructor made it, without
	 * ensureDefaults.
	 */
	public ContactRecord getContact(String jid) {
		ContactRecord result = new ContactRecord();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Contact joined with its keyring, pending request and blocked state
			String sql = "select jz_contacts.JID as JID, "
				+ " jz_contacts.DISPLAY_NAME as NAME, "
				+ " jz_contacts.MASKING_ID as MASKINGID, "
				+ "jz_contacts.STATUS_MSG as USER_STATUS, "
				+ " jz_contacts.FORMATTEDNUMBER as MSISDN, "
							
                + " tableKeyring.PUBKEY_EXP as PUBKEY1_EXP, "
                + "tableKeyring.PUBKEY_MOD as PUBKEY1_MOD, "
				+ " tableKeyring.PUBKEY2_EXP, "
				+ "tableKeyring.PUBKEY2_MOD, "
				+ "tableKeyring.PUBKEY3_EXP, "
				+ "tableKeyring.PUBKEY3_MOD, "
				+ "tableKeyring.PUBKEY_VER, "
				
				+ " tableRequest.DATA as DATA, "
				+ "tableRequest.FROMME as FROMME, "
				
				+ " tableBlocked.BLOCKED as BLOCKED "
				+ " from jz_contacts "
				
				+ " left join "
				+ " ( "
				+ " select JID as keyringJID, PUBKEY_EXP, PUBKEY_MOD, PUBKEY2_EXP, PUBKEY2_MOD, "
				+ " PUBKEY3_EXP, PUBKEY3_MOD, PUBKEY_VER from krypto_keyring "
				+ " ) "
				+ " tableKeyring "
				+ " on JID = tableKeyring.keyringJID "
				
				+ " left join "
				+ " ( "
				+ " select JID as requestJID, DATA, FROMME from krypto_request "
				+ " ) "
				+ " tableRequest "
				+ " on JID = tableRequest.requestJID "
				
				+ " left join "
				+ " ( "
				+ " select JID as blockJID, \"Y\" as BLOCKED from jz_blocked "
				+ " ) "
				+ " tableBlocked "
				+ " on JID = tableBlocked.blockJID "
				
				+ " where JID = ?";
			cursor = db.rawQuery(sql, new String[]{jid});
			
			if (cursor != null && cursor.moveToFirst()) {
				String maskingId = cursor.getString(cursor.getColumnIndex("MASKINGID"));
				String status = cursor.getString(cursor.getColumnIndex("USER_STATUS"));
				String msisdn = cursor.getString(cursor.getColumnIndex("MSISDN"));	
				String key1Exp = cursor.getString(cursor.getColumnIndex("PUBKEY1_EXP"));
				String key1Mod = cursor.getString(cursor.getColumnIndex("PUBKEY1_MOD"));
				String key2Exp = cursor.getString(cursor.getColumnIndex("PUBKEY2_EXP"));
				String key2Mod = cursor.getString(cursor.getColumnIndex("PUBKEY2_MOD"));				
				String key3Exp = cursor.getString(cursor.getColumnIndex("PUBKEY3_EXP"));
				String key3Mod = cursor.getString(cursor.getColumnIndex("PUBKEY3_MOD"));
				String keyVersion = cursor.getString(cursor.getColumnIndex("PUBKEY_VER"));
				String blocked = cursor.getString(cursor.getColumnIndex("BLOCKED"));
				String name = cursor.getString(cursor.getColumnIndex("NAME"));
				String requestContent = cursor.getString(cursor.getColumnIndex("DATA"));
				String requestFromMe = cursor.getString(cursor.getColumnIndex("FROMME"));
				
				result.setBlocked(blocked != null ? true : false);
				result.setRequestContent(requestContent);
				result.setJid(jid);
				result.setUserStatus(status);
				
				result.setMaskingId(maskingId);
				result.setName(name);
				result.setMsisdn(msisdn);
				result.setPk1Exp(key1Exp);
				result.setPk1Mod(key1Mod);
				result.setPk2Exp(key2Exp);
				result.setPk2Mod(key2Mod);
				result.setPk3Exp(key3Exp);
				result.setPk3Mod(key3Mod);
				result.setKeyVersion(keyVersion);
				
				result.setStatus(resolveContactStatus(requestContent, 
						"Y".equalsIgnoreCase(requestFromMe), key3Exp));
				result.ensureDefaults();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return result;
	}
	
	/**
	 * Returns the krypto_keyring row as a KeyringObject, or null when the JID has none or the
	 * query fails; saveKeyringObject inserts on null. The constructor order is JID, masking id,
	 * key 1, identity key, version, key 2, key 3, then the three spare fields. The JID is escaped
	 * with sqlEscapeString because it is concatenated into the clause.
	 */
	public KeyringObject getKeyring(String jid)
	{
		KeyringObject ko = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try
		{
            cursor = db.query("krypto_keyring", null, " JID = " + DatabaseUtils.sqlEscapeString(jid), null, null, null, null);
            if (cursor != null)
            {
                int indexJid = cursor.getColumnIndex("JID");
                int indexMaskingId = cursor.getColumnIndex("MASKINGID");
                int indexPubKeyExp = cursor.getColumnIndex("PUBKEY_EXP");
                int indexPubKeyMod = cursor.getColumnIndex("PUBKEY_MOD");
                int indexPubKeyVer = cursor.getColumnIndex("PUBKEY_VER");
                int indexPrivKeyExp = cursor.getColumnIndex("IDEN_PRIKEY_EXP");
                int indexPrivKeyMod = cursor.getColumnIndex("IDEN_PRIKEY_MOD");
                int indexPubKeyExp2 = cursor.getColumnIndex("PUBKEY2_EXP");
                int indexPubKeyMod2 = cursor.getColumnIndex("PUBKEY2_MOD");
                int indexPubKeyExp3 = cursor.getColumnIndex("PUBKEY3_EXP");
                int indexPubKeyMod3 = cursor.getColumnIndex("PUBKEY3_MOD");
                int indexOther1 = cursor.getColumnIndex("OTHER1");
                int indexOther2 = cursor.getColumnIndex("OTHER2");
                int indexOther3 = cursor.getColumnIndex("OTHER3");

                if (cursor.moveToFirst())
                {
                    String keyringJid = cursor.getString(indexJid);
                    String maskingId = cursor.getString(indexMaskingId);
                    String pubKeyExp = cursor.getString(indexPubKeyExp);
                    String pubKeyMod = cursor.getString(indexPubKeyMod);
                    String privKeyExp = cursor.getString(indexPrivKeyExp);
                    String privKeyMod = cursor.getString(indexPrivKeyMod);
                    String keyExp2 = cursor.getString(indexPubKeyExp2);
                    String keyMod2 = cursor.getString(indexPubKeyMod2);
                    String keyExp3 = cursor.getString(indexPubKeyExp3);
                    String keyMod3 = cursor.getString(indexPubKeyMod3);
                    String otherText1 = cursor.getString(indexOther1);
                    String otherText2 = cursor.getString(indexOther2);
                    String otherText3 = cursor.getString(indexOther3);
                    String pubKeyVer = cursor.getString(indexPubKeyVer);

                    ko = new KeyringObject(keyringJid, maskingId, pubKeyExp, pubKeyMod, privKeyExp, privKeyMod, pubKeyVer, keyExp2, keyMod2, keyExp3, keyMod3, otherText1, otherText2, otherText3);
                }
            }

		}
		catch (Exception e)
		{
			AppLogger.logError(ContactDatabase.TAG, "getKryptoKeyringObject_jid:e:" + e);
		}
		finally
		{
			closeCursor(cursor);
		}
		return ko;
	}
	
    /**
     * Counts krypto_request rows with FROMME 'N' and non-empty DATA, the rows
     * getPendingRequestJids lists; 0 on error.
     */
    public int countIncomingRequests() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("krypto_request", new String[]{"JID"},
                    "fromme='N' AND DATA<>''",
                    null, null, null, null);
            return cursor.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Updates the row matching both group name and version with a new encrypted group key, when
     * encryptKey returns non-null, and the current time. It never inserts, so the row must exist,
     * as saveMucKeyring creates it. Returns the updated count, or -1 when name or version is null
     * or an exception occurs.
     */
    public long updateMucKey(MucKeyObject mko) {
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String mucJid = mko.getGroupName();
            String keyVersion = mko.getVersion();

            if (mucJid != null && keyVersion != null) {
                ContentValues values = new ContentValues();
                values.put("MUCJID", mucJid);
                values.put("MUCKEYVERSION", keyVersion);
                if (null != mko.encryptKey(ContactDatabase.appContext))
                {
                    values.put("GROUPAESKEY", mko.encryptKey(ContactDatabase.appContext));
                }
                String nowString = TimeStampFormatter.getInstance().nowAsDateTime();
                values.put("DATETIME", nowString);
                id = db.update("muc_krypto_keyring", values, "MUCJID = ? and MUCKEYVERSION = ?", new String[]{mko.getGroupName(), mko.getVersion()});
            }

        } catch (Exception e) {
            AppLogger.logError(ContactDatabase.TAG, "updateMUCKeyObject:e:" + e);
        }
        return id;

    }
    
    
    // type 0 looks the file up by its server file name, 1 by its local file name
    public MediaItem getFileRecord(String value, int type) {
        // Any other type leaves the selection empty and the arguments null, so every jz_files row
        // is read. In every case the last row in cursor order is returned, or null when none
        // matched.
        MediaItem fileRecord = null;

        String selection_string = "";
        String[] selection_args = null;
        switch (type) {

            case 0:
                selection_string = " FILENAME_server = ?";
                selection_args = new String[]{value};
                break;

            case 1:
                selection_string = " FILENAME_SYS = ?";
                selection_args = new String[]{value};
                break;

            default:
                break;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String id, jid, type_server, filename_ori, filename_sys,
                filepath_sys, thumbnail_filename_sys, timestamp, json_data,
                filename_server, download_url_server, filesize_server,
                mime_type_server, other1, other2, other3, fileID;

        try {
            cursor = db.query("jz_files", null, selection_string, selection_args, null, null, null);

            int indexId = cursor.getColumnIndex("ID");
            int indexJid = cursor.getColumnIndex("JID");
            int indexTypeServer = cursor.getColumnIndex("TYPE");
            int indexFileIdServer = cursor.getColumnIndex("FILE_ID");
            int indexFileNameOri = cursor.getColumnIndex("FILENAME_ORI");
            int indexFileNameSys = cursor.getColumnIndex("FILENAME_SYS");
            int indexFileNamePathSys = cursor.getColumnIndex("FILEPATH_SYS");
            int indexThumbnailNameSys = cursor.getColumnIndex("THUMBNAIL_NAME_SYS");
            int indexTimeStamp = cursor.getColumnIndex("TIMESTAMP");
            int indexJsonData = cursor.getColumnIndex("JSONDATA");
            int indexFileNameServer = cursor.getColumnIndex("FILENAME_server");
            int indexDownloadUrlServer = cursor.getColumnIndex("DOWNLOAD_URL_server");
            int indexFileSizeServer = cursor.getColumnIndex("FILESIZE_server");
            int indexMimeTypeServer = cursor.getColumnIndex("MIME_TYPE_server");
            int indexOther1 = cursor.getColumnIndex("OTHER1");
            int indexOther2 = cursor.getColumnIndex("OTHER2");
            int indexOther3 = cursor.getColumnIndex("OTHER3");

            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getString(indexId);
                    jid = cursor.getString(indexJid);
                    type_server = cursor.getString(indexTypeServer);
                    filename_ori = cursor.getString(indexFileNameOri);
                    filename_sys = cursor.getString(indexFileNameSys);
                    filepath_sys = cursor.getString(indexFileNamePathSys);
                    thumbnail_filename_sys = cursor.getString(indexThumbnailNameSys);
                    timestamp = cursor.getString(indexTimeStamp);
                    json_data = cursor.getString(indexJsonData);
                    filename_server = cursor.getString(indexFileNameServer);
                    download_url_server = cursor.getString(indexDownloadUrlServer);
                    filesize_server = cursor.getString(indexFileSizeServer);
                    mime_type_server = cursor.getString(indexMimeTypeServer);
                    other1 = cursor.getString(indexOther1);
                    other2 = cursor.getString(indexOther2);
                    other3 = cursor.getString(indexOther3);
                    fileID = cursor.getString(indexFileIdServer);

                    fileRecord = new MediaItem(id, jid, type_server, filename_ori, filename_sys,
                            filepath_sys, thumbnail_filename_sys, timestamp,
                            json_data, filename_server, download_url_server, filesize_server,
                            mime_type_server, other1, other2, other3, fileID);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	closeCursor(cursor);
        }

        return fileRecord;
    }
    
    /**
     * Fills in JID, TYPE, original name, path and JSON on the rows whose FILENAME_SYS is
     * inFilename, such as rows whose name insertFileFromJcMsg generated. Returns the updated count
     * as text, "0" when nothing matched; an SQL error is not caught here.
     */
    public String updateFileFromMessage(String inFilename, String jid, String type, String oriFileName, String filePath, String jsonData) {
        String infoString = null;
        AppLogger.logInfo("DAOUtility", "updateJzFile_fromJcMsg:" + inFilename);
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("TYPE", type);
        values.put("FILENAME_ORI", oriFileName);
        values.put("FILEPATH_SYS", filePath);
        values.put("JSONDATA", jsonData);

        id = db.update("jz_files", values, "FILENAME_SYS=?", new String[]{String.valueOf(inFilename)});

        if (id != -1) {
            infoString = id + "";
        }

        return infoString;
    }
    


    // Database Name

    // Database Version


    // Get contacts with a JID (grouped by JID) or contacts without one
    @SuppressWarnings("deprecation")
    public ArrayList<HashMap<String, String>> getContactList(String tableName, boolean isAscOrder) {
	    // isAscOrder does not choose a sort direction: true groups by JID and keeps only rows with
	    // a non-empty JID, one per JID, with SQLite choosing which row of each group supplies the
	    // other columns; false keeps rows whose JID is '' without grouping. The cursor is closed
	    // without finally, so a query error reaches the caller.
	    final SQLiteDatabase db = this.getReadableDatabase();

	    ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();

        // The orderBy is DISPLAY_NAME ASC in both modes, which compares case-sensitively, unlike
        // the NOCASE ordering of getContactByJid.
        Cursor cursor = db.query(tableName, null, null, null, isAscOrder == true?"JID":null, null, "DISPLAY_NAME ASC");

	    int COLUMN_ID = cursor.getColumnIndex("ID");
	    int COLUMN_JID = cursor.getColumnIndex("JID");
	    int COLUMN_NUMBER = cursor.getColumnIndex("NUMBER");
	    int COLUMN_STATUS_MSG = cursor.getColumnIndex("STATUS_MSG");
	    int COLUMN_CONTACT_ID = cursor.getColumnIndex("CONTACT_ID");
	    int COLUMN_DISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
	    int COLUMN_PHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
	    int COLUMN_UNSEEN_MSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
	    int COLUMN_PHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
	    int COLUMN_MD5HASH = cursor.getColumnIndex("MD5HASH");
	    int COLUMN_FORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
	    int COLUMN_CONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
	    int COLUMN_ENCRYPT = cursor.getColumnIndex("ENCRYPT");
	    int COLUMN_EMAIL = cursor.getColumnIndex("EMAIL");
	    int COLUMN_MASKING_ID = cursor.getColumnIndex("MASKING_ID");


        // Move to first row
        if (cursor.moveToFirst()) {
            do
            {
                String id = cursor.getString(COLUMN_ID);
                String jid = cursor.getString(COLUMN_JID);
                String statusMsg = cursor.getString(COLUMN_STATUS_MSG);
                String number = cursor.getString(COLUMN_NUMBER);
                String contactId = cursor.getString(COLUMN_CONTACT_ID);
                // A null DISPLAY_NAME stays null for the check further down. Every "_Jid" and
                // "_PNB" substring is removed, so "Ann_Jid_PNB" becomes "Ann".
                String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
                if (displayName != null) {
                    displayName = displayName.replace("_Jid","").replace("_PNB","");
                }
                String phoneLabel = cursor.getString(COLUMN_PHONE_LABLE);
                String unreadMsgCount = cursor.getString(COLUMN_UNSEEN_MSG_COUNT);
                String photoTs = cursor.getString(COLUMN_PHOTO_TS);
                String md5hash = cursor.getString(COLUMN_MD5HASH);
                String formattedNumber = cursor.getString(COLUMN_FORMATTEDNUMBER);
                String contactType = cursor.getString(COLUMN_CONTACT_TYPE);
                String encrypt = cursor.getString(COLUMN_ENCRYPT);
                String email = cursor.getString(COLUMN_EMAIL);
                String maskingId  = cursor.getString(COLUMN_MASKING_ID);

                // Adding data to map

                if (isAscOrder) {
                    // A row with a null JID is skipped on this path.
                    if (jid != null && jid.length()>0) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("ID", id);
                        map.put("JID", jid);
                        map.put("STATUS_MSG", statusMsg);
                        map.put("NUMBER", number);
                        map.put("CONTACT_ID", contactId);

                        if( displayName!= null &&  displayName.length()>0){
                            map.put("DISPLAY_NAME", displayName);
                        }else{
                            map.put("DISPLAY_NAME", maskingId);
                        }

                        map.put("PHONE_LABLE", phoneLabel);
                        map.put("UNSEEN_MSG_COUNT", unreadMsgCount);
                        map.put("PHOTO_TS", photoTs);
                        map.put("MD5HASH", md5hash);
                        map.put("FORMATTEDNUMBER", formattedNumber);
                        map.put("CONTACT_TYPE", contactType);
                        map.put("ENCRYPT", encrypt);
                        map.put("EMAIL", email);
                        map.put("MASKING_ID", maskingId);

                        // With AppFeatures enabled every qualifying row is listed; otherwise rows
                        // whose CONTACT_TYPE is "02" or "03" are left out, and a NULL CONTACT_TYPE
                        // is kept.
                        if(AppFeatures.isEnabled())
                        {
                            contactList.add(map);
                        }
                        else {
                            if (contactType != null) {

                                if (!contactType.equals("02") && !contactType.equals("03")) {
                                    contactList.add(map);
                                }

                            } else {
                                contactList.add(map);
                            }
                        }
                    }
                }
                else {

                    try {

                        // In this branch a NULL JID throws at length(); the catch logs it and the
                        // row is skipped.
                        if (jid.length()==0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ID", id);
                            map.put("JID", jid);
                            map.put("NUMBER", number);
                            map.put("CONTACT_ID", contactId);

                            if( displayName!= null &&  displayName.length()>0){
                                map.put("DISPLAY_NAME", displayName);
                            }else{
                                map.put("DISPLAY_NAME", maskingId);
                            }

                            map.put("PHONE_LABLE", phoneLabel);
                            map.put("UNSEEN_MSG_COUNT", unreadMsgCount);
                            map.put("PHOTO_TS", photoTs);
                            map.put("MD5HASH", md5hash);
                            map.put("FORMATTEDNUMBER", formattedNumber);
                            map.put("CONTACT_TYPE", contactType);
                            map.put("EMAIL", email);
                            map.put("MASKING_ID", maskingId);

                            if(AppFeatures.isEnabled())
                            {
                                contactList.add(map);
                            }
                            else {
                                if (contactType != null) {

                                    if (!contactType.equals("02") && !contactType.equals("03")) {
                                        contactList.add(map);
                                    }

                                } else {
                                    contactList.add(map);
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        AppLogger.logError("DAOutility", "xxxxxxxxxxxx:e:"+e);
                    }
                }

            }
            while (cursor.moveToNext());

		}

        // Closing Cursor
        cursor.close();

	    return contactList;
	}

    public void updateContact(Contact contact) {
        // Writes a Contact back to the jz_contacts row whose JID equals contact.getContactId(),
        // the reverse of how getContactsWithRequests fills the Contact. ENCRYPT,
        // NOTIFICATION_SOUND and NOTIFICATION_ALERT take "1" or "0" from isTrusted, isOnline and
        // isVerified, OTHER1 the last-seen time as text and OTHER2 the Contact's JSON;
        // getInternalId fills MASKING_ID.
        String contactNickName 	= contact.getFormattedNumber();
        String contactNumber 		= contact.getNormalizedPhone();
        String statusMessage 		= contact.getStatusMessage();
        // DISPLAY_NAME is written from getJid, and the row is matched on JID using getContactId
        // (see contactId below). The names of these locals do not match what they hold.
        String jid 					= contact.getJid();
        String contactId 			= contact.getContactId();
        String enccryoted 			= contact.isTrusted() ? "1" : "0";
        String notificationSound 	= contact.isOnline() ? "1" : "0";
        String notificationAlert 	= contact.isVerified() ? "1" : "0";
        String contactType 			= contact.getInternalId();
        String email 				= contact.getStatusNote();
        String lastSeenTs 				= String.valueOf(contact.getLastSeen());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("NUMBER", contactNumber);
        values.put("MASKING_ID", contactType);
        values.put("DISPLAY_NAME", jid);
        values.put("EMAIL", email);
        values.put("PHONE_LABLE", AppSettings.getDeviceId());
        values.put("UNSEEN_MSG_COUNT", "0");
        values.put("PHOTO_TS", "00:00:00");
        // The row is only updated when a formatted number is present
        if (!Validator.isBlank(contactNickName)) {
            values.put("FORMATTEDNUMBER", contactNickName);
            values.put("ENCRYPT", enccryoted);
            values.put("NOTIFICATION_SOUND", notificationSound);
            values.put("NOTIFICATION_ALERT", notificationAlert);
            values.put("STATUS_MSG", statusMessage);
            values.put("OTHER1", lastSeenTs);
            values.put("OTHER2", contact.toJsonString());

            try {
                String[] whereStringArray = { contactId };
                db.update("jz_contacts", values,
                        "JID=?",
                        whereStringArray);
            } catch (Exception e) {
                AppLogger.logException(TAG,e);
            }
        }
    }

    /**
     * Sets DISPLAY_NAME, and STATUS_MSG only when statusMsg is non-null, on the rows with this
     * JID.
     */
    @Deprecated
    public void updateContactNameStatus(String jid, String contactNickName, String statusMsg) {

        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereStringArray = { jid };

        ContentValues values = new ContentValues();
        values.put("DISPLAY_NAME", contactNickName);
        if (statusMsg != null) {
            values.put("STATUS_MSG", statusMsg);
        }
        try {
            db.update("jz_contacts", values,
                    "JID=?",
                    whereStringArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates MASKING_ID, PLATFORM, EMAIL and FORMATTEDNUMBER of the rows with this JID; a blank
     * number throws RuntimeException before the update. updateContactIdentity writes the same
     * first three columns without touching the number.
     */
    public void updateContactPlatform(String jid, String maskingId, String platform, String email, String formattedMobileNumber){

        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereStringArray = { jid };

        ContentValues values = new ContentValues();
        values.put("MASKING_ID", maskingId);
        values.put("PLATFORM", platform);
        values.put("EMAIL", email);
        if (Validator.isBlank(formattedMobileNumber)) {
            throw new RuntimeException("Number is null");
        }
        values.put("FORMATTEDNUMBER", formattedMobileNumber);
        try {
            db.update("jz_contacts", values,
                    "JID=?",
                    whereStringArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new row without checking for an existing JID; contactNumber fills both NUMBER and
     * FORMATTEDNUMBER, and contactType goes to MASKING_ID. A blank number throws RuntimeException
     * before the insert, and the notification columns stay NULL.
     */
    public void insertContact(String jid, String contactType, String contactNumber, String email, String nickname,String oriDisplayName,String platform) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("MASKING_ID", contactType);
        values.put("DISPLAY_NAME", nickname);
        values.put("NUMBER", contactNumber);
        if (Validator.isBlank(contactNumber)) {
            throw new RuntimeException("Number is null");
        }
        values.put("FORMATTEDNUMBER", contactNumber);
        values.put("EMAIL", email);
        values.put("ORI_DISPLAYNAME", oriDisplayName);
        values.put("PLATFORM", platform);

        db.insert("jz_contacts", null, values);

    }

    /**
     * Like insertContact but without the blank-number check and with explicit notification values;
     * EMAIL and ORI_DISPLAYNAME stay unset when null is passed, and PLATFORM is not written.
     */
    public void insertContactWithNotifications(String jid, String contactType, String contactNumber, String email, String nickname, String oriDisplayName, String notfAlert, String notfSound) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("MASKING_ID", contactType);
        values.put("DISPLAY_NAME", nickname);
        values.put("NUMBER", contactNumber);
        values.put("FORMATTEDNUMBER", contactNumber);
        if(email != null) {
            values.put("EMAIL", email);
        }

        if(oriDisplayName != null) {
            values.put("ORI_DISPLAYNAME", oriDisplayName);
        }

        values.put("NOTIFICATION_ALERT", notfAlert);
        values.put("NOTIFICATION_SOUND", notfSound);

        db.insert("jz_contacts", null, values);

    }

    /**
     * Deletes every jz_contacts row whose FORMATTEDNUMBER is in the list through one IN clause of
     * escaped values: {"a","b"} gives formattednumber in( 'a','b'). The last element is appended
     * after the loop, so an empty list throws IndexOutOfBoundsException before any SQL runs.
     */
    public void deleteContacts(ArrayList<String> contactList) {

        AppLogger.logInfo(TAG, "deleteJzContactData:" + contactList);
        SQLiteDatabase sqDB = this.getWritableDatabase();
        StringBuilder contactName = new StringBuilder();
        String Query;

        for (int arrayLen=0 ; arrayLen < contactList.size() - 1 ; arrayLen++)
        {
            contactName = contactName.append(DatabaseUtils.sqlEscapeString(contactList.get(arrayLen))).append(",");
        }
        contactName = contactName.append(DatabaseUtils.sqlEscapeString(contactList.get(contactList.size() - 1)));
        Query = "delete from jz_contacts where  formattednumber in( " + contactName + ")";
        try {
            sqDB.execSQL(Query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * True when the JID has a request row whose DATA is exactly '' (length 0); NULL DATA does not
     * count, because length(NULL) is NULL. addRequest creates such rows.
     */
    public boolean hasEmptyRequest(String jid) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();

        try {
            String[] columns = new String[]{"DATA", "JID"};
            String selection = "jid = ? AND length(DATA)=0";
            String[] selectionArgs = new String[]{jid};

            cursor = db.query("krypto_request", columns, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                int numRows = cursor.getCount();
                if (numRows > 0) {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);

        }
        finally {
            closeCursor(cursor);
        }

        return false;

    }

    /**
     * Stores a received request with FROMME 'N' and READ 'N': inserts when hasRequestForJid finds
     * no row, otherwise overwrites DATA, READ and FROMME of the existing row, whichever direction
     * it had. Returns false only if an exception escapes.
     */
    public boolean saveIncomingRequest(String data, String jid) {
        boolean isSuccess = false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("DATA", data);
        values.put("JID", jid);
        values.put("READ", "N");
        values.put("FROMME", "N");
        try {
            isSuccess = true;
            if (!hasRequestForJid(jid)) {
                db.insert("krypto_request", null, values);
                return isSuccess;
            }
            values.remove("JID");
            db.update("krypto_request", values,
                    "JID=?", new String[] { jid });
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;

        }
        return isSuccess;
    }


    /**
     * Sets ENCRYPT and both notification flags of the conference rows; true when at least one row
     * changed. getGroupChat reads these columns and treats any value other than "0" as set.
     */
    public boolean updateConferenceSettings(String conferenceId, String encrypt, String notifAlert, String notfSound) {
        SQLiteDatabase db = this.getWritableDatabase();

        long row = 0;

        String[] whereStringArray = { conferenceId };
        ContentValues values = new ContentValues();
        values.put("ENCRYPT", encrypt);
        values.put("NOTIFICATION_ALERT", notifAlert);
        values.put("NOTIFICATION_SOUND", notfSound);

        try {
            row = db.update("jz_conference", values, "CONFERENCEID=?", whereStringArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (row > 0) {
            return true;
        }
        return false;
    }


    /**
     * Creates a local file row and generates FILE_ID as jid + "_" + current epoch milliseconds;
     * for jid "J" at 1700000000000 ms it stores "J_1700000000000". TIMESTAMP gets the formatted
     * current time and OTHER2 the caller's customTimestamp. Returns {filenameSys, FILE_ID}, or
     * null when insert reports -1.
     */
    public String[] insertFile(String jid, int type,
                               String filenameOri, String filenameSys,
                               String filepathSys, String customTimestamp)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("TYPE", type);
        values.put("FILENAME_ORI", filenameOri);
        values.put("FILENAME_SYS", filenameSys);
        values.put("FILEPATH_SYS", filepathSys);
        String currentDateTime = TimeStampFormatter.getInstance().nowAsDateTime();
        values.put("TIMESTAMP", currentDateTime);
        values.put("OTHER2", customTimestamp);

        currentDateTime = System.currentTimeMillis() + "";
        values.put("FILE_ID", jid + "_" + currentDateTime);
        long rowId = db.insert("jz_files", null, values);

        if (rowId != -1) {
            return new String[] { filenameSys , jid + "_" + currentDateTime };
        }

        return null;
    }

    /**
     * Counts request rows with FROMME 'Y' and non-empty DATA, the rows getOwnRequestJids lists;
     * returns 0 on error.
     */
    public int countOutgoingRequests() {
        Cursor cursor = null;
        int numRows;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] columns = new String[]{ "JID" };
            String selection = "fromme='Y' AND DATA<>''";
            cursor = db.query("krypto_request", columns, selection, null, null, null, null);

            numRows = cursor.getCount();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numRows;
    }

	/**
	 * Get the original file name of a file from the jz_files table
	 * 
	 * @param serverFileName the file name on the server
	 * @return the original file name, or an empty string if none is found
	 */	
	public String getFileNameByServerName(String serverFileName) {
		Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
		try
        {
            String[] columns = new String[]{"FILENAME_ORI", "FILENAME_server"};
            String selection = "FILENAME_server = ? ";
            String[] selectionArgs = new String[]{ serverFileName };
            cursor = db.query("jz_files", columns, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    int COLUMN_FILENAME_ORI = cursor.getColumnIndex("FILENAME_ORI");

                    // A NULL FILENAME_ORI comes back as null.
                    return cursor.getString(COLUMN_FILENAME_ORI);
                }
            }
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        } finally {
            closeCursor(cursor);
        }

		return "";
	}

    /**
     * Records the upload result, thumbnail name, server name, URL, size and MIME type, on the rows
     * with this FILENAME_SYS and returns the count as text; getServerFile and getFileRecord read
     * these columns back. An SQL error is not caught here.
     */
    public String updateFileServerInfo(String fileNameSys, String thumbnailName, String fileName, String downloadUrl,
                                       String fileSize, String mimeType)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("THUMBNAIL_NAME_SYS", thumbnailName);
        values.put("FILENAME_server", fileName);
        values.put("DOWNLOAD_URL_server", downloadUrl);
        values.put("FILESIZE_server", fileSize);
        values.put("MIME_TYPE_server", mimeType);
        long rowId = db.update("jz_files", values,
                "FILENAME_SYS=?", new String[] { String.valueOf(fileNameSys) });

        if (rowId != -1) {
            return rowId+"";
        }

        return null;
    }

    /**
     * Writes EMAIL for the JID in the named table; only a table with JID and EMAIL columns works,
     * which in this schema is jz_contacts.
     */
    public void updateEmailInTable(String tableName, String email, String jid) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("EMAIL", email);
        try {
            String[] whereStringArray = { jid };
            db.update(tableName, values, "JID=?",
                    whereStringArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Sets MASKING_ID, PLATFORM and EMAIL of the rows with this JID; contactType is stored as
	 * MASKING_ID.
	 */
	public void updateContactIdentity(String jid, String contactType, String platform, String email) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("MASKING_ID", contactType);
		values.put("PLATFORM", platform);
		values.put("EMAIL", email);
		try {
			String[] whereStringArray = { jid };
			db.update("jz_contacts", values, "JID=?",
					whereStringArray);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Rewrites MSG_ID and STATUS of the row with the given numeric row ID and sender: otherId
     * becomes the new MSG_ID and the msgId parameter is matched against ID. saveChatMessage calls
     * it so that its message_id becomes MSG_ID and its newmessage selects the row.
     */
    public void updateMessageStatus(String tableName, String senderJid, String otherId, String msgId, String msgStatus){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("MSG_ID", otherId);
        values.put("STATUS", msgStatus);
        try {
            db.update(tableName, values, "ID=? AND SENDER_JID =?",
                    new String[] { String.valueOf(msgId), String.valueOf(senderJid) });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each conference whose id lacks the HOLDER_VALUE_F suffix, rewrites its jz_conference row
     * to the suffixed id and stores the name MessageCodec-encoded, the form getGroupChat decodes.
     * Ids that already carry the suffix are skipped, so a second run changes nothing more.
     * updateConferenceAccountIds applies the same id change to member rows.
     */
    public void updateConferenceIds(ArrayList<Conference> conferenceList){

        SQLiteDatabase db = this.getWritableDatabase();

        for(int i = 0; i < conferenceList.size(); i++){

            if(!conferenceList.get(i).getId().contains(AppConfig.HOLDER_VALUE_F)){

                ContentValues values = new ContentValues();
                values.put("CONFERENCEID", conferenceList.get(i).getId() + AppConfig.HOLDER_VALUE_F);
                values.put("GROUPNAME", MessageCodec.getInstance(appContext).encode(conferenceList.get(i).getName()));
                try
                {
                    db.update("jz_conference", values, "CONFERENCEID=?",
                            new String[]{ conferenceList.get(i).getId() });

                }
                catch(Exception e)
                {
                    AppLogger.logException(TAG,e);
                }
            }
        }

    }

    /**
     * Same update-or-insert rule as saveKryptoRequest, with parameters in (jid, data) order and
     * READ set to 'Y'. Returns true unless an exception escapes.
     */
    public boolean saveOutgoingRequest(String jid, String data) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("DATA", data);
        values.put("JID", jid);
        values.put("FROMME", "Y");
        values.put("READ","Y");
        boolean isSuccess = false;
        try
        {
        	isSuccess = true;
            boolean exit = hasKryptoRequest(jid) || hasIncomingRequest(jid);

			if (!exit) {
                db.insert("krypto_request", null, values);
            } else {
                values.remove("JID");
                db.update("krypto_request", values,
						"JID=?", new String[] { jid });
            }

        } catch (Exception e) {
					e.printStackTrace();
                    isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Counts request rows whose DATA is exactly '', the placeholder rows addRequest creates; NULL
     * DATA is not counted. Returns 0 on error.
     */
    public int countEmptyRequests() {
        Cursor cursor = null;
        int numRows;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] columns = new String[]{"DATA", "JID"};
            String selection = "DATA=''";
            cursor = db.query("krypto_request", columns, selection, null, null, null, null);

            numRows = cursor.getCount();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numRows;
    }

	
	/**
	 * Sets DISPLAY_NAME and FORMATTEDNUMBER of the rows with this JID; a blank number throws
	 * RuntimeException before writing.
	 */
	public void updateContactNumber(String jid, String nickname, String contactNumber) {
		
		String[] whereStringArray = { jid };
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("DISPLAY_NAME", nickname);
		if (Validator.isBlank(contactNumber)) {
            throw new RuntimeException("Number is null");
        }
		values.put("FORMATTEDNUMBER", contactNumber);
		try {
			db.update("jz_contacts", values, "JID=?",
					whereStringArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Selects rows of the named table by FORMATTEDNUMBER and sets their JID and MASKING_ID; only
     * jz_contacts has all three columns.
     */
    public void updateJidAndMaskingId(String tableName, String number, String jid, String maskingId) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("MASKING_ID", maskingId);
        try {
            String[] whereStringArray = { number };
            db.update(tableName, values, "FORMATTEDNUMBER= ?",
                    whereStringArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches rows by the current jid and rewrites JID to contactIdOrMobileNumber together with
     * name, status, number and e-mail, so after the call those rows are found under the new JID. A
     * blank contactNumber throws RuntimeException before writing.
     */
    public void updateContactFull(String jid, String nickname, String statusMsg, String contactNumber, String email, String contactIdOrMobileNumber) {
		
		String[] whereStringArray = { jid };
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("DISPLAY_NAME", nickname);
		values.put("STATUS_MSG", statusMsg);
        if (Validator.isBlank(contactNumber)) {
            throw new RuntimeException("Number is null");
        }
		values.put("FORMATTEDNUMBER", contactNumber);
		values.put("EMAIL", email);
        values.put("JID", contactIdOrMobileNumber);

        try {
			db.update("jz_contacts", values, "JID=?",
					whereStringArray);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Counterpart of updateConferenceIds for jz_conference_account: member rows whose conference
	 * id lacks HOLDER_VALUE_F receive the suffixed id, so they keep matching the renamed
	 * conference.
	 */
	public void updateConferenceAccountIds(ArrayList<Conference> conferenceList){

		SQLiteDatabase db = this.getWritableDatabase();

		for(int i = 0; i < conferenceList.size(); i++){

			if(!conferenceList.get(i).getId().contains(AppConfig.HOLDER_VALUE_F)){

				ContentValues values = new ContentValues();
				values.put("CONFERENCEID", conferenceList.get(i).getId() + AppConfig.HOLDER_VALUE_F);
				try
				{
					db.update("jz_conference_account", values, "CONFERENCEID=?",
							new String[]{ conferenceList.get(i).getId() });

				}
				catch(Exception e)
				{
					AppLogger.logException(TAG,e);
				}
			}
		}

	}


    // Request, conference, contact and message lookup and update methods of the
    // contact database. Helpers used here and declared elsewhere in the class:
    //   private ArrayList<String> getDuplicateContactJids()
    //   private void closeCursor(Cursor cursor)
    //   private void deleteContact(String jid)
    //   public boolean hasDeleteTime(String jid)
    //   public String getMessageDeleteTime(String msgID)
    //   updateMessageStatus(String table, String senderJid, String otherId, String msgId, String msgStatus)







    public boolean conferenceExists(String conferenceid) {

        // True when at least one jz_conference row has exactly this id; no suffix is added here,
        // so a suffixed and an unsuffixed id are different conferences for this check, unlike
        // getGroupChat.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try  {
            cursor = db.query("jz_conference", new String[] { "CONFERENCEID" }, "CONFERENCEID = ? ",
                    new String[] { conferenceid }, null, null, null);
            if (cursor != null) {
                if(cursor.getCount() > 0){  return true;  }
            }
        } catch(Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }finally{
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * True when the JID has a request row with FROMME 'N' and DATA other than ''.
     * hasIncomingRequestFrom ignores DATA and also counts placeholder rows.
     */
    public boolean hasIncomingRequest(String contactjid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try  {
            cursor = db.query("krypto_request", new String[] { "DATA", "JID" }, "jid = ? AND fromme='N' AND DATA<>?",
                    new String[] { contactjid, "" }, null, null, null);
            if (cursor != null) {
                if(cursor.getCount() > 0){  return true; }
            }
        } catch(Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        } finally{
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Returns DATA of the JID's own request (FROMME 'Y', non-empty DATA), or null; getRequestData
     * is the incoming counterpart.
     */
    public String getOwnRequestData(String contactjid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("krypto_request", new String[]{"DATA", "JID"}, "jid = ? AND fromme='Y' AND DATA<>''",
                    new String[]{contactjid}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getString(cursor.getColumnIndex("DATA"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Lists the JIDs that have an own request carrying data; the list size equals
     * countOutgoingRequests.
     */
    public ArrayList<String> getOwnRequestJids() {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> tmpjids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor =db.query("krypto_request", new String[]{"DATA", "JID"}, "fromme='Y' AND DATA<>''",
                    null, null, null, null );
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        tmpjids.add(cursor.getString(cursor.getColumnIndex("JID")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeCursor(cursor);
        }
        return tmpjids;
    }

    /**
     * Scans every FROMME 'N' row, whatever its DATA, and compares JIDs in Java; unlike
     * hasIncomingRequest, a row with DATA '' still counts. An exception returns the value found up
     * to that point.
     */
    public boolean hasIncomingRequestFrom(String contactjid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        boolean requestFound = false;
        try  {
            cursor = db.query("krypto_request", new String[] { "DATA", "JID" }, "fromme='N' ",
                    null, null, null, null);
            if (cursor != null) {
                if(cursor.getCount() > 0){
                    while(cursor.moveToNext()){
                        String reqjid = cursor.getString(cursor.getColumnIndex("JID"));
                        if(reqjid.equals(contactjid)){
                            requestFound = true;
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return requestFound;
        } finally{
            closeCursor(cursor);
        }
        return requestFound;
    }

    /**
     * Forwards to the five-argument updateMessageStatus with message_id as the new MSG_ID,
     * newmessage as the row ID to match and status as the new STATUS.
     */
    public void saveChatMessage(String contact_jid, String message_id, String status, String newmessage) {
        updateMessageStatus("jz_messages", contact_jid, message_id, newmessage, status);
    }

    /**
     * Status change on jz_messages that leaves rows already at "03" untouched; see
     * updateMessageStatus(table, jid, id, status).
     */
    public int updateChatMessageStatus(String contact_jid, String message_id, String status) {
        return updateMessageStatus("jz_messages", contact_jid, message_id, status);
    }

    /**
     * Status change on jz_messages that can also start the self-destruct countdown; see
     * updateMessageStatusAndExpiry.
     */
    public int updateChatMessageExpiry(String contact_jid, String message_id, String status) {
        return updateMessageStatusAndExpiry("jz_messages", contact_jid, message_id, status);
    }

    /**
     * Overwrites DATA and sets FROMME 'Y' on the JID's existing request row. It never inserts, so
     * it reports true even when no row exists.
     */
    public boolean setRequestFromMe(String new_data, String jid) {

        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = true;
        ContentValues cv = new ContentValues();
        cv.put("DATA", new_data);
        cv.put("FROMME", "Y");
        try{
            db.update("krypto_request", cv, "JID=?", new String [] { jid });
        }catch(Exception e){
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Same as setRequestFromMe but sets FROMME 'N'; it never inserts either.
     */
    public boolean setRequestFromOther(String new_data,String jid) {

        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = true;
        ContentValues cv = new ContentValues();
        cv.put("DATA", new_data);
        cv.put("FROMME", "N");
        try{
            db.update("krypto_request", cv, "JID=?", new String [] { jid });
        }catch(Exception e){
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Counts jz_contacts rows whose JID has no krypto_keyring row, including rows with an empty
     * JID. A NULL contact JID is not counted, since NULL NOT IN (...) is never true. Returns 0 on
     * error.
     */
    public int countContactsWithoutKeys() {

        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            String query = "select JID from jz_contacts  " +
                    "where JID not in  (" +
                    "  select JID  from krypto_keyring" +
                    "  ) ";
            cursor = db.rawQuery(query, null);
            count = cursor.getCount();
        } catch(Exception e){
            AppLogger.logException(TAG, e);
            return 0;
        } finally{
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * Sets MASKING_ID and FORMATTEDNUMBER of the rows with this JID and returns the updated count;
     * a blank formattedNumber throws RuntimeException before writing.
     */
    public int updateContactMaskingId(String jid, String maskingId, String formattedNumber) {

        int success = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("MASKING_ID", maskingId);
        if(Validator.isBlank(formattedNumber)){
            throw new RuntimeException("Number is null");
        }
        if(formattedNumber != null){
            cv.put("FORMATTEDNUMBER", formattedNumber);
        }
        try{
            success = db.update("jz_contacts", cv, "JID=?", new String[] { jid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Stores newname in GROUPNAME unchanged; getGroupChat and getChatList decode GROUPNAME with
     * MessageCodec, so callers pass the encoded form.
     */
    public int updateConferenceName(String conferenceid, String newname) {

        int success = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GROUPNAME", newname);
        try{
            success = db.update("jz_conference", cv, "conferenceid=?", new String[] { conferenceid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Sets UPDATEKEYFLAG on the conference rows and returns the updated count.
     */
    public int updateConferenceKeyFlag(String conferenceid, String newflag) {

        int success = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("UPDATEKEYFLAG", newflag);
        try{
            success = db.update("jz_conference", cv, "conferenceid=?", new String[] { conferenceid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Stores the Base64 thumbnail that getConferenceThumbnail reads back and getChatList exposes
     * as imageURL.
     */
    public int updateConferenceThumbnail(String conferenceid, String base64) {
        int success = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("THUMBNAIL_BASE64", base64);
        try{
            success= db.update("jz_conference", cv, "conferenceid=?", new String[] { conferenceid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns the chat messages of a regular chat
     * @param jid JID of the contact
     * @param maxCount is how many rows to return, if null, return all rows
     * @param fileType if not null, no messages are loaded
     * @return the messages, with a date entry before each new day
     */
    public ConversationHolder getChatMessagesByJid(String jid, String maxCount, String fileType) {
        // First counts every non-identity message of the JID, then loads all of them, or only the
        // newest maxCount, and returns them oldest first, each joined to jz_files on FILE_ID for
        // the file's OTHER3 mark and FILENAME_SYS.
        ConversationHolder obj =new ConversationHolder();

        int totalCount = -1;
        SQLiteDatabase db=null;
        Cursor c =null;
        db = this.getReadableDatabase();
        String query = "Select count(1) as tCount from jz_messages where SENDER_JID = ? and MSG_ID not like 'iden_%'";
        try{
            c =db.rawQuery(query , new String[] { jid });

            int tCount = c.getColumnIndex("tCount");
            if(c.moveToFirst()) {
                totalCount = c.getInt(tCount);
            }
            c.close();
        }catch(Exception e){
            AppLogger.logError("DAOutility", "getJzChatMsgByJid:e:"+e);
        }finally {
            closeCursor(c);
        }

        // maxCount is concatenated into LIMIT, so it must be a numeric string; null loads the
        // whole history.
        if(maxCount != null){
            query = "select * from ( select jz_messages.ID, jz_messages.SENDER_JID, jz_messages.STATUS, " +
                    "jz_messages.FROM_ME, jz_messages.MSG_ID, " +
                    "jz_messages.DATA, jz_messages.TIMESTAMP, jz_messages.MSG_TYPE, " +
                    "jz_messages.REAL_JID, jz_messages.FILE_ID, jz_messages.DEL_TIME, " +
                    "jz_messages.EXPIRE_MSG_TIME, jz_messages.IS_SMS, jz_files.OTHER3 as OTHER3, jz_files.FILENAME_SYS " +
                    "from jz_messages " +
                    " left join jz_files" +
                    "  on jz_messages.FILE_ID = jz_files.FILE_ID " +
                    " where jz_messages.SENDER_JID = ? and jz_messages.MSG_ID not like 'iden_%' " +
                    " order by jz_messages.TIMESTAMP desc limit "+maxCount+" ) " +
                    " order by TIMESTAMP ASC;";
        }else{
            query = "select * from ( select jz_messages.ID, jz_messages.SENDER_JID, jz_messages.STATUS, " +
                    "jz_messages.FROM_ME, jz_messages.MSG_ID, " +
                    "jz_messages.DATA, jz_messages.TIMESTAMP, jz_messages.MSG_TYPE, " +
                    "jz_messages.REAL_JID, jz_messages.FILE_ID, jz_messages.DEL_TIME, " +
                    "jz_messages.EXPIRE_MSG_TIME, jz_messages.IS_SMS, jz_files.OTHER3 as OTHER3, jz_files.FILENAME_SYS " +
                    "from jz_messages " +
                    " left join jz_files" +
                    "  on jz_messages.FILE_ID = jz_files.FILE_ID " +
                    " where jz_messages.SENDER_JID = ? and jz_messages.MSG_ID not like 'iden_%' " +
                    " order by jz_messages.TIMESTAMP desc " +
                    " ) " +
                    " order by TIMESTAMP ASC;";
        }

        try{
            c = db.rawQuery(query, new String[] { jid });
            int idCol = c.getColumnIndex("ID");
            int jidC = c.getColumnIndex("SENDER_JID");
            int script =c.getColumnIndex("STATUS");
            int fm = c.getColumnIndex("FROM_ME");
            int msgid =c.getColumnIndex("MSG_ID");
            int data =c.getColumnIndex("DATA");
            int timestamp = c.getColumnIndex("TIMESTAMP");

            int msgtype = c.getColumnIndex("MSG_TYPE");
            int realjid = c.getColumnIndex("REAL_JID");
            int fileid = c.getColumnIndex("FILE_ID");
            int del_time = c.getColumnIndex("DEL_TIME");
            int expireMsgTime = c.getColumnIndex("EXPIRE_MSG_TIME");

            int isSms = c.getColumnIndex("IS_SMS");
            int deletedCol = c.getColumnIndex("OTHER3");
            int filenameSysCol = c.getColumnIndex("FILENAME_SYS");
            if(fileType != null){
                // nothing is loaded when a file type is given
            }else{
                // When fewer rows came back than are stored, an entry built from "2", "30" and ""
                // goes first; for example maxCount 30 with 45 stored messages adds it.
                if( totalCount > 0){
                    if(c.getCount() < totalCount){
                        // more messages are stored than were loaded
                        obj.append(new ConversationContentData("2",String.valueOf(30), ""));
                    }
                }
                if(c.moveToFirst()){
                    String last_time="";
                    do{
                        String temp_jid 	   = c.getString(idCol) ;
                        String sender_jid      = c.getString(jidC);
                        String id             = c.getString(msgid);

                        String from_me         = c.getString(fm);
                        String status          = c.getString(script);
                        String data_first      = c.getString(data);

                        // Every DATA value goes through CipherManager.decryptSecured, and rows of
                        // type 310 through LocalCipher afterwards, the same two steps
                        // getMessageDetails and getPendingMessages use.
                        String decryptedstring =  CipherManager.getInstance().decryptSecured(appContext, data_first);

                        String time            = c.getString(timestamp);
                        String msgType     = c.getString(msgtype);
                        String realJid		   = c.getString(realjid);
                        String fileId		   = c.getString(fileid);
                        String deleteTime	   = c .getString(del_time);
                        String expTime		   = c .getString(expireMsgTime);
                        String is_sms          = c .getString(isSms);
                        String deleted          = c .getString(deletedCol);
                        String filename          = c .getString(filenameSysCol);

                        if(msgType!=null && msgType.equals(String.valueOf(310))){
                        	LocalCipher localCipher = new LocalCipher(appContext, decryptedstring, CipherAction.DECRYPT);
                            localCipher.reset();
                            decryptedstring=  localCipher.getOutput();
                        }

                        ConversationTime CT=new ConversationTime(time);
                        String content = decryptedstring;

                        ConversationContentData object=new ConversationContentData(id,"0",CT.time,temp_jid,sender_jid,from_me,status,content,time,msgType,realJid,true,fileId,"1".equals(is_sms));

                        // a date entry goes before the first message of each day
                        if(!CT.isSameDate(last_time)){
                            // The date entry repeats the message's fields with type "1" and a key
                            // made of the current time divided by 1,000,000 plus the date text: at
                            // 1,700,000,000,000 ms the key begins "1700000-".
                            obj.append(new ConversationContentData(id,"1",CT.date,System.currentTimeMillis() / 1000000L + "-" + CT.date,sender_jid,from_me,status,content,time,msgType,realJid,true,fileId,"1".equals(is_sms)));
                        }

                        last_time=CT.date;

                        // A joined file row with OTHER3 "DELETED" marks the entry selected, and
                        // setContent then receives FILENAME_SYS, which is null for a message
                        // without a file row.
                        object.setSelected("DELETED".equalsIgnoreCase(deleted));
                        object.setContent(filename);
                        if(object.getMessage() != null) {
                            // sendDate receives DEL_TIME, or "" when NULL, and messageTime the
                            // EXPIRE_MSG_TIME milliseconds; a NULL or non-numeric EXPIRE_MSG_TIME
                            // falls back to the current time.
                            object.getMessage().sendDate = deleteTime != null ? deleteTime : "";
                            try{
                                object.getMessage().messageTime = Long.parseLong(expTime);
                            }catch (Exception e){
                                object.getMessage().messageTime = System.currentTimeMillis();
                            }
                        }

                        obj.append(object);

                    }while(c.moveToNext());
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally {
            closeCursor(c);
        }
        return obj;
    }

    /**
     * Reads the current STATUS of the first row with this MSG_ID and returns 0 without writing
     * when it is "03", so a row marked by markMessageRead keeps that status. Otherwise it updates
     * STATUS on rows matching both MSG_ID and SENDER_JID and returns their count. A NULL stored
     * STATUS makes equals throw to the caller.
     */
    public int updateMessageStatus(String table, String contact_jid, String message_id, String newstatus) {

        int success = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        String status = "";
        Cursor cur = null;
        try{
            String[] columns = new String[] {
                    "STATUS"
            };
            String[] params = new String[] { message_id };
            cur = db.query(table, columns, "MSG_ID=?", params, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int column_1 = cur.getColumnIndex("STATUS");
                    status = cur.getString(column_1);
                }
            }
        }catch(Exception e){
        	e.printStackTrace();
        }finally {
            closeCursor(cur);
        }
        if(status.equals("03")){
            return success;

        }

        ContentValues cv = new ContentValues();
        cv.put("STATUS", newstatus);
        try{
            success = db.update(table, cv, "MSG_ID=? AND SENDER_JID =?", new String[] { message_id, contact_jid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Sets STATUS on rows matching MSG_ID and sender unless their STATUS is "02". When the new
     * status is "01" and DEL_TIME holds plain seconds, DEL_TIME becomes "seconds#expiry": "5" at
     * 1,000,000 ms gives "5#" plus 1,005,000 ms formatted by formatDateTime(Date). A value already
     * containing '#' is kept. Unlike updateExpireTime, EXPIRE_MSG_TIME is not written.
     */
    public int updateMessageStatusAndExpiry(String table, String contact_jid, String message_id, String newstatus) {

        int success = 0;
        ContentValues cv = new ContentValues();
        cv.put("STATUS", newstatus);
        if(newstatus.equals("01") && hasDeleteTime(message_id)) {
            final String del_time2 = getMessageDeleteTime(message_id);
            if(!del_time2.contains("#")) {
                long timeInMillis = System.currentTimeMillis() + (Long.parseLong(del_time2) * 1000);
                java.util.Date dateOBJ2 = new Date(timeInMillis);
                final String expiryTime = del_time2 + "#" + TimeStampFormatter.getInstance().formatDateTime(dateOBJ2);
                cv.put("DEL_TIME", expiryTime);
            }

        }
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            success = db.update(table, cv, "MSG_ID=? AND SENDER_JID =? AND STATUS <> '02'", new String[] { message_id, contact_jid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Touches only jz_contacts: for each JID occurring more than once it deletes that JID's rows
     * whose NUMBER is '', keeping rows that have a number.
     */
    public void deleteAllRequests() {
        ArrayList<String> jids = getDuplicateContactJids();
        for(String jid_tmp:jids){
            deleteContact(jid_tmp);
        }
    }





	// request table
	public static final String TABLE_KRYPTO_REQUEST = "krypto_request";
	private static final String FIELD_REQ_JID = "JID";
	private static final String FIELD_REQ_DATA = "DATA";

	public static final String TABLE_OLD_KRYPTO_KEYRING = "old_krypto_keyring";
	/**
	 * insertKeyringEntry stores its maskingId argument in the MSISDN column of old_krypto_keyring
	 * through this constant.
	 */
	private static final String OLD_FIELD_MASKINGID = "MSISDN";
	private static final String OLD_FIELD_NAME = "NAME";

	// contacts table
	private static final String TABLE_CONTACTS = "jz_contacts";

	// common table fields
	private static final String FIELD_ID = "ID";
	private static final String FIELD_NUMBER = "NUMBER";

	private static final String FIELD_CONTACT_ID = "CONTACT_ID";
	private static final String FIELD_DISPLAY_NAME = "DISPLAY_NAME";
	private static final String FIELD_STASUS_MSG = "STATUS_MSG";
	private static final String FIELD_FORMATTED_NUMBER = "FORMATTEDNUMBER";

	private static final String FIELD_CONTACT_TYPE = "CONTACT_TYPE";
	private static final String FIELD_MASKING_ID = "MASKING_ID";
	private static final String FIELD_EMAIL = "EMAIL";
	private static final String FIELD_ENCRYPT = "ENCRYPT";
	private static final String FIELD_TIMESTAMP = "TIMESTAMP";

	private static final String FIELD_PHONE_LABLE = "PHONE_LABLE";
	private static final String FIELD_UNSEEN_MSG_COUNT = "UNSEEN_MSG_COUNT";
	private static final String FIELD_PHOTO_TS = "PHOTO_TS";
	private static final String FIELD_MD5HASH = "MD5HASH";

	// unknown contact table
	private static final String TABLE_CONTACTS_UNKNOWN = "jz_contacts_unknown";
	private static final String FIELD_DISPLAY_NAME_UNKNOWN = "DISPLAY_NAME";

	// conference table
	private static final String TABLE_CONFERENCE = "jz_conference";
	private static final String FIELD_CONFERENCEID = "conferenceid";
	public static final String FIELD_ISACTIVE = "ISACTIVE";

	// conference contact table
	private static final String TABLE_CONFERENCE_ACCOUNT = "jz_conference_account";
	private static final String FIELD_SENDER_JID = "sender_jid";

	// file table fields
	private static final String FIELD_FILE_ID = "FILE_ID";
	private static final String FIELD_FILENAME_ORIGINAL = "FILENAME_ORI";
	private static final String FIELD_FILENAME_SYSTEM = "FILENAME_SYS";
	private static final String FIELD_FILEPATH_SYSTEM = "FILEPATH_SYS";
	private static final String FIELD_THUMBNAIL_FILENAME_SYSTEM = "THUMBNAIL_NAME_SYS";

	private static final String FIELD_JSON_DATA = "JSONDATA";
	private static final String FIELD_FILENAME_SERVER = "FILENAME_server";
	private static final String FIELD_DOWDLOAD_URL_SERVER = "DOWNLOAD_URL_server";
	private static final String FIELD_FILESIZE_SERVER = "FILESIZE_server";
	private static final String FIELD_MIME_TYPE = "MIME_TYPE_server";
	private static final String FIELD_OTHER1 = "OTHER1";
	private static final String FIELD_OTHER2 = "OTHER2";
	private static final String FIELD_OTHER3 = "OTHER3";

	private static final String FIELD_FILE_TYPE = "TYPE";

	private static final String FIELD_DEL_TIME = "DEL_TIME";

	// FIELD_FROMME value status
	private static final String FROMME_N = "N";

	// READ_Y value for col_read field
	private static final String READ_Y = "Y";
	private static final String ISACTIVE_1 = "1";
	private static final String ISACTIVE_0 = "0";

	/**
	 * Returns DATA of the JID's incoming request (FROMME 'N', non-empty DATA), or null when there
	 * is none or the query fails.
	 */
	public String getRequestData(final String jid) {
		String encryptData = null;
		Cursor cursorContacts = null;
		SQLiteDatabase dbRO = getReadableDatabase();
		try {
			String[] columns = { FIELD_REQ_DATA, FIELD_REQ_JID };
			String whereClause = "jid = ? AND " + "fromme='" + FROMME_N + "' AND DATA<>''";
			String[] whereArgs = { jid };
			String groupBy = null;
			String having = null;
			String orderBy = null;

			cursorContacts = dbRO.query(TABLE_KRYPTO_REQUEST, columns, whereClause, whereArgs, groupBy, having, orderBy);

			if (cursorContacts != null && cursorContacts.getCount() > 0) {
				cursorContacts.moveToFirst();
				encryptData = cursorContacts.getString(cursorContacts.getColumnIndex(FIELD_REQ_DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursorContacts);
		}

		return encryptData;
	}

	/**
	 * Lists the JIDs whose request row has DATA exactly '', the placeholders addRequest creates;
	 * encryptData only holds each JID on its way into the list.
	 */
	public ArrayList<String> getJidsWithoutData() {
		String encryptData = null;
		Cursor cursorContacts = null;
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase dbRO = getReadableDatabase();
		try {
			String[] columns = { FIELD_REQ_DATA, FIELD_REQ_JID };
			String whereClause = FIELD_REQ_DATA + "=''";
			String groupBy = null;
			String having = null;
			String orderBy = null;

			cursorContacts = dbRO.query(TABLE_KRYPTO_REQUEST, columns, whereClause, null, groupBy, having, orderBy);

			if (cursorContacts != null && cursorContacts.getCount() > 0 ) {
				while(cursorContacts.moveToNext()){
					encryptData = cursorContacts.getString(cursorContacts.getColumnIndex(FIELD_REQ_JID));
					list.add(encryptData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursorContacts);
		}

		return list;
	}

	/**
	 * Returns DATA of the JID's request row of either direction, or "" when none exists; a stored
	 * NULL comes back as null.
	 */
	public String getDataByJid(String jid) {
		String encryptData = "";
		Cursor cursorContacts = null;
		SQLiteDatabase dbRO = getReadableDatabase();
		try {
			String[] columns = { FIELD_REQ_DATA, FIELD_REQ_JID };
			String whereClause = "jid = ?";
			String[] whereArgs = { jid };
			String groupBy = null;
			String having = null;
			String orderBy = null;

			cursorContacts = dbRO.query(TABLE_KRYPTO_REQUEST, columns, whereClause, whereArgs, groupBy, having, orderBy);

			if (cursorContacts != null && cursorContacts.getCount() > 0) {
				cursorContacts.moveToFirst();
				encryptData = cursorContacts.getString(cursorContacts.getColumnIndex(FIELD_REQ_DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursorContacts);
		}

		return encryptData;
	}

	/**
	 * Inserts only when jz_contacts_unknown has no row for the JID; OTHERS stores extradata. If
	 * the existence check throws, the insert is still attempted, and a duplicate then makes
	 * insertOrThrow raise, which is logged.
	 */
	public void addUnknownContact(String jidUnknown, String displayName, String extradata) {
		Cursor cursorContacts = null;
		SQLiteDatabase db = getWritableDatabase();

		try {
			String[] columns = null;
			String selection = "JID=?";
			String[] selectionArgs = { jidUnknown };
			String groupBy = null;
			String having = null;
			String orderBy = null;

			cursorContacts = db.query(TABLE_CONTACTS_UNKNOWN, columns, selection, selectionArgs, groupBy, having, orderBy);

			// already known, nothing to insert
			if (cursorContacts != null && cursorContacts.getCount() > 0) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursorContacts);
		}

		try {
			ContentValues values = new ContentValues();
			values.put(FIELD_REQ_JID, jidUnknown);
			values.put(FIELD_DISPLAY_NAME_UNKNOWN, displayName);
			values.put(FIELD_TIMESTAMP, TimeStampFormatter.getInstance().nowAsDateTime());
			values.put("OTHERS", extradata);

			db.insertOrThrow(TABLE_CONTACTS_UNKNOWN, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks krypto_request: true when an incoming request with data has READ other than 'Y'; NULL
	 * READ is excluded by the SQL comparison. markRequestRead sets READ 'Y'. The cursor is closed
	 * without finally, so a query error reaches the caller.
	 */
	public boolean hasUnreadMessages() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_KRYPTO_REQUEST, new String[]{"READ", FIELD_REQ_DATA, "FROMME"}, "FROMME='N' AND DATA<>'' AND READ<>'Y'", null, null, null, null);

		if(cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}

			cursor.close();
		}

		return false;
	}

	/**
	 * Sets ISACTIVE "0" for one existing member row; true when a row changed. It never inserts.
	 */
	public boolean deactivateConference(String conferenceId, String jid) {
		long nUpdated = 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues valueKrypto = new ContentValues();
		valueKrypto.put(FIELD_ISACTIVE, ISACTIVE_0);

		try {
			nUpdated = db.update(TABLE_CONFERENCE_ACCOUNT, valueKrypto, FIELD_CONFERENCEID + " = ? and " + FIELD_SENDER_JID + " = ? ", new String[] { conferenceId, jid });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (nUpdated > 0);
	}

	/**
	 * The empty WHERE string deletes every jz_files row; returns the count.
	 */
	public int deleteAllJzFiles() {
		int nUpdated = 0;
		SQLiteDatabase db = getWritableDatabase();

		try {
			nUpdated = db.delete("jz_files", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (nUpdated);
	}

	/**
	 * Writes to old_krypto_keyring: id to ID, name to NAME and maskingId to MSISDN. The table has
	 * no key, so repeated calls add rows.
	 */
	public void insertKeyringEntry(String id, String name, String maskingId) {
		SQLiteDatabase db = getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(FIELD_ID, id);
			values.put(OLD_FIELD_NAME, name);
			values.put(OLD_FIELD_MASKINGID, maskingId);

			db.insert(TABLE_OLD_KRYPTO_KEYRING, null, values);
		} catch (Exception e) {
			AppLogger.logError(TAG, "insertIntoKryptoSMS_keyring:e:" + e);
		}
	}

	/**
	 * Checks if a row for the JID is available in krypto_request table
	 * @param unknownJid JID to look up
	 * @return true - if record found, false otherwise
	 */
	public boolean hasRequestForJid(String unknownJid) {
		// A null or empty JID returns false without querying; a query error also gives false, and
		// saveIncomingRequest then inserts.
		if (unknownJid == null || unknownJid.length() <= 0) {
			return false;
		}

		Cursor cursorContacts = null;
		SQLiteDatabase dbRO = getReadableDatabase();
		try {
			String[] columns = { FIELD_REQ_DATA, FIELD_REQ_JID };
			String whereClause = "jid = ?";
			String[] whereArgs = { unknownJid };
			String groupBy = null;
			String having = null;
			String orderBy = null;

			cursorContacts = dbRO.query(TABLE_KRYPTO_REQUEST, columns, whereClause, whereArgs, groupBy, having, orderBy);

			if (cursorContacts != null && cursorContacts.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursorContacts);
		}

		return false;
	}

	/**
	 * Sets ISACTIVE "1" for an existing member row; unlike activateConferenceMembers it never
	 * inserts, so false also means no such member.
	 */
	public boolean activateConference(String conferenceId, String jid) {
		long nUpdated = 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues valueKrypto = new ContentValues();
		valueKrypto.put(FIELD_ISACTIVE, ISACTIVE_1);

		try {
			nUpdated = db.update(TABLE_CONFERENCE_ACCOUNT, valueKrypto, FIELD_CONFERENCEID + " = ? and " + FIELD_SENDER_JID + " = ? ", new String[] { conferenceId, jid });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (nUpdated > 0);
	}

	/**
	 * Returns every jz_files row as a MediaItem, newest file TIMESTAMP first, logging a running
	 * counter with each row's JID.
	 */
	public ArrayList<MediaItem> getJzFiles() {
		ArrayList<MediaItem> data = new ArrayList<MediaItem>();
		SQLiteDatabase db = getReadableDatabase();

		Cursor c = null;
		try {
			c = db.query("jz_files", null, null, null, null, null, "TIMESTAMP"+ " DESC", null);

			final int iID = c.getColumnIndex(FIELD_ID);
			final int iJID = c.getColumnIndex(FIELD_REQ_JID);
			final int iTYPE = c.getColumnIndex(FIELD_FILE_TYPE);
			final int iFILE_ID = c.getColumnIndex(FIELD_FILE_ID);
			final int iFILENAME_ORI = c.getColumnIndex(FIELD_FILENAME_ORIGINAL);
			final int iFILENAME_SYS = c.getColumnIndex(FIELD_FILENAME_SYSTEM);
			final int iFILEPATH_SYS = c.getColumnIndex(FIELD_FILEPATH_SYSTEM);
			final int iTHUMBNAIL_NAME_SYS = c.getColumnIndex(FIELD_THUMBNAIL_FILENAME_SYSTEM);
			final int iTIMESTAMP = c.getColumnIndex(FIELD_TIMESTAMP);
			final int iJSONDATA = c.getColumnIndex(FIELD_JSON_DATA);
			final int iFILENAME_server = c.getColumnIndex(FIELD_FILENAME_SERVER);
			final int iDOWNLOAD_URL_server = c.getColumnIndex(FIELD_DOWDLOAD_URL_SERVER);
			final int iFILESIZE_server = c.getColumnIndex(FIELD_FILESIZE_SERVER);
			final int iMIME_TYPE_server = c.getColumnIndex(FIELD_MIME_TYPE);
			final int iOTHER1 = c.getColumnIndex(FIELD_OTHER1);
			final int iOTHER2 = c.getColumnIndex(FIELD_OTHER2);
			final int iOTHER3 = c.getColumnIndex(FIELD_OTHER3);
			int cnt = 0;
			if (c.moveToFirst()) {
				do {
					cnt++;

					String id = c.getString(iID);
					String jid = c.getString(iJID);
					String type = c.getString(iTYPE);
					String oriName = c.getString(iFILENAME_ORI);
					String sysname = c.getString(iFILENAME_SYS);
					String savepath = c.getString(iFILEPATH_SYS);
					String thumpName = c.getString(iTHUMBNAIL_NAME_SYS);
					String timestamp = c.getString(iTIMESTAMP);
					String jsonData = c.getString(iJSONDATA);
					String serverName = c.getString(iFILENAME_server);
					String durl = c.getString(iDOWNLOAD_URL_server);
					String fsize = c.getString(iFILESIZE_server);
					String mtype = c.getString(iMIME_TYPE_server);
					String other1 = c.getString(iOTHER1);
					String other2 = c.getString(iOTHER2);
					String other3 = c.getString(iOTHER3);

					String file_id = c.getString(iFILE_ID);

					AppLogger.logInfo("DAOutility", "getJzFileObj_jid:i:" + cnt + ":" + jid);

					MediaItem f = new MediaItem(id, jid,  type,
							 oriName, sysname, savepath,
									thumpName, timestamp, jsonData,
							 serverName,durl,fsize, mtype,
							 other1,  other2, other3, file_id);


					data.add(f);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}

		return data;
	}

	// used for self destruct message feature
	public void setSelfDestructTime(String jid, String sTimeSelfDestruct) {

		// Stores the self-destruct setting in DEL_TIME of the conference row for a conference JID,
		// or of the contact rows otherwise, the same choice getDeleteTime makes; exceptions from
		// update reach the caller.
		String whereClause = (MucHelper.isMucJid(jid)) ? FIELD_CONFERENCEID + "=?" : FIELD_REQ_JID + "=?";
		String nameTable = (MucHelper.isMucJid(jid)) ? TABLE_CONFERENCE : TABLE_CONTACTS;

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_DEL_TIME, sTimeSelfDestruct);

		int nUpdated = db.update(nameTable, values, whereClause, new String[] { jid });
		String logMsg = "setTimeSelfDestructByJid" + " time: " + sTimeSelfDestruct + " nUpdated: " + nUpdated;
		AppLogger.logDebug(TAG, logMsg);
	}

	/**
	 * True only when the JID's incoming request with data has READ "Y", compared ignoring case; no
	 * such request, a null jid or an error give false.
	 */
	public boolean isReadByJid(String jid) {
		if(jid == null) {
			return false;
		}

		boolean isRead = false;
		Cursor cursorContacts = null;
		SQLiteDatabase dbRO = getReadableDatabase();
		try {
			String[] columns = { "READ", FIELD_REQ_JID };
			String whereClause = "jid = ? AND " + "fromme='" + FROMME_N + "' AND DATA<>''";
			String[] whereArgs = { jid };
			String groupBy = null;
			String having = null;
			String orderBy = null;

			cursorContacts = dbRO.query(TABLE_KRYPTO_REQUEST, columns, whereClause, whereArgs, groupBy, having, orderBy);

			if (cursorContacts != null && cursorContacts.getCount() > 0) {
				cursorContacts.moveToFirst();
				isRead = (READ_Y.equalsIgnoreCase(cursorContacts.getString(cursorContacts
						.getColumnIndex("READ"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursorContacts);
		}

		return isRead;
	}

	/**
	 * Inner-joins contacts with their request rows and keeps contacts whose request DATA is empty
	 * or NULL, one per JID, sorted by DISPLAY_NAME; contacts with no request row are not included.
	 * An empty STATUS_MSG becomes the R.string.ok_available text, an empty name falls back to the
	 * masking id, OTHER3 "false" clears starred, and rows with an empty JID are skipped.
	 */
	public ArrayList<Contact> getContactItems() {
		SQLiteDatabase db = getWritableDatabase();
		ArrayList<Contact> data = new ArrayList<Contact>();
		Cursor c = null;

		try {
			// contacts whose request has no data yet
			c = db.rawQuery("SELECT * FROM jz_contacts ct,krypto_request rq WHERE ct.jid=rq.jid and (length(rq.data)=0 or rq.data is null) group by ct.jid ORDER BY ct.DISPLAY_NAME",null);

			final int iID = c.getColumnIndex(FIELD_ID);
			final int iCONTACT_ID = c.getColumnIndex(FIELD_CONTACT_ID);
			final int iPhone = c.getColumnIndex(FIELD_NUMBER);
			final int iFormatedPhone = c.getColumnIndex(FIELD_FORMATTED_NUMBER);
			final int iDisplayName = c.getColumnIndex(FIELD_DISPLAY_NAME);
			final int iPHONE_LABLE = c.getColumnIndex(FIELD_PHONE_LABLE);
			final int iUNSEEN_MSG_COUNT = c.getColumnIndex(FIELD_UNSEEN_MSG_COUNT);
			final int iPHOTO_TS = c.getColumnIndex(FIELD_PHOTO_TS);
			final int iMD5HASH = c.getColumnIndex(FIELD_MD5HASH);
			final int iSTATUS_MSG = c.getColumnIndex(FIELD_STASUS_MSG);

			final int iEMAIL = c.getColumnIndex(FIELD_EMAIL);
			final int iJID = c.getColumnIndex(FIELD_REQ_JID);
			final int iMasking = c.getColumnIndex(FIELD_MASKING_ID);

			final int iCONTACT_TYPE = c.getColumnIndex(FIELD_CONTACT_TYPE);
			final int iENCRYPT = c.getColumnIndex(FIELD_ENCRYPT);
			final int iOTHER3 = c.getColumnIndex(FIELD_OTHER3);

			if (c.moveToFirst()) {
				do {
					String id = c.getString(iID);
					String jid = c.getString(iJID);
					String status_msg = c.getString(iSTATUS_MSG);
					if(status_msg==null || status_msg.isEmpty()){
						status_msg = KryptoApplication.getInstance().getResources().getString(R.string.ok_available);
					}

					String phone = c.getString(iPhone);
					String contact_id = c.getString(iCONTACT_ID);
					String displayName = c.getString(iDisplayName);
					String phone_label = c.getString(iPHONE_LABLE);
					String unseen_count = c.getString(iUNSEEN_MSG_COUNT);
					String photo_ts = c.getString(iPHOTO_TS);
					String md5hash = c.getString(iMD5HASH);
					String formated_phone = c.getString(iFormatedPhone);
					String contact_type = c.getString(iCONTACT_TYPE);
					String encrypt = c.getString(iENCRYPT);
					String email = c.getString(iEMAIL);
					String maskingId = c.getString(iMasking);
					String sOther3  = c.getString(iOTHER3);


					if (jid.length() > 0) {
						if (displayName == null || displayName.length() <= 0)
							displayName = maskingId;
						Contact oContact = new Contact(jid, displayName, status_msg, maskingId);
						oContact.setStatusNote(email);
						oContact.setStarred(!Boolean.FALSE.toString().equals(sOther3));
						oContact.setFormattedNumber(formated_phone);

						data.add(oContact);
					}
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return data;
	}


	// All Static variables

	// Database Version

	// Database Name





	public ArrayList<HashMap<String, String>> getRowsByJid(String tablename, String jid) {
		// Returns every row of the named table with this JID as maps with the contact keys,
		// stripping "_Jid" and "_PNB" from DISPLAY_NAME. A NULL DISPLAY_NAME throws at replace,
		// and the catch ends the loop with the rows gathered so far.
		SQLiteDatabase db = this.getReadableDatabase();

			ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
			Cursor cursor = null;
			try {

			String sSB = " JID = ?";


			cursor = db.query(tablename, null, sSB, new String[] { jid }, null, null, null);
			int jzmsg_d_andx = cursor.getColumnIndex("ID");
			int jzmsg_d_jidx = cursor.getColumnIndex("JID");
			int jz_d_numberx = cursor.getColumnIndex("NUMBER");
			int jz_d_contactidx = cursor.getColumnIndex("CONTACT_ID");
			int jz_d_displaynamex = cursor.getColumnIndex("DISPLAY_NAME");
			int jz_d_phone_BMVx = cursor.getColumnIndex("PHONE_LABLE");
			int jz_d_notifx = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
			int jz_d_photo_ts = cursor.getColumnIndex("PHOTO_TS");
			int jz_d_md5x = cursor.getColumnIndex("MD5HASH");
			int jz_d_formnumx = cursor.getColumnIndex("FORMATTEDNUMBER");
			int jz_d_conTypex = cursor.getColumnIndex("CONTACT_TYPE");
				int jz_d_maskid = cursor.getColumnIndex("MASKING_ID");
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					String jc_d_andx = cursor.getString(jzmsg_d_andx);
					String jc_d_jid = cursor.getString(jzmsg_d_jidx);
					String jc_d_number = cursor.getString(jz_d_numberx);
					String jc_d_contactidx = cursor.getString(jz_d_contactidx);
					String jc_d_displayname = cursor.getString(jz_d_displaynamex).replace("_Jid", "").replace("_PNB", "");

					String jc_d_phone_lable = cursor.getString(jz_d_phone_BMVx);
					String jc_d_unseen_msg_count = cursor.getString(jz_d_notifx);
					String jc_d_photo_ts = cursor.getString(jz_d_photo_ts);
					String jc_d_md5hash = cursor.getString(jz_d_md5x);
					String jc_d_formattednumber = cursor.getString(jz_d_formnumx);
					String jc_d_contacttype = cursor.getString(jz_d_conTypex);
					String jc_d_masking_id = cursor.getString(jz_d_maskid);
					
					// Adding each column 
					map.put("ID", jc_d_andx);
					map.put("JID", jc_d_jid);
					map.put("NUMBER", jc_d_number);
					map.put("CONTACT_ID", jc_d_contactidx);
					if (jc_d_displayname != null && jc_d_displayname.length() > 0)
						map.put("DISPLAY_NAME", jc_d_displayname);
					else map.put("DISPLAY_NAME", jc_d_masking_id);
					map.put("PHONE_LABLE", jc_d_phone_lable);
					map.put("UNSEEN_MSG_COUNT", jc_d_unseen_msg_count);
					map.put("PHOTO_TS", jc_d_photo_ts);
					map.put("MD5HASH", jc_d_md5hash);
					map.put("FORMATTEDNUMBER", jc_d_formattednumber);
					map.put("CONTACT_TYPE", jc_d_contacttype);
					map.put("MASKING_ID", jc_d_masking_id);
					// Adding contact to list
					arraylist.add(map);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			closeCursor(cursor);
		}

		return arraylist;

	}


	/**
	 * Creates the JID's request row, or resets it when an own or incoming request with data
	 * exists, to a placeholder with DATA '', FROMME 'Y' and READ 'Y'. getJidsWithoutData,
	 * countEmptyRequests and hasEmptyRequest find such rows.
	 */
	public boolean addRequest(String labelValue) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		boolean inserted = true;

		values.put("DATA", "");
		values.put("JID", labelValue);
		values.put("FROMME", "Y");
		values.put("READ", "Y");

		try {
			if (hasKryptoRequest(labelValue) || hasIncomingRequest(labelValue)) {
			
				values.remove("JID");
				db.update("krypto_request", values, "JID=?", new String[] { labelValue });
			} else {
				
				db.insert("krypto_request", null, values);
				
			}

		} catch (Exception e) {
			inserted = false;
			e.printStackTrace();
		}
		return inserted;
	}

	/**
	 * Sets READ 'Y' on the JID's request row and returns the count; hasUnreadMessages and
	 * isReadByJid read this flag.
	 */
	public int markRequestRead(String labelValue) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		int updated = 0;
		values.put("READ", "Y");
		try {

			updated = db.update("krypto_request", values, "JID=?", new String[] { labelValue });

		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	/**
	 * Builds a Contact for every jz_contacts row, left-joined with its request and blocked rows
	 * and ordered by DISPLAY_NAME ignoring case. The column-to-setter mapping mirrors
	 * updateContactRecord and updateContact(Contact): JID into setContactId, DISPLAY_NAME into
	 * setJid, CONTACT_ID into setPhoneNumber, MASKING_ID into setInternalId and EMAIL into
	 * setStatusNote. A blocked row sets synced, OTHER1 parsed as a long sets last seen, and the
	 * state comes from resolveContactType.
	 */
	public ArrayList<Contact> getContactsWithRequests() {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		ArrayList<Contact> contactlist = new ArrayList<Contact>();
		String mQuery = " select tbContact.JID as JIDContact, tbContact.NUMBER, tbContact.CONTACT_ID,  tbContact.FORMATTEDNUMBER, "
				+ "tbContact.STATUS_MSG, tbContact.DISPLAY_NAME, tbContact.OTHER1, tbContact.OTHER2, "
				+ " tbContact.EMAIL, tbContact.OTHER3, tbContact.MASKING_ID, tbContact.ENCRYPT, tbContact.NOTIFICATION_SOUND, tbContact.NOTIFICATION_ALERT, "
				+ " tbRequest.JID as JIDRequest, tbRequest.DATA, tbRequest.FROMME, "
				+ " tbBlock.JID as JIDBlock "
				+ " from JZ_CONTACTS"
				+ " tbContact "
				+" left join KRYPTO_REQUEST tbRequest on tbContact.JID = tbRequest.JID "
				+ " left join JZ_BLOCKED tbBlock on tbContact.JID = tbBlock.JID "
				+" order by tbContact.DISPLAY_NAME collate nocase ";
		try {

			cursor = db.rawQuery(mQuery, null);

			while (cursor.moveToNext()) {
				Contact contact = new Contact();

				String suserJID = cursor.getString(cursor.getColumnIndex("JIDContact"));
				String userfrmNo = cursor.getString(cursor.getColumnIndex("FORMATTEDNUMBER"));
				String userNumber = cursor.getString(cursor.getColumnIndex("NUMBER"));
				String contact_Id = cursor.getString(cursor.getColumnIndex("CONTACT_ID"));
				String userEmail = cursor.getString(cursor.getColumnIndex("EMAIL"));
				String userStatusText = cursor.getString(cursor.getColumnIndex("STATUS_MSG"));
				String userdisplayname = cursor.getString(cursor.getColumnIndex("DISPLAY_NAME"));
				String islevel1 = cursor.getString(cursor.getColumnIndex("OTHER3"));
				String smas_id = cursor.getString(cursor.getColumnIndex("MASKING_ID"));
				boolean isfav = true;
				if (Boolean.FALSE.toString().equals(islevel1))
					isfav = false;

				String req_jid = cursor.getString(cursor.getColumnIndex("JIDRequest"));
				String data = cursor.getString(cursor.getColumnIndex("DATA"));
				String fromMe = cursor.getString(cursor.getColumnIndex("FROMME"));
				String jidBlocked = cursor.getString(cursor.getColumnIndex("JIDBlock"));
				String encrypt = cursor.getString(cursor.getColumnIndex("ENCRYPT"));
				String soundAlert = cursor.getString(cursor.getColumnIndex("NOTIFICATION_SOUND"));
				String groupNotificationState = cursor.getString(cursor.getColumnIndex("NOTIFICATION_ALERT"));
				String metaData = cursor.getString(cursor.getColumnIndex("OTHER1"));
				String otherData = cursor.getString(cursor.getColumnIndex("OTHER2"));
				// A missing or unknown "ContactStatus" name, or OTHER2 that is not JSON, leaves cs
				// null through the empty catch, and setStatus then receives null.
				com.rensario.encchat.model.contact.ContactStatus cs = null;
				try {
					cs = com.rensario.encchat.model.contact.ContactStatus.valueOf(new JSONObject(otherData).optString("ContactStatus"));
				} catch (Throwable tr) {
				}
				contact.setContactId(suserJID);
				contact.setStarred(isfav);
				contact.setState(resolveContactType(suserJID, contact_Id, req_jid, data, fromMe));
				contact.setStatusMessage(userStatusText);
				contact.setFormattedNumber(userfrmNo);
				contact.setInternalId(smas_id);
				contact.setStatusNote(userEmail);
				contact.setJid(userdisplayname);
				contact.setSynced(!TextUtils.isEmpty(jidBlocked));
				contact.setNormalizedPhone(userNumber);
				contact.setPhoneNumber(contact_Id);
				boolean encrypted = !Validator.equals(encrypt, "0");
				boolean notifsound = !Validator.equals(soundAlert, "0");
				boolean notifAlert = !Validator.equals(groupNotificationState, "0");
				contact.setTrusted(encrypted);
				contact.setOnline(notifsound);
				contact.setVerified(notifAlert);
				contact.setStatus(cs);
				try {
					contact.setLastSeen(Long.parseLong(metaData));
				} catch (NumberFormatException nfe) {
				}
				contactlist.add(contact);

			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		finally {
			closeCursor(cursor);
		}
		return contactlist;
	}

	/**
	 * Sets MASKING_ID of the rows whose JID equals senderId.
	 */
	public void setMaskingId(String senderId, String maskingId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("MASKING_ID", maskingId);

		try {
			db.update("jz_contacts", values, "JID=?",
					new String[] { senderId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the JIDs of request rows of either direction whose DATA is not ''; NULL DATA rows are
	 * excluded too.
	 */
	public ArrayList<String> getRequestJids() {
		Cursor cursor = null;
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<String> requests = new ArrayList<>();
		try {

			String sSB = String.format(" %s != '' ", "DATA");
			String[] columns = new String[] { "JID" };

			cursor = db.query("krypto_request", columns, sSB, null, null, null, null);

			while (cursor.moveToNext()) {
				requests.add(cursor.getString(cursor.getColumnIndex("JID")));
			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}finally {
			closeCursor(cursor);
		}
		return requests;
	}

	/**
	 * True when a request row for the JID was removed; an SQL error reaches the caller.
	 */
	public boolean deleteRequest(String senderid) {
		SQLiteDatabase db = this.getWritableDatabase();

		int deleted = db.delete("krypto_request", "JID=?", new String[]{senderid});

		return deleted > 0;
	}

	/**
	 * Exchanges the content of two contact rows while each keeps its ID: with ID 7 holding JID A
	 * and ID 9 holding JID B, afterwards ID 7 holds B's columns and ID 9 holds A's. c1.getInt(0)
	 * is the ID because the query selects all columns and ID is the first column of jz_contacts. A
	 * JID with no row makes the cursor read throw, and false is returned.
	 */
	public boolean swapContactIds(String srcJid, String targetJid) {

		SQLiteDatabase db = this.getWritableDatabase();
		boolean success = true;
		Cursor c1 = null;
		Cursor c2 = null;
		try {

			 c1 = db.query("jz_contacts", null, "JID=?",new String[]{srcJid},null,null, null);
			 c2 = db.query("jz_contacts", null, "JID=?",new String[]{targetJid},null,null, null);

			c1.moveToFirst();
			c2.moveToFirst();


			ContentValues contentValues = cursorToContentValues(c2);
			ContentValues conentsrc = cursorToContentValues(c1);

			db.update("jz_contacts", contentValues, "ID=?", new String[]{"" + c1.getInt(0)});
			db.update("jz_contacts", conentsrc, "ID=?", new String[]{"" + c2.getInt(0)});

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			closeCursor(c1);
			closeCursor(c2);
		}
		return success;
	}

	/**
	 * One query builds the list. tableA takes one row per sender, with SQLite choosing which row
	 * of each group since no aggregate is used. tableB unions contact names with conference names,
	 * thumbnails and OTHER2 as priority; tableC counts incoming messages with STATUS '' or "00";
	 * tableD gives the REAL_JID sender's name and masking id. Identity-exchange messages are
	 * excluded by MSG_ID and DATA patterns, and rows are ordered by the chosen row's TIMESTAMP,
	 * newest first.
	 */
	public ArrayList<Conversation> getChatList() {

		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Conversation> conversationArrayList = new ArrayList<>();

		String selectMixQuery = "select tableA.id, "
				+ "tableA.sender_jid, tableA.msg_id, tableA.from_me, "
				+ "tableA.status, tableA.data, tableA.timestamp, "
				+ "tableA.MSG_TYPE, tableA.real_jid, "

				+ "tableB.jid, tableB.formattednumber, tableB.contact_id, "
				+ "tableB.status_msg, tableB.display_name, tableB.unseen_msg_count, "
				+ "tableB.imageURL, tableB.photo_ts, tableB.md5hash, "

				+ "tableC.cnt, "
				+ "tableD.realdisplayname, "
				+ "tableB.priority as PRIORITY, "
				+ "tableD.masking_id as MASKING_ID "

				+ "from "

		        // TABLE A

				+ "( select id, sender_jid, msg_id, from_me, status, data, timestamp, MSG_TYPE, real_jid"
				+ " from jz_messages"
				+ " where msg_id not like 'iden_%'"
		        + " and data not like '%\"mt\":\"iden_xchange%'"
				+ "group by jz_messages.sender_jid"
				+ " ) tableA "

				+ "left join "

				// TABLE B

				+ "( select distinct jid, number, formattednumber, "
				+ "contact_id, status_msg, display_name, "
				+ "unseen_msg_count, photo_ts, md5hash, "
				+ "'' as priority, '' as imageURL"
				+ " from jz_contacts "
				+ "union select conferenceid as jid, '', '', '', '', "
				+ " groupname as display_name, '', '', '', other2 as priority, thumbnail_base64 as imageURL"
				+ " from jz_conference"
		        + " ) tableB"
				+ " ON tableA.sender_jid = tableB.jid"

				+ " left join "

				// TABLE C

				+ "( select sender_jid, count(status) as cnt "
				+ "from jz_messages"
				+ " where (status = \"\" OR status = \"00\")"
				+ "and from_me = \"0\" "
				+ "group by jz_messages.sender_jid"
				+ " ) tableC"
				+ " ON tableA.sender_jid = tableC.sender_jid"

				+ " left join "

				// TABLE D

				+ "( select jid, display_name as realdisplayname, "
				+ "masking_id from jz_contacts"
				+ " where length(jid)>0) tableD"
				+ " ON tableA.REAL_JID = tableD.jid"

				+ " group by tableA.sender_jid"
				+ " order by tableA.TIMESTAMP DESC";

		Cursor cursor = db.rawQuery(selectMixQuery, null);
		try {
		int senderIdx = cursor.getColumnIndex("sender_jid");
		int fromMeIdx = cursor.getColumnIndex("from_me");
		int statusIdx = cursor.getColumnIndex("status");
		int dataIdx = cursor.getColumnIndex("data");
		int timestampIdx = cursor.getColumnIndex("timestamp");
		int msgtypeidx = cursor.getColumnIndex("MSG_TYPE");
		int realidx = cursor.getColumnIndex("real_jid");
		int displaynameIdx = cursor.getColumnIndex("display_name");
		int countidx = cursor.getColumnIndex("cnt");
		int maskidx = cursor.getColumnIndex("MASKING_ID");
		int msgIdx = cursor.getColumnIndex("msg_id");
		int picUrlIdx = cursor.getColumnIndex("imageURL");
		if (cursor.moveToFirst()) {
			String sender_jid;
			String from_me;
			String status;
			String data5;
			String timestamp;
			String msgType;
			String realJid;
			String display_name;
			String count;
			String msg_id;
			String maskid;
			String imageUrl;
			do {
				sender_jid = cursor.getString(senderIdx);
				from_me = cursor.getString(fromMeIdx);
				status = cursor.getString(statusIdx);
				data5 = cursor.getString(dataIdx);
				data5 = CipherManager.getInstance().decryptSecured(appContext, data5);

				// The SQL DATA pattern can only match unencrypted text, so the decrypted content
				// is checked again here, and approval messages are skipped.
				if (data5.contains("iden_xchange_approve")) {
					continue;
				}
				timestamp = cursor.getString(timestampIdx);
				msgType = cursor.getString(msgtypeidx);
				realJid = cursor.getString(realidx);
				display_name = cursor.getString(displaynameIdx);
				if (display_name != null) {
					display_name = display_name.replace("_Jid", "").replace("_PNB", "");
				}
				count = cursor.getString(countidx);
				maskid = cursor.getString(maskidx);
				msg_id = cursor.getString(msgIdx);
				imageUrl = cursor.getString(picUrlIdx);
				if(sender_jid != null && !sender_jid.equals("-999")) {
					// An empty name falls back to the masking id from tableD; only conference
					// names are MessageCodec-decoded, because jz_conference keeps GROUPNAME
					// encoded.
					if (Validator.isEmpty(display_name)) display_name = maskid;
					else if (MucHelper.isMucJid(sender_jid)) {
						display_name = MessageCodec.getInstance(appContext).decode(display_name);
					}

					// message type 310 carries locally encrypted content
					if (String.valueOf(310).equals(msgType)) {
						LocalCipher lc = new LocalCipher(appContext, data5, CipherAction.DECRYPT);
						lc.process();
						data5 = lc.getOutput();
					}
					// A row whose name is still empty after the fallback is left out of the list.
					if (Validator.isNotEmpty(display_name)) {
						Message2 msg = new MessageBuilder(
								sender_jid, msg_id, status
						).setContent(data5)
								.setTimestamp(timestamp)
								.setOutgoing("1".equals(from_me))
								.build();
						// Group rows are added only when getGroupChat returns non-null.
						// Contact rows are added only when ContactManager knows the JID.
						if (MucHelper.isMucJid(sender_jid)) {
							msg.setSenderJid(realJid);
							GroupConversation gc = getGroupChat(msg, sender_jid);
							if (gc != null) {
								gc.setUnreadCount(count);
								gc.setDisplayName(imageUrl);
								conversationArrayList.add(gc);
							}
						} else {
							Contact contact = ContactManager.getInstance().findById(sender_jid);
							if (contact != null) {
								ContactConversation cc = new ContactConversation(msg, contact);
								cc.setUnreadCount(count);
								conversationArrayList.add(cc);
							}
						}
					}
				}
			} while (cursor.moveToNext());
		}

		} finally {
			closeCursor(cursor);
		}
		return conversationArrayList;
	}

		/**
		 * Deletes the JID's blocked row; returns true unless an exception occurs, even when
		 * nothing matched.
		 */
		public boolean deleteBlockedContact(String jid) {
			AppLogger.logInfo("DAOutility", "deleteBlockedContact:jid:"+jid);
			SQLiteDatabase db = this.getWritableDatabase();
			boolean deletedContact = true;
			try {

				db.delete("jz_blocked", "JID=?"
						, new String[]{jid});

			} catch (Exception e) {
				deletedContact = false;
				e.printStackTrace();
			}
			return  deletedContact;
		}

	/**
	 * In 'MUC_N%' the underscore is itself a LIKE wildcard, so any single character may stand in
	 * its place. The cursor closed inside the loop on a match is closed again by closeCursor in
	 * finally, which ignores close errors.
	 */
	public boolean hasMucMessage(String sender_id, String msg_id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		boolean exists = false;
		try {
			// Every MUC_N row of the sender is parsed and compared until one matches.
			cursor = db.query("jz_messages", null, "sender_jid = ? AND msg_id LIKE 'MUC_N%'",
					new String[]{sender_id}, null, null, null, null);
			int datax = cursor.getColumnIndex("DATA");

			if (cursor.moveToFirst()) {
				do {
					ChatMessage cm = new ChatMessage(true,cursor.getString(datax),null);
					// A match needs both the message id decoded from DATA and type MUC_NEW_JOIN_CODE.
					if (cm.messageId.equals(msg_id) && cm.getType() == ChatMessage.MUC_NEW_JOIN_CODE) {
						exists = true;
						cursor.close();
						break;
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return exists;

	}

	/**
	 * Creates the twelve tables on first open. Each helper uses IF NOT EXISTS, so dropAllTables
	 * can call this method directly after dropping the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createContactsTable(db);
		createMessagesTable(db);
		createFilesTable(db);
		createBlockedTable(db);
		createUnknownContactsTable(db);
		createConferenceAccountTable(db);
		createConferenceTable(db);
		createKeyringTable(db);
		createRequestTable(db);
		createMucKeyringTable(db);
		createPendingInboxTable(db);
		createOldKeyringTable(db);

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



	}

	/**
	 * Finds the first message of the sender whose MSG_ID starts with "iden_" plus a code chosen
	 * from identity_msg_id: "app" for "iden_xchange_approve", "err" for "iden_xchange_error",
	 * "req" for "iden_xchange_add". When none of the markers is present the pattern is 'iden_%'
	 * and any identity message matches. The sender is escaped with sqlEscapeString because it is
	 * concatenated.
	 */
	public String getIdenMsgId(String senderId, String identity_msg_id) {
		SQLiteDatabase db = getReadableDatabase();
		String msgid = null;

		String mixCompareMsg = "";
		// a later marker takes precedence over an earlier one
		if (identity_msg_id.contains("iden_xchange_approve")) {
			mixCompareMsg = "app";
		}
		if (identity_msg_id.contains("iden_xchange_error")) {
			mixCompareMsg = "err";
		}
		if (identity_msg_id.contains("iden_xchange_add")) {
			mixCompareMsg = "req";
		}

		mixCompareMsg = "SENDER_JID = " + DatabaseUtils.sqlEscapeString(senderId) + " AND MSG_ID like 'iden_" + mixCompareMsg + "%'";
			AppLogger.logInfo("DAOUtility", "getMsgIid_JzMsgData:mixCompareMsg:"+mixCompareMsg);

		Cursor cursor = null;
		try {

		cursor = db.query("jz_messages", null, mixCompareMsg, null, null, null, null);
		int msgidx = cursor.getColumnIndex("MSG_ID");
		if (cursor.moveToFirst()) {
				do {

			msgid = cursor.getString(msgidx);
					break;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			closeCursor(cursor);
		}
		return msgid;

	}

    // Reads and writes the blocked contacts, conference, message, file and contact tables of the local database.

    private static final String BLOCKED_CONTACT_TABLE = "jz_blocked";
    private static final String COLUMN_BLOCKED_JID = "JID";
    private static final String COLUMN_BLOCKED_TIMESTAMP = "TIMESTAMP";

    private static final String CONFERENCE_MEMBERS_TABLE = "jz_conference_account";
    private static final String COLUMN_CONFERENCE_MEMBER_ID = "ID";
    private static final String COLUMN_CONFERENCE_MEMBER_COLOR = "COLORHEX";

    private static final String CONFERENCE_META_TABLE = "jz_conference";
    private static final String COLUMN_CONFERENCE_THUMBNAIL = "THUMBNAIL_BASE64";
    private static final String COLUMN_CONFERENCE_ID = "conferenceid";
    private static final String COLUMN_CONFERENCE_OTHER1 = "OTHER1";

    private static final String FILE_TABLE = "jz_files";
    private static final String COLUMN_FILE_SERVER_NAME = "FILENAME_server";

    private static final String KEYRING_TABLE = "krypto_keyring";

    private static final String MESSAGE_TABLE = "jz_messages";
    /**
     * deleteMessage keeps rows whose STATUS equals this value.
     */
    private static final String MESSAGE_STATUS_SENT = "00";

    private static final String UPDATE_CONTACT_TABLE = "jz_contacts";
    private static final String COLUMN_JID = "JID";
    private static final String COLUMN_DISPLAY_NAME = "DISPLAY_NAME";

    /**
     * Returns every blocked JID mapped to the formatted time insertBlocked stored for it.
     */
    public HashMap<String,String> getBlockedContacts()
    {
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String,String> listblocked = new HashMap<String,String>();

        try {
            cursor = db.rawQuery("select * from "+ BLOCKED_CONTACT_TABLE, null);

            int colXIndex = cursor.getColumnIndex(COLUMN_BLOCKED_JID);
            int colXIndex2 = cursor.getColumnIndex(COLUMN_BLOCKED_TIMESTAMP);
            if (cursor.moveToFirst()) {
                do
                {
                    String jidx = cursor.getString(colXIndex);
                    String timestamp = cursor.getString(colXIndex2);
                    listblocked.put(jidx, timestamp);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return listblocked;
    }
    /**
     * Deletes every jz_contacts row with this JID; returns true unless an exception occurs, even
     * when nothing matched.
     */
    public boolean deleteContactByJid(String jid) {

        boolean b = true;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(UPDATE_CONTACT_TABLE, COLUMN_JID + "=?", new String[]{ jid });


        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        }
        return b;
    }
    /**
     * Returns THUMBNAIL_BASE64 of the first conference row with this id, "" when there is none or
     * on error, and null when the column is NULL. String.valueOf turns a null id into the text
     * "null".
     */
    public String getConferenceThumbnail(String conferenceid)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cc = null;
        String thumbnailBase64 ="";
        try
        {

            String[] columns = new String[]{COLUMN_CONFERENCE_THUMBNAIL};
            String where = COLUMN_CONFERENCE_ID+" = ? ";
            String[] args = new String[]{String.valueOf(conferenceid)};
            cc = db.query(CONFERENCE_META_TABLE, columns, where,args, null, null, null);
            if(cc.getCount()>0)
            {
                cc.moveToFirst();
                thumbnailBase64 = cc.getString(cc.getColumnIndex(COLUMN_CONFERENCE_THUMBNAIL));
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbnailBase64 ="";
        } finally{
            closeCursor(cc);
        }

        return thumbnailBase64;
    }

    /**
     * Returns MSG_ID of the first message from the sender whose stored DATA equals data exactly;
     * both values are escaped with sqlEscapeString because they are concatenated into the clause.
     */
    public String findMessageIdByData(String msisdn,String data) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cc = null;
        String pi = null;
        String whrarg = "SENDER_JID = " + DatabaseUtils.sqlEscapeString(msisdn) + " AND DATA= " + DatabaseUtils.sqlEscapeString(data) + " ";
        AppLogger.logInfo("DAOUtility", "getMsgIid_JzMsgData:mixCompareMsg:" + whrarg);
        try {
        	String table = "jz_messages";
        	cc = db.query(table, null, whrarg, null, null, null, null);
            int idIdx = cc.getColumnIndex("MSG_ID");

            if (cc.moveToFirst()) {
                pi = cc.getString(idIdx);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cc);
        }
        return pi;
    }

    /**
     * Looks up MSG_ID by sender and FILE_ID: ("J", "42") searches FILE_ID "J_42", the form
     * insertMessageAt stores, while an id that already contains an underscore, such as "J_42", is
     * used unchanged.
     */
    public String findMessageIdByFile(String msisdn, String file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cc = null;
        String pi = null;
        // a file id without an underscore gets the sender's jid in front
        String ftr = file_id;
        if(!ftr.contains("_")){ftr = msisdn+"_"+file_id;}
        String[] argswhere = new String[] { msisdn, ftr };
        try {
    		String table = MESSAGE_TABLE;
    		String whrarg = "SENDER_JID = ? AND FILE_ID = ?";
    		cc = db.query(table, null, whrarg, argswhere, null, null, null);
    		int idIdx = cc.getColumnIndex("MSG_ID");
            if (cc.moveToFirst()) {
                pi = cc.getString(idIdx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cc);
        }
        return pi;
    }

    /**
     * Returns {ID, COLORHEX} pairs of the conference's member rows ordered by ID, the shape
     * updateConferenceColors accepts. The id is used as given, without the suffix getGroupMembers
     * adds.
     */
    public ArrayList<String[]> getConferenceAccounts(String conferenceid)
    {
        ArrayList<String[]> senderList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cc = null;

        try
        {
            String[] columns = {COLUMN_CONFERENCE_MEMBER_ID, COLUMN_CONFERENCE_MEMBER_COLOR};
            String where = COLUMN_CONFERENCE_ID+" = ?";
            String[] args = new String[]{conferenceid};
            cc = db.query(CONFERENCE_MEMBERS_TABLE, columns, where,args, null, null, COLUMN_CONFERENCE_MEMBER_ID);
            if(cc!=null)
            {
                if(cc.moveToFirst())
                {
                    do{
                        String col1 = cc.getString(0);
                        String col2 = cc.getString(1);
                        String[] sender = new String[]{col1,col2};

                        senderList.add(sender);
                    }while(cc.moveToNext());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeCursor(cc);
        }
        return senderList;
    }

	/**
	 * Removes unknown-contact rows whose JID also exists in jz_contacts, so no JID stays listed as
	 * both known and unknown.
	 */
	public void deleteOrphanUnknownContacts()
	{
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "delete from jz_contacts_unknown where exists (select 1 from jz_contacts where jz_contacts.jid = jz_contacts_unknown.jid)";

        try
        {
            db.execSQL(sql);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * Returns every jz_contacts_unknown row as an UpdateCheck of JID, display name, STATUS,
	 * TIMESTAMP and OTHERS.
	 */
	public List<UpdateCheck> getUnknownContacts()
	{
        Cursor cursor = null;

		SQLiteDatabase db = this.getReadableDatabase();
    	List<UpdateCheck> unknownList = new ArrayList<>();

    		try {
    			cursor = db.rawQuery("select * from jz_contacts_unknown", null);

    			int colXIndex = cursor.getColumnIndex(COLUMN_JID);
    			int colXIndex2 = cursor.getColumnIndex(COLUMN_DISPLAY_NAME);
    			int colXIndex3 = cursor.getColumnIndex("STATUS");
    			int colXIndex4 = cursor.getColumnIndex("TIMESTAMP");
    			int colXIndex5 = cursor.getColumnIndex("OTHERS");
    			if (cursor.moveToFirst()) {
    				do 
    				{
    					String jidx = cursor.getString(colXIndex);
    					String nm = cursor.getString(colXIndex2);
    					String stat = cursor.getString(colXIndex3);
    					String timestamp = cursor.getString(colXIndex4);
    					String others = cursor.getString(colXIndex5);
    					UpdateCheck unknown = new UpdateCheck(jidx, nm, stat, timestamp, others);
    					unknownList.add(unknown);
    				}
    				while (cursor.moveToNext());
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			closeCursor(cursor);
    		}

		return unknownList;
	}
	/**
	 * Marks the conference with OTHER1 "DELETE" instead of removing its row; resetConferenceOther
	 * clears the mark. Returns the updated count as text.
	 */
	public String markConferenceDeleted(String conferenceid) 
	{
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        cv.put(COLUMN_CONFERENCE_OTHER1, "DELETE");

        long i = 0;

        try 
        {
        	String where = COLUMN_CONFERENCE_ID + " = ?";
        	
            i = db.update(CONFERENCE_META_TABLE, cv, where, new String[]{ conferenceid });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return i+"" ;
    }
	/**
	 * Returns the numeric ID, as text, of the first row matching sender and MSG_ID, or null; this
	 * is the value the five-argument updateMessageStatus matches against ID. Both values are
	 * escaped because they are concatenated.
	 */
	public String findRowIdByMessage(String msisdn, String msgId)
	{  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cc = null;
        String rowId = null; 
        String table = MESSAGE_TABLE;
        String whrarg = "" + "SENDER_JID" +   " =" +
    	   						DatabaseUtils.sqlEscapeString(msisdn) +
    	   			  " AND " + "MSG_ID" + " = " +
    	   						DatabaseUtils.sqlEscapeString(msgId);
        try {
                        	         
            cc = db.query(table, null, whrarg, null, null, null, null);
            
            int idIdx = cc.getColumnIndex("ID");
            
            //found  
            if (cc.moveToFirst()) {
            	
            	rowId = cc.getString(idIdx);
            	
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            closeCursor(cc);
        }
        return rowId;
	}

	/**
	 * Same rows as getUnknownContacts, keyed by JID; the map key and the UpdateCheck's JID are
	 * read from the same column.
	 */
	public HashMap<String, UpdateCheck> getUnknownContactMap()
    {
        Cursor c = null;

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, UpdateCheck> unknownMap = new HashMap<String, UpdateCheck>();

        try
        {
            String sql = "select * from jz_contacts_unknown";
            c = db.rawQuery(sql, null);

            int xIndex = c.getColumnIndex(COLUMN_JID);
            int xIndex2 = c.getColumnIndex(COLUMN_DISPLAY_NAME);
            int xIndex3 = c.getColumnIndex("STATUS");
            int xIndex4 = c.getColumnIndex("TIMESTAMP");
            int xIndex5 = c.getColumnIndex("OTHERS");

            if (c.moveToFirst())
            {
                do
                {
                    String jid = c.getString(xIndex);
                    String big_jid = c.getString(xIndex);

                    String name = c.getString(xIndex2);
                    String stat = c.getString(xIndex3);
                    String timestamp = c.getString(xIndex4);
                    String others = c.getString(xIndex5);

                    UpdateCheck unknown = new UpdateCheck(jid, name, stat, timestamp, others);
                    unknownMap.put(big_jid, unknown);
                }
                while (c.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeCursor(c);
        }

        return unknownMap;
    }
	/**
	 * Sets STATUS on every row with this MSG_ID without the "03" guard of the four-argument
	 * overload; returns the count.
	 */
	public int updateMessageStatus(String msgid, String status) {
		AppLogger.logInfo("DAOutility", "updateDeliverMsgDataDoProcessRead:" + msgid + ":" + status);
		SQLiteDatabase db = this.getWritableDatabase();		
		ContentValues cv = new ContentValues();
		
		cv.put("STATUS", status);
		int i = 0;
		try 
		{
			String where = "MSG_ID" + "=?";	
			i = db.update(MESSAGE_TABLE, cv, where, new String[]{ msgid });
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return i;
	}

    /**
     * Sets OTHER1 back to NULL, undoing markConferenceDeleted; returns the count as text.
     */
    public String resetConferenceOther(String conferenceid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_CONFERENCE_OTHER1, (String) null);

        long i = 0;

        try
        {
            String where = COLUMN_CONFERENCE_ID + " = ?";

            i = db.update(CONFERENCE_META_TABLE, cv, where, new String[]{ conferenceid });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return i+"" ;
    }
	/**
	 * Lists contacts with a formatted number and contact id and no krypto_request row, one per
	 * FORMATTEDNUMBER, sorted by DISPLAY_NAME, with "_Jid" and "_PNB" stripped. It also deletes
	 * duplicates: when a row's JID was seen in an earlier row, the new map is removed from the
	 * result and that row is deleted by ID. A NULL DISPLAY_NAME throws at replace, and the catch
	 * ends the scan.
	 */
	public ArrayList<HashMap<String, String>> getContactList()
	{
        Cursor cursor = null;

		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<HashMap<String, String>> mycontactlist = new ArrayList<HashMap<String, String>>();
	
		ArrayList<String> clearedList = new ArrayList<String>();
			
			try 
			{
			
				String sql = "select ID,JID,NUMBER,DISPLAY_NAME,MASKING_ID,STATUS_MSG from "+ UPDATE_CONTACT_TABLE 
							+ " "
							+ " where FORMATTEDNUMBER <>'' AND CONTACT_ID <>'' AND JID not in "
							+ " ( "
							+ " select JID  from krypto_request  "
							+ ") GROUP BY FORMATTEDNUMBER ORDER BY DISPLAY_NAME";
			
				cursor = db.rawQuery(sql, null);
				
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
			
						String id = cursor.getString(cursor.getColumnIndex("ID"));
				        String jid = cursor.getString(cursor.getColumnIndex("JID"));
				        String statusmsg = cursor.getString(cursor.getColumnIndex("STATUS_MSG"));
		                String nb = cursor.getString(cursor.getColumnIndex("NUMBER"));
		                String dn = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
		                dn = dn.replace("_Jid", "");
		                dn = dn.replace("_PNB", "");
		                String mx = cursor.getString(cursor.getColumnIndex("MASKING_ID"));
			        
			        	map.put("JID", jid);
			        	map.put("NUMBER", nb);
			        	
			        	if(dn!=null && dn.length()>0)
			        	{
			        		map.put(COLUMN_DISPLAY_NAME, dn);
			        	}
			        	else
			        	{
			        		map.put(COLUMN_DISPLAY_NAME, mx);
			        	}
			        	
			        	if(statusmsg!=null && statusmsg.length()>0)
			        	{
			        		map.put("STATUS_MSG", statusmsg);
			        	}
			        	else
			        	{
			        		map.put("STATUS_MSG", "");
			        	}
			        	
			        	map.put("MASKING_ID", mx);
			        	
			        	mycontactlist.add(map);

				    	// a jid seen before is a duplicate: drop it from the list and delete its row
				    	for (int i = 0; i < clearedList.size(); i++) {
				    		if (clearedList.get(i).equals(jid)) {				    			
				    			mycontactlist.remove(map);
				    			
				    			this.deleteContactById(id);
				    			
				    			break;
				        	}
				        }
				
				    	// Only non-empty JIDs are remembered, so rows without a JID are never
				    	// treated as duplicates.
				    	if (!Validator.isEmpty(jid)) {
				    		clearedList.add(jid);
					
				    	}
					}
					while (cursor.moveToNext());
				}
					
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			finally 
			{
				closeCursor(cursor);
			}

		return mycontactlist;
	}
	
	/**
	 * The arguments are bound in the order MSG_ID, then SENDER_JID, the reverse of the parameter
	 * order.
	 */
	public int deleteMessage(String senderJid, String msgId) {
        // Deletes the message only when its STATUS is not "00"; rows with NULL STATUS are kept as
        // well, because NULL <> '00' is not true. Returns the number deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0 ;
        try 
        {
        	 String where = "MSG_ID" + "=? AND " + "SENDER_JID" + " =? AND STATUS <> '"+MESSAGE_STATUS_SENT+"'";
        	
        	 i = db.delete(MESSAGE_TABLE, where, new String[]{ msgId, senderJid });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * The empty WHERE string deletes every krypto_keyring row.
     */
    public void clearKeyring() {
    	 SQLiteDatabase db = this.getWritableDatabase();
    	 
         try 
         {
             db.delete(KEYRING_TABLE, "", null);
    
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
    
    /**
     * Deletes rows whose FILE_ID ends with file_id through LIKE '%' + file_id: "42" removes "J_42"
     * and also "J_142", and '_' or '%' inside file_id act as wildcards.
     */
    public void  deleteFilesById(String file_id) {
   	 SQLiteDatabase db = this.getWritableDatabase();
   	 
        try 
        {
        	db.delete(FILE_TABLE, " FILE_ID  LIKE ?", new String[]{ "%" + file_id });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
	/**
	 * Deletes the rows with this exact server file name and returns the count.
	 */
	public int deleteFileByServerName(String filenameserver) 
	{
		int i = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try 
        {
        	i = db.delete(FILE_TABLE, " "+COLUMN_FILE_SERVER_NAME+"  = ?", new String[]{ filenameserver });
		} 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
		
		return i;
	}
    /**
     * Same join as getContact for all contacts, keeping only rows whose request DATA differs from
     * "SMS"; contacts without a request row are dropped as well, since NULL != "SMS" is not true.
     * SQLite reads the double-quoted "SMS" and "Y" as string literals because no column has those
     * names.
     */
    public ContactList getContactsWithKeys()
    {
        ContactList contacts = new ContactList();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = null;

        try {
            c = db.rawQuery("SELECT jz_contacts.JID as JID, "+
                            " jz_contacts.DISPLAY_NAME as NAME, "+
                            " jz_contacts.MASKING_ID as MASKINGID, "+
                            " jz_contacts.STATUS_MSG as USER_STATUS, "+
                            " jz_contacts.FORMATTEDNUMBER as MSISDN, "+
                            " tableKeyring.PUBKEY_EXP as PUBKEY1_EXP, "+
                            " tableKeyring.PUBKEY_MOD as PUBKEY1_MOD, "+
                            " tableKeyring.PUBKEY2_EXP, "+
                            " tableKeyring.PUBKEY2_MOD, "+
                            " tableKeyring.PUBKEY3_EXP, "+
                            " tableKeyring.PUBKEY3_MOD, "+
                            " tableKeyring.PUBKEY_VER, "+
                            " tableRequest.DATA as DATA, "+
                            " tableRequest.FROMME as FROMME, "+
                            " tableBlocked.BLOCKED as BLOCKED "+
                            " FROM jz_contacts " +

                            " left join "+

                            " (SELECT JID as keyringJID, PUBKEY_EXP, PUBKEY_MOD, PUBKEY2_EXP, PUBKEY2_MOD, "+
                            " PUBKEY3_EXP, PUBKEY3_MOD, PUBKEY_VER FROM krypto_keyring) "+
                            " tableKeyring "+
                            " ON JID = tableKeyring.keyringJID "+

                            " left join "+

                            " (SELECT JID as requestJID, DATA, FROMME FROM krypto_request) "+
                            " tableRequest "+
                            " ON JID = tableRequest.requestJID "+

                            " left join "+

                            " (SELECT JID as blockJID, \"Y\" as BLOCKED FROM jz_blocked) "+
                            " tableBlocked "+
                            " ON JID = tableBlocked.blockJID "+

                            " where tableRequest.DATA != \"SMS\"", null);

            if(c!=null) {
                while (c.moveToNext()) {
                    ContactRecord contact = new ContactRecord();

                    String jid = c.getString(c.getColumnIndex("JID"));
                    String maskingId = c.getString(c.getColumnIndex("MASKINGID"));
                    String userStatus = c.getString(c.getColumnIndex("USER_STATUS"));
                    String msisdn = c.getString(c.getColumnIndex("MSISDN"));
                    String pk1exp = c.getString(c.getColumnIndex("PUBKEY1_EXP"));
                    String pk1mod = c.getString(c.getColumnIndex("PUBKEY1_MOD"));
                    String pk2exp = c.getString(c.getColumnIndex("PUBKEY2_EXP"));
                    String pk2mod = c.getString(c.getColumnIndex("PUBKEY2_MOD"));
                    String pk3exp = c.getString(c.getColumnIndex("PUBKEY3_EXP"));
                    String pk3mod = c.getString(c.getColumnIndex("PUBKEY3_MOD"));
                    String kv = c.getString(c.getColumnIndex("PUBKEY_VER"));
                    String blocked = c.getString(c.getColumnIndex("BLOCKED"));
                    String name = c.getString(c.getColumnIndex("NAME"));
                    String requestContent = c.getString(c.getColumnIndex("DATA"));
                    String fromMe = c.getString(c.getColumnIndex("FROMME"));

                    contact.setBlocked(blocked!=null);
                    contact.setRequestContent(requestContent);
                    contact.setJid(jid);
                    contact.setUserStatus(userStatus);
                    contact.setMaskingId(maskingId);
                    contact.setName(name);
                    contact.setMsisdn(msisdn);
                    contact.setPk1Exp(pk1exp);
                    contact.setPk1Mod(pk1mod);
                    contact.setPk2Exp(pk2exp);
                    contact.setPk2Mod(pk2mod);
                    contact.setPk3Exp(pk3exp);
                    contact.setPk3Mod(pk3mod);
                    contact.setKeyVersion(kv);
                    contact.setStatus(resolveContactStatus(requestContent, "Y".equalsIgnoreCase(fromMe), pk3exp));
                    contact.ensureDefaults();

                    contacts.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeCursor(c);
        }

        return contacts;
    }






	/**
	 * conversationId is used as the table name, so it must name a table with the jz_messages
	 * columns. Returns own messages (FROM_ME '1') with the given STATUS whose decoded ChatMessage
	 * type is in the listed set. MSG_ID loses "iden_app", "iden_err" and "iden_req", so
	 * "iden_app42" is returned as "42", and ENCRYPT is "true" for type 310 rows.
	 */
	public ArrayList<HashMap<String, String>> getPendingMessages(String conversationId, String status) {
		AppLogger.logInfo(TAG, "======getPendingMsg===== ");
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		Cursor cursor = null;
		try {
			cursor = db.query(conversationId, null, "FROM_ME = '1' AND STATUS = ?", new String[]{status}, null, null, null);
			int COL_ID = cursor.getColumnIndex("ID");
			int COL_SENDER_JID = cursor.getColumnIndex("SENDER_JID");
			int COL_STATUS = cursor.getColumnIndex("STATUS");
			int COL_FROM_ME = cursor.getColumnIndex("FROM_ME");
			int COL_MSG = cursor.getColumnIndex("MSG_ID");
			int COL_DATA = cursor.getColumnIndex("DATA");
			int COL_TIMESTAMP = cursor.getColumnIndex("TIMESTAMP");
			int COL_ENCRYPT = cursor.getColumnIndex("MSG_TYPE");
			int COL_FILE_ID = cursor.getColumnIndex("FILE_ID");

			if (cursor.moveToFirst()) {
				do {
					String conversationId_dbresult = cursor.getString(COL_ID);
					String sender_jid = cursor.getString(COL_SENDER_JID);
					String msg_id = cursor.getString(COL_MSG);
					String fromMe = cursor.getString(COL_FROM_ME);
					String status_current = cursor.getString(COL_STATUS);
					String data = cursor.getString(COL_DATA);
					data = CipherManager.getInstance().decryptSecured(appContext, data);

					String timestamp = cursor.getString(COL_TIMESTAMP);
					String msg_type = cursor.getString(COL_ENCRYPT);
					String file_id = cursor.getString(COL_FILE_ID);
					AppLogger.logInfo(TAG, "getPendingMsg STATUS :" + status_current);
					
					// Data of messages with type 310 is encrypted once more; decrypt it
					if(msg_type != null && msg_type.equals("310")){
						LocalCipher cipher = new LocalCipher(appContext, data, CipherAction.DECRYPT);
						cipher.reset();
						data = cipher.getOutput();
					}
					
					ChatMessage message = new ChatMessage(true, data, null);
					AppLogger.logInfo(TAG, "getPendingMsg getMode :" +message.getType());
					// Only these message types are returned as pending
					switch (message.getType()) {
						case ChatMessage.TEXT_CODE:
						case ChatMessage.NDG_CODE:
						case ChatMessage.BRO_CODE:
						case ChatMessage.IMG_CODE:
						case ChatMessage.LOCATION_CODE:
						case ChatMessage.VCARD_CODE:
						case ChatMessage.AUDIO_CODE:
						case ChatMessage.VIDEO_CODE:
						case ChatMessage.SKETCH_CODE:
						case ChatMessage.BROADCAST_LOCATION_CODE:
						case ChatMessage.BROADCAST_VCARD_CODE:
						case ChatMessage.DIRECT_DOWNLOAD_CODE:
						case ChatMessage.DDL_BG_CODE:
						case ChatMessage.DDL_HS_CODE:
						case ChatMessage.IDEN_XCHANGE_ADD_CODE:
						case ChatMessage.IDEN_XCHANGE_ERROR_CODE:
						case ChatMessage.IDEN_XCHANGE_APPROVE_CODE:
						case ChatMessage.IMG_LIST_CODE:
						case ChatMessage.AUDIO_LIST_CODE:
						case ChatMessage.VIDEO_C_CODE:
						case ChatMessage.VIDEO_LIST_CODE:
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ID", conversationId_dbresult);
							map.put("SENDER_JID", sender_jid);
							map.put("MSG_ID", msg_id.replace("iden_app", "").replace("iden_err", "").replace("iden_req", ""));
							map.put("FROM_ME", fromMe);
							map.put("STATUS", status_current);
							map.put("DATA", data);
							map.put("TIMESTAMP", timestamp);
							map.put("MSG_TYPE", msg_type);
							map.put("FILE_ID", file_id);
							map.put("ENCRYPT",	"" + (msg_type != null && msg_type.equals("310")));
							result.add(map);
							break;
						default:
							break;
	
					}
					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return result;
	}
	/**
	 * Deletes the file rows with the given original file name.
	 * @param filenameOriginal original file name
	 * @return number of deleted rows
	 */
	public int deleteFileByOriginalName(String filenameOriginal){
		SQLiteDatabase db = getWritableDatabase();
		int count=0;
		try{
			
			count = db.delete("jz_files", " FILENAME_ORI  = ?", new String[]{filenameOriginal});
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}
		

	/**
	 * Drops every table and creates them again.
	 */
	public void dropAllTables() {
		// Each DROP requires its table to exist. onCreate then rebuilds all twelve tables with the
		// current schema, so every stored row is gone afterwards.
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL("DROP TABLE jz_conference_account");
		db.execSQL("DROP TABLE jz_blocked");
		db.execSQL("DROP TABLE jz_conference");
		db.execSQL("DROP TABLE jz_contacts");
		db.execSQL("DROP TABLE jz_contacts_unknown");
		db.execSQL("DROP TABLE muc_krypto_keyring");
		db.execSQL("DROP TABLE jz_files");
		db.execSQL("DROP TABLE jz_messages");
		db.execSQL("DROP TABLE krypto_keyring");
		db.execSQL("DROP TABLE krypto_request");
		db.execSQL("DROP TABLE PendingInbox");
		db.execSQL("DROP TABLE old_krypto_keyring");


		onCreate(db);
	}
	
	/**
	 * Adds an unknown contact with the current time and no OTHERS value; a duplicate JID makes
	 * insertOrThrow raise, which is logged. addUnknownContact checks for the row first and also
	 * stores OTHERS.
	 */
	public void insertUnknownContact(String jid, String displayName) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("JID", jid);
			values.put("DISPLAY_NAME", displayName);
			values.put("TIMESTAMP", TimeStampFormatter.getInstance().nowAsDateTime());
			db.insertOrThrow("jz_contacts_unknown", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the TIMESTAMP of the oldest row (lowest ID) with this server name converted by
	 * TimeStampFormatter.dbStringToMillis, or -1 when there is no row or the lookup fails.
	 */
	public long getFileTimestamp(String filename) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("jz_files", null, " FILENAME_server = ? ", new String[]{filename}, null, null, "ID ASC");
			int COL_TIMESTAMP = cursor.getColumnIndex("TIMESTAMP");
			
			if (cursor.moveToFirst()) {
				String timestamp = cursor.getString(COL_TIMESTAMP);
				return TimeStampFormatter.getInstance().dbStringToMillis(timestamp);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		
		return -1;
	}

	/**
	 * Loads a group key: with a version it matches that version, and with a null version it takes
	 * the newest row by DATETIME, ordered as text. The stored GROUPAESKEY is decrypted with
	 * appContext and the member JSON parsed into a new MucKeyObject; null when nothing matches or
	 * an error occurs.
	 */
	public MucKeyObject getMucKey(String mucKey_id, String mucKey_version) {
		Cursor cursor = null;
		MucKeyObject mucKeyObj = null;
		AppLogger.logInfo("DAOutility", "getMucKeyObject_mucJid_version:" + mucKey_id+":"+mucKey_version);
		SQLiteDatabase db = getWritableDatabase();
		try {
			String whereClause = " MUCJID = ? AND MUCKEYVERSION = ?";
			String[] whereArgs = new String[]{mucKey_id, mucKey_version};
			if(mucKey_version==null){
				whereClause = " MUCJID = ? ";
				whereArgs = new String[]{mucKey_id};
			}
			cursor = db.query("muc_krypto_keyring", null, whereClause,
					whereArgs, null, null, "DATETIME DESC");
			int COL_MUC_KEY_VERSION = cursor.getColumnIndex("MUCKEYVERSION");
			int COL_GROUP_AES_KEY = cursor
					.getColumnIndex("GROUPAESKEY");
			int COL_MEMBER_KEY_JSON = cursor
					.getColumnIndex("MEMBERKEYJSON");

			if (cursor.moveToFirst()) {

				String mucKeyVersionColumnArgs = cursor.getString(COL_MUC_KEY_VERSION);
				String encryppted_Muckey = cursor.getString(COL_GROUP_AES_KEY);
				String memberkeyJson = cursor.getString(COL_MEMBER_KEY_JSON);
				AppLogger.logInfo(TAG, "getMucKeyObject_mucJid_version:" + mucKey_id+":"+mucKeyVersionColumnArgs);
				// The object takes the requested id and the version read from the row, so a lookup
				// with a null version still returns the stored version.
				mucKeyObj = new MucKeyObject(mucKey_id,mucKeyVersionColumnArgs);
				mucKeyObj.decryptKey(appContext, encryppted_Muckey);
				mucKeyObj.parseJson(memberkeyJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return mucKeyObj;

	}


	/**
	 * Returns every file row as a map plus DISPLAY_NAME taken from the title of the
	 * ConversationListManager conversation for the file's JID. If that lookup throws or yields
	 * null, the exception is logged and the list ends with the rows built before it.
	 */
	public ArrayList<HashMap<String, String>> getAllFiles() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		Cursor cursor = null;
		try {
			cursor = db.query("jz_files", null, null, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					String ID = cursor.getString(cursor.getColumnIndex("ID"));
					String JID = cursor.getString(cursor.getColumnIndex("JID"));
					String FILE_ID = cursor.getString(cursor.getColumnIndex("FILE_ID"));
					String TYPE = cursor.getString(cursor.getColumnIndex("TYPE"));
					String FILENAME_ORI = cursor.getString(cursor.getColumnIndex("FILENAME_ORI"));
					String FILENAME_SYS = cursor.getString(cursor.getColumnIndex("FILENAME_SYS"));
					String FILEPATH_SYS = cursor.getString(cursor.getColumnIndex("FILEPATH_SYS"));
					String ConversationNAME = ConversationListManager.getInstance().findConversationById(JID).getTitle();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ID", ID);
					map.put("JID", JID);
					map.put("FILE_ID", FILE_ID);
					map.put("TYPE", TYPE);
					map.put("FILENAME_ORI", FILENAME_ORI);
					map.put("FILENAME_SYS", FILENAME_SYS);
					map.put("FILEPATH_SYS", FILEPATH_SYS);
					map.put("DISPLAY_NAME", ConversationNAME);

					result.add(map);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		} finally {
			closeCursor(cursor);
		}

		return result;
	}


	/**
	 * Returns FILENAME_SYS of the first row whose download URL equals url, or null.
	 */
	public String getFileNameByUrl(String url) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		try {
			cursor = db.query("jz_files", null, " DOWNLOAD_URL_server = ?", new String[]{url}, null, null, null);
			int COL_FILENAME_SYS = cursor.getColumnIndex("FILENAME_SYS");
			if (cursor.moveToFirst()) {
				return cursor.getString(COL_FILENAME_SYS);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		
		return null;
	}
	
	/**
	 * Returns the stored parts of one (MRN, MSISDN_HASH) group as SmsRecords ordered by PART_NO as
	 * text, so "10" sorts before "2". The SmsRecord constructor takes the values in table column
	 * order, with CREATED_TIME before MSGID and PROCESS_ACK.
	 */
	public ArrayList<SmsRecord> getPendingInboxParts(String mrn, String msisdnHash) {
		ArrayList<SmsRecord> smsPartList = new ArrayList<SmsRecord>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("PendingInbox", null, "MRN = ? and MSISDN_HASH = ?",
					new String[]{mrn,msisdnHash}, null, null, "PART_NO ASC");
			if (cursor != null) {

				int COL_ID = cursor.getColumnIndex("ID");
				int COL_MRN = cursor.getColumnIndex("MRN");
				int COL_MESSAGE_TS = cursor.getColumnIndex("MESSAGE_TS");
				int COL_TOTAL_PART = cursor.getColumnIndex("TOTAL_PART");
				int COL_PART_NO = cursor.getColumnIndex("PART_NO");
				int COL_MSISDN = cursor.getColumnIndex("MSISDN");
				int COL_MSISDN_HASH = cursor.getColumnIndex("MSISDN_HASH");
				int COL_ACTION = cursor.getColumnIndex("ACTION");
				int COL_MSGID = cursor.getColumnIndex("MSGID");
				int COL_PROCESS_ACK = cursor.getColumnIndex("PROCESS_ACK");
				int COL_DATA = cursor.getColumnIndex("DATA");
				int COL_CREATED_TIME = cursor.getColumnIndex("CREATED_TIME");
				int COL_OTHER1 = cursor.getColumnIndex("OTHER1");
				int COL_OTHER2 = cursor.getColumnIndex("OTHER2");
				int COL_OTHER3 = cursor.getColumnIndex("OTHER3");

				if (cursor.moveToFirst()) {

					do {
						String id = cursor.getString(COL_ID);
						String columnMrn = cursor.getString(COL_MRN);
						String columnMessageTs = cursor.getString(COL_MESSAGE_TS);
						String totalPart = cursor.getString(COL_TOTAL_PART);
						String partNo = cursor.getString(COL_PART_NO);
						String msisdn = cursor.getString(COL_MSISDN);
						String columnMsisdnHash = cursor.getString(COL_MSISDN_HASH);
						String action = cursor.getString(COL_ACTION);
						String msgId = cursor.getString(COL_MSGID);
						String processAck = cursor.getString(COL_PROCESS_ACK);
						String data = cursor.getString(COL_DATA);
						String createdTime = cursor.getString(COL_CREATED_TIME);
						String other1 = cursor.getString(COL_OTHER1);
						String other2 = cursor.getString(COL_OTHER2);
						String other3 = cursor.getString(COL_OTHER3);
						
						SmsRecord smsRecord = new SmsRecord(id, columnMrn, columnMessageTs, totalPart, partNo, msisdn, columnMsisdnHash, action, createdTime, msgId, processAck, data, other1, other2, other3);

						smsPartList.add(smsRecord);

					} while (cursor.moveToNext());

				}

			}

		} catch (Exception e) {
			AppLogger.logError(TAG, "getDataFromPendingInbox:e:" + e);
		} finally {
			closeCursor(cursor);
		}
		return smsPartList;
	}
	/**
	 * True when jz_messages has at least one row, false when it is empty or the query fails.
	 */
	public boolean hasMessages() {
		Cursor cursor = null;
		boolean success = false;
		SQLiteDatabase db = getWritableDatabase();
		try {
			String sql = "SELECT * FROM jz_messages";
			cursor = db.rawQuery(sql, null);
			return  cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return success;
	}

	/**
	 * Sets TIMESTAMP of the rows with this FILENAME_SYS to the current formatted time, the column
	 * getFileRecords and getJzFiles order by; returns the count as text.
	 */
	public String updateFileTimestamp(String filenameSystem) {
		String rowAffected = null;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("TIMESTAMP", TimeStampFormatter.getInstance().nowAsDateTime());
		long effectedRows = 0;
		try {
			effectedRows = db.update("jz_files", values, "FILENAME_SYS=?", new String[]{filenameSystem});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(effectedRows!=-1){
			rowAffected = effectedRows + "";
		}
		
		return rowAffected;
	}
	
	
	/**
	 * Returns each jz_conference row as a Conference of id and GROUPNAME exactly as stored,
	 * without MessageCodec decoding.
	 */
	public ArrayList<Conference> getConferencesWithNames() {
		ArrayList<Conference> conferenceList =  new ArrayList<Conference>();
		
		SQLiteDatabase db = getReadableDatabase();
		String [] fields = new String[]{"CONFERENCEID","GROUPNAME"};
		
		Cursor cursor = null;
		try {
			cursor = db.query("jz_conference", fields, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				do {
					String conferenceid = cursor.getString(cursor.getColumnIndex("CONFERENCEID"));
					String groupname = cursor.getString(cursor.getColumnIndex("GROUPNAME"));
					
					Conference conference = new Conference(conferenceid, groupname);
							
					conferenceList.add(conference);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		} finally {
			closeCursor(cursor);
		}
		
		return conferenceList;
	}
		
	/**
	 * Deletes every stored part of the (MRN, MSISDN_HASH) group at once, not a single part; errors
	 * are printed.
	 */
	public void deletePendingInboxPart( String mrn, String msisdnHash) {
		AppLogger.logInfo(TAG, "deleteData:" +mrn+":"+msisdnHash);
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete("PendingInbox", "MRN = ? AND MSISDN_HASH = ?", new String[]{mrn, msisdnHash});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
