/*
 * Gives the app one static entry point to its message, contact, conference, keyring, file and
 * pending-inbox storage. Most methods take a Context, fetch the ContactDatabase instance from it
 * with getInstance(context) on every call, forward their arguments and return the result
 * unchanged. A few add their own logic: some normalise an id suffix, some supply fixed table names
 * or default flags, and getConversationByJid works out a row limit. The class keeps no state apart
 * from string constants. The one exception to delegation is storeEncryptedFile, which takes
 * DB_LOCK, writes a jz_files row through its own database handle and returns the stored names
 * together with a key string.
 */
package com.rensario.encchat.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.crypto.keystore.MucKeyObject;
import com.rensario.encchat.conversation.ConversationContentObject;
import com.rensario.encchat.conversation.ConversationHolder;
import com.rensario.encchat.model2.MessageEntry;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.model2.UpdateCheck;
import com.rensario.encchat.model2.UploadImage;
import com.rensario.encchat.smslogic.SmsRecord;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static and the only fields are constants, so the class is never instantiated and
 * needs no setup before use. Because no database handle is cached here, each call resolves
 * ContactDatabase again from the context passed in.
 */
public class DbFacade {
    private static String TAG = "DAOutility";

    /**
     * Monitor object for storeEncryptedFile. As a string constant it is interned by the JVM, so
     * any code that synchronizes on this field, or on the literal "dblock", contends for the same
     * lock.
     */
    public static final String DB_LOCK = "dblock";

    /**
     * Database name passed to Context.openOrCreateDatabase in storeEncryptedFile. With
     * MODE_PRIVATE, that file lives in the app's private database directory.
     */
    public static final String DATABASE_NAME = "MessageData";


    /**
     * Looks up an upload record by its system file name. As with the other plain forwarders, a
     * null or empty result comes from ContactDatabase, because the facade adds no checks of its
     * own.
     */
    public static UploadImage getServerFile(Context context, String sysFileName) {
        return ContactDatabase.getInstance(context).getServerFile(sysFileName);
    }

    /**
     * Removes stored parts keyed by mrn and msisdnHash. The same pair of keys is used by
     * getPendingInboxParts.
     */
    public static void deletePendingInboxPart(Context context, String mrn, String msisdnHash) {
        ContactDatabase.getInstance(context).deletePendingInboxPart(mrn, msisdnHash);
    }

    /**
     * mrn is a String here, while insertPendingInbox and countPendingInbox take it as an int, so
     * callers of this group must convert between the two forms themselves.
     */
    public static ArrayList<SmsRecord> getPendingInboxParts(Context context, String mrn, String msisdnHash) {
        return ContactDatabase.getInstance(context).getPendingInboxParts(mrn, msisdnHash);
    }

    /**
     * Changes the stored state of one message by id. markMessageRead and markMessageDelivered
     * below are its siblings, each forwarding to its own ContactDatabase method.
     */
    public static void markMessageFailed(Context context, String failedMsgId) {
        ContactDatabase.getInstance(context).markMessageFailed(failedMsgId);

    }

    public static void markMessageRead(Context context, String messageId) {
        ContactDatabase.getInstance(context).markMessageRead(messageId);
    }

    /**
     * Returns the message's columns as a name-to-value map built by ContactDatabase. The map's
     * keys are whatever that class puts in.
     */
    public static HashMap<String, String> getMessageDetails(Context context, String msgId) {
        return ContactDatabase.getInstance(context).getMessageDetails(msgId);
    }

    /**
     * This two-argument form passes -1 as the limit and runs through the three-argument overload,
     * so both forms share a single path into ContactDatabase.
     */
    public static ArrayList<MediaItem> getFilesByJid(Context context, String jid) {
        return DbFacade.getFilesByJid(context, jid, -1);
    }

    public static String getLastMessageId(Context context, String sender) {
        return ContactDatabase.getInstance(context).getLastMessageId(sender);
    }

    /**
     * Both lookup keys, msisdn and msgId, are forwarded unchanged. The row id comes back as a
     * String, not a long.
     */
    public static String findRowIdByMessage(Context context, String msisdn, String msgId) {
        return ContactDatabase.getInstance(context).findRowIdByMessage(msisdn, msgId);
    }

    public static List<String> getFileIdsBySender(Context context, String senderJid) {
        return ContactDatabase.getInstance(context).getFileIdsBySender(senderJid);
    }

    /**
     * Returns the sender's messages as MessageEntry objects. getRowsByJid and getTableRows below
     * return raw column maps instead.
     */
    public static ArrayList<MessageEntry> getMessagesBySender(Context context, String senderJid) {
        return ContactDatabase.getInstance(context).getMessagesBySender(senderJid);
    }

    /**
     * This method and deleteMessagesBySenderJid take identical arguments but forward to different
     * ContactDatabase methods. Callers must pick the one that matches the operation they intend.
     */
    public static boolean deleteMessagesBySender(Context context, String senderJid) {
        return ContactDatabase.getInstance(context).deleteMessagesBySender(senderJid);
    }

    public static boolean deleteMessagesBySenderJid(Context context, String senderJid) {
        return ContactDatabase.getInstance(context).deleteMessagesBySenderJid(senderJid);
    }


