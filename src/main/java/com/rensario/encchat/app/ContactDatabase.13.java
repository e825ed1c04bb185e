package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherManager;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.crypto.keystore.MucKeyObject;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.migration.Conference;
import com.rensario.encchat.smslogic.SmsRecord;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Open helper for the app's message, contact, file, conference, key and pending-inbox tables. The
 * static appContext is passed to every decryption call made here.
 */
public class ContactDatabase extends SQLiteOpenHelper {

	private static final String TAG = ContactDatabase.class.getSimpleName();

	public static final String DATABASE_NAME = "MessageData";
	private static Context appContext;


	public ArrayList<HashMap<String, String>> getPendingMessages(String conversationId, String status) {
		AppLogger.logInfo(TAG, "======getPendingMsg===== ");
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		Cursor cursor = null;
		try {
			// The conversation id is used as the table name, not as a bound argument. Only rows
			// sent by this device (FROM_ME '1') with the given STATUS are read.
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
					// Every DATA value is decrypted once first. The type-310 step below works on
					// this output, so the two steps must stay in this order.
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
					
					// The message type comes from the decrypted data, so the filter below only
					// sees correct types if both decryption steps succeeded.
					ChatMessage message = new ChatMessage(true, data, null);
					AppLogger.logInfo(TAG, "getPendingMsg getMode :" +message.getType());
					// Only these message types are returned as pending
					switch (message.getType()) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 51:
						case 61:
						case 250:
						case 251:
						case 252:
						case 300:
						case 301:
						case 302:
						case 401:
						case 701:
						case 801:
						case 803:
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ID", conversationId_dbresult);
							map.put("SENDER_JID", sender_jid);
							// Removes the iden_app, iden_err and iden_req markers from the id,
							// e.g. "iden_req42" becomes "42".
							map.put("MSG_ID", msg_id.replace("iden_app", "").replace("iden_err", "").replace("iden_req", ""));
							map.put("FROM_ME", fromMe);
							map.put("STATUS", status_current);
							map.put("DATA", data);
							map.put("TIMESTAMP", timestamp);
							map.put("MSG_TYPE", msg_type);
							map.put("FILE_ID", file_id);
							// Stored as the text "true" or "false", and true only for MSG_TYPE
							// "310".
							map.put("ENCRYPT",	"" + (msg_type != null && msg_type.equals("310")));
							result.add(map);
							break;
						default:
							break;
	
					}
					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Any failure ends the scan, but rows already added are still returned.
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
			
			// Returns 0 if nothing matched or the delete failed.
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
		SQLiteDatabase db = getWritableDatabase();

		// No DROP uses IF EXISTS, so a missing table throws here. The later drops and onCreate
		// then do not run.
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


		// Must come after all drops, or creating an existing table would fail.
		onCreate(db);
	}
	
	public void insertUnknownContact(String jid, String displayName) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("JID", jid);
			values.put("DISPLAY_NAME", displayName);
			values.put("TIMESTAMP", TimeStampFormatter.getInstance().nowAsDateTime());
			// A failed insert, such as a constraint violation, is only printed. The caller gets no
			// signal.
			db.insertOrThrow("jz_contacts_unknown", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public long getFileTimestamp(String filename) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			// When several rows share the server file name, the lowest ID wins.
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
		
		// -1 means no matching row, or the lookup or timestamp parsing failed.
		return -1;
	}

	/**
	 * Returns null when no key row exists or loading fails.
	 */
	public MucKeyObject getMucKey(String mucKey_id, String mucKey_version) {
		Cursor cursor = null;
		MucKeyObject mucKeyObj = null;
		AppLogger.logInfo("DAOutility", "getMucKeyObject_mucJid_version:" + mucKey_id+":"+mucKey_version);
		SQLiteDatabase db = getWritableDatabase();
		try {
			String whereClause = " MUCJID = ? AND MUCKEYVERSION = ?";
			String[] whereArgs = new String[]{mucKey_id, mucKey_version};
			// With no version given, any version matches, and the DATETIME DESC order below picks
			// the newest key.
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
				// The version is taken from the row, so a lookup with a null version still yields
				// the real version.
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
					// The display name comes from the conversation list, not from jz_files.
					String ConversationNAME = ConversationListManager.getInstance().findConversationById(JID).getDisplayName();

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
			// On error, the files read so far are still returned.
			AppLogger.logException(TAG, e);
		} finally {
			closeCursor(cursor);
		}

		return result;
	}


	public String getFileNameByUrl(String url) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		try {
			// Only the first row matching the URL is used. Returns null if none matches or the
			// query fails.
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
						
						// The SmsRecord constructor takes createdTime before msgId, processAck and
						// data, unlike the column order above. Keep this argument order.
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
	 * True only if jz_messages holds at least one row. Any error gives false.
	 */
	public boolean hasMessages() {
		Cursor cursor = null;
		boolean success = false;
		SQLiteDatabase db = getWritableDatabase();
		try {
			String sql = "SELECT * FROM jz_messages";
			cursor = db.rawQuery(sql, null);
			// The finally block still closes the cursor after this return.
			return  cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return success;
	}

	/**
	 * Returns the number of updated rows as text, e.g. "2". No match, or an exception, gives "0".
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
	
	
	public ArrayList<Conference> getConferences2() {
		ArrayList<Conference> conferenceList =  new ArrayList<Conference>();
		
		SQLiteDatabase db = getReadableDatabase();
		// Reads only CONFERENCEID and GROUPNAME, the fields a Conference is built from.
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
		
	public void deletePendingInboxPart( String mrn, String msisdnHash) {
		AppLogger.logInfo(TAG, "deleteData:" +mrn+":"+msisdnHash);
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Removes every stored part for this MRN and hash pair. Errors are only printed.
			db.delete("PendingInbox", "MRN = ? AND MSISDN_HASH = ?", new String[]{mrn, msisdnHash});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
