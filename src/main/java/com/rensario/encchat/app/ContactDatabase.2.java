package com.rensario.encchat.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.model2.UploadImage;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;

/**
 * SQLite helper over the message database. Files, messages, contacts and conferences are looked up
 * by JID or id, and most readers return null, false, "" or an empty list instead of throwing.
 */
public class ContactDatabase extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "MessageData";

    private static final String TAG = ContactDatabase.class .getSimpleName();

    // Method: to get any of the server files by chat jid, downloaded or not downloaded
    public ArrayList<MediaItem> getFilesByJid(String jid)
    {
        return this.getFilesByJid(jid, -1);
    }

    // Method: count the number of file with the XMPP Jid
    public int countFilesByJid(String jid)
    {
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

            // Any failure yields 0, the same as an empty chat.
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

            // Only the first matching row is used. Null is returned when nothing matches or any
            // lookup fails.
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
        // Rows added before an exception stay in the list, so a failure returns a partial or empty
        // list, never null.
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
                    String other3 = cursor.getString(cursor.getColumnIndex("OTHER2"));

                    // The jid comes from the argument, not from the row. The WHERE clause makes
                    // them equal.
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

                    // FILE_ID and FILENAME_SYS travel in label and tag, since the constructor does
                    // not take them.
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
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Soft delete: the row stays and is hidden from countFilesByJid and getVisibleFilesByJid
        // by their OTHER3 filter.
        values.put("OTHER3", "DELETED");

        try {
            // Only a row matching both JID and FILE_ID changes. With no match nothing happens, and
            // errors are only logged.
            db.update("jz_files", values, "JID=? and FILE_ID=?", new String[]{jid, fileId});
        }
        catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // to normalize the XMPP Jid of messages
    public void normalizeSenderJids()
    {
        ArrayList<String> senderList = this.getMessageSenderJids();

        SQLiteDatabase db = this.getReadableDatabase();

        for (int cnt = 0; cnt < senderList.size(); cnt ++)
        {
            ContentValues values = new ContentValues();
            values.put("SENDER_JID", (senderList.get(cnt).substring(0, senderList.get(cnt).indexOf("@")) + AppConfig.DOMAIN_SUFFIX));

            try {
                // Rewrites every message row carrying this sender, so a repeated sender in the
                // list only causes a second no-op update.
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
        Cursor cursor = null;
        if (isTimestampMigrationPending()) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                cursor = db.rawQuery("SELECT MSG_ID, TIMESTAMP FROM jz_messages", null);
                int _msgId = cursor.getColumnIndex("MSG_ID");
                int _timestamp = cursor.getColumnIndex("TIMESTAMP");
                if (cursor.moveToFirst()) {
                    do {
                        String msgId = cursor.getString(_msgId);
                        String timestamp = cursor.getString(_timestamp);
                        long unixTime = TimeStampFormatter.getInstance().toUnixTime(timestamp);
                        // Rows whose value converts to 0 or less keep their stored TIMESTAMP
                        // unchanged.
                        if (unixTime > 0L) {
                            ContentValues values = new ContentValues();
                            // Stored as decimal text to stay in the same column, e.g. 1700000000
                            // becomes "1700000000".
                            values.put("TIMESTAMP", String.valueOf(unixTime));
                            db.update("jz_messages", values, "MSG_ID=?", new String[] { msgId });
                            AppLogger.debug(TAG,
                                "Class(MessageDatabaseHelper) - Method(migrateMessageTimestampToUnixTime) - Line(6425): "
                                + String.format("[%s] - [%s]", msgId, timestamp));
                        }
                    } while (cursor.moveToNext());
                }
            }
            finally {
                closeCursor(cursor);
            }
            // Runs only after every row is visited. There is no catch, so an exception skips this
            // call and the migration runs again on the next call. There is no transaction either:
            // rows updated before the failure stay converted.
            markTimestampMigrationDone();
        }
    }

    // method: to set the timestamp of a message and mark it with OTHER1 = "1"
    public void confirmMessageTimestamp(String msgId, String timestamp)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // OTHER1 = "1" is set in the same update as the timestamp, so both change together or not
        // at all.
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
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("owner_jid", ownerJid);

        // There is no try here, so an update failure propagates to the caller.
        db.update("jz_conference", values, "conferenceid = ?", new String[] { conferenceId });
    }

    // method: to get the delete time of jid
    public String getDeleteTime(String jid)
    {
        // MUC jids are looked up by conferenceid in jz_conference, all others by JID in
        // jz_contacts.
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

        // "0" is returned when there is no row or DEL_TIME is null, so callers can always parse a
        // number.
        return ((delTime == null) ? String.valueOf(0) : delTime);
    }

    // method: to get the color of a sender in a conference
    public String getConferenceColor(String conferenceId, String senderJid)
    {
        String color = "";

        // add the domain suffix to the conference id when it is missing
        if (!conferenceId.contains(AppConfig.DOMAIN_SUFFIX))
            conferenceId = conferenceId + AppConfig.DOMAIN_SUFFIX;

        // get the record from the table
        SQLiteDatabase db = this.getReadableDatabase();
        String where = "CONFERENCEID = ? AND SENDER_JID = ? ";

        Cursor cursor = db.query("jz_conference_account", null, where, new String[] { conferenceId, senderJid }, null, null, null);

        // "" is returned when no record exists. A stored null COLORHEX is returned as null.
        if (cursor != null && cursor.moveToFirst()) {
            color = cursor.getString(cursor.getColumnIndex("COLORHEX"));
        } else {
            closeCursor(cursor);
        }

        return color;
    }

    // method: to check a contact was exist on the XMPP contact list or not
    public boolean hasContact(String jid)
    {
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

            // Any row for this JID counts, and any error reports the contact as absent.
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

    // method: to look up a contact by its formatted number; the contact id is read but not returned
    public String findContactIdByNumber(String formattedNumber)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try
        {
            String where = " FORMATTEDNUMBER = ?";

            cursor = db.query(
                "jz_contacts",
                new String[]{
                    "FORMATTEDNUMBER"
                },
                where,
                new String[] { formattedNumber },
                null,
                null,
                null
            );

            if (cursor.getCount() > 0) {
                cursor.getString(cursor.getColumnIndex("CONTACT_ID"));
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
     * Returns true when the JID has no row in jz_contacts.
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
     * Returns the JID of a contact with this formatted number that has a non-empty MASKING_ID, or
     * null.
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

            // With no ORDER BY, which of several matching contacts is returned is not fixed.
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

            // A JID with no contact row is reported as disabled, the same as on error.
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
}
