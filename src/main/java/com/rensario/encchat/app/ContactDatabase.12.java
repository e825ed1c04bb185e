package com.rensario.encchat.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.model2.UpdateCheck;
import com.rensario.encchat.model.ContactList;
import com.rensario.encchat.model.ContactRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Reads and writes the blocked contacts, conference, message, file and contact tables of the local database.
public class ContactDatabase extends SQLiteOpenHelper {
    /**
     * File name SQLiteOpenHelper opens; every method below uses this one database.
     */
    public static final String DATABASE_NAME = "MessageData";

    private static final String BLOCKED_CONTACT_TABLE = "jz_blocked";
    private static final String COLUMN_BLOCKED_JID = "JID";
    private static final String COLUMN_BLOCKED_TIMESTAMP = "TIMESTAMP";

    private static final String CONFERENCE_MEMBERS_TABLE = "jz_conference_account";
    private static final String COLUMN_CONFERENCE_MEMBER_ID = "ID";
    private static final String COLUMN_CONFERENCE_MEMBER_COLOR = "COLORHEX";

    private static final String CONFERENCE_META_TABLE = "jz_conference";
    private static final String COLUMN_CONFERENCE_THUMBNAIL = "THUMBNAIL_BASE64";
    private static final String COLUMN_CONFERENCE_ID = "conferenceid";
    private static final String COLUMN_CONFERENCE_OTHER1 = "OTHER1";

    private static final String FILE_TABLE = "jz_files";
    private static final String COLUMN_FILE_SERVER_NAME = "FILENAME_server";

    private static final String KEYRING_TABLE = "krypto_keyring";

    private static final String MESSAGE_TABLE = "jz_messages";
    /**
     * Spliced straight into the SQL text of deleteMessage, not bound as an argument.
     */
    private static final String MESSAGE_STATUS_SENT = "00";

    private static final String UPDATE_CONTACT_TABLE = "jz_contacts";
    private static final String COLUMN_JID = "JID";
    private static final String COLUMN_DISPLAY_NAME = "DISPLAY_NAME";

