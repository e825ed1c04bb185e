package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.crypto.keystore.MucKeyObject;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.model.ContactRecord;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for messages, contacts, blocked JIDs, conferences, keyrings, requests and files.
 * Most methods catch their own exceptions and report failure as false, 0, -1 or null instead of
 * throwing.
 */
public class ContactDatabase extends SQLiteOpenHelper {

    private static final String TAG = ContactDatabase.class.getSimpleName();
	
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "MessageData";
	
	private static Context appContext;
    
    public List<String> getFileIdsBySender(String senderJid) {
        List<String> result = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Rows come back in ascending ID order. Rows with a null or empty FILE_ID are skipped.
            cursor = db.query("jz_messages", null, " sender_jid = ? ", new String[]{senderJid}, null, null, "ID ASC");
            if (cursor.moveToFirst()) {
                do {
                    int cursorIndex = cursor.getColumnIndex("FILE_ID");
                    String fileId = cursor.getString(cursorIndex);
                    if (fileId != null && fileId.length() > 0) {
                        result.add(fileId);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // On an error the IDs collected so far are returned, possibly an empty list.
        return result;
    }
    
    public boolean deleteMessagesBySender(String senderJid) {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // String.valueOf turns a null sender into the text "null", so a null argument deletes
            // rows whose sender_jid is that literal text. The result is true even when no row was
            // deleted.
            db.delete("jz_messages",
                    "sender_jid   = ?",
                    new String[]{String.valueOf(senderJid)});
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
    
    public boolean deleteMessagesBySenderJid(String senderJid) {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // This has the same effect as deleteMessagesBySender: true unless the delete throws,
            // whatever the number of rows removed.
            db.delete("jz_messages",
                    "sender_jid   = ? ",
                    new String[]{String.valueOf(senderJid)}
            );
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public boolean isBlocked(String jid) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Every blocked row is read and compared in Java instead of being filtered in SQL.
            cursor = db.rawQuery("select * from jz_blocked", null);
            int jidIndex = cursor.getColumnIndex("JID");

            if (cursor.moveToFirst()) {
                do {
                    String ji = cursor.getString(jidIndex);

                    // The comparison is exact and case-sensitive. A null jid throws here, and that
                    // is caught and reported as not blocked.
                    if (jid.equals(ji)) {
                        return true;
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	closeCursor(cursor);
        }
        return false;		
	}
	
	public boolean insertBlocked(String jid) {
		boolean result = false; 
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("JID", jid);
        String nowString = TimeStampFormatter.getInstance().nowAsDateTime();
		values.put("TIMESTAMP", nowString);
		
		long id;
		try {
			// insert returns -1 when the row cannot be written, and that is reported as false.
			id = db.insert("jz_blocked", null, values);
			if (id != -1) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean removeBlocked(String jid) {
		boolean result = false; 
		SQLiteDatabase db = this.getWritableDatabase();
		long id;
		try {
			id = db.delete("jz_blocked", " JID  = ?", new String[]{jid});
			// This is true only when at least one row was removed.
			if (id > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    public boolean deleteContact2(String contactId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("jz_contacts",
                    "ID=?",
                    new String[]{contactId});
            // This is true even when no contact had this ID.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
	
	public int deleteConference(String contactId) {
		int result = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Returns the number of conference rows removed, or 0 on error.
			result = db.delete("jz_conference",
	    			 "conferenceid = ?",
	    			 new String[]{contactId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
		
	public int deleteConferenceAccount(String jid) {
		int result = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// The jid argument is matched against the conferenceid column.
			result = db.delete("jz_conference_account",
	    			 "conferenceid = ?",
	    			 new String[]{jid});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
		
	public void deleteKeyring(String jid) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete("krypto_keyring",
            		"JID=?",
            		new String[] { jid });
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public ContactRecord getContact(String jid) {
		ContactRecord result = new ContactRecord();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Contact joined with its keyring, pending request and blocked state
			String sql = "select jz_contacts.JID as JID, "
				+ " jz_contacts.DISPLAY_NAME as NAME, "
				+ " jz_contacts.MASKING_ID as MASKINGID, "
				+ "jz_contacts.STATUS_MSG as USER_STATUS, "
				+ " jz_contacts.FORMATTEDNUMBER as MSISDN, "
							
                + " tableKeyring.PUBKEY_EXP as PUBKEY1_EXP, "
                + "tableKeyring.PUBKEY_MOD as PUBKEY1_MOD, "
				+ " tableKeyring.PUBKEY2_EXP, "
				+ "tableKeyring.PUBKEY2_MOD, "
				+ "tableKeyring.PUBKEY3_EXP, "
				+ "tableKeyring.PUBKEY3_MOD, "
				+ "tableKeyring.PUBKEY_VER, "
				
				+ " tableRequest.DATA as DATA, "
				+ "tableRequest.FROMME as FROMME, "
				
				+ " tableBlocked.BLOCKED as BLOCKED "
				+ " from jz_contacts "
				
				+ " left join "
				+ " ( "
				+ " select JID as keyringJID, PUBKEY_EXP, PUBKEY_MOD, PUBKEY2_EXP, PUBKEY2_MOD, "
				+ " PUBKEY3_EXP, PUBKEY3_MOD, PUBKEY_VER from krypto_keyring "
				+ " ) "
				+ " tableKeyring "
				+ " on JID = tableKeyring.keyringJID "
				
				+ " left join "
				+ " ( "
				+ " select JID as requestJID, DATA, FROMME from krypto_request "
				+ " ) "
				+ " tableRequest "
				+ " on JID = tableRequest.requestJID "
				
				+ " left join "
				+ " ( "
				+ " select JID as blockJID, \"Y\" as BLOCKED from jz_blocked "
				+ " ) "
				+ " tableBlocked "
				+ " on JID = tableBlocked.blockJID "
				
				+ " where JID = ?";
			// Each joined subquery renames its JID column (keyringJID, requestJID, blockJID), so a
			// bare JID in the join conditions and the WHERE clause can only mean jz_contacts.JID.
			// The left joins keep a contact that has no keyring, request or block row.
			cursor = db.rawQuery(sql, new String[]{jid});
			
			// If the JID has several keyring, request or block rows, the join yields several rows
			// and only the first is read. With no contact row, or on any error, the caller gets a
			// fresh ContactRecord, never null.
			if (cursor != null && cursor.moveToFirst()) {
				String maskingId = cursor.getString(cursor.getColumnIndex("MASKINGID"));
				String status = cursor.getString(cursor.getColumnIndex("USER_STATUS"));
				String msisdn = cursor.getString(cursor.getColumnIndex("MSISDN"));	
				String key1Exp = cursor.getString(cursor.getColumnIndex("PUBKEY1_EXP"));
				String key1Mod = cursor.getString(cursor.getColumnIndex("PUBKEY1_MOD"));
				String key2Exp = cursor.getString(cursor.getColumnIndex("PUBKEY2_EXP"));
				String key2Mod = cursor.getString(cursor.getColumnIndex("PUBKEY2_MOD"));				
				String key3Exp = cursor.getString(cursor.getColumnIndex("PUBKEY3_EXP"));
				String key3Mod = cursor.getString(cursor.getColumnIndex("PUBKEY3_MOD"));
				String keyVersion = cursor.getString(cursor.getColumnIndex("PUBKEY_VER"));
				String blocked = cursor.getString(cursor.getColumnIndex("BLOCKED"));
				String name = cursor.getString(cursor.getColumnIndex("NAME"));
				String requestContent = cursor.getString(cursor.getColumnIndex("DATA"));
				String requestFromMe = cursor.getString(cursor.getColumnIndex("FROMME"));
				
				// BLOCKED is the constant "Y" when a jz_blocked row exists for this JID and NULL
				// otherwise, so null means not blocked.
				result.setBlocked(blocked != null ? true : false);
				result.setRequestContent(requestContent);
				result.setJid(jid);
				result.setUserStatus(status);
				
				result.setMaskingId(maskingId);
				result.setName(name);
				result.setMsisdn(msisdn);
				result.setPk1Exp(key1Exp);
				result.setPk1Mod(key1Mod);
				result.setPk2Exp(key2Exp);
				result.setPk2Mod(key2Mod);
				result.setPk3Exp(key3Exp);
				result.setPk3Mod(key3Mod);
				result.setKeyVersion(keyVersion);
				
				// Status is derived from the pending request, whether that request came from this
				// side ("Y" in any case), and the third key exponent.
				result.setStatus(resolveContactStatus(requestContent, 
						"Y".equalsIgnoreCase(requestFromMe), key3Exp));
				result.ensureDefaults();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return result;
	}
	
	public KeyringObject getKeyring(String jid)
	{
		KeyringObject ko = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try
		{
            // The JID is quoted and escaped into the selection text rather than bound as an
            // argument.
            cursor = db.query("krypto_keyring", null, " JID = " + DatabaseUtils.sqlEscapeString(jid), null, null, null, null);
            if (cursor != null)
            {
                int indexJid = cursor.getColumnIndex("JID");
                int indexMaskingId = cursor.getColumnIndex("MASKINGID");
                int indexPubKeyExp = cursor.getColumnIndex("PUBKEY_EXP");
                int indexPubKeyMod = cursor.getColumnIndex("PUBKEY_MOD");
                int indexPubKeyVer = cursor.getColumnIndex("PUBKEY_VER");
                int indexPrivKeyExp = cursor.getColumnIndex("IDEN_PRIKEY_EXP");
                int indexPrivKeyMod = cursor.getColumnIndex("IDEN_PRIKEY_MOD");
                int indexPubKeyExp2 = cursor.getColumnIndex("PUBKEY2_EXP");
                int indexPubKeyMod2 = cursor.getColumnIndex("PUBKEY2_MOD");
                int indexPubKeyExp3 = cursor.getColumnIndex("PUBKEY3_EXP");
                int indexPubKeyMod3 = cursor.getColumnIndex("PUBKEY3_MOD");
                int indexOther1 = cursor.getColumnIndex("OTHER1");
                int indexOther2 = cursor.getColumnIndex("OTHER2");
                int indexOther3 = cursor.getColumnIndex("OTHER3");

                // Only the first matching row is used. Null is returned when no row matches or the
                // query fails.
                if (cursor.moveToFirst())
                {
                    String keyringJid = cursor.getString(indexJid);
                    String maskingId = cursor.getString(indexMaskingId);
                    String pubKeyExp = cursor.getString(indexPubKeyExp);
                    String pubKeyMod = cursor.getString(indexPubKeyMod);
                    String privKeyExp = cursor.getString(indexPrivKeyExp);
                    String privKeyMod = cursor.getString(indexPrivKeyMod);
                    String keyExp2 = cursor.getString(indexPubKeyExp2);
                    String keyMod2 = cursor.getString(indexPubKeyMod2);
                    String keyExp3 = cursor.getString(indexPubKeyExp3);
                    String keyMod3 = cursor.getString(indexPubKeyMod3);
                    String otherText1 = cursor.getString(indexOther1);
                    String otherText2 = cursor.getString(indexOther2);
                    String otherText3 = cursor.getString(indexOther3);
                    String pubKeyVer = cursor.getString(indexPubKeyVer);

                    ko = new KeyringObject(keyringJid, maskingId, pubKeyExp, pubKeyMod, privKeyExp, privKeyMod, pubKeyVer, keyExp2, keyMod2, keyExp3, keyMod3, otherText1, otherText2, otherText3);
                }
            }

		}
		catch (Exception e)
		{
			AppLogger.logError(ContactDatabase.TAG, "getKryptoKeyringObject_jid:e:" + e);
		}
		finally
		{
			closeCursor(cursor);
		}
		return ko;
	}
	
    public int countIncomingRequests() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("krypto_request", new String[]{"JID"},
                    "fromme='N' AND DATA<>''",
                    null, null, null, null);
            return cursor.getCount();
        } catch (Exception e) {
            // Any query failure is reported as zero requests.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    public long updateMucKey(MucKeyObject mko) {
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String mucJid = mko.getGroupName();
            String keyVersion = mko.getVersion();

            if (mucJid != null && keyVersion != null) {
                ContentValues values = new ContentValues();
                values.put("MUCJID", mucJid);
                values.put("MUCKEYVERSION", keyVersion);
                // When encryptKey yields null, GROUPAESKEY is left out of the update and the
                // stored key stays as it was.
                if (null != mko.encryptKey(ContactDatabase.appContext))
                {
                    values.put("GROUPAESKEY", mko.encryptKey(ContactDatabase.appContext));
                }
                String nowString = TimeStampFormatter.getInstance().nowAsDateTime();
                values.put("DATETIME", nowString);
                // Only an existing row with the same group name and key version is changed;
                // nothing is inserted. The result is the number of rows updated, or -1 when the
                // name or version is null or the update fails.
                id = db.update("muc_krypto_keyring", values, "MUCJID = ? and MUCKEYVERSION = ?", new String[]{mko.getGroupName(), mko.getVersion()});
            }

        } catch (Exception e) {
            AppLogger.logError(ContactDatabase.TAG, "updateMUCKeyObject:e:" + e);
        }
        return id;

    }
    
    
    // type 0 looks the file up by its server file name, 1 by its local file name
    public MediaItem getFileRecord(String value, int type) {
        MediaItem fileRecord = null;

        String selection_string = "";
        String[] selection_args = null;
        switch (type) {

            case 0:
                selection_string = " FILENAME_server = ?";
                selection_args = new String[]{value};
                break;

            case 1:
                selection_string = " FILENAME_SYS = ?";
                selection_args = new String[]{value};
                break;

            default:
                break;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String id, jid, type_server, filename_ori, filename_sys,
                filepath_sys, thumbnail_filename_sys, timestamp, json_data,
                filename_server, download_url_server, filesize_server,
                mime_type_server, other1, other2, other3, fileID;

        try {
            cursor = db.query("jz_files", null, selection_string, selection_args, null, null, null);

            int indexId = cursor.getColumnIndex("ID");
            int indexJid = cursor.getColumnIndex("JID");
            int indexTypeServer = cursor.getColumnIndex("TYPE");
            int indexFileIdServer = cursor.getColumnIndex("FILE_ID");
            int indexFileNameOri = cursor.getColumnIndex("FILENAME_ORI");
            int indexFileNameSys = cursor.getColumnIndex("FILENAME_SYS");
            int indexFileNamePathSys = cursor.getColumnIndex("FILEPATH_SYS");
            int indexThumbnailNameSys = cursor.getColumnIndex("THUMBNAIL_NAME_SYS");
            int indexTimeStamp = cursor.getColumnIndex("TIMESTAMP");
            int indexJsonData = cursor.getColumnIndex("JSONDATA");
            int indexFileNameServer = cursor.getColumnIndex("FILENAME_server");
            int indexDownloadUrlServer = cursor.getColumnIndex("DOWNLOAD_URL_server");
            int indexFileSizeServer = cursor.getColumnIndex("FILESIZE_server");
            int indexMimeTypeServer = cursor.getColumnIndex("MIME_TYPE_server");
            int indexOther1 = cursor.getColumnIndex("OTHER1");
            int indexOther2 = cursor.getColumnIndex("OTHER2");
            int indexOther3 = cursor.getColumnIndex("OTHER3");

            // When several rows match, each one overwrites the previous one, so the last row read
            // is returned. The result is null when nothing matches or the query fails.
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getString(indexId);
                    jid = cursor.getString(indexJid);
                    type_server = cursor.getString(indexTypeServer);
                    filename_ori = cursor.getString(indexFileNameOri);
                    filename_sys = cursor.getString(indexFileNameSys);
                    filepath_sys = cursor.getString(indexFileNamePathSys);
                    thumbnail_filename_sys = cursor.getString(indexThumbnailNameSys);
                    timestamp = cursor.getString(indexTimeStamp);
                    json_data = cursor.getString(indexJsonData);
                    filename_server = cursor.getString(indexFileNameServer);
                    download_url_server = cursor.getString(indexDownloadUrlServer);
                    filesize_server = cursor.getString(indexFileSizeServer);
                    mime_type_server = cursor.getString(indexMimeTypeServer);
                    other1 = cursor.getString(indexOther1);
                    other2 = cursor.getString(indexOther2);
                    other3 = cursor.getString(indexOther3);
                    fileID = cursor.getString(indexFileIdServer);

                    fileRecord = new MediaItem(id, jid, type_server, filename_ori, filename_sys,
                            filepath_sys, thumbnail_filename_sys, timestamp,
                            json_data, filename_server, download_url_server, filesize_server,
                            mime_type_server, other1, other2, other3, fileID);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	closeCursor(cursor);
        }

        return fileRecord;
    }
    
    public String updateFileFromMessage(String inFilename, String jid, String type, String oriFileName, String filePath, String jsonData) {
        String infoString = null;
        AppLogger.logInfo("DAOUtility", "updateJzFile_fromJcMsg:" + inFilename);
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("JID", jid);
        values.put("TYPE", type);
        values.put("FILENAME_ORI", oriFileName);
        values.put("FILEPATH_SYS", filePath);
        values.put("JSONDATA", jsonData);

        // Unlike the other writers, this method does not catch exceptions. The rows are found by
        // their local file name, and the count of updated rows is returned as text.
        id = db.update("jz_files", values, "FILENAME_SYS=?", new String[]{String.valueOf(inFilename)});

        if (id != -1) {
            infoString = id + "";
        }

        return infoString;
    }
    
}