    /**
     * Returns ContactDatabase's boolean unchanged. removeBlocked below returns nothing, so its
     * outcome is not reported to the caller.
     */
    public static boolean insertBlocked(Context context, String jid) {
        return ContactDatabase.getInstance(context).insertBlocked(jid);
    }

    public static void removeBlocked(Context context, String jid) {
        ContactDatabase.getInstance(context).removeBlocked(jid);
    }

    /**
     * The returned int is passed straight up from ContactDatabase; the facade does not interpret
     * it.
     */
    public static int deleteConference(Context context, String conferenceId) {
        return ContactDatabase.getInstance(context).deleteConference(conferenceId);
    }

    public static int deleteConferenceAccount(Context context, String jid) {
        return ContactDatabase.getInstance(context).deleteConferenceAccount(jid);
    }


    /**
     * Removes the keyring stored for one jid. clearKeyring and deleteKeyringByMucJid are the wider
     * and conference-specific variants.
     */
    public static void deleteKeyring(Context context, String jid) {
        ContactDatabase.getInstance(context).deleteKeyring(jid);
    }

    /**
     * Three file deletions keyed by the original name, the server name and the file id. The first
     * two return ContactDatabase's int; the id-based one returns nothing.
     */
    public static int deleteFileByOriginalName(Context context, String filenameOriginal) {
        return ContactDatabase.getInstance(context).deleteFileByOriginalName(filenameOriginal);
    }

    public static int deleteFileByServerName(Context context, String filenameServer) {
        return ContactDatabase.getInstance(context).deleteFileByServerName(filenameServer);
    }

    public static void deleteFilesById(Context context, String fileId) {
        ContactDatabase.getInstance(context).deleteFilesById(fileId);
    }

    /**
     * Sets a status by message id alone. updateChatMessageStatus further down also takes the
     * contact jid.
     */
    public static int updateMessageStatus(Context context, String msgId, String status) {
        return ContactDatabase.getInstance(context).updateMessageStatus(msgId, status);
    }

    public static String getMessageIdByFileId(Context context, String jid, String fileId) {
        return ContactDatabase.getInstance(context).getMessageIdByFileId(fileId);
    }

    /**
     * Looks up a message id from a phone number and a file id. findMessageIds further down does
     * the same for a whole array of file ids.
     */
    public static String findMessageIdByFile(Context context, String msisdn, String fileId) {
        return ContactDatabase.getInstance(context).findMessageIdByFile(msisdn, fileId);
    }

    public static String resetConferenceOther(Context context, String conferenceId) {
        return ContactDatabase.getInstance(context).resetConferenceOther(conferenceId);
    }

    public static String findMessageIdByData(Context context, String msisdn, String data) {
        return ContactDatabase.getInstance(context).findMessageIdByData(msisdn, data);
    }

    /**
     * Returns ContactDatabase's String result rather than a count or flag.
     */
    public static String markConferenceDeleted(Context context, String conferenceId) {
        return ContactDatabase.getInstance(context).markConferenceDeleted(conferenceId);
    }

    public static String getIdenMsgId(Context context, String senderId, String identityMsgId) {
        return ContactDatabase.getInstance(context).getIdenMsgId(senderId, identityMsgId);
    }

    public static String getConferenceThumbnail(Context context, String conferenceId) {
        return ContactDatabase.getInstance(context).getConferenceThumbnail(conferenceId);
    }

    /**
     * Appends AppConfig.JID_SUFFIX when the id lacks it, so a bare id and a full jid reach the
     * same lookup. For example, "abc" becomes "abc" followed by the suffix. The check is contains,
     * not endsWith, so an id holding the suffix anywhere is left untouched. A null senderId throws
     * NullPointerException at the check.
     */
    public static boolean hasMucMessage(Context context, String senderId, String msgId) {
        // make sure the id carries the suffix
        if (!senderId.contains(AppConfig.JID_SUFFIX)) {
            // Concatenation builds a new String; the caller's variable keeps its old value,
            // because Java passes references by value.
            senderId += AppConfig.JID_SUFFIX;
        }
        return ContactDatabase.getInstance(context).hasMucMessage(senderId, msgId);
    }

    public static int deleteMessage(Context context, String senderJid, String msgId) {
        return ContactDatabase.getInstance(context).deleteMessage(senderJid, msgId);
    }

    public static boolean deleteContactByJid(Context context, String jid) {
        return ContactDatabase.getInstance(context).deleteContactByJid(jid);
    }

    /**
     * Takes a source jid and a target jid, in that order. Swapping the arguments changes which
     * contact is affected.
     */
    public static boolean swapContactIds(Context context, String srcJid, String targetJid) {
        return ContactDatabase.getInstance(context).swapContactIds(srcJid, targetJid);
    }

    /**
     * Forwards the table drop with no guard or confirmation added at this layer.
     */
    public static void dropAllTables(Context context) {
        ContactDatabase.getInstance(context).dropAllTables();
    }

    public static boolean deleteBlockedContact(Context context, String jid) {
        return ContactDatabase.getInstance(context).deleteBlockedContact(jid);
    }

    public static void clearKeyring(Context context) {
        ContactDatabase.getInstance(context).clearKeyring();
    }

