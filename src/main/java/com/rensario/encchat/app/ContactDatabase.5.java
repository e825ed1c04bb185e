package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.crypto.keystore.MucKeyObject;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.conversation.ConversationContentObject;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.List;

public class ContactDatabase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "MessageData";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Used by the cipher in insertMessage and by the group key encryption in saveMucKeyring.
	 */
	private static Context appContext;
	private static final String TAG = ContactDatabase.class.getSimpleName();

	public ArrayList<MediaItem> getFileRecords(String jid, int limit) {
		ArrayList<MediaItem> fileList = new ArrayList<MediaItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		String limitStr = null;
		// -1 means no LIMIT clause. Rows come newest first.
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

	public void insertPendingInbox(int mrn, String totalPart,
			String partNo, String msisdn, String msisdnHash, String action,
			String msgId, String processAck, String data) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("MRN", mrn);
			// MESSAGE_TS and CREATED_TIME come from separate clock reads and may differ slightly.
			// Failures are logged and not rethrown.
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
	 * Only non-empty fields are written, so null or empty fields keep their stored values. This
	 * method cannot clear a column. If every field is empty, update rejects the empty values, and
	 * the exception is caught and printed.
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
		if (kro.getIdenPriKeyExp() != null && kro.getIdenPriKeyExp().length() > 0) {
			values.put("IDEN_PRIKEY_EXP", kro.getIdenPriKeyExp());
		}
		if (kro.getIdenPriKeyMod() != null && kro.getIdenPriKeyMod().length() > 0) {
			values.put("IDEN_PRIKEY_MOD", kro.getIdenPriKeyMod());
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

	public void saveMucKeyring(MucKeyObject mucKeyObject) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("muc_krypto_keyring", null,
					" MUCJID = ? AND MUCKEYVERSION = ?", new String[] {
							mucKeyObject.getGroupName(),mucKeyObject.getVersion()}, null,
					null, "DATETIME DESC");
			// A row with this exact group and version means the key is already stored, so nothing
			// is written. The finally block still closes the cursor.
			if(cursor.getCount() > 0)
				return;
			// Runs only when no row matches this version, and before the new row is inserted. If
			// the query throws, the exception is printed and the insert below still runs.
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

	public void updateContactRecord(Contact contact) {
		String formattedNumber = contact.getFormattedNumber();
		String number = contact.getNumber();
		String contactId = contact.getContactId();
		String displayName = contact.getDisplayName();
		String jid = contact.getJid();
		String maskingId = contact.getMaskingId();
		String email = contact.getEmail();
		boolean notificationAlert = contact.isNotificationAlert();
		boolean notificationSound = contact.isNotificationSound();
		SQLiteDatabase db = getWritableDatabase();
		String md5 = "";
		try {
			// String concatenation turns null parts into the text "null". If hashing fails,
			// MD5HASH is stored as an empty string.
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
		// Every update resets the unseen count and photo timestamp, whatever they held before.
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

	public void insertMessage(ConversationContentObject cco) {
		// This overload stores the message data unencrypted.
		insertMessage(false, cco);
	}

	public void insertContactWithNotifications(String jid, String garbage,
			String alias, String notificationSound,
			String notificationVibration) {
		saveContactEntry(jid, alias, notificationVibration, null, garbage, null, "1",
				"1");
	}

	public void saveContact(String jid, String number, String formattedNumber,
			String contactId, String displayName, String phoneLabel,
			String unseenMsgCount, String photoTs, String email) {

		// An empty jid always inserts a new row, and a null jid throws here. An existing jid is
		// routed to updateContact instead.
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

		// This check runs after hashing but before any write, so a blank number stores nothing.
		if (AppUtils2.isBlank(formattedNumber)) {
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

	public void activateConferenceMembers(String confID,  ArrayList<String> conferenceMembersToActivate) {
		if(conferenceMembersToActivate == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		// All members are activated in one transaction. Any exception rolls back the whole batch
		// and propagates to the caller. An empty list commits nothing.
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

	public void setContactFlag(String jid, boolean bAcceptedConversationConf){
		if(TextUtils.isEmpty(jid))
			return;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stored as the text "true" or "false", not 1 or 0.
		values.put("OTHER3", bAcceptedConversationConf?Boolean.TRUE.toString() : Boolean.FALSE.toString());
		try {
			db.update("jz_contacts", values, "JID = ?", new String[] { jid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateConferenceColors(ArrayList<String[]> conferenceMemberColorHexToUpdate) {
		if(conferenceMemberColorHexToUpdate == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			for(int i=0; i<conferenceMemberColorHexToUpdate.size(); i++){
				// Each entry is {row ID, colour hex}. A shorter entry throws inside the
				// transaction and rolls back every colour in the batch.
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

	public void updateUnknownContactNames(List<String[]> listUnknownNames) {
		SQLiteDatabase db = getWritableDatabase();
		// There is no transaction, so each row is updated on its own. A failing update is printed
		// and the loop continues. An entry shorter than two elements throws outside the try, and
		// earlier rows stay updated. A null list throws.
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

	public void insertMessage(boolean isInPrivateWindow,
			ConversationContentObject cco) {
		String msg = cco.getData();
		if (isInPrivateWindow) {
			LocalCipher cipher = new LocalCipher(appContext, msg, CipherAction.ENCRYPT);
			cipher.reset();
			msg = cipher.getResult(); 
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

	public boolean saveKeyringObject(KeyringObject kro) {
		AppLogger.logInfo("DAOutility",
				"insertUpdateKryptoKeyringObject:" + kro );
		try {
			KeyringObject kkoTemp = getKeyring(kro.getJid());
			AppLogger.logInfo("DAOutility",
					"insertUpdateKryptoKeyringObject:kkoTemp:" + kkoTemp );

			if (kkoTemp != null) {
				// The incoming fields are merged into the stored keyring and the merged object is
				// saved. The method returns false only when an exception was caught.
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

	public boolean saveKryptoRequest(String data, String jid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DATA", data);
		values.put("JID", jid);
		values.put("FROMME", "Y");
		try {

			// An incoming request also counts. Its rows are rewritten with FROMME 'Y'. JID is
			// removed from the values because it is only the match key.
			if (hasKryptoRequest(jid) || hasIncomingRequest(jid)) {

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

	public boolean insertConference(String conferenceID, String conferencePassword,
			String conferenceName, String createdTimestamp, String updateTimeStamp,
			String adminJid, String xmmpDomain) {
		boolean bNew = false;
		// The insert is tried only when the update changed no row. A true result means the insert
		// statement ran without error, not that a row was added, because NOT EXISTS can skip it.
		// The domain is stored in other2.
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
	 * Returns null for a null or empty id array. Otherwise it returns {MSG_ID, ID} of the first
	 * matching row, or {null, null} when nothing matches. There is no ORDER BY, so the first row
	 * is whatever SQLite returns first.
	 */
	public String[] findMessageIds(String senderJid, String[] fileIds) {
		String[] msgIdDBID = null;
		if(fileIds == null || fileIds.length == 0)
			return msgIdDBID;
		msgIdDBID = new String[2];
		SQLiteDatabase db = this.getReadableDatabase();
		// Each value is quoted by sqlEscapeString. The parentheses make the sender test apply to
		// every file id. For sender a and ids {x, y}, the clause reads SENDER_JID ='a' AND ( DATA
		// = 'x' OR DATA = 'y' ).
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

	public String getFileId(String delFileNameServer) {
		String fileId = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String [] params = { delFileNameServer };
		Cursor cursor = null;
		try {
			cursor = db.query("jz_files", null, "FILENAME_server = ?", params, null,
					null, null);
			int idx = cursor.getColumnIndex("FILE_ID");
			// Takes the first match on the server file name, or returns null when there is none.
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


}
