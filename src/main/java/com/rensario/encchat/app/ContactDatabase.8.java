package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.migration.Conference;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each method opens the database through getReadableDatabase or getWritableDatabase and runs
 * without a transaction. Most write errors are printed or logged and swallowed rather than
 * returned.
 */
public class ContactDatabase extends SQLiteOpenHelper {

    // Database Name
    public static final String DATABASE_NAME = "MessageData";

    // Database Version
    public static final int DATABASE_VERSION = 1;

    private static ContactDatabase instance;
    private static Context appContext;
    private static final String TAG = ContactDatabase.class.getSimpleName();

    // Get contacts with a JID (grouped by JID) or contacts without one
    @SuppressWarnings("deprecation")
    public ArrayList<HashMap<String, String>> getContactList(String tableName, boolean isAscOrder) {
	    final SQLiteDatabase db = this.getReadableDatabase();

	    ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();

        // When isAscOrder is true the query groups by JID, so only one row per JID comes back, and
        // SQLite does not specify which duplicate supplies the other columns. The order is always
        // DISPLAY_NAME ascending, whatever isAscOrder says.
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
                // DISPLAY_NAME must not be null, because replace runs before the null check
                // further down. Every "_Jid" and "_PNB" substring is removed, so "Ann_Jid_PNB"
                // becomes "Ann".
                String displayName = cursor.getString(COLUMN_DISPLAY_NAME).replace("_Jid","").replace("_PNB","");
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
                    // A null JID throws out of the whole method on this path, because only the
                    // other branch catches exceptions.
                    if (jid.length()>0) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("ID", id);
                        map.put("JID", jid);
                        map.put("STATUS_MSG", statusMsg);
                        map.put("NUMBER", number);
                        map.put("CONTACT_ID", contactId);

                        if( displayName!= null &&  displayName.length()>0){
                            map.put("DISPLAY_NAME", displayName);
                        }else{
                            // An empty display name falls back to MASKING_ID, which may itself be
                            // null.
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

                        // With the feature enabled every row is kept. Otherwise rows whose
                        // CONTACT_TYPE is "02" or "03" are dropped, while a null CONTACT_TYPE is
                        // kept.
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

                    // On this path any exception from a row, such as a null JID, is logged, that
                    // row is skipped, and the loop goes on.
                    try {

                        if (jid.length()==0) {
                            // Maps for rows without a JID carry no STATUS_MSG or ENCRYPT key, so
                            // callers get null for those keys.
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
        String contactNickName 	= contact.getFormattedNumber();
        String contactNumber 		= contact.getNumber();
        String statusMessage 		= contact.getStatusMessage();
        // DISPLAY_NAME is written from getDisplayName, and the row is matched on JID using getJid
        // (see contactId below). The names of these locals do not match what they hold.
        String jid 					= contact.getDisplayName();
        String contactId 			= contact.getJid();
        String enccryoted 			= contact.getEncrypt();
        String notificationSound 	= contact.getNotificationSound();
        String notificationAlert 	= contact.getNotificationAlert();
        String contactType 			= contact.getMaskingId();
        String email 				= contact.getEmail();
        String lastSeenTs 				= String.valueOf(contact.getLastSeenTs());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("NUMBER", contactNumber);
        values.put("MASKING_ID", contactType);
        values.put("DISPLAY_NAME", jid);
        values.put("EMAIL", email);
        // Every call of updateContact overwrites PHONE_LABLE with this device's id and resets
        // UNSEEN_MSG_COUNT to "0" and PHOTO_TS to "00:00:00".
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
            // OTHER1 holds the last-seen value as a decimal string, and OTHER2 holds the whole
            // contact as JSON.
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

    @Deprecated
    public void updateContactNameStatus(String jid, String contactNickName, String statusMsg) {

        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereStringArray = { jid };

        ContentValues values = new ContentValues();
        values.put("DISPLAY_NAME", contactNickName);
        // A null status leaves STATUS_MSG unchanged, while DISPLAY_NAME is always overwritten,
        // even with null.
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

    public void updateContactPlatform(String jid, String maskingId, String platform, String email, String formattedMobileNumber){

        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereStringArray = { jid };

        ContentValues values = new ContentValues();
        values.put("MASKING_ID", maskingId);
        values.put("PLATFORM", platform);
        values.put("EMAIL", email);
        // A blank number throws before anything is written. Update errors after that are only
        // printed.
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

    public void insertContact(String jid, String contactType, String contactNumber, String email, String nickname,String oriDisplayName,String platform) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("MASKING_ID", contactType);
        values.put("DISPLAY_NAME", nickname);
        values.put("NUMBER", contactNumber);
        // A blank number throws before the insert, so no row is written. The raw number doubles as
        // FORMATTEDNUMBER. SQLiteDatabase.insert reports failure as -1 rather than throwing, and
        // the result is discarded.
        if (Validator.isBlank(contactNumber)) {
            throw new RuntimeException("Number is null");
        }
        values.put("FORMATTEDNUMBER", contactNumber);
        values.put("EMAIL", email);
        values.put("ORI_DISPLAYNAME", oriDisplayName);
        values.put("PLATFORM", platform);

        db.insert("jz_contacts", null, values);

    }

    public void insertContactWithNotifications(String jid, String contactType, String contactNumber, String email, String nickname, String oriDisplayName, String notfAlert, String notfSound) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("MASKING_ID", contactType);
        values.put("DISPLAY_NAME", nickname);
        values.put("NUMBER", contactNumber);
        values.put("FORMATTEDNUMBER", contactNumber);
        // A null email or original name is left out of the insert, so the column default applies.
        // This method does not check the number for blank.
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

    public void deleteContacts(ArrayList<String> contactList) {

        AppLogger.logInfo(TAG, "deleteJzContactData:" + contactList);
        SQLiteDatabase sqDB = this.getWritableDatabase();
        StringBuilder contactName = new StringBuilder();
        String Query;

        for (int arrayLen=0 ; arrayLen < contactList.size() - 1 ; arrayLen++)
        {
            contactName = contactName.append(DatabaseUtils.sqlEscapeString(contactList.get(arrayLen))).append(",");
        }
        // The list must be non-empty: with zero elements, get(size() - 1) throws
        // IndexOutOfBoundsException. The loop adds every element but the last with a trailing
        // comma, so ["a","b"] becomes 'a','b'. sqlEscapeString quotes each value and doubles any
        // embedded quote.
        contactName = contactName.append(DatabaseUtils.sqlEscapeString(contactList.get(contactList.size() - 1)));
        // SQLite column names are case-insensitive, so formattednumber matches FORMATTEDNUMBER.
        // Every row with a listed number is deleted.
        Query = "delete from jz_contacts where  formattednumber in( " + contactName + ")";
        try {
            sqDB.execSQL(Query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public boolean hasEmptyRequest(String jid) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();

        try {
            String[] columns = new String[]{"DATA", "JID"};
            // length(NULL) is NULL, so rows whose DATA is NULL do not count as empty; only an
            // empty string matches. Lower-case "jid" still matches the JID column. Any exception
            // yields false.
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

    public boolean saveIncomingRequest(String data, String jid) {
        boolean isSuccess = false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("DATA", data);
        values.put("JID", jid);
        values.put("READ", "N");
        values.put("FROMME", "N");
        try {
            // The result is true whenever no exception escapes. An existing row for the JID is
            // overwritten with READ=N and FROMME=N.
            isSuccess = true;
            if (!hasRequestForJid(jid)) {
                db.insert("krypto_request", null, values);
                return isSuccess;
            }
            // JID is the match key and keeps its value, so it is left out of the update.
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

        // The result is true only when at least one conference row changed. An exception or an
        // unknown id gives false.
        if (row > 0) {
            return true;
        }
        return false;
    }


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

        // currentDateTime is reused here and now holds epoch milliseconds, not the formatted time
        // stored in TIMESTAMP. For jid "a" at 1234 ms, FILE_ID is "a_1234". Two inserts for the
        // same JID within the same millisecond get the same FILE_ID.
        currentDateTime = System.currentTimeMillis() + "";
        values.put("FILE_ID", jid + "_" + currentDateTime);
        long rowId = db.insert("jz_files", null, values);

        if (rowId != -1) {
            // On success this returns {filenameSys, FILE_ID}. It returns null when insert reports
            // -1.
            return new String[] { filenameSys , jid + "_" + currentDateTime };
        }

        return null;
    }

    public int countOutgoingRequests() {
        Cursor cursor = null;
        int numRows;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] columns = new String[]{ "JID" };
            // NULL DATA fails "<> ''", so only rows with non-empty text are counted. Any exception
            // returns 0.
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

                    // The first matching row wins. A stored NULL original name comes back as null
                    // rather than "".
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
        // update returns the number of affected rows, not a row id, so the string is a count, and
        // "0" when no FILENAME_SYS matches. String.valueOf turns a null name into the literal
        // "null".
        long rowId = db.update("jz_files", values,
                "FILENAME_SYS=?", new String[] { String.valueOf(fileNameSys) });

        if (rowId != -1) {
            return rowId+"";
        }

        return null;
    }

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

    public void updateMessageStatus(String tableName, String senderJid, String otherId, String msgId, String msgStatus){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("MSG_ID", otherId);
        values.put("STATUS", msgStatus);
        try {
            // The MSG_ID column receives otherId, and rows are matched on ID=msgId and SENDER_JID.
            // String.valueOf turns null arguments into the text "null", which then matches nothing
            // unless that text is stored.
            db.update(tableName, values, "ID=? AND SENDER_JID =?",
                    new String[] { String.valueOf(msgId), String.valueOf(senderJid) });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateConferenceIds(ArrayList<Conference> conferenceList){

        SQLiteDatabase db = this.getWritableDatabase();

        for(int i = 0; i < conferenceList.size(); i++){

            // Ids that already contain HOLDER_VALUE_F are skipped, so running this again never
            // appends the suffix twice. Each row is updated on its own with no transaction, so one
            // failure is logged and the rest continue.
            if(!conferenceList.get(i).getId().contains(AppConfig.HOLDER_VALUE_F)){

                ContentValues values = new ContentValues();
                values.put("CONFERENCEID", conferenceList.get(i).getId() + AppConfig.HOLDER_VALUE_F);
                // The group name is re-encoded with MessageCodec built from the static appContext,
                // so appContext must be set before this runs.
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
        	// The result is true whenever no exception escapes. Neither the insert row id nor the
        	// update count changes it.
        	isSuccess = true;
            // If any request already exists for this JID, outgoing or incoming, it is overwritten
            // and becomes FROMME=Y, READ=Y. Only a JID with no request gets a new row.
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

    public int countEmptyRequests() {
        Cursor cursor = null;
        int numRows;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] columns = new String[]{"DATA", "JID"};
            // Only an empty string matches; NULL DATA is not counted. Any exception returns 0.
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

	
	public void updateContactNumber(String jid, String nickname, String contactNumber) {
		
		String[] whereStringArray = { jid };
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("DISPLAY_NAME", nickname);
		// A blank number throws before any update is attempted.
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

    public void updateJidAndMaskingId(String tableName, String number, String jid, String maskingId) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("MASKING_ID", maskingId);
        try {
            String[] whereStringArray = { number };
            // All rows with this formatted number are updated, not just one.
            db.update(tableName, values, "FORMATTEDNUMBER= ?",
                    whereStringArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateContactFull(String jid, String nickname, String statusMsg, String contactNumber, String email, String contactIdOrMobileNumber) {
		
		String[] whereStringArray = { jid };
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("DISPLAY_NAME", nickname);
		values.put("STATUS_MSG", statusMsg);
        // A blank number throws before the update. The row is matched on the old jid and its JID
        // is replaced with contactIdOrMobileNumber, so later lookups must use the new value.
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


	public void updateConferenceAccountIds(ArrayList<Conference> conferenceList){

		SQLiteDatabase db = this.getWritableDatabase();

		for(int i = 0; i < conferenceList.size(); i++){

			// This uses the same skip rule as updateConferenceIds, so an id gets the suffix at
			// most once. Only CONFERENCEID changes here.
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

}
