package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.drasarex.sdk.log.Logger;
import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherManager;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import app.chat.GroupConversation;
import app.chat.GroupConversationBuilder;
import app.chat.Message2;
import app.chat.MessageBuilder;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper for the "MessageData" database. Query methods catch exceptions and return a
 * default (0, null, "", false or true as documented) instead of throwing.
 */
public class ContactDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MessageData";
    private static final String TAG = ContactDatabase.class.getSimpleName();
    /**
     * Shared by LocalCipher, CipherManager and MessageCodec calls, so it must be set before any
     * method that encrypts or decodes.
     */
    private static Context appContext = null;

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
            // With several rows for one JID, the first by case-insensitive display name wins.
            cursor = db.query("jz_contacts", null, "JID=?", // WHERE
                    new String[]{jid}, // Param
                    null, null, "DISPLAY_NAME COLLATE NOCASE"); // Order
            if (cursor.moveToFirst()) {
                maskingId = cursor
                        .getString(cursor
                                .getColumnIndex("MASKING_ID"));
                // A stored NULL is normalised to "", so callers never get null.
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

    public String updateExpireTime(String msgID) {

        String delTime = null;
        ContentValues c_Cont = new ContentValues();
        if (hasDeleteTime(msgID)) {
            delTime = getDeleteTime2(msgID);
            // A '#' means the countdown has already started, so a repeat call keeps the first
            // expiry instead of pushing it later. Without it, DEL_TIME must hold whole seconds or
            // parseLong throws.
            if (!delTime.contains("#")) {

                long currentTime = System.currentTimeMillis();
                // DEL_TIME is in seconds. For example "30" read at 1000000 ms gives 1030000 ms,
                // stored as "30#" plus that time formatted.
                long time = Long.parseLong(delTime) * 1000;
                time = currentTime + time;
                String exTime = TimeStampFormatter.getInstance().formatDateTimeMillis(time);
                delTime = delTime + '#' + exTime;
                c_Cont.put("DEL_TIME", delTime);
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        // EXPIRE_MSG_TIME is set to now on every call, even when the message has no delete time.
        // The method then returns null.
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
        // A null id reports the message as existing, so callers that skip existing ids also skip
        // null ones. A failed query reports it as missing.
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
        // A failed query counts as no messages from this sender.
        return !noRecordFound;
    }

    public boolean hasDeleteTime(String msgID) {
        String deleteTime = null;
        SQLiteDatabase db = getReadableDatabase();
        // The id is quoted by sqlEscapeString rather than bound. Only the first matching row is
        // read.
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
        // NULL, empty and "0" all mean the message has no self-destruct timer. A failed query
        // reads as no timer.
        return !(TextUtils.isEmpty(deleteTime) || "0".equals(deleteTime));
    }

    /**
     * get delete time
     */
    public String getDeleteTime2(String msgID) {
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

    public int countPendingInbox(int pageSize, String userJid) {
        int pendingCount = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("PendingInbox", // Table
                    null, // column(s) to be return
                    "MRN = " + pageSize + " AND MSISDN_HASH = ?", // WHERE
                    new String[]{userJid}, // param for WHERE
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
        int records = 0;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues c_Cont = new ContentValues();

        // All three columns are overwritten. A null argument stores NULL.
        c_Cont.put("updatetimestamp", data);
        c_Cont.put("password", password);
        c_Cont.put("groupname", groupName);

        try {
            // Returns 0 when no row matches or the update throws.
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
        int records = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c_Cont = new ContentValues();
        // Encryption runs before the null check, so a null cipher output leaves DATA unchanged.
        // STATUS is always overwritten.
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
            // A row matches only when both the sender JID and the message id agree.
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
        AppLogger.i(TAG, "insertJzMsgData: msgId: " + msgID);
        ContentValues c_cont = new ContentValues();

        Message2 message = new MessageBuilder(jid, msgID, status)
                .setContent(data)
                .setTimestamp(ts)
                .setOutgoing("1".equals(dirction))
                .build();

        // In a group conversation the room JID itself is recorded as the sender.
        if (MucHelper.isMucJid(jid)) {
            message.setSenderJid(jid);
        }

        // The conversation list is updated before the insert, so it shows the message even when
        // the insert fails.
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
        // The substring test only avoids parsing content that cannot carry the key. Content that
        // is not JSON, or has no "sd" field, leaves DEL_TIME empty. data must not be null.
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
        // 310 marks data encrypted with LocalCipher and 31 data encrypted with
        // CipherManager.encryptLocal, so the type tells which path wrote DATA.
        c_cont.put("MSG_TYPE", "" + (isOrigin ? 310 : 31));
        c_cont.put("FROM_ME", dirction);
        c_cont.put("STATUS", status);
        c_cont.put("DATA", dataEn);
        c_cont.put("IS_SMS", isSMS);
        c_cont.put("TIMESTAMP", ts);
        c_cont.put("DEL_TIME", self_destruct_message);
        c_cont.put("OTHER1", other1);

        // fileId must not be null. An empty string leaves FILE_ID out of the row.
        if (!fileId.equals("")) {
            c_cont.put("FILE_ID", fileId);
        }
        long record = 0;
        try {
            record = db.insert("jz_messages", null, c_cont);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.i("DAOutility", "insertJzMsgData:rowId:" + record);
        // ID is -1 when insert reports failure and 0 when it throws, so callers should treat any
        // value below 1 as not stored.
        c_cont.put("ID", record);
        return c_cont;
    }

    /**
     * @param msg     : message of chat
     * @param room_id : conference ID
     * @return group chat of the last matching row, or null
     */
    public GroupConversation getGroupChat(Message2 msg, String room_id) {

        AppLogger.d(TAG, "getGroupChatByRoomJid " + room_id);

        GroupConversation groupChat = null;

        String t_room_id = room_id;
        // Rows are stored under the room id with AppConfig.HOLDER_VALUE_F appended, so the suffix
        // is added once if the caller passed the bare id.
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
            // Every matching row rebuilds groupChat, so only the last row is returned; null when
            // no row matches.
            do {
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

                // Each builder field is read from the column paired with it here, so renaming or
                // reordering a column read changes which field the value lands in. Any flag value
                // other than "0", including NULL, is read as true.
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
        // insert returns -1 on failure, and the caller then gets null instead of the file name.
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

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c_cont = new ContentValues();

        String record = null;

        c_cont.put("OTHER2", OTHER2);
        c_cont.put("OTHER3", OTHER3);
        // update returns a row count, so a file id with no row gives "0" rather than null.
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

        String fileName_sys = null;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c_cont = new ContentValues();
        c_cont.put("FILENAME_server", fileName_server);
        c_cont.put("DOWNLOAD_URL_server", downloadUrl_server);
        c_cont.put("FILESIZE_server", fileSize_server);
        c_cont.put("MIME_TYPE_server", mimeType_server);
        c_cont.put("OTHER1", fileId);
        c_cont.put("JID", jid);
        // The name comes from the current millisecond, for example "IMG_123456.JPG". The thumbnail
        // is recorded under the same name.
        fileName_sys = "IMG_" + System.currentTimeMillis() + ".JPG";

        c_cont.put("FILENAME_SYS", fileName_sys);
        c_cont.put("THUMBNAIL_NAME_SYS", fileName_sys);

        c_cont.put("TIMESTAMP", TimeStampFormatter.getInstance().nowAsDateTime());

        AppLogger.i(TAG, "insertJzFile_fromJcMsg:" + fileName_server + ":" + jid + ":" + fileName_sys);
        // Stays -1 if insert throws, so the null return covers both failure paths.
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
            // FILE_ID is JID + "_" + fId, for example "a@b_7", matching the FILE_ID built in
            // insertMessageAt.
            String localfileId = JID + "_" + fId;
            c_cont.put("FILE_ID", localfileId);

            long record = db.insert("jz_files", null, c_cont);

            if (record == -1) {
                fileName_sys = null;
            }
        }

        // If a record already exists, fileName_sys is returned unchanged without writing anything.
        return fileName_sys;
    }

    public String insertMessageAt(boolean isOrigin, String jid, String msgID, String direction,
                                  String status, String content, boolean isSMS, Date ts, String realJid, String fileId, String other1) {
        AppLogger.d(TAG, "Class(MessageDatabaseHelper) - Method(insertJzMsgData) - Line(3542): DateOffline params: " + ts);

        // A null date falls back to the synced clock, so offline messages keep their original time
        // and live ones use server-aligned time.
        String timeStamp =
                ts != null ? String.valueOf(ts.getTime()) : String.valueOf(TimeSync.getInstance().getSyncedTime());

        Message2 message = new MessageBuilder(jid, msgID, status)
                .setContent(content)
                .setTimestamp(timeStamp)
                .setOutgoing("1".equals(direction))
                .build();

        // For group messages the real sender JID is kept, unlike insertMessageRecord, which
        // records the room JID.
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
        // FILE_ID is always written as jid + "_" + fileId, for example "a@b_7". A null fileId
        // gives "a@b_null".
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
        // fileId is returned whether or not the insert succeeded.
        return fileId;
    }

    public ArrayList<String> getPendingRequestJids() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> jids = new ArrayList<String>();
        String[] columns = {"DATA", "JID"};
        // Only incoming requests with data are listed. NULL DATA is excluded too, because NULL<>''
        // is not true in SQL.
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
            // A query failure is logged, and whatever JIDs were already collected are returned.
            AppLogger.logException(TAG, e);
        } finally {
            closeCursor(cr);
        }

        return jids;
    }
}
