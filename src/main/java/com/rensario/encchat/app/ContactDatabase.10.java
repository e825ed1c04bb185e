package com.rensario.encchat.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.R;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;

/**
 * Helper over the "MessageData" database. Most methods catch and print every exception and return
 * a default (null, "", false, 0 or the rows read so far), so callers cannot tell a failure from an
 * empty result. The exceptions are hasUnreadMessages and setSelfDestructTime, which let errors
 * propagate.
 */
public class ContactDatabase extends SQLiteOpenHelper {

	private static final String TAG = ContactDatabase.class.getSimpleName();

	public static final String DATABASE_NAME = "MessageData";

	// request table
	public static final String TABLE_KRYPTO_REQUEST = "krypto_request";
	private static final String FIELD_REQ_JID = "JID";
	private static final String FIELD_REQ_DATA = "DATA";

	public static final String TABLE_OLD_KRYPTO_KEYRING = "old_krypto_keyring";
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
	 * Returns DATA of the first incoming row for the JID whose DATA is non-empty, or null if there
	 * is none. With no ORDER BY, which row counts as first among several is up to SQLite.
	 */
	public String getRequestData(final String jid) {
		String encryptData = null;
		Cursor cursorContacts = null;
		SQLiteDatabase dbRO = getReadableDatabase();
		try {
			String[] columns = { FIELD_REQ_DATA, FIELD_REQ_JID };
			// A comparison with NULL is never true, so DATA<>'' also drops rows whose DATA is
			// NULL. Only the JID is bound; the other values are fixed literals.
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
	 * Collects the JIDs of request rows whose DATA is exactly ''. Rows with NULL DATA do not match
	 * "=''" and are left out. Returns an empty list when nothing matches or the query fails.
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
				// A fresh cursor sits before the first row, so moveToNext alone visits every row,
				// including the first.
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
	 * Unlike getRequestData, this ignores direction and emptiness and returns "" when no row
	 * exists. If the first row's DATA is NULL, it returns null instead.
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
	 * Inserts a row only if no row with this JID exists yet. The lookup and the insert are
	 * separate steps, not one transaction.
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
				// Returning inside try still runs the finally block, so the cursor is closed
				// before leaving.
				return;
			}
		} catch (Exception e) {
			// If the lookup fails, execution falls through to the insert, and a constraint failure
			// there is caught below.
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
	 * True when at least one incoming, non-empty request is not marked 'Y'. Rows whose READ is
	 * NULL fail READ<>'Y' and are not counted. The match is case-sensitive, whereas isReadByJid
	 * accepts 'y' as read.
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
	 * Returns true only if at least one row for this conference and sender was changed. It returns
	 * false both when nothing matched and on error.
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

	public int deleteAllJzFiles() {
		int nUpdated = 0;
		SQLiteDatabase db = getWritableDatabase();

		try {
			// An empty where clause makes the delete remove every row, and the return value is the
			// number of rows removed.
			nUpdated = db.delete("jz_files", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (nUpdated);
	}

	public void insertKeyringEntry(String id, String name, String maskingId) {
		SQLiteDatabase db = getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(FIELD_ID, id);
			values.put(OLD_FIELD_NAME, name);
			values.put(OLD_FIELD_MASKINGID, maskingId);

			// insert reports failure by returning -1 rather than throwing, so a rejected row is
			// neither logged nor reported to the caller.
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
		// A null or empty JID short-circuits to false without touching the database.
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
	 * Returns every jz_files row, newest TIMESTAMP first. If any lookup below fails, the rows
	 * already added are still returned.
	 */
	public ArrayList<MediaItem> getJzFiles() {
		ArrayList<MediaItem> data = new ArrayList<MediaItem>();
		SQLiteDatabase db = getReadableDatabase();

		Cursor c = null;
		try {
			c = db.query("jz_files", null, null, null, null, null, "TIMESTAMP"+ " DESC", null);

			// Column indexes are resolved once, outside the loop. A column missing from the table
			// yields -1, and getString(-1) then throws, which ends the loop.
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
					// cnt is 1-based and only appears in the log line.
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

		// Both lines must branch on the same test. A MUC JID is stored in the conference table
		// keyed by conferenceid, and any other JID in the contacts table keyed by JID.
		String whereClause = (MucHelper.isMucJid(jid)) ? FIELD_CONFERENCEID + "=?" : FIELD_REQ_JID + "=?";
		String nameTable = (MucHelper.isMucJid(jid)) ? TABLE_CONFERENCE : TABLE_CONTACTS;

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_DEL_TIME, sTimeSelfDestruct);

		// Not wrapped in try, so a database error reaches the caller. Zero rows updated is only
		// logged.
		int nUpdated = db.update(nameTable, values, whereClause, new String[] { jid });
		String logMsg = "setTimeSelfDestructByJid" + " time: " + sTimeSelfDestruct + " nUpdated: " + nUpdated;
		AppLogger.logDebug(TAG, logMsg);
	}

	/**
	 * A null JID, a missing row or any READ value other than 'Y'/'y' all give false. Only the
	 * first matching row is examined.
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
	 * Lists contacts that have a request row with empty or NULL DATA, sorted by display name.
	 * GROUP BY ct.jid collapses a contact with several such requests into one entry.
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
					// An empty or missing status falls back to the localized "available" text.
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


					// Rows with an empty JID are skipped.
					if (jid.length() > 0) {
						// A blank display name falls back to the masking ID.
						if (displayName == null || displayName.length() <= 0)
							displayName = maskingId;
						Contact oContact = new Contact(jid, displayName, status_msg, maskingId);
						oContact.setEmail(email);
						// The flag is false only when OTHER3 is exactly "false". For example,
						// null, "" and "FALSE" all set it to true.
						oContact.setOther3Flag(!Boolean.FALSE.toString().equals(sOther3));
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

}