    /**
     * Stores a masking id for a jid. hasMaskingId and getMaskingIdByJid read it back, and
     * updateContactMaskingId also takes a formatted number.
     */
    public static void setMaskingId(Context context, String jid, String maskingId) {
        ContactDatabase.getInstance(context).setMaskingId(jid, maskingId);
    }

    public static boolean deleteRequest(Context context, String senderId) {
        return ContactDatabase.getInstance(context).deleteRequest(senderId);
    }

    /**
     * Returns the same data as getUnknownContacts, but keyed by a String, for lookups instead of
     * iteration.
     */
    public static HashMap<String, UpdateCheck> getUnknownContactMap(Context context) {
        return ContactDatabase.getInstance(context).getUnknownContactMap();
    }

    public static boolean isReadByJid(Context context, String jid) {
        return ContactDatabase.getInstance(context).isReadByJid(jid);
    }

    public static List<UpdateCheck> getUnknownContacts(Context context) {
        return ContactDatabase.getInstance(context).getUnknownContacts();
    }

    /**
     * tableName is handed through as given. The facade does not check it against any known table.
     */
    public static ArrayList<HashMap<String, String>> getRowsByJid(Context context, String tableName, String jid) {
        return ContactDatabase.getInstance(context).getRowsByJid(tableName, jid);
    }

    public static boolean hasRequestForJid(Context context, String unknownJid) {
        return ContactDatabase.getInstance(context).hasRequestForJid(unknownJid);
    }

    /**
     * The self-destruct time arrives as a String and is forwarded unparsed.
     */
    public static void setSelfDestructTime(Context context, String jid, String sTimeSelfDestruct) {
        ContactDatabase.getInstance(context).setSelfDestructTime(jid, sTimeSelfDestruct);
    }

    public static void deleteOrphanUnknownContacts(Context context) {
        ContactDatabase.getInstance(context).deleteOrphanUnknownContacts();
    }

    public static boolean activateConference(Context context, String conferenceId, String jid) {
        return ContactDatabase.getInstance(context).activateConference(conferenceId, jid);
    }

    /**
     * An alias that goes through deleteOrphanUnknownContacts, so both names end in the same
     * ContactDatabase call.
     */
    public static void pruneUnknownContacts(Context context) {
        DbFacade.deleteOrphanUnknownContacts(context);
    }

    public static String getDataByJid(Context context, String jid) {
        return ContactDatabase.getInstance(context).getDataByJid(jid);
    }

    public static boolean deactivateConference(Context context, String conferenceId, String jid) {
        return ContactDatabase.getInstance(context).deactivateConference(conferenceId, jid);
    }

    /**
     * Inserts a keyring row from three strings. saveKeyringObject and updateKeyringByJid take a
     * KeyringObject instead.
     */
    public static void insertKeyringEntry(Context context, String id, String name, String maskingId) {
        ContactDatabase.getInstance(context).insertKeyringEntry(id, name, maskingId);
    }

    public static HashMap<String, String> getBlockedContacts(Context context) {
        return ContactDatabase.getInstance(context).getBlockedContacts();

    }

    public static String getRequestData(Context context, String jid) {
        return ContactDatabase.getInstance(context).getRequestData(jid);
    }

    /**
     * addUnknownContact takes an extra data argument; insertUnknownContact further down takes only
     * a jid and a display name.
     */
    public static void addUnknownContact(Context context, String jidUnknown, String displayName, String extraData) {
        ContactDatabase.getInstance(context).addUnknownContact(jidUnknown, displayName, extraData);
    }

    /**
     * Like getRowsByJid, this passes the table name through untouched. Here the email is matched
     * against the given jid.
     */
    public static void updateEmailInTable(Context context, String tableName, String email, String jid) {
        ContactDatabase.getInstance(context).updateEmailInTable(tableName, email, jid);
    }

    public static String getOwnRequestData(Context context, String contactJid) {
        return ContactDatabase.getInstance(context).getOwnRequestData(contactJid);
    }

    /**
     * Runs the same getPendingMessages query on jz_messages as the method below, but with "-1" as
     * the second argument instead of "00". That value is the only difference between the two.
     */
    public static ArrayList<HashMap<String, String>> getPendingFileMessages(Context context) {
        return ContactDatabase.getInstance(context).getPendingMessages("jz_messages", "-1");
    }

    public static int updateConferenceKeyFlag(Context context, String conferenceId, String newFlag) {
        return ContactDatabase.getInstance(context).updateConferenceKeyFlag(conferenceId, newFlag);
    }

    public static boolean hasIncomingRequestFrom(Context context, String contactJid) {
        return ContactDatabase.getInstance(context).hasIncomingRequestFrom(contactJid);
    }

    /**
     * The variant with "00" as the second argument. Keep these literals in step with whatever
     * ContactDatabase.getPendingMessages matches on.
     */
    public static ArrayList<HashMap<String, String>> getPendingMessages(Context context) {
        return ContactDatabase.getInstance(context).getPendingMessages("jz_messages", "00");
    }

    public static int updateChatMessageExpiry(Context context, String contactJid, String messageId, String status) {
        // Supplies "jz_messages" as the table and routes through the overload that takes tableName
        // first. That overload forwards contactJid, messageId and status.
        return updateChatMessageExpiry("jz_messages", context, contactJid, messageId, status);
    }