    /**
     * Maps each blocked JID to its TIMESTAMP. If a JID occurs twice, the later row's timestamp
     * wins. On any error the entries read so far are returned.
     */
    public HashMap<String,String> getBlockedContacts()
    {
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String,String> listblocked = new HashMap<String,String>();

        try {
            cursor = db.rawQuery("select * from "+ BLOCKED_CONTACT_TABLE, null);

            int colXIndex = cursor.getColumnIndex(COLUMN_BLOCKED_JID);
            int colXIndex2 = cursor.getColumnIndex(COLUMN_BLOCKED_TIMESTAMP);
            if (cursor.moveToFirst()) {
                do
                {
                    String jidx = cursor.getString(colXIndex);
                    String timestamp = cursor.getString(colXIndex2);
                    listblocked.put(jidx, timestamp);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return listblocked;
    }
    /**
     * Returns true even when no row matched. It is false only when delete throws.
     */
    public boolean deleteContact3(String jid) {

        boolean b = true;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(UPDATE_CONTACT_TABLE, COLUMN_JID + "=?", new String[]{ jid });


        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        }
        return b;
    }
    /**
     * Returns the first matching row's thumbnail, or "" when there is no row or the query fails. A
     * null id becomes the text "null" through String.valueOf.
     */
    public String getConferenceThumbnail(String conferenceid)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cc = null;
        String thumbnailBase64 ="";
        try
        {

            String[] columns = new String[]{COLUMN_CONFERENCE_THUMBNAIL};
            String where = COLUMN_CONFERENCE_ID+" = ? ";
            String[] args = new String[]{String.valueOf(conferenceid)};
            cc = db.query(CONFERENCE_META_TABLE, columns, where,args, null, null, null);
            if(cc.getCount()>0)
            {
                cc.moveToFirst();
                thumbnailBase64 = cc.getString(cc.getColumnIndex(COLUMN_CONFERENCE_THUMBNAIL));
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbnailBase64 ="";
        } finally{
            closeCursor(cc);
        }

        return thumbnailBase64;
    }

    /**
     * Returns the MSG_ID of the first message matching both sender and data exactly, or null.
     */
    public String findMessageIdByData(String msisdn,String data) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cc = null;
        String pi = null;
        // sqlEscapeString wraps each value in single quotes and doubles any quote inside, so a
        // value like O'Neil stays one literal. The logged clause includes the full message data.
        String whrarg = "SENDER_JID = " + DatabaseUtils.sqlEscapeString(msisdn) + " AND DATA= " + DatabaseUtils.sqlEscapeString(data) + " ";
        AppLogger.logInfo("DAOUtility", "getMsgIid_JzMsgData:mixCompareMsg:" + whrarg);
        try {
        	String table = "jz_messages";
        	cc = db.query(table, null, whrarg, null, null, null, null);
            int idIdx = cc.getColumnIndex("MSG_ID");

            if (cc.moveToFirst()) {
                pi = cc.getString(idIdx);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cc);
        }
        return pi;
    }

    /**
     * The id is adjusted before the try, so a null file_id throws to the caller instead of
     * returning null.
     */
    public String findMessageIdByFile(String msisdn, String file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cc = null;
        String pi = null;
        // a file id without an underscore gets the sender's jid in front
        String ftr = file_id;
        // Example: sender "abc" with file "123" is looked up as "abc_123", while "x_123" is used
        // as is.
        if(!ftr.contains("_")){ftr = msisdn+"_"+file_id;}
        String[] argswhere = new String[] { msisdn, ftr };
        try {
    		String table = MESSAGE_TABLE;
    		String whrarg = "SENDER_JID = ? AND FILE_ID = ?";
    		cc = db.query(table, null, whrarg, argswhere, null, null, null);
    		int idIdx = cc.getColumnIndex("MSG_ID");
            if (cc.moveToFirst()) {
                pi = cc.getString(idIdx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cc);
        }
        return pi;
    }

    /**
     * Each entry is {ID, COLORHEX}, in the order of the columns array, sorted by member ID.
     */
    public ArrayList<String[]> getConferenceAccounts(String conferenceid)
    {
        ArrayList<String[]> senderList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cc = null;

        try
        {
            String[] columns = {COLUMN_CONFERENCE_MEMBER_ID, COLUMN_CONFERENCE_MEMBER_COLOR};
            String where = COLUMN_CONFERENCE_ID+" = ?";
            String[] args = new String[]{conferenceid};
            cc = db.query(CONFERENCE_MEMBERS_TABLE, columns, where,args, null, null, COLUMN_CONFERENCE_MEMBER_ID);
            if(cc!=null)
            {
                if(cc.moveToFirst())
                {
                    do{
                        String col1 = cc.getString(0);
                        String col2 = cc.getString(1);
                        String[] sender = new String[]{col1,col2};

                        senderList.add(sender);
                    }while(cc.moveToNext());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeCursor(cc);
        }
        return senderList;
    }

	/**
	 * Removes unknown-contact rows whose JID is now in jz_contacts. Only SQLException is caught;
	 * other runtime exceptions reach the caller.
	 */
	public void deleteOrphanUnknownContacts()
	{
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "delete from jz_contacts_unknown where exists (select 1 from jz_contacts where jz_contacts.jid = jz_contacts_unknown.jid)";

        try
        {
            db.execSQL(sql);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * If a column is absent, getColumnIndex gives -1 and the first getString throws. The error is
	 * logged and an empty list is returned.
	 */
	public List<UpdateCheck> getUnknownContacts()
	{
        Cursor cursor = null;

		SQLiteDatabase db = this.getReadableDatabase();
    	List<UpdateCheck> unknownList = new ArrayList<>();

    		try {
    			cursor = db.rawQuery("select * from jz_contacts_unknown", null);

    			int colXIndex = cursor.getColumnIndex(COLUMN_JID);
    			int colXIndex2 = cursor.getColumnIndex(COLUMN_DISPLAY_NAME);
    			int colXIndex3 = cursor.getColumnIndex("STATUS");
    			int colXIndex4 = cursor.getColumnIndex("TIMESTAMP");
    			int colXIndex5 = cursor.getColumnIndex("OTHERS");
    			if (cursor.moveToFirst()) {
    				do 
    				{
    					String jidx = cursor.getString(colXIndex);
    					String nm = cursor.getString(colXIndex2);
    					String stat = cursor.getString(colXIndex3);
    					String timestamp = cursor.getString(colXIndex4);
    					String others = cursor.getString(colXIndex5);
    					UpdateCheck unknown = new UpdateCheck(jidx, nm, stat, timestamp, others);
    					unknownList.add(unknown);
    				}
    				while (cursor.moveToNext());
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			closeCursor(cursor);
    		}

		return unknownList;
	}
	/**
	 * Returns the number of updated rows as text, so "0" means no such conference or a failed
	 * update.
	 */
	public String markConferenceDeleted(String conferenceid) 
	{
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        cv.put(COLUMN_CONFERENCE_OTHER1, "DELETE");

        long i = 0;

        try 
        {
        	String where = COLUMN_CONFERENCE_ID + " = ?";
        	
            i = db.update(CONFERENCE_META_TABLE, cv, where, new String[]{ conferenceid });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return i+"" ;
    }
	/**
	 * Returns the row ID of the first message with this sender and MSG_ID, or null when none
	 * matches.
	 */
	public String findRowIdByMessage(String msisdn, String msgId)
	{  
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cc = null;
        String rowId = null; 
        String table = MESSAGE_TABLE;
        String whrarg = "" + "SENDER_JID" +   " =" +
    	   						DatabaseUtils.sqlEscapeString(msisdn) +
    	   			  " AND " + "MSG_ID" + " = " +
    	   						DatabaseUtils.sqlEscapeString(msgId);
        try {
                        	         
            cc = db.query(table, null, whrarg, null, null, null, null);
            
            int idIdx = cc.getColumnIndex("ID");
            
            //found  
            if (cc.moveToFirst()) {
            	
            	rowId = cc.getString(idIdx);
            	
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            closeCursor(cc);
        }
        return rowId;
	}

	/**
	 * Keyed by JID, so a duplicate JID keeps only its last row.
	 */
	public HashMap<String, UpdateCheck> getUnknownContactMap()
    {
        Cursor c = null;

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, UpdateCheck> unknownMap = new HashMap<String, UpdateCheck>();

        try
        {
            String sql = "select * from jz_contacts_unknown";
            c = db.rawQuery(sql, null);

            int xIndex = c.getColumnIndex(COLUMN_JID);
            int xIndex2 = c.getColumnIndex(COLUMN_DISPLAY_NAME);
            int xIndex3 = c.getColumnIndex("STATUS");
            int xIndex4 = c.getColumnIndex("TIMESTAMP");
            int xIndex5 = c.getColumnIndex("OTHERS");

            if (c.moveToFirst())
            {
                do
                {
                    String jid = c.getString(xIndex);
                    String big_jid = c.getString(xIndex);

                    String name = c.getString(xIndex2);
                    String stat = c.getString(xIndex3);
                    String timestamp = c.getString(xIndex4);
                    String others = c.getString(xIndex5);

                    UpdateCheck unknown = new UpdateCheck(jid, name, stat, timestamp, others);
                    unknownMap.put(big_jid, unknown);
                }
                while (c.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeCursor(c);
        }

        return unknownMap;
    }
	/**
	 * Updates every row with this MSG_ID whatever its sender. Returns the count, 0 on error.
	 */
	public int updateMessageStatus(String msgid, String status) {
		AppLogger.logInfo("DAOutility", "updateDeliverMsgDataDoProcessRead:" + msgid + ":" + status);
		SQLiteDatabase db = this.getWritableDatabase();		
		ContentValues cv = new ContentValues();
		
		cv.put("STATUS", status);
		int i = 0;
		try 
		{
			String where = "MSG_ID" + "=?";	
			i = db.update(MESSAGE_TABLE, cv, where, new String[]{ msgid });
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return i;
	}

    public String resetConferenceOther(String conferenceid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        // The cast selects the put(String, String) overload. A bare null matches several overloads
        // and does not compile. The column is stored as SQL NULL.
        cv.put(COLUMN_CONFERENCE_OTHER1, (String) null);

        long i = 0;

        try
        {
            String where = COLUMN_CONFERENCE_ID + " = ?";

            i = db.update(CONFERENCE_META_TABLE, cv, where, new String[]{ conferenceid });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return i+"" ;
    }
	/**
	 * Returns one entry per formatted number, sorted by display name. Contacts with an outstanding
	 * request row are skipped. Comparing with '' also drops rows where the number or contact id is
	 * NULL, because NULL <> '' is not true.
	 */
	public ArrayList<HashMap<String, String>> getContactList()
	{
        Cursor cursor = null;

		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<HashMap<String, String>> mycontactlist = new ArrayList<HashMap<String, String>>();
	
		ArrayList<String> clearedList = new ArrayList<String>();
			
			try 
			{
			
				String sql = "select ID,JID,NUMBER,DISPLAY_NAME,MASKING_ID,STATUS_MSG from "+ UPDATE_CONTACT_TABLE 
							+ " "
							+ " where FORMATTEDNUMBER <>'' AND CONTACT_ID <>'' AND JID not in "
							+ " ( "
							+ " select JID  from krypto_request  "
							+ ") GROUP BY FORMATTEDNUMBER ORDER BY DISPLAY_NAME";
			
				cursor = db.rawQuery(sql, null);
				
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
			
						String id = cursor.getString(cursor.getColumnIndex("ID"));
				        String jid = cursor.getString(cursor.getColumnIndex("JID"));
				        String statusmsg = cursor.getString(cursor.getColumnIndex("STATUS_MSG"));
		                String nb = cursor.getString(cursor.getColumnIndex("NUMBER"));
		                String dn = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
		                // Strips the suffixes, e.g. "Ann_Jid" becomes "Ann". A name that is only
		                // "_PNB" ends up empty and falls back to the masking id below.
		                dn = dn.replace("_Jid", "");
		                dn = dn.replace("_PNB", "");
		                String mx = cursor.getString(cursor.getColumnIndex("MASKING_ID"));
			        
			        	map.put("JID", jid);
			        	map.put("NUMBER", nb);
			        	
			        	if(dn!=null && dn.length()>0)
			        	{
			        		map.put(COLUMN_DISPLAY_NAME, dn);
			        	}
			        	else
			        	{
			        		map.put(COLUMN_DISPLAY_NAME, mx);
			        	}
			        	
			        	if(statusmsg!=null && statusmsg.length()>0)
			        	{
			        		map.put("STATUS_MSG", statusmsg);
			        	}
			        	else
			        	{
			        		map.put("STATUS_MSG", "");
			        	}
			        	
			        	map.put("MASKING_ID", mx);
			        	
			        	mycontactlist.add(map);

				    	// a jid seen before is a duplicate: drop it from the list and delete its row
				    	for (int i = 0; i < clearedList.size(); i++) {
				    		if (clearedList.get(i).equals(jid)) {				    			
				    			mycontactlist.remove(map);
				    			
				    			this.deleteContact2(id);
				    			
				    			break;
				        	}
				        }
				
				    	// JIDs that Validator.isEmpty accepts are never recorded, so they never
				    	// count as duplicates. The first row for a JID, in display-name order, is
				    	// the one kept.
				    	if (!Validator.isEmpty(jid)) {
				    		clearedList.add(jid);
					
				    	}
					}
					while (cursor.moveToNext());
				}
					
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			finally 
			{
				closeCursor(cursor);
			}

		return mycontactlist;
	}
	
	/**
	 * The arguments are bound in the order MSG_ID, then SENDER_JID. So id_ is the message id and
	 * out is the sender, the reverse of the parameter order.
	 */
	public int deleteMessage(String out, String id_) {
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0 ;
        try 
        {
        	 String where = "MSG_ID" + "=? AND " + "SENDER_JID" + " =? AND STATUS <> "+MESSAGE_STATUS_SENT;
        	
        	 i = db.delete(MESSAGE_TABLE, where, new String[]{ id_, out });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return i;
    }

    public void clearKeyring() {
    	 SQLiteDatabase db = this.getWritableDatabase();
    	 
         try 
         {
             // An empty where clause removes every row in the keyring.
             db.delete(KEYRING_TABLE, "", null);
    
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
    
    public void  deleteFilesById(String file_id) {
   	 SQLiteDatabase db = this.getWritableDatabase();
   	 
        try 
        {
        	// Matches any FILE_ID that ends with the given id: "123" hits "a_123" and also "x123".
        	// A % or _ inside file_id also acts as a wildcard.
        	db.delete(FILE_TABLE, " FILE_ID  LIKE ?", new String[]{ "%" + file_id });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
	/**
	 * Deletes only exact server-name matches and returns how many rows went.
	 */
	public int deleteFileByServerName(String filenameserver) 
	{
		int i = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try 
        {
        	i = db.delete(FILE_TABLE, " "+COLUMN_FILE_SERVER_NAME+"  = ?", new String[]{ filenameserver });
		} 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
		
		return i;
	}
    /**
     * Builds one record per joined row. A JID with two keyring, request or blocked rows appears
     * more than once.
     */
    public ContactList getContactsWithKeys()
    {
        ContactList contacts = new ContactList();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = null;

        try {
            // Each subquery renames JID, so the bare JID in every ON clause can only mean
            // jz_contacts.JID.
            c = db.rawQuery("SELECT jz_contacts.JID as JID, "+
                            " jz_contacts.DISPLAY_NAME as NAME, "+
                            " jz_contacts.MASKING_ID as MASKINGID, "+
                            " jz_contacts.STATUS_MSG as USER_STATUS, "+
                            " jz_contacts.FORMATTEDNUMBER as MSISDN, "+
                            " tableKeyring.PUBKEY_EXP as PUBKEY1_EXP, "+
                            " tableKeyring.PUBKEY_MOD as PUBKEY1_MOD, "+
                            " tableKeyring.PUBKEY2_EXP, "+
                            " tableKeyring.PUBKEY2_MOD, "+
                            " tableKeyring.PUBKEY3_EXP, "+
                            " tableKeyring.PUBKEY3_MOD, "+
                            " tableKeyring.PUBKEY_VER, "+
                            " tableRequest.DATA as DATA, "+
                            " tableRequest.FROMME as FROMME, "+
                            " tableBlocked.BLOCKED as BLOCKED "+
                            " FROM jz_contacts " +

                            " left join "+

                            " (SELECT JID as keyringJID, PUBKEY_EXP, PUBKEY_MOD, PUBKEY2_EXP, PUBKEY2_MOD, "+
                            " PUBKEY3_EXP, PUBKEY3_MOD, PUBKEY_VER FROM krypto_keyring) "+
                            " tableKeyring "+
                            " ON JID = tableKeyring.keyringJID "+

                            " left join "+

                            " (SELECT JID as requestJID, DATA, FROMME FROM krypto_request) "+
                            " tableRequest "+
                            " ON JID = tableRequest.requestJID "+

                            " left join "+

                            " (SELECT JID as blockJID, \"Y\" as BLOCKED FROM jz_blocked) "+
                            " tableBlocked "+
                            " ON JID = tableBlocked.blockJID "+

                            " where tableRequest.DATA != \"SMS\"", null);

            if(c!=null) {
                // A new cursor sits before the first row, so moveToNext also reads row one.
                while (c.moveToNext()) {
                    ContactRecord contact = new ContactRecord();

                    String jid = c.getString(c.getColumnIndex("JID"));
                    String maskingId = c.getString(c.getColumnIndex("MASKINGID"));
                    String userStatus = c.getString(c.getColumnIndex("USER_STATUS"));
                    String msisdn = c.getString(c.getColumnIndex("MSISDN"));
                    String pk1exp = c.getString(c.getColumnIndex("PUBKEY1_EXP"));
                    String pk1mod = c.getString(c.getColumnIndex("PUBKEY1_MOD"));
                    String pk2exp = c.getString(c.getColumnIndex("PUBKEY2_EXP"));
                    String pk2mod = c.getString(c.getColumnIndex("PUBKEY2_MOD"));
                    String pk3exp = c.getString(c.getColumnIndex("PUBKEY3_EXP"));
                    String pk3mod = c.getString(c.getColumnIndex("PUBKEY3_MOD"));
                    String kv = c.getString(c.getColumnIndex("PUBKEY_VER"));
                    String blocked = c.getString(c.getColumnIndex("BLOCKED"));
                    String name = c.getString(c.getColumnIndex("NAME"));
                    String requestContent = c.getString(c.getColumnIndex("DATA"));
                    String fromMe = c.getString(c.getColumnIndex("FROMME"));

                    contact.setBlocked(blocked!=null);
                    contact.setRequestContent(requestContent);
                    contact.setJid(jid);
                    contact.setUserStatus(userStatus);
                    contact.setMaskingId(maskingId);
                    contact.setName(name);
                    contact.setMsisdn(msisdn);
                    contact.setPk1Exp(pk1exp);
                    contact.setPk1Mod(pk1mod);
                    contact.setPk2Exp(pk2exp);
                    contact.setPk2Mod(pk2mod);
                    contact.setPk3Exp(pk3exp);
                    contact.setPk3Mod(pk3mod);
                    contact.setKeyVersion(kv);
                    // fromMe counts only for "Y" in either case. NULL gives false.
                    contact.setStatus(resolveContactStatus(requestContent, "Y".equalsIgnoreCase(fromMe), pk3exp));
                    // Called after every setter so it sees the final field values.
                    contact.ensureDefaults();

                    contacts.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeCursor(c);
        }

        return contacts;
    }

}
