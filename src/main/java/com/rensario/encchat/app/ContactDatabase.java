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

public class ContactDatabase extends SQLiteOpenHelper   
{
    
    /**
     * Holds the name of the third spare column in jz_contacts. It is set in the constructor so it
     * exists before createContactsTable uses it.
     */
    private final String otherColumn3;
    private final String thumbnailBase64Column;
    
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases that already exist.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MessageData"; // Database Name
    
    private static final String TAG = ContactDatabase.class.getSimpleName();
    
    private static ContactDatabase instance;     
    private static Context appContext;
    
    
    /**
     * Returns each JID that occurs on more than one contact row, once per JID. count(JID) skips
     * NULLs, so contacts without a JID are never reported. jz_contacts does not make JID unique,
     * which is what allows these repeats.
     */
    private ArrayList<String> getDuplicateContactJids()
    {
        SQLiteDatabase db        =   this.getReadableDatabase();
        ArrayList<String> jids   =   new ArrayList<String>();
        
        Cursor cursor = null;
        try
        {
            // Only the grouped JID column is read; the count column exists only to filter the
            // groups.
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
     * Returns one entry per message, so the same sender appears as many times as it has messages.
     * Only values containing "@" are kept.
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
     * This sets the same preference flag that needsSetup reads, so after this call needsSetup
     * returns false.
     */
    private void resetPreferences()
    {
        AppPreferences prefs = AppPreferences.initInstance(KryptoApplication.getInstance());
        prefs.markMessageTimestampMigrated();
    }
    
    private boolean needsSetup()
    {
        AppPreferences prefs = AppPreferences.initInstance(KryptoApplication.getInstance());
        return !prefs.isMessageTimestampMigrated();
    }
    
    /**
     * Returns one shared helper bound to the application context, so no Activity context is held
     * by the static field.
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
    private ContactDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        otherColumn3 = "OTHER3";
        thumbnailBase64Column = "THUMBNAIL_BASE64";
    }

    /**
     * A non-empty JID always wins over the display name, so masking only matters when a JID
     * exists. Null and empty strings are treated alike.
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
     * Errors while closing are ignored, so this can always be called from a finally block.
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
     * Like the other create methods, IF NOT EXISTS lets this run again without error. It never
     * adds columns to a table that already exists.
     */
    private void createOldKeyringTable(SQLiteDatabase db)
    {
        String OLD_KEY_KRYPTO_KEYRING_TABLE = "CREATE TABLE IF NOT EXISTS old_krypto_keyring (ID VARCHAR,NAME VARCHAR,MSISDN VARCHAR,OTHER1 VARCHAR,OTHER2 VARCHAR,OTHER3 VARCHAR);";

        db.execSQL(OLD_KEY_KRYPTO_KEYRING_TABLE);
    }
    
    private void deleteContact(String jid)
    {
        SQLiteDatabase contactDb = this.getReadableDatabase();
        
        try
        {
            // Only rows whose NUMBER is exactly the empty string are removed. Rows with a NULL
            // number, or with any number, keep the same JID.
            contactDb.execSQL("delete from jz_contacts  where NUMBER = '' and JID = ?", new Object[] { jid });
        }
        catch (Exception ex)
        {
            AppLogger.logException(TAG, ex);
            ex.printStackTrace();
        } 
    }
    
    /**
     * Copies every jz_contacts column except ID as a string, whatever its stored type. Each name
     * must be present in the cursor, or getColumnIndex gives -1 and reading the value fails. The
     * list must be kept in step with createContactsTable.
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
     * Only non-null, non-empty fields are written, so passing an empty string never clears a
     * stored key. If the object has no such field, the values are empty and SQLiteDatabase.update
     * throws IllegalArgumentException, which is not caught here. When no row has this JID, nothing
     * changes and no row is inserted.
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
     * The jid only selects the row. The display name feeds the hash but is not itself written. The
     * notification flags are reset to "1" on every call.
     */
    private void updateContact(String jid, String number, String formattedNumber, String systemContactId, String displayName, String phoneLabel, String unseenMessageCount, String photoTimestamp, String eMail)
    {
        SQLiteDatabase db   =   this.getWritableDatabase();
        
        String md5Hash = "";
        
        try
        {
            // The hash covers the plain concatenation of number, name and contact id, so a null
            // part hashes as the text "null". If hashing fails, an empty string is stored.
            md5Hash = AppUtils.md5Hex(number + displayName + systemContactId);
        }
        catch (Exception ex)
        {   
        }
        
        ContentValues values = new ContentValues();
        values.put("NUMBER", number);
        values.put("CONTACT_ID", systemContactId);
        
        // A blank formatted number throws before the update runs, so nothing is written.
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
     * Unlike updateKeyring, empty strings are stored here and only null fields are skipped. JID is
     * the NOT NULL primary key, so a null or already present JID makes the insert fail.
     * SQLiteDatabase.insert then returns -1 without replacing the existing row.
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
     * Classifies a contact by checking FORMATTEDNUMBER first, then CONTACT_ID, then ENCRYPT, and
     * by display name and JID only when there is no number. The order matters. A row with a number
     * and an empty contact id is APPROVED even if its encrypt flag is "Y". ("", "Bob", "+1555",
     * "42", "Y") gives PENDING, while ("x@host", "Bob", "", null, null) gives APP_CONTACT.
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
                // The literal "SMS" in the contact id field marks an SMS request and is tested
                // before the encrypt flag.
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
        // JID is the primary key, so there is at most one request row per JID.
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
        // One keyring row per JID. The primary key is what makes a repeated insertKeyring fail
        // instead of adding a copy.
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
        
        
        // JID is not constrained here. The optional extra columns are left as ordinary VARCHAR
        // columns.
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
     * Returns the system file name of the first row matching the server file name, or null when
     * none matches or the query fails.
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
     * Reads the member table, so a conference appears once per account row and its id may repeat
     * in the list. Only the id is filled in.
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
     * Inserts or updates a contact keyed by its E.164 number, which is written to JID and, for new
     * rows, FORMATTEDNUMBER as well. For example, ("+15550001", "Home") stores DISPLAY_NAME
     * "Home_PNB". With an empty name, an existing row keeps its DISPLAY_NAME and a new row uses
     * "+15550001" as its name. The name must not be null.
     */
    public void upsertContact(final String jid_e164, final String name)
    {
        // Perform Contact Insertion / Update
        SQLiteDatabase db = this.getWritableDatabase();
        
        // A blank number throws before any row is touched. The writable database has already been
        // opened by then.
        if (Validator.isBlank(jid_e164))
        {
            throw new RuntimeException("Number is null");
        }
        
        ContentValues values = new ContentValues();
        values.put("JID", jid_e164);
        
        // The "_PNB" suffix is added only to a non-empty name. An empty name adds no DISPLAY_NAME
        // to the update, which leaves the stored name as it was.
        if (!name.isEmpty())
        {
            values.put("DISPLAY_NAME", name + "_PNB");
        }
        
        try
        {
            // Update the row whose formatted number matches
            int status = db.update("jz_contacts", values, String.format("%s=?", "FORMATTEDNUMBER"), new String[] { jid_e164 });
            
            // A zero count means no row had this number. Only then is a row inserted, so calling
            // this twice with the same number never adds a second row.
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
}