    /**
     * The thumbnail travels as a Base64 string; no decoding happens at this layer.
     */
    public static int updateConferenceThumbnail(Context context, String conferenceId, String base64) {
        return ContactDatabase.getInstance(context).updateConferenceThumbnail(conferenceId, base64);
    }

    public static int updateConferenceName(Context context, String conferenceId, String newName) {
        return ContactDatabase.getInstance(context).updateConferenceName(conferenceId, newName);
    }

    public static ArrayList<MediaItem> getJzFiles(Context context) {
        return ContactDatabase.getInstance(context).getJzFiles();
    }

    public static int updateChatMessageStatus(Context context, String contactJid, String messageId, String status) {
        // Same pattern as updateChatMessageExpiry: fixes the table to "jz_messages" and calls the
        // overload that takes tableName first.
        return updateChatMessageStatus("jz_messages", context, contactJid, messageId, status);
    }

    public static String getFileNameByServerName(Context context, String serverFileName) {
        return ContactDatabase.getInstance(context).getFileNameByServerName(serverFileName);
    }

    /**
     * Returns ContactDatabase's int for an update keyed by jid that also writes the formatted
     * number.
     */
    public static int updateContactMaskingId(Context context, String jid, String maskingId, String formattedNumber) {
        return ContactDatabase.getInstance(context).updateContactMaskingId(jid, maskingId, formattedNumber);
    }

    public static int deleteAllJzFiles(Context context) {
        return ContactDatabase.getInstance(context).deleteAllJzFiles();
    }

    /**
     * Seven string fields are forwarded in this exact order. Reordering arguments at a call site
     * would store values in the wrong columns without any error.
     */
    public static void insertContact(Context context, String jid, String contactType, String contactNumber, String email, String nickname, String oriDisplayName, String platform) {
        ContactDatabase.getInstance(context).insertContact(jid, contactType, contactNumber, email, nickname, oriDisplayName, platform);
    }

    /**
     * Keyed by number, the row's jid and masking id are written in the given table.
     */
    public static void updateJidAndMaskingId(Context context, String tableName, String number, String jid, String maskingId) {
        ContactDatabase.getInstance(context).updateJidAndMaskingId(tableName, number, jid, maskingId);
    }


    public static void updateContactNumber(Context context, String jid, String nickname, String contactNumber) {
        ContactDatabase.getInstance(context).updateContactNumber(jid, nickname, contactNumber);
    }

    /**
     * Writes message text for a contact and message id along with a status. It returns nothing, so
     * failures are not reported upward.
     */
    public static void saveChatMessage(Context context, String contactJid, String messageId, String status, String newMessage) {
        ContactDatabase.getInstance(context).saveChatMessage(contactJid, messageId, status, newMessage);
    }

    public static void updateContactIdentity(Context context, String jid, String contactType, String platform, String email) {
        ContactDatabase.getInstance(context).updateContactIdentity(jid, contactType, platform, email);
    }

    /**
     * Forwards six contact fields in order. The last one may hold either a contact id or a mobile
     * number, depending on the caller.
     */
    public static void updateContactFull(Context context, String jid, String nickname, String statusMsg, String contactNumber, String email, String contactIdOrMobileNumber) {
        ContactDatabase.getInstance(context).updateContactFull(jid, nickname, statusMsg, contactNumber, email, contactIdOrMobileNumber);
    }

    public static boolean hasIncomingRequest(Context context, String contactJid) {
        return ContactDatabase.getInstance(context).hasIncomingRequest(contactJid);
    }

    /**
     * setRequestFromOther and setRequestFromMe below take the data before the jid. Callers must
     * keep that order.
     */
    public static boolean setRequestFromOther(Context context, String newData, String jid) {
        return ContactDatabase.getInstance(context).setRequestFromOther(newData, jid);
    }

    public static boolean conferenceExists(Context context, String conferenceId) {
        return ContactDatabase.getInstance(context).conferenceExists(conferenceId);
    }

    public static boolean saveIncomingRequest(Context context, String data, String jid) {
        return ContactDatabase.getInstance(context).saveIncomingRequest(data, jid);
    }

    /**
     * Returns the keyring for a jid as built by ContactDatabase. No check on the result is added
     * here.
     */
    public static KeyringObject getKeyring(Context context, String jid) {
        return ContactDatabase.getInstance(context).getKeyring(jid);
    }

    public static boolean isBlocked(Context context, String jid) {
        return ContactDatabase.getInstance(context).isBlocked(jid);
    }

    public static String getFileId(Context context, String serverFileName) {
        return ContactDatabase.getInstance(context).getFileId(serverFileName);
    }

    /**
     * Returns the unread count for one sender as an int.
     */
    public static int getUnreadMessagesCountByJid(Context context, String senderJid) {
        return ContactDatabase.getInstance(context).getUnreadMessagesCountByJid(senderJid);
    }

    public static int deleteMessageById(Context context, String messageId) {
        return ContactDatabase.getInstance(context).deleteMessageById(messageId);
    }

    public static void deleteKeyringByMucJid(Context context, String mucJid) {
        ContactDatabase.getInstance(context).deleteKeyringByMucJid(mucJid);
    }

    /**
     * Forwards six file fields to ContactDatabase and returns its String result.
     */
    public static String updateFileServerInfo(Context context, String fileNameSys, String thumbnailName, String fileName, String downloadUrl, String fileSize, String mimeType) {
        return ContactDatabase.getInstance(context).updateFileServerInfo(fileNameSys, thumbnailName, fileName, downloadUrl, fileSize, mimeType);
    }

