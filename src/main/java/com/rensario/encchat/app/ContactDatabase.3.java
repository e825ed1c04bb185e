package com.rensario.encchat.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.contact.Contact;
import app.chat.GroupConversation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-side helper over the "MessageData" SQLite file. Each lookup returns rows as maps keyed by
 * column name, with DISPLAY_NAME falling back to MASKING_ID when the stored name is null or empty.
 */
public class ContactDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MessageData";
    private static final String TAG = ContactDatabase.class.getSimpleName();

    /**
     * Copies a fixed set of contact columns from every row of the named table, in table order.
     * Columns outside this set are not copied. Returns an empty list when the table has no rows.
     */
    public ArrayList<HashMap<String, String>> getTableRows(String tablename) {
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> rowList = new ArrayList<>();
        Cursor cursor = null;
        try {
             cursor = database.query(tablename,  // table
                    null, // column names
                    null,    // selection
                    null,     // selection args
                    null,     // groupby
                    null,     // having
                    null);
            // getColumnIndex gives -1 for a column the table lacks. getString(-1) then throws, the
            // catch below swallows it, and the list holds only the rows read before that point.
            int iCONTACT_ID = cursor.getColumnIndex("ID");
            int iJID = cursor.getColumnIndex("JID");
            int iNUMBER = cursor.getColumnIndex("NUMBER");
            int iCONTACT_ID1 = cursor.getColumnIndex("CONTACT_ID");
            int iDISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
            int iPHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
            int iMSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
            int iPHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
            int iMD5HASH = cursor.getColumnIndex("MD5HASH");
            int iFORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
            int iCONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
            int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
            HashMap<String, String> contact;
            if (cursor.moveToFirst()) {
                do {
                    // A fresh map per row, because each one is kept in rowList.
                    contact = new HashMap<String, String>();

                    String ID = cursor.getString(iCONTACT_ID);
                    String JID = cursor.getString(iJID);
                    String NUMBER = cursor.getString(iNUMBER);
                    String CONTACT_ID = cursor.getString(iCONTACT_ID1);
                    String DISPLAY_NAME = cursor.getString(iDISPLAY_NAME);
                    String PHONE_LABLE = cursor.getString(iPHONE_LABLE);
                    String UNSEEN_MSG_COUNT = cursor.getString(iMSG_COUNT);
                    String PHOTO_TS = cursor.getString(iPHOTO_TS);
                    String MD5HASH = cursor.getString(iMD5HASH);
                    String FORMATTEDNUMBER = cursor.getString(iFORMATTEDNUMBER);
                    String CONTACT_TYPE = cursor.getString(iCONTACT_TYPE);
                    String MASKING_ID = cursor.getString(iMASKING_ID);

                    contact.put("ID", ID);
                    contact.put("JID", JID);
                    contact.put("NUMBER", NUMBER);
                    contact.put("CONTACT_ID", CONTACT_ID);
                    // An empty display name counts as missing, so the row shows its MASKING_ID
                    // instead. That value may itself be null.
                    if (null != DISPLAY_NAME && DISPLAY_NAME.length() > 0) {
                        contact.put("DISPLAY_NAME", DISPLAY_NAME);
                    } else {
                        contact.put("DISPLAY_NAME", MASKING_ID);
                    }

                    contact.put("PHONE_LABLE", PHONE_LABLE);
                    contact.put("UNSEEN_MSG_COUNT", UNSEEN_MSG_COUNT);
                    contact.put("PHOTO_TS", PHOTO_TS);
                    contact.put("MD5HASH", MD5HASH);
                    contact.put("FORMATTEDNUMBER", FORMATTEDNUMBER);
                    contact.put("CONTACT_TYPE", CONTACT_TYPE);
                    contact.put("MASKING_ID", MASKING_ID);
                    rowList.add(contact);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the exception path, so the cursor is always released.
            closeCursor(cursor);
        }
        return rowList;
    }

    /**
     * Returns the first row whose JID matches, with names compared case-insensitively. If several
     * rows share the JID, the name that sorts first wins. Returns an empty map when nothing
     * matches or the stored JID is empty.
     */
    public HashMap<String, String> getContactByJid(String jid) {
        String selectArg[] = new String[]{jid};
        SQLiteDatabase database = this.getReadableDatabase();
        HashMap<String, String> contact = new HashMap<String, String>();
        Cursor cursor = null;
        try {
             cursor = database.query("jz_contacts",  // table
                    null, // column names
                    "JID=?", selectArg, null, null,
                    "DISPLAY_NAME COLLATE NOCASE");
            int iID = cursor.getColumnIndex("ID");
            int iJID = cursor.getColumnIndex("JID");
            int iNUMBER = cursor.getColumnIndex("NUMBER");
            int iSTATUS = cursor.getColumnIndex("STATUS_MSG");
            int iCONTACT_ID = cursor.getColumnIndex("CONTACT_ID");
            int iDISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
            int iPHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
            int iMSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
            int iPHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
            int iMD5HASH = cursor.getColumnIndex("MD5HASH");
            int iFORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
            int iCONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
            int iemail = cursor.getColumnIndex("EMAIL");
            int iencrypt = cursor.getColumnIndex("ENCRYPT");
            int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
            int iNOTIFICATION_ALERT = cursor.getColumnIndex("NOTIFICATION_ALERT");
            int iNOTIFICATION_SOUND = cursor.getColumnIndex("NOTIFICATION_SOUND");
            if (cursor.moveToFirst()) {
                String ID = cursor.getString(iID);
                String JID = cursor.getString(iJID);
                String PHONE_STATUS_MSE = cursor.getString(iSTATUS);
                String NUMBER = cursor.getString(iNUMBER);
                String CONTACT_ID = cursor.getString(iCONTACT_ID);
                String DISPLAY_NAME = cursor.getString(iDISPLAY_NAME);
                String PHONE_LABLE = cursor.getString(iPHONE_LABLE);
                String UNSEEN_MSG_COUNT = cursor.getString(iMSG_COUNT);
                String PHOTO_TS = cursor.getString(iPHOTO_TS);
                String MD5HASH = cursor.getString(iMD5HASH);
                String FORMATTEDNUMBER = cursor.getString(iFORMATTEDNUMBER);
                String CONTACT_TYPE = cursor.getString(iCONTACT_TYPE);
                String EMAIL = cursor.getString(iemail);
                String ENCRYPT = cursor.getString(iencrypt);
                String MASKING_ID = cursor.getString(iMASKING_ID);
                String NOTIFICAION_ALERT = cursor.getString(iNOTIFICATION_ALERT);
                String NOTIFICAION_SOUND = cursor.getString(iNOTIFICATION_SOUND);
                // An empty stored JID leaves the returned map empty, as if there were no match.
                if (JID.length() > 0) {
                    contact = new HashMap<String, String>();
                    contact.put("ID", ID);
                    contact.put("JID", JID);
                    contact.put("STATUS_MSG", PHONE_STATUS_MSE);
                    contact.put("NUMBER", NUMBER);
                    contact.put("CONTACT_ID", CONTACT_ID);
                    if (null != DISPLAY_NAME && DISPLAY_NAME.length() > 0) {
                        contact.put("DISPLAY_NAME", DISPLAY_NAME);
                    } else {
                        contact.put("DISPLAY_NAME", MASKING_ID);
                    }
                    contact.put("PHONE_LABLE", PHONE_LABLE);
                    contact.put("UNSEEN_MSG_COUNT", UNSEEN_MSG_COUNT);
                    contact.put("PHOTO_TS", PHOTO_TS);
                    contact.put("MD5HASH", MD5HASH);
                    contact.put("FORMATTEDNUMBER", FORMATTEDNUMBER);
                    contact.put("CONTACT_TYPE", CONTACT_TYPE);
                    contact.put("EMAIL", EMAIL);
                    contact.put("ENCRYPT", ENCRYPT);
                    contact.put("MASKING_ID", MASKING_ID);
                    // These keys are spelled NOTIFICAION_, unlike the NOTIFICATION_ columns they
                    // come from. Readers must use this spelling.
                    contact.put("NOTIFICAION_SOUND", NOTIFICAION_SOUND);
                    contact.put("NOTIFICAION_ALERT", NOTIFICAION_ALERT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return contact;
    }

    /**
     * Same row shape as getContactByJid, but matched on FORMATTEDNUMBER. A null or empty number
     * returns an empty map without opening the database.
     */
    public HashMap<String, String> getContactByFormattedNumber(String formattedNumber) {
        HashMap<String, String> contact = new HashMap<String, String>();
        if (!TextUtils.isEmpty(formattedNumber)) {
            String selectArg[] = new String[]{formattedNumber};
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                 cursor = database.query("jz_contacts",  // table
                        null, // column names
                        "FORMATTEDNUMBER=?", selectArg, null, null,
                        "DISPLAY_NAME COLLATE NOCASE");
                int iID = cursor.getColumnIndex("ID");
                int iJID = cursor.getColumnIndex("JID");
                int iNUMBER = cursor.getColumnIndex("NUMBER");
                int iSTATUS = cursor.getColumnIndex("STATUS_MSG");
                int iCONTACT_ID = cursor.getColumnIndex("CONTACT_ID");
                int iDISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
                int iPHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
                int iMSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
                int iPHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
                int iMD5HASH = cursor.getColumnIndex("MD5HASH");
                int iFORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
                int iCONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
                int iemail = cursor.getColumnIndex("EMAIL");
                int iencrypt = cursor.getColumnIndex("ENCRYPT");
                int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
                int iNOTIFICATION_ALERT = cursor.getColumnIndex("NOTIFICATION_ALERT");
                int iNOTIFICATION_SOUND = cursor.getColumnIndex("NOTIFICATION_SOUND");
                if (cursor.moveToFirst()) {
                    String ID = cursor.getString(iID);
                    String JID = cursor.getString(iJID);
                    String PHONE_STATUS_MSE = cursor.getString(iSTATUS);
                    String NUMBER = cursor.getString(iNUMBER);
                    String CONTACT_ID = cursor.getString(iCONTACT_ID);
                    String DISPLAY_NAME = cursor.getString(iDISPLAY_NAME);
                    String PHONE_LABLE = cursor.getString(iPHONE_LABLE);
                    String UNSEEN_MSG_COUNT = cursor.getString(iMSG_COUNT);
                    String PHOTO_TS = cursor.getString(iPHOTO_TS);
                    String MD5HASH = cursor.getString(iMD5HASH);
                    String FORMATTEDNUMBER = cursor.getString(iFORMATTEDNUMBER);
                    String CONTACT_TYPE = cursor.getString(iCONTACT_TYPE);
                    String EMAIL = cursor.getString(iemail);
                    String ENCRYPT = cursor.getString(iencrypt);
                    String MASKING_ID = cursor.getString(iMASKING_ID);
                    String NOTIFICAION_ALERT = cursor.getString(iNOTIFICATION_ALERT);
                    String NOTIFICAION_SOUND = cursor.getString(iNOTIFICATION_SOUND);
                    if (JID.length() > 0) {
                        contact = new HashMap<String, String>();
                        contact.put("ID", ID);
                        contact.put("JID", JID);
                        contact.put("STATUS_MSG", PHONE_STATUS_MSE);
                        contact.put("NUMBER", NUMBER);
                        contact.put("CONTACT_ID", CONTACT_ID);
                        if (null != DISPLAY_NAME && DISPLAY_NAME.length() > 0) {
                            contact.put("DISPLAY_NAME", DISPLAY_NAME);
                        } else {
                            contact.put("DISPLAY_NAME", MASKING_ID);
                        }
                        contact.put("PHONE_LABLE", PHONE_LABLE);
                        contact.put("UNSEEN_MSG_COUNT", UNSEEN_MSG_COUNT);
                        contact.put("PHOTO_TS", PHOTO_TS);
                        contact.put("MD5HASH", MD5HASH);
                        contact.put("FORMATTEDNUMBER", FORMATTEDNUMBER);
                        contact.put("CONTACT_TYPE", CONTACT_TYPE);
                        contact.put("EMAIL", EMAIL);
                        contact.put("ENCRYPT", ENCRYPT);
                        contact.put("MASKING_ID", MASKING_ID);
                        contact.put("NOTIFICAION_SOUND", NOTIFICAION_SOUND);
                        contact.put("NOTIFICAION_ALERT", NOTIFICAION_ALERT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        return contact;
    }

    /**
     * Same lookup as getContactByJid, except that the display name has the "_Jid" and "_PNB"
     * markers removed.
     */
    public HashMap<String, String> getContactByJidNormalized(String jid) {
        String selectArg[] = new String[]{jid};
        SQLiteDatabase database = this.getReadableDatabase();
        HashMap<String, String> contact = new HashMap<String, String>();
        Cursor cursor = null;
        try {
             cursor = database.query("jz_contacts",  // table
                    null, // column names
                    "JID=?", selectArg, null, null,
                    "DISPLAY_NAME COLLATE NOCASE");
            int iID = cursor.getColumnIndex("ID");
            int iJID = cursor.getColumnIndex("JID");
            int iNUMBER = cursor.getColumnIndex("NUMBER");
            int iSTATUS = cursor.getColumnIndex("STATUS_MSG");
            int iCONTACT_ID = cursor.getColumnIndex("CONTACT_ID");
            int iDISPLAY_NAME = cursor.getColumnIndex("DISPLAY_NAME");
            int iPHONE_LABLE = cursor.getColumnIndex("PHONE_LABLE");
            int iMSG_COUNT = cursor.getColumnIndex("UNSEEN_MSG_COUNT");
            int iPHOTO_TS = cursor.getColumnIndex("PHOTO_TS");
            int iMD5HASH = cursor.getColumnIndex("MD5HASH");
            int iFORMATTEDNUMBER = cursor.getColumnIndex("FORMATTEDNUMBER");
            int iCONTACT_TYPE = cursor.getColumnIndex("CONTACT_TYPE");
            int iemail = cursor.getColumnIndex("EMAIL");
            int iencrypt = cursor.getColumnIndex("ENCRYPT");
            int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
            int iNOTIFICATION_ALERT = cursor.getColumnIndex("NOTIFICATION_ALERT");
            int iNOTIFICATION_SOUND = cursor.getColumnIndex("NOTIFICATION_SOUND");
            if (cursor.moveToFirst()) {
                String ID = cursor.getString(iID);
                String JID = cursor.getString(iJID);
                String PHONE_STATUS_MSE = cursor.getString(iSTATUS);
                String NUMBER = cursor.getString(iNUMBER);
                String CONTACT_ID = cursor.getString(iCONTACT_ID);
                // strip the internal suffixes from the stored display name
                String DISPLAY_NAME = cursor.getString(iDISPLAY_NAME);
                if (DISPLAY_NAME != null) {
                    // Stripping runs before the emptiness check below. "Alice_Jid" becomes
                    // "Alice". A name that is only "_PNB" becomes empty and falls back to
                    // MASKING_ID. Every occurrence of a marker is removed, including ones in the
                    // middle of the name.
                    DISPLAY_NAME = DISPLAY_NAME.replace("_Jid", "").replace("_PNB", "");
                }
                String PHONE_LABLE = cursor.getString(iPHONE_LABLE);
                String UNSEEN_MSG_COUNT = cursor.getString(iMSG_COUNT);
                String PHOTO_TS = cursor.getString(iPHOTO_TS);
                String MD5HASH = cursor.getString(iMD5HASH);
                String FORMATTEDNUMBER = cursor.getString(iFORMATTEDNUMBER);
                String CONTACT_TYPE = cursor.getString(iCONTACT_TYPE);
                String EMAIL = cursor.getString(iemail);
                String ENCRYPT = cursor.getString(iencrypt);
                String MASKING_ID = cursor.getString(iMASKING_ID);
                String NOTIFICAION_ALERT = cursor.getString(iNOTIFICATION_ALERT);
                String NOTIFICAION_SOUND = cursor.getString(iNOTIFICATION_SOUND);
                if (JID.length() > 0) {
                    contact = new HashMap<String, String>();
                    contact.put("ID", ID);
                    contact.put("JID", JID);
                    contact.put("STATUS_MSG", PHONE_STATUS_MSE);
                    contact.put("NUMBER", NUMBER);
                    contact.put("CONTACT_ID", CONTACT_ID);
                    if (null != DISPLAY_NAME && DISPLAY_NAME.length() > 0) {
                        contact.put("DISPLAY_NAME", DISPLAY_NAME);
                    } else {
                        contact.put("DISPLAY_NAME", MASKING_ID);
                    }
                    contact.put("PHONE_LABLE", PHONE_LABLE);
                    contact.put("UNSEEN_MSG_COUNT", UNSEEN_MSG_COUNT);
                    contact.put("PHOTO_TS", PHOTO_TS);
                    contact.put("MD5HASH", MD5HASH);
                    contact.put("FORMATTEDNUMBER", FORMATTEDNUMBER);
                    contact.put("CONTACT_TYPE", CONTACT_TYPE);
                    contact.put("EMAIL", EMAIL);
                    contact.put("ENCRYPT", ENCRYPT);
                    contact.put("MASKING_ID", MASKING_ID);
                    contact.put("NOTIFICAION_SOUND", NOTIFICAION_SOUND);
                    contact.put("NOTIFICAION_ALERT", NOTIFICAION_ALERT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return contact;
    }

    /**
     * A null jid counts as not muted. Group (MUC) jids are answered from the conversation list,
     * and all other jids from the contact manager.
     */
    public boolean isMuted(String jid) {
        if (jid == null) {
            return false;
        }
        if (MucHelper.isMucJid(jid)) {
            // The cast assumes the conversation list holds a GroupConversation for every MUC jid.
            GroupConversation groupConversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(jid);
            return groupConversation.isArchived();
        }
        Contact contact = ContactManager.getInstance().findById(jid);
        // A jid with no known contact counts as muted.
        return contact != null ? contact.isTrusted() : true;
    }

    /**
     * Returns the JID of the first contact with this email that has a non-empty MASKING_ID.
     * Returns null when there is no such contact or the query fails.
     */
    public String getJidByEmail(String email) {
        String jid = null;
        Cursor cursor = null;
        SQLiteDatabase database = this.getReadableDatabase();
        try {
             cursor = database.query("jz_contacts",  // table
                    new String[]{"JID"}, // column names
                    "EMAIL = ? and MASKING_ID is not null and MASKING_ID <> ''", new String[]{email}, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                jid = cursor.getString(cursor.getColumnIndex("JID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return jid;
    }

    /**
     * Same query as getJidByEmail, but returns "" instead of null when nothing is found. A
     * matching row whose JID column is null still yields null.
     */
    public String getJidByEmailOrEmpty(String email) {
        String jid = "";
        Cursor cursor = null;
        SQLiteDatabase database = this.getReadableDatabase();
        try {
             cursor = database.query("jz_contacts",  // table
                    new String[]{"JID"}, // column names
                    "EMAIL = ? and MASKING_ID is not null and MASKING_ID <> ''", new String[]{email}, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                jid = cursor.getString(cursor.getColumnIndex("JID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return jid;
    }

    /**
     * True only when the first row for this jid has a non-empty MASKING_ID. No row or a failed
     * query gives false.
     */
    public boolean hasMaskingId(String jid) {
        String selectArg[] = new String[]{jid};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try {
             cursor = database.query("jz_contacts",  // table
                    null, // column names
                    "JID=?", selectArg, null, null,
                    "DISPLAY_NAME COLLATE NOCASE");
            int iMASKING_ID = cursor.getColumnIndex("MASKING_ID");
            if (cursor.moveToFirst()) {
                String maskingId = cursor.getString(iMASKING_ID);
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed on this path too.
                return !TextUtils.isEmpty(maskingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

}
