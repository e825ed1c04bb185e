/*
 * Applies incoming chat traffic to local state. performAction routes a decoded ChatMessage by
 * content type to nudge, group, identity-exchange, read-receipt or plain-message handling, then
 * stores plain messages and broadcasts a refresh. Smack packet extensions for delivery receipts
 * and chat states are handled separately. Identity-exchange requests are decrypted, matched to a
 * local or server-fetched contact and recorded with a notification. handleVCardData pulls a user's
 * vCard from the server, saves its avatar and inserts or updates the contact row. The dispatch
 * methods hand raw text or packets to a fresh UnifiedMessageProcessor, and unregister enqueues the
 * latest one on the shared RunnableQueue.
 */
package com.rensario.encchat.codec;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.drasarex.sdk.log.Logger;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.IdentityCipher;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.friend.exchange.IdentityExchangeManager;
import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.ChatServiceRef;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.util.SoundUtil;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.FeatureFlags;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.connection.XmppStreamHandler;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.NudgeManager;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.notification.ActionType;
import com.rensario.encchat.queue.RunnableQueue;
import com.rensario.encchat.settings.AppSettings;

import app.chat.GroupConversation;
import muc.receipt.BlockedDeliveryReceipt;

import enc.dallas.krypto.activation.ActivationUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnifiedMessageReceiver {

    public static final String TAG = UnifiedMessageReceiver.class.getSimpleName();
    /**
     * Most recent processor built by dispatchText or dispatchMessage; each dispatch replaces it,
     * and unregister queues whichever one is current.
     */
    private UnifiedMessageProcessor receiver;
    private ContextRef storage;
    private ChatServiceRef connection;

    /**
     * performAction resets this to false each time it is entered.
     */
    static boolean processing = false;
    /**
     * Process-wide transport selection, XMPP unless reassigned elsewhere.
     */
    public static ChannelType transport = ChannelType.XMPP;

    /**
     * Wraps the context and chat service in reference holders, which every processor built by the
     * dispatch methods receives.
     */
    public UnifiedMessageReceiver(Context context, ChatService conn) {
        storage = new ContextRef(context);
        connection = new ChatServiceRef(conn);
    }

    /**
     * Fetches the JID's info from the server as JSON. Only when its VCARD field is non-empty does
     * it save the avatar, parse the vCard and write the contact. Returns the MSISDN from the JSON,
     * or an empty string when there is no vCard. JSON, XML and I/O failures propagate, with Smack
     * parse errors wrapped in IOException.
     */
    public static String handleVCardData(Context context, String jid) throws IOException, JSONException, XmlPullParserException {
        String maskingId = "";
        String displayName = "";
        String email = "";
        String msisdn = "";

        String vCard = ServerApi.requestJidInfo(jid);
        JSONObject vCardJsonObject;

        // Throws JSONException if the server reply is not a JSON object; optString yields an empty
        // string for missing keys, which the isEmpty check below catches.
        vCardJsonObject = new JSONObject(vCard);
        String vCardStr = vCardJsonObject.optString("VCARD");
        if (!TextUtils.isEmpty(vCardStr)) {
            msisdn = vCardJsonObject.optString("MSISDN");
            UnifiedMessageReceiver.savePhotoFromVcard(vCardStr, jid);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new ByteArrayInputStream(vCardStr.getBytes("UTF-8")), null);

            try {
                VCard vc;
                VCardProvider min = new VCardProvider();
                vc = min.parse(parser, 1);
                maskingId = vc.getField("masking_id");
                displayName = vc.getField("display_name");
                // display_name is stored Base64-encoded and decoded as UTF-8 text; an absent or
                // empty value falls back to the masking id. Malformed Base64 throws
                // IllegalArgumentException, which this method does not catch.
                if (displayName != null && !displayName.isEmpty()) {
                    byte[] dtl = Base64.decode(displayName, Base64.NO_WRAP);
                    if (dtl != null) {
                        displayName = new String(dtl, "UTF-8");
                    }
                } else {
                    displayName = maskingId;
                }

                email = vc.getField("email");
            } catch (SmackException e) {
                throw new IOException(e);
            }

            // Looks up by JID first, then by MSISDN when no row matches, so a contact first stored
            // under its phone number is still found.
            HashMap<String, String> ct = ContactDatabase.getInstance(context).getContactByJid(jid);
            if (ct.isEmpty()) {
                ct = ContactDatabase.getInstance(context).getContactByFormattedNumber(msisdn);
            }

            AppLogger.logInfo("UnifiedMessageReceiver", "getUserInfo:ct:" + ct);

            String name = ct.get("DISPLAY_NAME");
            String status = ct.get("STATUS_MSG") != null ? ct.get("STATUS_MSG") : "";
            // keep placeholder names ending with "_Jid" or "_PNB", otherwise use the vCard name
            if (name == null || !(name.endsWith("_Jid") || name.endsWith("_PNB"))) {
                // For example, a stored name "Bob" or a null name becomes the decoded vCard name,
                // while "123_PNB" stays.
                name = displayName;
            }

            updateContact(context, ct, name, maskingId, msisdn, email, jid, status);
            // The RSA key is fetched only after the contact is written, and only if no keyring is
            // stored or the stored one lacks a public key version.
            KeyringObject keyObj = ContactDatabase.getInstance(context).getKeyring(jid);
            if (keyObj == null || Validator.isEmpty(keyObj.getPubKeyVersion())) {
                ServerApi.fetchRsaKey(context, jid);
            }
        }

        // Empty when the vCard field was empty, because msisdn is only read inside that branch.
        return msisdn;
    }

    /**
     * Never throws: returns "" when user info sync is off, or when handleVCardData fails for any
     * reason, after logging the exception.
     */
    public static String requestUserInfo(Context context, String jid) {
        String msisdn;
        if (AppConfig.userInfoSyncEnabled) {
            try {
                msisdn = handleVCardData(context, jid);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
                msisdn = "";
            }
        } else {
            msisdn = "";
        }
        return msisdn;
    }

    /**
     * Writes image bytes into dirPath as F_ORI_IMG_<id> when isFull is true, otherwise as
     * F_IMG_<id>. It returns the absolute path in every case, even when nothing was written. A
     * newly created directory also gets the no-media file.
     */
    public static String saveImageFile(String dirPath, String id, byte[] imgbyte, boolean isFull){
        File dirs = new File(dirPath);
        if (!dirs.exists()) {
            dirs.mkdirs();
            DataAccessUtil.createNoMediaFile(dirs);
        }
        String fname = "";

        if(!isFull)
            fname = "F_IMG_" + id;
        else
            fname = "F_ORI_IMG_" + id;

        File file = new File (dirPath, fname);
        // An id with path parts such as "../x" can resolve outside dirPath; then the path is
        // returned without deleting or writing anything.
        if (!isInsideDir(dirPath, file))
            return file.getAbsolutePath();
        // The existing file is removed first, so with null bytes the returned path points to no
        // file at all.
        if (file.exists ())
            file.delete ();
        if(imgbyte != null){
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file.getPath());
                out.write(imgbyte);
                out.flush();
            } catch (IOException e ) {
                AppLogger.logError("UnifiedMessageReceiver", "saveImageFile:" + e);
                // A failed write removes the partial file, so no truncated image is left behind.
                file.delete();
            } finally {
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Compares canonical paths, appending a trailing separator to the base so that a sibling such
     * as /data/profile2 does not count as inside /data/profile. Any canonicalisation error counts
     * as outside.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        try {
            String base = new File(dirPath, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes vCard details into the contact store along one of four paths. A found row whose JID
     * equals its formatted number gets identity and full details, plus cancellation of any stored
     * request. Any other found row is updated if remoteJid is already a contact, and otherwise a
     * new row is inserted. With no row at all, the number's contact id decides between inserting a
     * new contact and saving plus updating one under remoteJid.
     */
    private static void updateContact(Context context, HashMap<String, String> ct, String name, String maskingId, String mbl, String email, String remoteJid, String status) {

        if (!ct.isEmpty() && ct.containsKey("JID")) {
            ContactDatabase helper = ContactDatabase.getInstance(context);
            // A row keyed by its own phone number receives remoteJid as the last argument of
            // updateContactFull, whereas the other found-row branch passes the row's existing JID.
            if (ct.get("JID").equals(ct.get("FORMATTEDNUMBER"))) {
                ContactDatabase.getInstance(context).updateContactIdentity(ct.get("JID"), maskingId, "", email);
                helper.updateContactFull(ct.get("JID"), name, status, mbl, email, remoteJid);

                String formatted = ct.get("FORMATTEDNUMBER");
                String data = helper.getDataByJid(formatted);
                // If request data is stored for that number, it is deleted locally and a cancel
                // request is sent for the number directly on the caller's thread.
                if (!TextUtils.isEmpty(data)) {
                    helper.deleteRequest(formatted);
                    HttpIdentityExchangeHelper fxhelper = new HttpIdentityExchangeHelper();
                    fxhelper.sendCancelRequest(context, formatted, true);
                }
            } else {

                // When remoteJid is already stored, the row found earlier is updated under its own
                // JID; otherwise a separate row is inserted for remoteJid with notifications.
                if (helper.hasContact(remoteJid)) {
                    helper.updateContactIdentity(ct.get("JID"), maskingId, "", email);
                    helper.updateContactFull(ct.get("JID"), name, status, mbl, email, ct.get("JID"));
                } else {
                    ContactDatabase.getInstance(context).insertContactWithNotifications(remoteJid, maskingId, mbl, email, name, name, "1", "1");
                }

            }
        } else {
            // No row matched by JID or number: the phone book contact id decides whether to insert
            // a fresh contact or save one against that id, with the device name and literal values
            // passed as shown.
            String contactId = ContactDatabase.getInstance(context).findContactIdByNumber(mbl);

            if (contactId == null || contactId.isEmpty()) {
                ContactDatabase.getInstance(context).insertContactWithNotifications(remoteJid, maskingId, mbl, email, name, name, "1", "1");
            } else {
                ContactDatabase.getInstance(context).saveContact(remoteJid, mbl, mbl, contactId, name, AppUtils.getDeviceName(), "0", "00:00:00", email);
                ContactDatabase.getInstance(context).updateContactIdentity(remoteJid, maskingId, "", email);
                ContactDatabase.getInstance(context).updateContactFull(remoteJid, name, status, mbl, email, remoteJid);
            }
        }
    }

    /**
     * Adds at most one FRIEND_REQUEST item per JID to the persisted "Notification" list, and
     * broadcasts a refresh only when an item is added. The received flag increments the contact-ok
     * counter even when an item already exists.
     */
    private static void addFriendRequestNotification(String serveJid, Context context, boolean recieved) {
        boolean exists = false;
        AppPreferences prefs = AppPreferences.initInstance(context);
        ArrayList<ActionItem> actItemList = prefs.getObjectList("Notification");
        for (int i = 0; i < actItemList.size(); i++) {
            ActionItem item = actItemList.get(i);
            if (item.getJid().equals(serveJid) && (item.getMode() == ActionType.FRIEND_REQUEST)) {
                exists = true;
                break;
            }
        }
        if (recieved) {
            prefs.setContactOk(prefs.getContactOk() + 1);
        }
        if (!exists) {
            ActionItem ak = new ActionItem(ActionType.FRIEND_REQUEST, serveJid);
            actItemList.add(ak);
            prefs.saveObjectList("Notification", actItemList);
            LocalBroadcastHelper.getInstance().sendBroadcast(context, MainActivity.XMPP_REFRESH_ACTION, null);
        }
    }


    /**
     * Parses a vCard XML string and writes its avatar twice under the profile folder, as
     * F_ORI_IMG_ and F_IMG_ files holding identical bytes. A blank vcard or JID is only logged.
     * Parse and I/O errors are logged rather than thrown, so handleVCardData goes on to the
     * contact update.
     */
    public static void savePhotoFromVcard(String vcard, String fromJID) {

        if (Validator.isAnyBlank(vcard, fromJID)) {
            AppLogger.logError("UnifiedMessageReceiver", "savePhotoFromVcard:ct: vcard and jid can't be null");

        } else {


            // Makes sure the root, image and profile directories exist before the path is built
            // from the external storage root, DataAccessUtil.ROOT_DIR and "profile/".
            DataAccessUtil.checkCodeDir();
            DataAccessUtil.checkSubDir("EncChat Images/");
            DataAccessUtil.checkSubDir("profile/");

            StringBuilder imgDol_s = new StringBuilder();
            imgDol_s.append(Environment.getExternalStorageDirectory()).append(DataAccessUtil.ROOT_DIR).append("profile/");

            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(new ByteArrayInputStream(vcard.getBytes("UTF-8")), null);
                VCardProvider m = new VCardProvider();
                VCard vc = m.parse(parser, 1);
                // With no avatar the bytes are null, and saveImageFile then deletes any old files
                // without writing new ones.
                byte[] decodedImage = vc.getAvatar();
                String mimgDol_s = imgDol_s.toString();
                saveImageFile(mimgDol_s, fromJID, decodedImage, true);
                saveImageFile(mimgDol_s, fromJID, decodedImage, false);

            } catch (XmlPullParserException | SmackException | IOException e) {
                AppLogger.logError("UnifiedMessageReceiver", "savePhotoFromVcard:ct:" + e);
            }

        }
    }

    /**
     * Handles one decoded ChatMessage from com. Identity, activation, group and receipt types are
     * handled and return early. Nudges, media and all other types fall through to be stored and
     * announced. Returns false on a caught exception or a failed new request, and true otherwise,
     * including when a message is dropped for an unlisted JID. isOffline is set only for identity
     * add and approve messages.
     */
    public static boolean performAction(Context context, int contentType, ChatMessage jcMsg, String packetId, String com, String xmlPacket, Date msgDate, boolean isSent, boolean isServerReceipt, BooleanFlag isOffline, boolean cons) {
        AppLogger.logDebug(TAG,"performAction mode: " + contentType);
        AppLogger.logDebug(TAG,"performAction jcMsg: " + jcMsg.getJson());
        processing = false;

        String jid_k = "";
        String realJID = "";
        // Millisecond timestamp string, passed to insertMessageAt as the duplicate-check id.
        String dupcheckID = "" + System.currentTimeMillis();
        try {

            boolean found;
            // For a group JID, jid_k is the room's bare JID and realJID the sender's real JID; for
            // a one-to-one JID both get the same cleaned id.
            if (MucHelper.isMucJid(com)) {
                jid_k = MucHelper.getBareJid(com);
                realJID = MucHelper.getRealJid(com);
            } else {
                jid_k = realJID = AppUtils.getCleanConfId(com);
            }

            // The body arrives Base64-encoded and is replaced in place by its UTF-8 decoding
            // before any branch sees it. Bad Base64 throws and makes the call return false.
            if (jcMsg.bodyText != null && !jcMsg.bodyText.isEmpty()) {
                byte[] decodedBody = Base64.decode(jcMsg.bodyText, Base64.NO_WRAP);
                jcMsg.bodyText = new String(decodedBody, "UTF-8");
            }

            switch (contentType) {

                case ChatMessage.NDG_CODE:
                    NudgeManager.getInstance().receiveNudge(jid_k, context);
                    // Nudges are still stored like text; only the value later put under the sound
                    // notification key differs, 43 instead of 41.
                    contentType = 43;
                    break;

                case ChatMessage.IMG_CODE:
                case ChatMessage.AUDIO_CODE:
                case ChatMessage.VIDEO_CODE:
                case ChatMessage.BROADCAST_IMG_CODE:
                case ChatMessage.BROADCAST_AUDIO_CODE:
                case ChatMessage.BROADCAST_VIDEO_CODE:

                    // All media kinds collapse to 41, the same value the default branch uses.
                    contentType = 41;

                    break;

                case ChatMessage.IDEN_XCHANGE_ADD_CODE:
                    // request message
                    HttpIdentityExchangeHelper.trackHandledRequest(packetId);
                    // The packet id is tracked and isOffline set before processing, so both happen
                    // even if handleNewRequest then fails.
                    isOffline.enabled = true;
                    return handleNewRequest(jid_k, jcMsg.displayText, context);
                case ChatMessage.IDEN_XCHANGE_ERROR_CODE:
                    // Error replies are acknowledged with true and nothing else.
                    return true;

                case ChatMessage.IDEN_XCHANGE_APPROVE_CODE:
                    // approve message
                    HttpIdentityExchangeHelper.trackHandledRequest(packetId);
                    isOffline.enabled = true;
                    // The boolean from handleApproveRequest is discarded; this case always returns
                    // true.
                    handleApproveRequest(jid_k, context);
                    return true;

                case 511:

                    // Marks the mobile activation invalid, then starts RefreshTask to reset the
                    // sync helper state.
                    ActivationUtility.markMobileInvalid();
                    new RefreshTask(context).execute();
                    return true;

                case ChatMessage.GROUP_ADD_CODE:
                case ChatMessage.GROUP_LEFT_CODE:
                case ChatMessage.GROUP_KICK_CODE:
                case ChatMessage.GROUP_CREATE_CODE:
                case ChatMessage.GROUP_NAME_CHANGED_CODE:
                case ChatMessage.GROUP_LOGO_CHANGED_CODE:
                    AppLogger.logDebug(TAG, "call MUCHelper.handleForMUC from UM");
                    // Group events are handed whole to MucHelper and are never stored by this
                    // method.
                    MucHelper.handleRoomMessage(context, jcMsg, packetId, msgDate);
                    return true;

                case ChatMessage.RECEIPT_CODE:
                    // Read receipts in one-to-one chats set the referenced message's status to
                    // "03", and the refresh broadcast goes out only if a row changed. Group
                    // receipts, and all receipts when read receipts are disabled, are ignored.
                    if (FeatureFlags.isReadReceiptEnabled() && !MucHelper.isMucJid(com)) {
                        final Bundle msgBundle = new Bundle();
                        msgBundle.putString("JID", jid_k);
                        msgBundle.putBoolean("UPDATE_READ", true);
                        msgBundle.putString("MSG_ID", jcMsg.receiptId);
                        int xp = ContactDatabase.getInstance(context).updateMessageStatus(jcMsg.receiptId, "03");

                        if (xp > 0) {
                            LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.XMPP_REFRESH_ACTION, msgBundle);
                        }
                    }

                    return true;

                default:
                    contentType = 41;
                    break;
            }

            // One-to-one messages are stored only when jid_k is listed by getJidsWithoutData or is
            // the literal "-999"; anything else is dropped with a true result. Group messages skip
            // this check.
            if (!MucHelper.isMucJid(jid_k)) {

                ArrayList<String> jzMsg = ContactDatabase.getInstance(context).getJidsWithoutData();
                found = false;
                if (!jid_k.equals("-999")) {
                    for (String data : jzMsg) {

                        if (data.equals(jid_k)) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    found = true;
                }

                if (found == true) {
                } else {
                    return true;
                }

            }

            // Messages from the current user's own JID go through insertMessageRecord with
            // "1"/"01". Messages from others use insertMessageAt with "0"/"00", the sender's real
            // JID and the duplicate-check id, and are logged. In both, the last argument is "1"
            // unless cons is set or MucHelper is refreshing.
            if (realJID.equals(ChatService.getCurrentJid())) {
                ContactDatabase.getInstance(context).insertMessageRecord(isSent, jid_k, packetId,
                        "1", "01", xmlPacket,
                        "", isServerReceipt,
                        String.valueOf(msgDate.getTime()), (!cons && !MucHelper.refreshing) ? "1" : "");
            } else {
                ContactDatabase.getInstance(context).insertMessageAt(isSent, jid_k, packetId,
                        "0", "00", xmlPacket, isServerReceipt, msgDate,
                        realJID, dupcheckID, (!cons && !MucHelper.refreshing) ? "1" : "");

                Logger.getInstance().logError(TAG, "MSG_RECEIVED", String.format("Process|%s|%s", com, packetId), "MASKINGID", AppSettings.getActivationKey());
            }

            AppLogger.logDebug("UnifiedMessageReceiver", "performAction:insertJzMsgData:" + jid_k + ":" + realJID);
            final Bundle data = new Bundle();
            data.putString("JID", jid_k);

            boolean soundnotify = false;

            // The sound key is added only when notification sounds are on and the conversation
            // qualifies: a starred group, or a contact whose isOnline is true. An unknown group or
            // contact gives no sound.
            SettingsPreference pref = SettingsPreference.getInstance(context);
            if (pref.isNotificationSound()) {
                if (MucHelper.isMucJid(jid_k)) {
                    GroupConversation info = (GroupConversation) ConversationListManager.getInstance().findConversationById(jid_k);
                    soundnotify = info != null ? info.isStarred() : false;
                } else {
                    Contact ct = ContactManager.getInstance().findById(jid_k);
                    soundnotify = ct != null ? ct.isOnline() : false;
                }
            }
            if (soundnotify)
                data.putInt(SoundUtil.soundNotificationKey, contentType);

            data.putBoolean("UPDATE_DELIVERED", false);
            data.putString("DATA", xmlPacket);
            data.putString("MSG_ID", packetId);
            data.putString("action", "refer");

            LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.XMPP_REFRESH_ACTION, data);

            return true;
        } catch (Exception e) {
            AppLogger.logError("UnifiedMessageReceiver", "performAction:e:" + e);
            return false;
        }

    }

    /**
     * Returns true whenever the packet carries a Smack DeliveryReceipt, even if it is then
     * ignored. Only one-to-one receipts not flagged as blocked are posted as a DeliveryReceiptTask
     * to the stream handler's status queue.
     */
    public static boolean handleDeliveryReceipt(Context context, final Message packet, String remoteJid) {
        boolean event = false;
        final ExtensionElement rcipt = packet.getExtension(DeliveryReceipt.NAMESPACE);
        if (rcipt instanceof DeliveryReceipt) {
            event = true;
            final DeliveryReceipt received = (DeliveryReceipt) rcipt;

            if (!MucHelper.isMucJid(remoteJid)) {
                String newJid = AppUtils.getCleanConfId(remoteJid);
                String receiptId = received.getId();
                if (!(received instanceof BlockedDeliveryReceipt && ((BlockedDeliveryReceipt) received).isBlocked())) {
                    XmppStreamHandler.messageStatusQueue.post(new DeliveryReceiptTask(context, newJid, receiptId));
                }
            }
        }

        return event;
    }

    /**
     * Resolves the approving JID to a contact. A known contact is activated and checked with
     * isVerified. Otherwise the contact is rebuilt from its vCard by fetchSmsRequestContact and
     * checked with isApprovable. Any exception, including those thrown by that helper, yields
     * false.
     */
    private static boolean handleApproveRequest(String remoteJid, Context context) {
        AppLogger.logDebug(TAG, " handleApproveRequest: " + remoteJid);

        boolean event = false;
        try {
            IdentityExchangeManager fm = new IdentityExchangeManager(context);
            Contact ct = ContactManager.getInstance().findById(remoteJid);

            if (ct != null) {
                ct.activate();
                event = fm.isVerified(ct);
            } else {
                AppLogger.logDebug(TAG, " handleApproveRequest: friend approve sms-request");
                ct = fetchSmsRequestContact(remoteJid, context);
                event = fm.isApprovable(ct);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return event;
    }

    /**
     * Decrypts the request, resolves the contact and branches on its state. An APPROVED contact
     * goes to handleApproval. Every other state stores the request, becomes NEW_REQUEST with a
     * fresh timestamp, triggers the listener, notification and friend-request calls, and is backed
     * up. Returns false on any exception, for example an undecryptable request.
     */
    private static boolean handleNewRequest(String remoteJid, String rawRequest, Context context) {
        AppLogger.logDebug(TAG, " handleNewRequest: " + remoteJid);
        try {

            String request = decryptRequest(rawRequest, context);
            Contact ct = getRequestedContact(remoteJid, context);
            ct.activate();
            ContactState requestType = ct.getState();

            if (requestType == ContactState.APPROVED) {
                IdentityExchangeManager fm = new IdentityExchangeManager(context);
                fm.handleApproval(ct);
            } else {
                // Read before setState overwrites it: a repeat request from a contact already in
                // NEW_REQUEST does not bump the received counter in addFriendRequestNotification.
                boolean isMultiple = (requestType == ContactState.NEW_REQUEST);
                // NEW_REQUEST and PENDING contacts store the data as a request from the other
                // side. An SMS_REQUEST contact first loses its pending request, keyed by formatted
                // number, then saves the data as incoming, like every remaining state.
                if (requestType == ContactState.NEW_REQUEST || requestType == ContactState.PENDING) {
                    ContactDatabase.getInstance(context).setRequestFromOther(request, ct.getContactId());
                } else if (requestType == ContactState.SMS_REQUEST) {
                    ContactDatabase.getInstance(context).deleteRequest(ct.getFormattedNumber());
                    ContactDatabase.getInstance(context).saveIncomingRequest(request, ct.getContactId());
                } else
                    ContactDatabase.getInstance(context).saveIncomingRequest(request, ct.getContactId());

                ct.setState(ContactState.NEW_REQUEST);
                ct.updateTimestamp();

                ContactManager.getInstance().addListener(ct);
                addFriendRequestNotification(remoteJid, context, !isMultiple);
                ContactManager.getInstance().receiveFriendRequest(ct);

                // backup every new request
                new BackupRestoreTask(context).startBackupContact(remoteJid);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }

        return true;
    }

    /**
     * Builds a contact from the server vCard, finds the local contact with the same formatted
     * number and requires it to be in SMS_REQUEST. It then copies the contact id, internal id and
     * status note onto the local contact, flags it pending sync and unsynced, and saves it. Throws
     * IOException, NullPointerException or IllegalStateException when a step fails, and
     * handleApproveRequest catches these.
     */
    private static Contact fetchSmsRequestContact(String remoteJid, Context context) throws IOException {
        Contact ct = ContactProfileHelper.fetchContactFromVCard(remoteJid, context);

        if (ct == null) {
            throw new IOException("Can't get contact from server: " + remoteJid);
        }

        Contact requested = ContactManager.getInstance().findByPhone(ct.getFormattedNumber());

        if (requested == null) {
            throw new NullPointerException("Contact not available: " + remoteJid);
        } else if (requested.getState() != ContactState.SMS_REQUEST) {
            throw new IllegalStateException("Contact is not sms-request: contact type is " + requested.getState());
        }

        requested.setPendingSync(true);
        requested.setSynced(false);
        requested.setContactId(ct.getContactId());
        requested.setInternalId(ct.getInternalId());
        requested.setStatusNote(ct.getStatusNote());
        ContactDatabase.getInstance(context).updateContactRecord(requested);

        return requested;
    }

    /**
     * Returns the contact for a requesting JID. A known contact is refreshed from the server
     * unless already approved. An unknown one is fetched from its vCard, then folded into a local
     * PHONE_CONTACT or SMS_REQUEST entry with the same number, or else merged as new. Throws
     * IOException when the server returns no contact.
     */
    private static Contact getRequestedContact(String remoteJid, Context context) throws IOException {
        Contact ct = ContactManager.getInstance().findById(remoteJid);
        if (ct != null) {
            if (!ct.isApproved()) {
                ct.refreshJid();
                ContactProfileHelper.refreshContact(ct, context);
            }
        } else {
            ct = ContactProfileHelper.fetchContactFromVCard(remoteJid, context);
            if (ct != null) {
                Contact requested = ContactManager.getInstance().findByPhone(ct.getFormattedNumber());
                if (requested != null && (requested.getState() == ContactState.PHONE_CONTACT ||
                        requested.getState() == ContactState.SMS_REQUEST)) {

                    // Unlike fetchSmsRequestContact, the synced flag is left unchanged here; the
                    // local entry, not the fetched one, is what gets returned.
                    requested.setPendingSync(true);
                    requested.setContactId(ct.getContactId());
                    requested.setInternalId(ct.getInternalId());
                    requested.setStatusNote(ct.getStatusNote());
                    ContactDatabase.getInstance(context).updateContactRecord(requested);

                    ct = requested;

                    // An outgoing SMS request to this number is cancelled on the background pool,
                    // because the other side has now sent its own request.
                    if (requested.getState() == ContactState.SMS_REQUEST) {
                        AppLogger.logDebug(TAG, " getRequestedContact: cancel existed sms-request: " + remoteJid);
                        Runnable task = new CancelSmsRequestTask(context, requested);
                        BackgroundExecutor.submitToPool(task);
                    }
                } else {
                    ContactProfileHelper.mergeContact(ct, context);
                }
            } else {
                throw new IOException("Fail to get contact from server");
            }
        }

        return ct;
    }

    private static String decryptRequest(String rawRequest, Context context) throws UnsupportedEncodingException {
        // The raw request is Base64 text of UTF-8 cipher input. An empty IdentityCipher output
        // throws IllegalArgumentException, which handleNewRequest turns into false.
        byte[] decodedData = Base64.decode(rawRequest, Base64.NO_WRAP);
        String requestData = new String(decodedData, "UTF-8");
        AppLogger.logDebug(TAG, " handleNewRequest: data:" + requestData);

        IdentityCipher cipher = new IdentityCipher(context, requestData, CipherAction.DECRYPT);
        String request = cipher.getOutput();

        if (TextUtils.isEmpty(request))
            throw new IllegalArgumentException("request data can't be decrypted.");

        return request;
    }

    /**
     * Broadcasts the composing and gone chat states of the remote contact.
     */
    public static boolean handleChatStateExtensions(Context context, Message packet, String remoteJid) {
        boolean event = false;

        // Extensions are matched by element name, case-insensitively. With several, the last match
        // decides the result, since "gone" resets it to false.
        for (ExtensionElement ext : packet.getExtensions()) {
            if (ext == null) {
                continue;
            }
            String input = ext.getElementName();
            if (input.equalsIgnoreCase("composing")) {

                Contact c = ContactManager.getInstance().findById(remoteJid);

                // An unknown or synced contact ends the scan at once with true, and no composing
                // broadcast is sent.
                if (c == null || c.isSynced())
                    return true;

                Bundle bundle = new Bundle();
                bundle.putString("JID", remoteJid);
                bundle.putBoolean("COMPOSING", true);
                LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.COMPOSING_ACTION, bundle);
                event = true;

            } else if (input.equalsIgnoreCase("gone")) {
                final Bundle bundle = new Bundle();
                bundle.putString("JID", remoteJid);
                bundle.putBoolean("COMPOSING", false);
                LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.COMPOSING_ACTION, bundle);
                event = false;
            }
        }

        return event;
    }

    public void dispatchText(String rawString, boolean isComplete) {
        // Each call builds a new processor for the raw text and replaces the stored one;
        // isComplete is passed through unchanged.
        receiver = new UnifiedMessageProcessor(storage, connection);
        receiver.setRawPackage(rawString, isComplete);
    }

    public void dispatchMessage(Message packet, boolean resend, boolean send) {
        receiver = new UnifiedMessageProcessor(storage, connection);
        receiver.setPackage(packet, resend, send);
    }


    /**
     * Enqueues only the latest processor; earlier ones are not kept here. The field is not
     * cleared, so calling again enqueues the same processor again. Always returns true.
     */
    public boolean unregister() {
        if (receiver != null) {
            RunnableQueue.getInstance().enqueue(receiver);
        }
        return true;
    }
}