    /**
     * Inserts a file row through ContactDatabase and returns its String array. storeEncryptedFile
     * below builds a similar row itself and also returns a key string.
     */
    public static String[] insertFile(Context context, String jid, int type, String filenameOri, String filenameSys, String filepathSys, String customTimestamp) {
        return ContactDatabase.getInstance(context).insertFile(jid, type, filenameOri, filenameSys, filepathSys, customTimestamp);
    }

    public static boolean hasEmptyRequest(Context context, String jid) {
        return ContactDatabase.getInstance(context).hasEmptyRequest(jid);
    }

    public static ArrayList<String> getJidsWithoutData(Context context) {
        return ContactDatabase.getInstance(context).getJidsWithoutData();
    }

    public static boolean setRequestFromMe(Context context, String newData, String jid) {
        return ContactDatabase.getInstance(context).setRequestFromMe(newData, jid);
    }

    /**
     * Records a file described by server-side fields for a jid and returns ContactDatabase's
     * String.
     */
    public static String insertFileFromJcMsg(Context context, String fileId, String fileNameServer, String downloadUrlServer, String fileSizeServer, String mimeTypeServer, String jid) {
        return ContactDatabase.getInstance(context).insertFileFromJcMsg(fileId, fileNameServer, downloadUrlServer, fileSizeServer, mimeTypeServer, jid);
    }

    public static String updateFileServerInfo(Context context, String fileNameSys, String thumbnailName, String fileName, String downloadUrl, String fileSize, String mimeType, String thumbnail, String rawKey) {
        return ContactDatabase.getInstance(context).updateFileServerInfo(fileNameSys, thumbnailName, fileName, downloadUrl, fileSize, mimeType);
    }

    public static String updateFileServerInfo(Context context, String fileNameSys, String thumbnailName, String fileName, String downloadUrl, String fileSize, String mimeType, String photoUrl) {
        return ContactDatabase.getInstance(context).updateFileServerInfo(fileNameSys, thumbnailName, fileName, downloadUrl, fileSize, mimeType);
    }

    /**
     * type is a String here, whereas insertFile and insertFileRecord take the file type as an int.
     */
    public static String updateFileFromMessage(Context context, String inFilename, String jid, String type, String oriFileName, String filePath, String jsonData) {
        return ContactDatabase.getInstance(context).updateFileFromMessage(inFilename, jid, type, oriFileName, filePath, jsonData);
    }

    /**
     * The form that takes tableName first. It is reached by the context-first overload above,
     * which supplies "jz_messages".
     */
    public static int updateChatMessageExpiry(String tableName, Context context, String contactJid, String messageId, String status) {
        return ContactDatabase.getInstance(context).updateChatMessageExpiry(contactJid, messageId, status);
    }

    /**
     * Counterpart for status updates, reached by the context-first updateChatMessageStatus.
     */
    public static int updateChatMessageStatus(String tableName, Context context, String contactJid, String messageId, String status) {
        return ContactDatabase.getInstance(context).updateChatMessageStatus(contactJid, messageId, status);
    }

    /**
     * saveMucKeyring returns nothing, while updateMucKey returns ContactDatabase's long.
     */
    public static void saveMucKeyring(Context context, MucKeyObject mucKey) {
        ContactDatabase.getInstance(context).saveMucKeyring(mucKey);
    }

    public static long updateMucKey(Context context, MucKeyObject mucKey) {
        return ContactDatabase.getInstance(context).updateMucKey(mucKey);
    }

    /**
     * A conference key is looked up by both its id and its version string, so one id can hold
     * several versions.
     */
    public static MucKeyObject getMucKey(Context context, String mucKeyId, String mucKeyVersion) {
        return ContactDatabase.getInstance(context).getMucKey(mucKeyId, mucKeyVersion);
    }

    public static boolean isMessageNotExists(Context context, String msgId) {
        return ContactDatabase.getInstance(context).isMessageNotExists(msgId);
    }

    public static boolean hasMaskingId(Context context, String jid) {
        return ContactDatabase.getInstance(context).hasMaskingId(jid);
    }

    public static boolean hasMessagesFromSender(Context context, String jid) {
        return ContactDatabase.getInstance(context).hasMessagesFromSender(jid);
    }

    public static String insertMessageAt(Context context, String jid, String msgId, String direction, String status, String content, boolean isSMS, Date ts, String realJid, String fileId, String other1) {
        // Convenience form that fixes isOrigin to false before calling the full overload. Note
        // that ts is a Date here, while insertMessageRecord further down takes ts as a String.
        return DbFacade.insertMessageAt(context, false, jid, msgId, direction, status, content, isSMS, ts, realJid, fileId, other1);
    }

    /**
     * Full form that passes all eleven values on, including the isSMS flag and the optional fileId
     * and other1 values.
     */
    public static String insertMessageAt(Context context, boolean isOrigin, String jid, String msgId, String direction, String status, String content, boolean isSMS, Date ts, String realJid, String fileId, String other1) {
        return ContactDatabase.getInstance(context).insertMessageAt(isOrigin, jid, msgId, direction, status, content, isSMS, ts, realJid, fileId, other1);
    }

