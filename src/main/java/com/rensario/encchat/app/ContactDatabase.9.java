package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherManager;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.conversation.ConversationContentData;
import com.rensario.encchat.conversation.ConversationHolder;
import com.rensario.encchat.ui.pro.ConversationTime;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.Date;

// Request, conference, contact and message lookup and update methods of the
// contact database. Helpers used here and declared elsewhere in the class:
//   private ArrayList<String> getDuplicateContactJids()
//   private void closeCursor(Cursor cursor)
//   private void deleteContact(String jid)
//   public boolean hasDeleteTime(String jid)
//   public String getDeleteTime2(String jid)
//   updateMessage(String table, String contactJid, String messageId, String status, String newMessage)
public class ContactDatabase extends SQLiteOpenHelper {

    private static Context appContext = null;

    public static final String DATABASE_NAME = "MessageData";

    private static final String TAG = ContactDatabase.class.getSimpleName();

    private static ContactDatabase instance = null;



    public boolean conferenceExists(String conferenceid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try  {
            // Any query error is logged and reported as false, the same as no match.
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

    public boolean hasIncomingRequest(String contactjid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try  {
            // Rows with empty DATA are excluded, and so are rows with NULL DATA, since NULL<>'' is
            // never true.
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

    public String getOwnRequestData(String contactjid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Returns DATA from the first matching row, or null when there is none or the query
            // fails.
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

    public ArrayList<String> getOwnRequestJids() {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> tmpjids = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Returns an empty list when no row matches or the query fails.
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

    public boolean hasIncomingRequestFrom(String contactjid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        boolean requestFound = false;
        try  {
            // Unlike hasIncomingRequest, this check counts incoming rows whatever their DATA. The
            // JID is compared in Java, so a NULL JID throws and the method returns the result
            // found so far.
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

    public void saveChatMessage(String contact_jid, String message_id, String status, String newmessage) {
        updateMessage("jz_messages", contact_jid, message_id, status, newmessage);
    }

    public int updateChatMessageStatus(String contact_jid, String message_id, String status) {
        return updateMessageStatus("jz_messages", contact_jid, message_id, status);
    }

    public int updateChatMessageExpiry(String contact_jid, String message_id, String status) {
        return updateMessageStatusAndExpiry("jz_messages", contact_jid, message_id, status);
    }

    public boolean setRequestFromMe(String new_data, String jid) {

        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = true;
        ContentValues cv = new ContentValues();
        cv.put("DATA", new_data);
        cv.put("FROMME", "Y");
        try{
            // update only changes existing rows and never inserts. true is returned even when no
            // row has this JID; only an exception gives false.
            db.update("krypto_request", cv, "JID=?", new String [] { jid });
        }catch(Exception e){
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public boolean setRequestFromOther(String new_data,String jid) {

        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = true;
        ContentValues cv = new ContentValues();
        cv.put("DATA", new_data);
        cv.put("FROMME", "N");
        try{
            // As with setRequestFromMe, no row is inserted, and a missing JID still returns true.
            db.update("krypto_request", cv, "JID=?", new String [] { jid });
        }catch(Exception e){
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public int countContactsWithoutKeys() {

        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            // With NOT IN, a single NULL JID in krypto_keyring makes the condition unknown for
            // every contact, so the count is 0.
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

    public int updateContactMaskingId(String jid, String maskingId, String formattedNumber) {

        int success = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("MASKING_ID", maskingId);
        // A blank number aborts with a RuntimeException before anything is written.
        if(Validator.isBlank(formattedNumber)){
            throw new RuntimeException("Number is null");
        }
        if(formattedNumber != null){
            cv.put("FORMATTEDNUMBER", formattedNumber);
        }
        try{
            // Returns the number of rows changed, or 0 on no match or error.
            success = db.update("jz_contacts", cv, "JID=?", new String[] { jid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    public int updateConferenceName(String conferenceid, String newname) {

        int success = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GROUPNAME", newname);
        try{
            // Returns the number of rows changed. The result is 0 for an unknown conferenceid or
            // when the update throws, and the same holds for the two conference updates below.
            success = db.update("jz_conference", cv, "conferenceid=?", new String[] { conferenceid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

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
        // The total is counted first, with the same sender and MSG_ID filter as the message query,
        // so it can be compared with the rows actually loaded. If this count fails, totalCount
        // stays -1 and no marker entry is added.
        ConversationHolder obj =new ConversationHolder();

        int totalCount = -1;
        SQLiteDatabase db=null;
        Cursor c =null;
        db = this.getReadableDatabase();
        // In LIKE the underscore matches any single character, so every MSG_ID made of "iden", any
        // one character and anything after is excluded here and in the message query.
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

        if(maxCount != null){
            // The inner query keeps the newest maxCount rows and the outer one puts them back in
            // ascending order. For example, with 100 stored messages and maxCount "30", the 30
            // newest are returned oldest first. maxCount is concatenated into the SQL text, so it
            // must be a plain number.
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
            // With a file type the query still runs, but the holder is returned without any
            // entries.
            if(fileType != null){
                // nothing is loaded when a file type is given
            }else{
                // The marker goes first in the holder, ahead of all messages. It is added only
                // when the stored total exceeds the rows returned, as in 30 loaded of 100 stored.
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

                        // Every DATA value goes through decryptSecured. Rows of message type 310
                        // then also pass the result through a LocalCipher decrypt.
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
                            // The date entry's id is the current time divided by 1,000,000 ms,
                            // joined to the date. For 1,700,000,000,000 ms the prefix is 1700000,
                            // and it changes only about every 1000 seconds.
                            obj.append(new ConversationContentData(id,"1",CT.date,System.currentTimeMillis() / 1000000L + "-" + CT.date,sender_jid,from_me,status,content,time,msgType,realJid,true,fileId,"1".equals(is_sms)));
                        }

                        // last_time starts empty and then holds the date of the previous message.
                        // A date entry is added only when the day changes.
                        last_time=CT.date;

                        // OTHER3 and FILENAME_SYS come from a left join, so they are null for
                        // messages without a jz_files row. Such messages are never selected, and
                        // their content is set to null.
                        object.setSelected("DELETED".equalsIgnoreCase(deleted));
                        object.setContent(filename);
                        if(object.getMessage() != null) {
                            // A null DEL_TIME is stored as an empty string.
                            object.getMessage().deleteTime = deleteTime != null ? deleteTime : "";
                            try{
                                // A null or non-numeric EXPIRE_MSG_TIME falls back to the current
                                // time in milliseconds.
                                object.getMessage().expireTime = Long.parseLong(expTime);
                            }catch (Exception e){
                                object.getMessage().expireTime = System.currentTimeMillis();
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
            // The current status is looked up by MSG_ID alone and taken from the first row,
            // whatever its sender. If no row is found or the lookup fails, status stays empty and
            // the update below still runs.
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
        // A message whose stored status is "03" is never changed, and 0 is returned.
        if(status.equals("03")){
            return success;

        }

        ContentValues cv = new ContentValues();
        cv.put("STATUS", newstatus);
        try{
            // Returns the number of rows updated. This is 0 when nothing matches both MSG_ID and
            // SENDER_JID, or when the update throws.
            success = db.update(table, cv, "MSG_ID=? AND SENDER_JID =?", new String[] { message_id, contact_jid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    public int updateMessageStatusAndExpiry(String table, String contact_jid, String message_id, String newstatus) {

        int success = 0;
        ContentValues cv = new ContentValues();
        cv.put("STATUS", newstatus);
        // A delete time is applied only when the new status is "01" and the message has one.
        // DEL_TIME then becomes "seconds#expiry". For "60", the expiry is now plus 60,000 ms,
        // formatted by TimeStampFormatter.
        if(newstatus.equals("01") && hasDeleteTime(message_id)) {
            final String del_time2 = getDeleteTime2(message_id);
            // A value that already contains "#" has an expiry, so it is left unchanged and the
            // expiry is not restarted.
            if(!del_time2.contains("#")) {
                // Long.parseLong throws NumberFormatException on a non-numeric value, and that
                // exception is not caught in this method.
                long timeInMillis = System.currentTimeMillis() + (Long.parseLong(del_time2) * 1000);
                java.util.Date dateOBJ2 = new Date(timeInMillis);
                final String expiryTime = del_time2 + "#" + TimeStampFormatter.getInstance().formatDateTime(dateOBJ2);
                cv.put("DEL_TIME", expiryTime);
            }

        }
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            success = db.update(table, cv, "MSG_ID=? AND SENDER_JID =? AND STATUS <> 02", new String[] { message_id, contact_jid });
        }catch(Exception e){
            e.printStackTrace();
        }
        return success;
    }

    public void deleteAllRequests() {
        ArrayList<String> jids = getDuplicateContactJids();
        for(String jid_tmp:jids){
            deleteContact(jid_tmp);
        }
    }

}
