package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.chat.ContactConversation;
import app.chat.Conversation;
import app.chat.list.model.ConversationMessage;
import app.chat.GroupConversation;
import app.chat.MessageBuilder;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherManager;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.contacts.model.ContactStatus;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class ContactDatabase extends SQLiteOpenHelper {
	// All Static variables

	// Database Version
	public static final int DATABASE_VERSION = 1;

	// Database Name
	public static final String DATABASE_NAME = "MessageData";

	private static final String TAG = ContactDatabase.class.getSimpleName();

	private static ContactDatabase instance = null;

	/**
	 * Used as the context for decryption and decoding in getChatList, so it must be set before
	 * that runs.
	 */
	private static Context appContext = null;


	/**
	 * tablename is placed directly into the query, so callers pass a known table. jid is bound as
	 * an argument.
	 */
	public ArrayList<HashMap<String, String>> getRowsByJid(String tablename, String jid) {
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
					// DISPLAY_NAME falls back to MASKING_ID when it is empty after the "_Jid" and
					// "_PNB" suffixes are stripped.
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
			// On an exception, the rows collected so far are still returned.
			e.printStackTrace();
		}
		finally
		{
			closeCursor(cursor);
		}

		return arraylist;

	}


	/**
	 * This records an outgoing request, with empty DATA and FROMME and READ set to "Y". The result
	 * is false only when an exception is thrown.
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
			
				// JID is the match key of the update, so it is not rewritten. An existing request
				// in either direction is overwritten in place rather than duplicated.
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

	public int markRequestRead(String labelValue) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		int updated = 0;
		values.put("READ", "Y");
		try {

			// Returns the number of rows updated, which is 0 when the JID has no request or the
			// update fails.
			updated = db.update("krypto_request", values, "JID=?", new String[] { labelValue });

		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	public ArrayList<Contact> getContactsWithRequests() {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		ArrayList<Contact> contactlist = new ArrayList<Contact>();
		// The left joins keep every contact even without a request or block row. A JID with
		// several matching request or block rows appears once per match. Rows are sorted by
		// display name, ignoring case.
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
				// Only the literal "false" in OTHER3 clears the favorite flag; null or any other
				// value leaves it set.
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
				ContactStatus cs = null;
				try {
					// OTHER2 holds JSON with a "ContactStatus" key. Missing, unparsable or unknown
					// values leave the status null.
					cs = ContactStatus.valueOf(new JSONObject(otherData).optString("ContactStatus"));
				} catch (Throwable tr) {
				}
				contact.setJid(suserJID);
				contact.setFavorite(isfav);
				contact.setContactType(resolveContactType(suserJID, contact_Id, req_jid, data, fromMe));
				contact.setStatusMessage(userStatusText);
				contact.setFormattedNumber(userfrmNo);
				contact.setMaskingId(smas_id);
				contact.setEmail(userEmail);
				contact.setDisplayName(userdisplayname);
				contact.setBlocked(!TextUtils.isEmpty(jidBlocked));
				contact.setNumber(userNumber);
				contact.setContactId(contact_Id);
				// Only "0" turns these flags off.
				boolean encrypted = !StringUtil.equals(encrypt, "0");
				boolean notifsound = !StringUtil.equals(soundAlert, "0");
				boolean notifAlert = !StringUtil.equals(groupNotificationState, "0");
				contact.setEncrypted(encrypted);
				contact.setNotificationSound(notifsound);
				contact.setNotificationAlert(notifAlert);
				contact.setStatus(cs);
				try {
					// A null or non-numeric OTHER1 leaves other1 unset.
					contact.setOther1(Long.parseLong(metaData));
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

	public void setMaskingId(String senderId, String d_marker) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("MASKING_ID", d_marker);

		try {
			// A JID with no contact row updates nothing.
			db.update("jz_contacts", values, "JID=?",
					new String[] { senderId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<String> getRequestJids() {
		Cursor cursor = null;
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<String> requests = new ArrayList<>();
		try {

			// Rows with empty DATA, which addRequest writes, are excluded. So are NULL rows,
			// because NULL != '' is not true in SQL.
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

	public boolean deleteRequest(String senderid) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Exceptions are not caught here. The result is true when at least one row was removed.
		int deleted = db.delete("krypto_request", "JID=?", new String[]{senderid});

		return deleted > 0;
	}

	public boolean swapContactIds(String srcJid, String targetJid) {

		SQLiteDatabase db = this.getWritableDatabase();
		boolean success = true;
		Cursor c1 = null;
		Cursor c2 = null;
		try {

			 // Both rows are read in full before either update, so the second write does not see
			 // the first. Each row keeps the ID read from column 0 of its own cursor and takes the
			 // other row's values.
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

	public ArrayList<Conversation> getChatList() {

		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Conversation> conversationArrayList = new ArrayList<>();

		// Table A keeps one row per sender_jid and drops identity-exchange traffic, matched by
		// msg_id prefix or by the "mt" field in the data JSON. Table B joins contacts with
		// conferences, so group JIDs get the group name, priority and thumbnail. Table C counts
		// incoming unread messages, those with from_me "0" and status "" or "00". Table D resolves
		// real_jid, the member who sent a group message, to a name and masking id.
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
		// Column indices are looked up once, since every row has the same layout.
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
				// Stored data is decrypted before any other check. Type 310 rows then get a
				// second, local decryption below.
				data5 = CipherManager.getInstance().decrypt(appContext, data5);

				if (data5.contains("iden_xchange_approve")) {
					cursor.moveToNext();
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
				// Rows without a sender, or with the sender "-999", produce no conversation.
				if(sender_jid != null && !sender_jid.equals("-999")) {
					// An empty name falls back to the masking id. Only a non-empty group name is
					// passed through MessageCodec.
					if (StringUtil.isEmpty(display_name)) display_name = maskid;
					else if (MucHelper.isGroupJid(sender_jid)) {
						display_name = MessageCodec.getInstance(appContext).decode(display_name);
					}

					// message type 310 carries locally encrypted content
					if (String.valueOf(310).equals(msgType)) {
						LocalCipher lc = new LocalCipher(appContext, data5, CipherAction.DECRYPT);
						lc.process();
						data5 = lc.getOutput();
					}
					// A row with neither a name nor a masking id is dropped from the list.
					if (StringUtil.isNotEmpty(display_name)) {
						ConversationMessage msg = new MessageBuilder(
								sender_jid, msg_id, status
						).setText(data5)
								.setTimestamp(timestamp)
								.setFromMe("1".equals(from_me))
								.build();
						// Group rows are added only when createGroupConversation returns non-null.
						// Contact rows are added only when ContactManager knows the JID.
						if (MucHelper.isGroupJid(sender_jid)) {
							msg.setRealJid(realJid);
							GroupConversation gc = createGroupConversation(msg, sender_jid);
							if (gc != null) {
								gc.setUnreadCount(count);
								gc.setImageUrl(imageUrl);
								conversationArrayList.add(gc);
							}
						} else {
							Contact contact = ContactManager.getInstance().getContact(sender_jid);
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

		cursor.close();
		return conversationArrayList;
	}

		public boolean deleteBlockedContact(String jid) {
			AppLogger.logInfo("DAOutility", "deleteBlockedContact:jid:"+jid);
			SQLiteDatabase db = this.getWritableDatabase();
			boolean deletedContact = true;
			try {

				// Returns true even when no row matched; false only on an exception.
				db.delete("jz_blocked", "JID=?"
						, new String[]{jid});

			} catch (Exception e) {
				deletedContact = false;
				e.printStackTrace();
			}
			return  deletedContact;
		}

	public boolean hasMucMessage(String sender_id, String msg_id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		boolean exists = false;
		try {
			// With the limit "1", at most the first MUC_N row of the sender is parsed and
			// compared.
			cursor = db.query("jz_messages", null, "sender_jid = ? AND msg_id LIKE 'MUC_N%'",
					new String[]{sender_id}, null, null, null, "1");           
			int datax = cursor.getColumnIndex("DATA");

			if (cursor.moveToFirst()) {
				do {
					ChatMessage cm = new ChatMessage(true,cursor.getString(datax),null);
					// A match needs both the message id decoded from DATA and type 951.
					if (cm.messageId.equals(msg_id) && cm.getType() == 951) {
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

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, building every table in one pass.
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

	public String getIdenMsgId(String senderId, String identity_msg_id) {
		SQLiteDatabase db = getReadableDatabase();
		String msgid = null;

		// identity_msg_id must not be null, since contains() is called on it.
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

		// The pattern becomes 'iden_app%', 'iden_err%' or 'iden_req%'; with no marker in
		// identity_msg_id it stays 'iden_%' and matches any identity message. The sender id is
		// escaped with sqlEscapeString because it is spliced into the SQL text, not bound as an
		// argument.
		mixCompareMsg = "SENDER_JID = " + DatabaseUtils.sqlEscapeString(senderId) + " AND MSG_ID like 'iden_" + mixCompareMsg + "%'";
			AppLogger.logInfo("DAOUtility", "getMsgIid_JzMsgData:mixCompareMsg:"+mixCompareMsg);

		Cursor cursor = null;
		try {

		cursor = db.query("jz_messages", null, mixCompareMsg, null, null, null, null);
		int msgidx = cursor.getColumnIndex("MSG_ID");
		if (cursor.moveToFirst()) {
				do {

			// Only the first matching MSG_ID is returned; null when no row matches or the query
			// fails.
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
}