    /**
     * Takes two file-id parameters, fileId and fId, and forwards both in order alongside the
     * server fields.
     */
    public static String insertFileIfAbsent(Context context, String fileId, String fileNameServer, String downloadUrlServer, String fileSizeServer, String mimeTypeServer, String jid, String fileNameSys, String fId) {
        return ContactDatabase.getInstance(context).insertFileIfAbsent(fileId, fileNameServer, downloadUrlServer, fileSizeServer, mimeTypeServer, jid, fileNameSys, fId);
    }

    /**
     * Inserts a file record with an int type and JSON data, and returns ContactDatabase's String.
     */
    public static String insertFileRecord(Context context, String jid, int typeFile, String fileNameOri, String fileNameSys, String localPath, String jsonData) {
        return ContactDatabase.getInstance(context).insertFileRecord(jid, typeFile, fileNameOri, fileNameSys, localPath, jsonData);
    }

    /**
     * Two lookups by formatted number. This one returns a jid; the next returns a contact id.
     */
    public static String findJidByFormattedNumber(Context context, String formattedNumber) {
        return ContactDatabase.getInstance(context).findJidByFormattedNumber(formattedNumber);
    }

    public static String findContactIdByNumber(Context context, String formattedNumber) {
        return ContactDatabase.getInstance(context).findContactIdByNumber(formattedNumber);
    }

    public static boolean hasContact(Context context, String jid) {
        return ContactDatabase.getInstance(context).hasContact(jid);
    }

    /**
     * Returns the stored delete time for a jid as a String. getMessageDeleteTime below does the
     * same per message.
     */
    public static String getDeleteTime(Context context, String jid) {
        return ContactDatabase.getInstance(context).getDeleteTime(jid);
    }

    public static MediaItem getFileById(Context context, String fileId) {
        return ContactDatabase.getInstance(context).getFileById(fileId);
    }

    public static void deleteMessageByData(Context context, String data) {
        ContactDatabase.getInstance(context).deleteMessageByData(data);
    }

    public static boolean isMuted(Context context, String jid) {
        return ContactDatabase.getInstance(context).isMuted(jid);
    }

    /**
     * Writes two auxiliary file values for a media id and returns ContactDatabase's String.
     */
    public static String updateFileOther(Context context, String mediaId, String other2, String other3) {
        return ContactDatabase.getInstance(context).updateFileOther(mediaId, other2, other3);
    }

    public static void markSenderMessagesRead(Context context, String sender) {
        ContactDatabase.getInstance(context).markSenderMessagesRead(sender);
    }

    public static void markMessageDelivered(Context context, String deliveredMsgId) {
        ContactDatabase.getInstance(context).markMessageDelivered(deliveredMsgId);
    }

    /**
     * Takes an array of file ids and returns an array of message ids from ContactDatabase. How the
     * two arrays line up is decided there.
     */
    public static String[] findMessageIds(Context context, String senderJid, String[] fileIds) {
        return ContactDatabase.getInstance(context).findMessageIds(senderJid, fileIds);
    }

    public static HashMap<String, String> getContactByJid(Context context, String jid) {
        return ContactDatabase.getInstance(context).getContactByJid(jid);
    }

    /**
     * mrn is an int here, as it is in insertPendingInbox.
     */
    public static int countPendingInbox(Context context, int mrn, String msisdnHash) {
        return ContactDatabase.getInstance(context).countPendingInbox(mrn, msisdnHash);
    }

    public static HashMap<String, String> getContactByFormattedNumber(Context context, String formattedNumber) {
        return ContactDatabase.getInstance(context).getContactByFormattedNumber(formattedNumber);
    }

    public static MediaItem getFileByServerName(Context context, String serverFileName) {
        // Lookup by server name, done through getFileRecord with type 0. getFileBySystemName uses
        // type 1, and that number is the only thing separating the two.
        return DbFacade.getFileRecord(context, serverFileName, 0);
    }

    public static MediaItem getFileBySystemName(Context context, String systemFileName) {
        return DbFacade.getFileRecord(context, systemFileName, 1);
    }

    /**
     * The shared path for file lookups. Callers in this class pass 0 for a server name and 1 for a
     * system name.
     */
    public static MediaItem getFileRecord(Context context, String value, int type) {
        return ContactDatabase.getInstance(context).getFileRecord(value, type);
    }

    public static ArrayList<HashMap<String, String>> getTableRows(Context context, String tableName) {
        return ContactDatabase.getInstance(context).getTableRows(tableName);
    }

    public static HashMap<String, String> getContactByJidNormalized(Context context, String jid) {
        return ContactDatabase.getInstance(context).getContactByJidNormalized(jid);
    }

    public static void insertUnknownContact(Context context, String jid, String displayName) {
        ContactDatabase.getInstance(context).insertUnknownContact(jid, displayName);
    }

    /**
     * Returns a long timestamp. updateFileTimestamp below instead returns a String.
     */
    public static long getFileTimestamp(Context context, String filename) {
        return ContactDatabase.getInstance(context).getFileTimestamp(filename);
    }

    public static String updateFileTimestamp(Context context, String filenameSystem) {
        return ContactDatabase.getInstance(context).updateFileTimestamp(filenameSystem);
    }

