package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.chat.GroupMember;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.cipher.CipherManager;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model2.ChatMessage;
import com.rensario.encchat.ui.pro.ConversationTime;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * SQLiteOpenHelper over the message, contact, conference membership, file and keyring tables.
 * STATUS is stored as text: "03" read, "04" delivered, "-2" failed, as set by the mark methods
 * below.
 */
public class ContactDatabase extends SQLiteOpenHelper {

    private static final String TAG = ContactDatabase.class.getSimpleName();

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

    private static Context appContext;

    private static final String JZ_CONFERENCE_ACCOUNT_TABLE = "jz_conference_account";
    private static final String JZ_CONFERENCE_ACCOUNT_SENDER_JID = "SENDER_JID";
    private static final String JZ_CONFERENCE_ACCOUNT_CONFERENCE_ID = "CONFERENCEID";


    public int getUnreadMessagesCountByJid(String senderJid) {
        Cursor messageCursor = null;
        int size = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Counts incoming messages not yet marked "03". In LIKE, '_' matches any single
            // character, so every MSG_ID of "iden" plus at least one more character is excluded.
            // Rows with a NULL MSG_ID make NOT LIKE yield NULL, so they are excluded too.
            String msgHistoryQuery = "Select count(1) as tCount from " + MESSAGES_TABLE + " where " + MESSAGES_JID + " = ? and " + MESSAGES_STATUS + " <> '03' and FROM_ME = '0' and MSG_ID not like 'iden_%'";
            messageCursor = db.rawQuery(msgHistoryQuery, new String[]{senderJid});
            int indexRow = messageCursor.getColumnIndex("tCount");
            // count(1) always yields one row, so the else branch only covers an empty cursor.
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

    public void deleteKeyringByMucJid(String mucjid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = " MUCJID = ?";
        String[] whereArgs = new String[]{mucjid};
        try {
            // Removes every keyring row for the given MUCJID.
            db.delete("muc_krypto_keyring", sql, whereArgs);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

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
                    // The OTHER1 column is read from the contacts table. The result is "" for a
                    // null jid, no matching row, a NULL value or a query error.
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
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The contact row is kept; only its JID value is replaced.
        values.put(CONTACTS_COLUMN_JID, "");
        try {
            db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_JID + "=?", new String[]{jid});
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    public HashMap<String, GroupMember> getGroupMembers(String conferenceId) {
        AppLogger.logDebug(TAG, "getGroupMembers " + conferenceId);
        HashMap<String, GroupMember> map = new HashMap<String, GroupMember>();


        // Callers may pass the ID with or without the HOLDER_VALUE_F suffix. It is appended only
        // when not already contained anywhere in the string. A null ID throws here.
        if (!conferenceId.contains(AppConstants.HOLDER_VALUE_F))
            conferenceId = conferenceId + AppConstants.HOLDER_VALUE_F;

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
                // Only the stored value 1 counts as active. Any other number is inactive.
                boolean isActive = (1 == Integer.parseInt(cursor.getString(cursor.getColumnIndex("ISACTIVE"))));
                GroupMember sm = new GroupMember(jid, colorHex, isActive);
                // Keyed by JID, so a later row for the same JID replaces an earlier one.
                map.put(sm.getJid(), sm);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return map;
    }

    public void deleteContactByNumber(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only SQLException is caught here, unlike the other delete methods.
        String sql = "delete from " + CONTACTS_TABLE_NAME + " where FORMATTEDNUMBER = ?";
        try {
            db.execSQL(sql, new Object[]{number});
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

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
        // Reached only when the query throws. A missing row returns null from inside the try.
        return null;
    }

    public int updateSelfDestructTimer(String messageId) {
        Cursor cursor = null;
        int result = 0;
        String deleteTimer = getDeleteTime2(messageId);
        AppLogger.logDebug(TAG, "Class(" + "MessageDatabaseHelper" + ") - Method(" + "updateJzMsgSelfDestruct" + ") - Line(" + "4417" + "): " + "current_timer: " + deleteTimer);

        // Only timers containing '#' are rewritten. Otherwise the database is untouched and 0 is
        // returned.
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
                // Falls back to 31 when no row matches MSG_ID. It stays 0 only if the query itself
                // throws. Whichever value results is written back into MSG_TYPE below.
                msg_type_int = 31;
                if (cursor != null && cursor.moveToFirst()) {
                    msg_type_int = cursor.getInt(0);
                }
            } catch (Exception exceptn) {
                exceptn.printStackTrace();
            } finally {
                closeCursor(cursor);
            }

            // The placeholder body replaces the message text. "sd" is -1 and "rdf" is 0, and "ct"
            // holds the localized removal notice.
            String msg_data_new = "{\"ct\":\""
                    + KryptoApplication.getInstance().getResources()
                    .getString(R.string.chat_text_message_has_been_removed) + "\"," + "\"mt\":\""
                    + "txt" + "\"," + "\"sd\":\"" + "-1" + "\","
                    + "\"rdf\":\"" + "0\"}";

            // The conversation label gets the plain JSON because this runs before the type 310
            // encryption below. Moving it after would put ciphertext in the label.
            ConversationListManager.getInstance().setConversationLabel(messageId, msg_data_new);


            // type 310 marks locally encrypted text messages
            if (msg_type_int == 310) {
                // Re-encrypts the placeholder so the row keeps the same stored form as other 310
                // rows, which getMessageDetails decrypts by type.
                LocalCipher ci = new LocalCipher(appContext, msg_data_new, CipherAction.ENCRYPT);
                ci.reset();
                msg_data_new = ci.getResult();
            }
            values.put(MESSAGES_DATA, msg_data_new);


            // Keeps the text after the first '#' and sets the part before it to -1, e.g. "30#600"
            // becomes "-1#600". The check above guarantees a '#' is present.
            values.put("DEL_TIME", "-1#" + deleteTimer.split("#")[1]);

            values.put(MESSAGES_TYPE, msg_type_int);
            try {
                // Result is the number of updated rows, 0 on failure.
                result = db.update(MESSAGES_TABLE, values, MESSAGES_MESSAGE_ID + "=?", new String[]{messageId});
            } catch (Exception ee) {
                ee.printStackTrace();
                result = 0;
            }
        }

        return result;
    }

    public void deleteMessageByData(String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Matches the stored DATA exactly. For encrypted rows the argument must be in stored,
            // encrypted form.
            db.delete(MESSAGES_TABLE, MESSAGES_DATA + " = ?", new String[]{data});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public ArrayList<ChatMessage> getMessagesBySender(String senderJid) {
        ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Values are escaped inline instead of passed as bind arguments. The filter is incoming
        // ("0") messages not yet read ("03"), newest first.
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

                    // Only bodies recognized as encrypted are decrypted. Others are returned as
                    // stored.
                    if (CipherHelper.isEncrypted(message)) {
                        LocalCipher ci = new LocalCipher(appContext, message, CipherAction.DECRYPT);
                        ci.reset();
                        message = ci.getResult();
                    }
                    msgList.add(new ChatMessage(senderJid, msgid, id, status, message, timestamp, realJid));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return msgList;
    }

    public int deleteMessageById(String messageId) {
        int result = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Returns the number of deleted rows, or 0 if the delete throws.
            result = db.delete(MESSAGES_TABLE, MESSAGES_MESSAGE_ID + "=?", new String[]{messageId});
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }

    public void markSenderMessagesRead(String sender) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(MESSAGES_STATUS, "03");

        try {
            // Limits the update to incoming rows not already "03", so rows that are already read
            // are not rewritten.
            db.update(MESSAGES_TABLE, val, MESSAGES_JID + " = ? and " + MESSAGES_FROM + " = ? and " + MESSAGES_STATUS + " <> ? ", new String[]{sender, "0", "03"});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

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
                // Decryption has two stages in this order. decryptSecured runs first, then type
                // 310 rows get a second LocalCipher pass on its result.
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
                    msg = cc.getResult();
                }
                map.put(MESSAGES_ID, id);
                map.put(MESSAGES_JID, sender);
                map.put(MESSAGES_MESSAGE_ID, msg_id);
                map.put(MESSAGES_FROM, from_me);
                map.put(MESSAGES_STATUS, status);
                map.put(MESSAGES_DATA, msg);
                map.put(MESSAGES_TIMESTAMP, timestamp);
                map.put(MESSAGES_TYPE, type);
                // These keys differ from the column names: TIMER holds DEL_TIME and TIMEREAD holds
                // EXPIRE_MSG_TIME.
                map.put("TIMER", timerDel);
                map.put("TIMEREAD", timeDoneToRead);

                ConversationTime ts = new ConversationTime(timestamp);

                map.put("FORMATTEDDATE", ts.date);
                map.put("FORMATTEDTIME", ts.time);
                // TYPE is always "0" here, independent of MSG_TYPE, which is under its own key.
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

    public Date getLastMessageTime(String senderJid) {
        Cursor cursor = null;
        Date messageTimeStampInDate = null;
        String message_timestamp = "";
        SQLiteDatabase db = this.getReadableDatabase();
        // Only rows with OTHER1 = '1' count. Returns null when none matches or when parsing the
        // "yyyy-MM-dd HH:mm:ss" text fails.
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


    public HashMap<String, String> getMessageIds(String senderId) {
        String messageId = "";
        Cursor cursor = null;
        HashMap<String, String> hash_message = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The inner ordering is overridden by the outer ascending sort. Excludes MSG_IDs matching
        // 'iden_%' as in the unread count.
        String msgHistoryQuery = "select * from (select * from " + MESSAGES_TABLE
                + " where " + MESSAGES_JID + " = ?"
                + " and " + MESSAGES_MESSAGE_ID + " not like 'iden_%' order by " + MESSAGES_TIMESTAMP
                + " desc ) order by " + MESSAGES_TIMESTAMP + " ASC;";
        try {
            cursor = db.rawQuery(msgHistoryQuery, new String[]{senderId});
            // Returning here still runs the finally block, and closeCursor gets the null cursor.
            if (cursor == null) {
                return hash_message;
            }
            int indexRow = cursor.getColumnIndex(MESSAGES_MESSAGE_ID);
            if (cursor.moveToFirst()) {
                do {
                    messageId = cursor.getString(indexRow);
                    // The map works as a set of IDs: duplicates collapse to one key, and its
                    // iteration order does not follow the query ordering.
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

}