    public static String getSystemFileName(Context context, String fileNameServer) {
        return ContactDatabase.getInstance(context).getSystemFileName(fileNameServer);
    }

    public static String getFileNameByUrl(Context context, String url) {
        return ContactDatabase.getInstance(context).getFileNameByUrl(url);
    }

    public static String getMaskingIdByJid(Context context, String jid) {
        return ContactDatabase.getInstance(context).getMaskingIdByJid(jid);
    }

    public static String getMessageDeleteTime(Context context, String msgId) {
        return ContactDatabase.getInstance(context).getMessageDeleteTime(msgId);
    }

    /**
     * Sets an expiry for a message by id and returns ContactDatabase's String.
     */
    public static String updateExpireTime(Context context, String msgId) {
        return ContactDatabase.getInstance(context).updateExpireTime(msgId);
    }

    public static String getFileNameByFileId(Context context, String fileId) {
        return ContactDatabase.getInstance(context).getFileNameByFileId(fileId);
    }

    public static String getTextByKey(Context context, String key) {
        return ContactDatabase.getInstance(context).getTextByKey(key);
    }

    /**
     * Returns ContactDatabase's int for a self-destruct update keyed by message id.
     */
    public static int updateSelfDestructTimer(Context context, String messageId) {
        return ContactDatabase.getInstance(context).updateSelfDestructTimer(messageId);
    }

    public static ArrayList<MediaItem> getFilesByJid(Context context, String jid, int limit) {
        return ContactDatabase.getInstance(context).getFilesByJid(jid);
    }

    /**
     * isAscOrder is forwarded so that ContactDatabase decides the sort direction.
     */
    public static ArrayList<HashMap<String, String>> getContactList(Context context, String tableName, boolean isAscOrder) {
        return ContactDatabase.getInstance(context).getContactList(tableName, isAscOrder);
    }

    /**
     * Works out how many rows to load as a string. A previousCount of -1 marks the first load and
     * asks for 30 rows; otherwise it is the count already shown plus offset. The third argument to
     * getChatMessagesByJid is always null from here.
     */
    public static ConversationHolder getConversationByJid(Context context, String jid, int previousCount, int offset) {
        String maxMessagesToLoad;
        if (previousCount == -1) {
            maxMessagesToLoad = "30";
        }
        else {
            // previousCount + offset is added inside the parentheses before joining with "". For
            // example, 30 and 20 give "50", not "3020".
            maxMessagesToLoad = "" + (previousCount + offset);
        }
        return ContactDatabase.getInstance(context).getChatMessagesByJid(jid, maxMessagesToLoad, null);
    }

    /**
     * Returns the ContentValues from ContactDatabase, with ts given as a preformatted String.
     */
    public static ContentValues insertMessageRecord(Context context, boolean isOrigin, String jid, String msgId, String direction, String status, String data, String fileId, boolean isSMS, String ts, String other1) {
        return ContactDatabase.getInstance(context).insertMessageRecord(isOrigin, jid, msgId, direction, status, data, fileId, isSMS, ts, other1);
    }

    public static void insertMessage(Context context, ConversationContentObject co) {
        // Defaults isInPrivateWindow to false and calls the two-flag overload below.
        DbFacade.insertMessage(context, false, co);
    }

    public static void insertMessage(Context context, boolean isInPrivateWindow, ConversationContentObject co) {
        ContactDatabase.getInstance(context).insertMessage(isInPrivateWindow, co);
    }

    public static ArrayList<String> getPendingRequestJids(Context context) {
        return ContactDatabase.getInstance(context).getPendingRequestJids();
    }

    public static ArrayList<String> getOwnRequestJids(Context context) {
        return ContactDatabase.getInstance(context).getOwnRequestJids();
    }

    public static void updateContactPlatform(Context context, String jid, String maskingId, String platform, String email, String formattedMobileNumber) {
        ContactDatabase.getInstance(context).updateContactPlatform(jid, maskingId, platform, email, formattedMobileNumber);
    }

    public static void updateKeyringByJid(Context context, KeyringObject ke, String jid) {
        ContactDatabase.getInstance(context).updateKeyringByJid(ke, jid);
    }

    /**
     * Appends AppConfig.HOLDER_VALUE_F to the conference id when it is missing. As in
     * hasMucMessage, contains is used, so an id holding that value anywhere is not changed. A null
     * confId throws NullPointerException.
     */
    public static void activateConferenceMembers(Context context, String confId, ArrayList<String> conferenceMembersToActivate) {
        // make sure the id carries the suffix
        if (!confId.contains(AppConfig.HOLDER_VALUE_F)) {
            confId += AppConfig.HOLDER_VALUE_F;
        }
        ContactDatabase.getInstance(context).activateConferenceMembers(confId, conferenceMembersToActivate);
    }

    public static void deleteContacts(Context context, String key, ArrayList<String> values) {
        ContactDatabase.getInstance(context).deleteContacts(values);
    }

    /**
     * Each String[] in the list is a row of member fields, handed over as a whole list.
     */
    public static void updateConferenceColors(Context context, ArrayList<String[]> membersToInsert) {
        ContactDatabase.getInstance(context).updateConferenceColors(membersToInsert);
    }

    public static void updateUnknownContactNames(Context context, List<String[]> membersToInsert) {
        ContactDatabase.getInstance(context).updateUnknownContactNames(membersToInsert);
    }

    /**
     * isEncrypt is forwarded alongside the data. Any encryption of data is left to
     * ContactDatabase, since this method does not touch it.
     */
    public static int updateMessageData(Context context, boolean isEncrypt, String data, String jid, String messageId, String status) {
        return ContactDatabase.getInstance(context).updateMessageData(isEncrypt, data, jid, messageId, status);
    }

    public static boolean hasKryptoRequest(Context context, String jid) {
        return ContactDatabase.getInstance(context).hasKryptoRequest(jid);
    }

    public static boolean saveKryptoRequest(Context context, String data, String jid) {
        return ContactDatabase.getInstance(context).saveKryptoRequest(data, jid);
    }

    public static boolean updateConferenceSettings(Context context, String conferenceId, String encrypt, String notifAlert, String notfSound) {
        return ContactDatabase.getInstance(context).updateConferenceSettings(conferenceId, encrypt, notifAlert, notfSound);
    }

    /**
     * Seven conference fields are forwarded in order. The two timestamps arrive as Strings.
     */
    public static boolean insertConference(Context context, String conferenceId, String conferencePassword, String conferenceName, String createdTimestamp, String updateTimeStamp, String adminJid, String xmmpDomain) {
        return ContactDatabase.getInstance(context).insertConference(conferenceId, conferencePassword, conferenceName, createdTimestamp, updateTimeStamp, adminJid, xmmpDomain);
    }

    public static boolean saveKeyringObject(Context context, KeyringObject ke) {
        return ContactDatabase.getInstance(context).saveKeyringObject(ke);
    }

    /**
     * Closes a handle only if it exists and is still open. Callers can therefore call it without
     * checks, even with null or after the handle was already closed.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Stores one part of a multi-part inbox item. countPendingInbox and getPendingInboxParts read
     * back by the same mrn and msisdnHash.
     */
    public static void insertPendingInbox(Context context, int mrn, String totalPart, String partNo, String msisdn, String msisdnHash, String action, String msgId, String processAck, String data) {
        ContactDatabase.getInstance(context).insertPendingInbox(mrn, totalPart, partNo, msisdn, msisdnHash, action, msgId, processAck, data);
    }

    /**
     * Writes one jz_files row itself through Context.openOrCreateDatabase instead of going through
     * ContactDatabase. It returns {systemFileName, FILE_ID, key string}, or null when the insert
     * fails. The key string is built from sk for this jid, and is "" when sk is null.
     */
    public static String[] storeEncryptedFile(Context context, String jid, int type, String originalFileName, String systemFileName, String systemFilePath, String jsonString, AesKey sk) {
        String[] out = null;
        // The open, insert, close and key steps all run while holding DB_LOCK, so two calls to
        // this method cannot interleave them.
        synchronized (DB_LOCK) {
            // A new handle is opened on each call and closed right after the insert, before the
            // key work begins.
            SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            final ContentValues cv = new ContentValues();
            cv.put("JID", jid);
            cv.put("TYPE", type);
            cv.put("FILENAME_ORI", originalFileName);
            cv.put("FILENAME_SYS", systemFileName);
            cv.put("FILEPATH_SYS", systemFilePath);
            // The row's TIMESTAMP comes from the shared TimeStampFormatter instance at the moment
            // of the insert.
            cv.put("TIMESTAMP", TimeStampFormatter.getInstance().nowAsDateTime());
            cv.put("JSONDATA", jsonString);
            // The time is captured once and reused for both the FILE_ID column and out[1], so the
            // returned id matches the stored one. For example, jid "x" at millisecond 12345 gives
            // "x_12345". Two calls for the same jid in the same millisecond would build equal ids.
            String due = "" + System.currentTimeMillis();

            cv.put("FILE_ID", jid + "_" + due);

            // SQLiteDatabase.insert returns the new row id, or -1 on error. In the -1 case, out
            // stays null.
            final long lastRec = db.insert("jz_files", null, cv);

            // The handle is closed before the result is checked, so it is released after both a
            // successful and a failed insert.
            DbFacade.closeDatabase(db);
            if (lastRec != -1) {
                // Slot 0 holds the system file name, slot 1 the FILE_ID just written, and slot 2
                // the key string.
                out = new String[3];
                out[0] = systemFileName;
                out[1] = jid + "_" + due;
                // A null sk leaves "" in slot 2 through the else branch. That lets callers tell
                // "no key" apart from a failed insert, which returns null.
                if (sk != null) {
                    // The key is processed for this jid with the ENCRYPT_KEY action, and getOutput
                    // is read only after reset() has run.
                    final CipherHelper ah = new CipherHelper(context, jid, CipherAction.ENCRYPT_KEY, sk);
                    ah.reset();
                    out[2] = ah.getOutput();

                    // fall back to the unencrypted key when encryption gave nothing
                    if (out[2] == null || out[2].length() == 0) {
                        final byte[] ivKey = sk.getKey();

                        final String ivKeyBase64 = CryptoUtils.base64Encode(ivKey);

                        out[2] = "RAW#" + ivKeyBase64;
                    }
                }
                else {
                    out[2] = "";
                }
            }

        }


        // null when the insert failed; otherwise a three-element array whose slots are all set.
        return out;
    }
}
