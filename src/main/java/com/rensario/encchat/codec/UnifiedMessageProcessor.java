/*
 * Processes one incoming XMPP message as a queued task. A caller loads it with setPackage (a Smack
 * Message) or setRawPackage (a JSON record rebuilt into a Message). Then run resolves a timestamp,
 * filters error stanzas, sends or skips delivery receipts, drops duplicates and dispatches on the
 * ChatMessage type parsed from the body. Many types act directly (contact updates, call
 * signalling, room events, key refresh, email reset) and return, while others fall through to
 * UnifiedMessageReceiver.performAction, a possible notification and a refresh broadcast. A load
 * call must come before run, because run does nothing while message is null.
 */
package com.rensario.encchat.codec;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.settings.SettingsCache;
import muc.ack.MucAckManager;
import app.stamp.StampExtension;
import app.timestamp.SenderTimestampExtension;

import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.ChatServiceRef;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.util.ContextRef;
import com.rensario.enc.sip.BaseCall;
import com.rensario.enc.sip.CallManager;
import com.rensario.enc.sip.HttpCallHandle;
import com.rensario.enc.sip.IncomingCallController;
import com.rensario.enc.sip.OutgoingCallController;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ApiConstants;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.ResendPendingMsgProcessor;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.contact2.EditContactsFragment;
import com.rensario.encchat.conversation.DeletedMessageStore;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.notification.ActionType;
import com.rensario.encchat.notification.NotificationProcessor;
import com.rensario.encchat.queue.MessageSendTask;
import com.rensario.encchat.queue.QueueTask;
import com.rensario.encchat.queue.SingleThreadQueue;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailUtils;
import enc.dallas.krypto.promo.PromotionPushHandler;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;

class UnifiedMessageProcessor implements QueueTask {
    public static final String TAG = "UM_processor";

    /**
     * Supplies the Context at run time; run does nothing if it yields null.
     */
    private ContextRef contextProvider;
    private AppPreferences messageStore;
    /**
     * Queue id, set once in the constructor to UMP_ plus the construction time in milliseconds, so
     * two processors built in the same millisecond report the same id.
     */
    private String processorId=null;
    /**
     * Message to process; it stays null until setPackage or setRawPackage assigns it, and run
     * exits early while it is null.
     */
    private Message message;
    /**
     * True when the message was rebuilt from a JSON record; passed unchanged to
     * UnifiedMessageReceiver.performAction.
     */
    private boolean fromJson=false;
    /**
     * isDelayed selects notification source type 1 instead of 0, and like isForwarded it is passed
     * on to performAction.
     */
    private boolean isDelayed =false;private boolean isForwarded = false;
    /**
     * Detect message type and perform action
     */

    public UnifiedMessageProcessor(ContextRef context, ChatServiceRef ref) {
        processorId = "UMP_" + System.currentTimeMillis();
        this.contextProvider = context;
        messageStore = AppPreferences.initInstance(context.getContext());
    }

    /**
     * Returns the stamp of the urn:xmpp:delay extension, or null when the extension is absent or
     * reading it throws; the exception is logged, not rethrown.
     */
    private Date extractStamp(Message message){
        try {
            DelayInformation delayInfo = (DelayInformation) message.getExtension("urn:xmpp:delay");
            if (delayInfo != null) {
                return delayInfo.getStamp();
            }
        } catch (Exception e){
            AppLogger.logException(TAG, e);
        }
        return null;
    }

    /**
     * Builds a delay extension for JSON records by parsing the STAMP text as an XMPP date-time;
     * when it is empty or unparsable it falls back to the TimeSync clock, so a rebuilt message
     * always carries a stamp.
     */
    private DelayInformation buildDelayInfo(String xdateString){
        try {
            if (!TextUtils.isEmpty(xdateString)) {
                final Date stamp = org.jxmpp.util.XmppDateTime.parseDate(xdateString);
                return new DelayInformation(stamp, "", "");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        TimeSync timeSync = TimeSync.getInstance();
        long currentTime = timeSync.getCurrentTime();

        return new DelayInformation(new Date(currentTime), "", "");
    }

    /**
     * Tells the current call listener it is busy, treating it as an outgoing call; nothing happens
     * when no call is registered.
     */
    private void endActiveCall(Context context){
        OutgoingCallController curCall = (OutgoingCallController) CallManager.getInstance(context).getListener();
        if (curCall != null)
            curCall.onCallBusy();
    }
    /**
     * Only logs and broadcasts BRC_ACCOUNT_STATUS_CHECK with no extras.
     */
    private void handleAccountInactive(Context context, ChatMessage jcMsg){
        AppLogger.logDebug(TAG, "Class(UM_processor) - Method(handleForAccountInActive) - Line(1072): "+jcMsg.getDisplayText());
        LocalBroadcastHelper.getInstance().sendBroadcast(context, "BRC_ACCOUNT_STATUS_CHECK",null);
    }
    /**
     * Stops the current call only when its display name matches the call id from the signal, so a
     * hang-up for another call leaves the active one running.
     */
    private void hangUpCallFrom(Context context, String ctId){
        BaseCall curCall = CallManager.getInstance(context).getListener();
        if (curCall != null && curCall.getDisplayName().equals(ctId)){
            curCall.stopCallAndRecord();
        }
    }
    /**
     * Handles a call offer from a known contact and ignores unknown senders. If a different call,
     * judged by display name, is already active, the new one is reported BUSY to the server, shown
     * as a missed call and answered with a call result; otherwise an IncomingCallController is
     * created, marked answered when the connection is not ONLINE, and its settings saved.
     */
    private void handleIncomingCall(Context context, String jid, String ctId){
        // The jid is cleaned before lookup so it matches the form used everywhere else in this
        // class.
        jid = AppUtils.getCleanConfId(jid);
        BaseCall call = CallManager.getInstance(context).getListener();
        Contact contact = ContactManager.getInstance().findById(jid);
        if (contact != null){
            if (call != null && !ctId.equals(call.getDisplayName())){
                HttpCallHandle.getInstance(context).updateStatus(com.rensario.encchat.settings.AppSettings.getActivationKey(),contact.getInternalId(), ctId, "BUSY");
                ChatMessage chatMsg = CallManager.getInstance(context).createCallFromId(jid);
                CallManager.getInstance(context).showMissedCall(contact.getNumber(), jid, (int)System.currentTimeMillis());
                CallManager.getInstance(context).sendCallResult(chatMsg, true);
            } else {
                final IncomingCallController callController =  new IncomingCallController(context, jid, ctId);

                if (ConnectionManager.getInstance(context).getConnectionState()!= ConnectionState.ONLINE)
                    callController.setAnswered(true);
                callController.saveSettings();
            }
        }
    }

    /**
     * Acts on a call signal only if its stamp is at most 30 seconds old, and a null date counts as
     * 0 seconds. For example, a signal stamped 45 s ago gives sec = 45 and is dropped, while one
     * stamped 10 s ago has its JSON body parsed.
     */
    private void handleDelayedCallMessage(Context context, final String msg, Date date){
        int sec = 0;
        if(date!=null) {
            long curTime = (System.currentTimeMillis() - date.getTime()) / 1000;
            sec = (int) curTime;
        }
        AppLogger.logDebug("Timer delay msg Sip Call ",""+sec+"");
        if(sec <=30) {
            try {
                final JSONObject json = new JSONObject(msg);
                final String jid = json.optString("jid");
                final String ctId = json.optString("ct");
                final String callAction = json.optString("code");
                // The signal is acted on only when the cleaned jid is not a friend in
                // ContactManager. Code 400 goes to hangUpCallFrom, 300 to endActiveCall, and any
                // other code, including a missing one, is treated as an incoming call.
                if (!ContactManager.getInstance().isFriend(AppUtils.getCleanConfId(jid))) {
                    switch (callAction) {
                        case "400":
                            hangUpCallFrom(context, ctId);
                            break;
                        case "300":
                            endActiveCall(context);
                            break;
                        default:
                            handleIncomingCall(context, jid, ctId);
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON is logged and the signal ignored.
                AppLogger.logError(TAG, e.getMessage());
            }
        }
    }
    /**
     * Applies a removal by the contact. A non-approved contact throws and, like a null contact,
     * ends in the catch where the error is only logged. A synced contact is unflagged and its
     * blocked-contact row deleted; otherwise a DELETE_FRIEND action is queued. In both cases the
     * contact is removed and a generic notification posted.
     */
    private void handleRemovedByContact(Contact contact, Context context)
    {
        try {
            if (contact.getState() != ContactState.APPROVED)
                throw new IllegalStateException("Contact is not friend: " + contact.getContactId());
            if (contact.isSynced()){
                contact.setSynced(false);
                ContactDatabase.getInstance(context).deleteBlockedContact(contact.getContactId());
            } else {
                notifyFriendDeleted(contact, context);
            }
            EditContactsFragment.removeContact(contact, context);
            NotificationProcessor curNotify = NotificationProcessor.getInstance();
            // The notification text is the contact_has_removed_you string without its first
            // character.
            String message = context.getString(R.string.contact_has_removed_you).substring(1);
            curNotify.fireGenericNotification(context, contact.getNumber(), message);
        } catch (Exception ex){
            AppLogger.logException(TAG, ex);
        }
    }
    /**
     * Deletes the contact whose cleaned jid is in the parsed message, with no notification or
     * broadcast.
     */
    private void removeContactInfo(ChatMessage jcMsg){
        String jid = AppUtils.getCleanConfId(jcMsg.jid);
        ContactManager.getInstance().deleteContactById(jid);
    }

    /**
     * Process delivery receipt and response if need
     * @param context Activity context
     * @param message Current message
     * @param fromJid Message owner
     * @return true: If processed, otherwise return false.
     */
    public static boolean checkAndHandleReceipt(Context context, Message message, String fromJid, String packetId, String currentJid, boolean makeDelivery) {
        // A receipt is queued only when the sender asked for one (the XEP-0184 request element),
        // the sender is not a room, and the sender with HOLDER_VALUE_E removed is not the current
        // user, so self-sent copies get none. makeDelivery is forwarded to MessageSendTask on the
        // single-thread queue.
        if (message.getExtension("request", "urn:xmpp:receipts") != null && !MucHelper.isMucJid(fromJid) && !fromJid.replace(AppConfig.HOLDER_VALUE_E, "").equals(currentJid)){
            SingleThreadQueue.getInstance().enqueue(new MessageSendTask(context, fromJid, packetId, makeDelivery));
            return true;
        }
        return false;
    }
 /**
  * Appends a DELETE_FRIEND action to the Notification object list in preferences by reading the
  * list, adding to it and saving it back, then broadcasts XMPP_REFRESH_ACTION.
  */
 private void notifyFriendDeleted(Contact contact, Context context){
        AppPreferences msgStore = AppPreferences.initInstance(context);
        ActionItem item = new ActionItem(ActionType.DELETE_FRIEND, contact.getContactId(), contact.getNumber());
        ArrayList<ActionItem> queue = msgStore.getObjectList("Notification");
        queue.add(item);
        msgStore.saveObjectList("Notification", queue);

        LocalBroadcastHelper.getInstance().sendBroadcast(context, MainActivity.XMPP_REFRESH_ACTION,null);

    }
    /**
     * Reads jid and msisdn from the JSON payload and hands both to
     * ContactManager.terminateFriendship; a bad payload is only printed.
     */
    private void updateContactMsisdn(ChatMessage jcMsg){
        try {
            JSONObject json = new JSONObject(jcMsg.jsonString);
            String jid = AppUtils.getCleanConfId(json.optString("jid"));
            String newMsisdn = json.optString("msisdn");
            ContactManager.getInstance().terminateFriendship(jid, newMsisdn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateContactMasking(ChatMessage jcMsg){
        try {
            JSONObject json = new JSONObject(jcMsg.jsonString);
            String jid = AppUtils.getCleanConfId(json.optString("jid"));
            String msisdn = json.optString("msisdn");
            String maskingId = json.optString("masking_id");
            // All three values must be present; if any one is missing, the update is skipped.
            if (Validator.isEmpty(jid) || Validator.isEmpty(msisdn) || Validator.isEmpty(maskingId)){
                //It's not enough data so that we just ignore this.
            } else {
                ContactManager.getInstance().updateContactValue(jid, msisdn, maskingId);
            }

        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * No work is tied to queue completion or failure; all effects happen inside run.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onFail() {

    }

    /**
     * Rebuilds a Message from a stored JSON record. fromJson and isDelayed are set even when the
     * record is empty, and in that case message is left as it was. FROM_JID, MESSAGE, TO_JID and
     * MESSAGE_ID are required: a missing key throws at that point, and the partly filled Message
     * is kept, with the error only logged.
     */
    public void setRawPackage(String messageRaw, boolean isDelayed) {
        fromJson = true;
        this.isDelayed = isDelayed;
        if (!Validator.isEmpty(messageRaw)) {
            try {
                JSONObject json = new JSONObject(messageRaw);
                message = new Message();
                String from = json.getString("FROM_JID");
                String body = json.getString("MESSAGE");
                message.setBody(body);
                message.setTo(json.getString("TO_JID"));
                message.setStanzaId(json.getString("MESSAGE_ID"));
                //Re-construct the from for server messages
                if ("-999".equals(from))
                    from += AppConfig.HOLDER_VALUE_E;
                message.setFrom(from);
                //Update xdate
                final String xdate = json.optString("STAMP");
                // The stamp is attached as a urn:xmpp:delay extension so that run's extractStamp
                // reads it the same way as for live messages.
                DelayInformation delayInfo = buildDelayInfo(xdate);
                message.addExtension(delayInfo);
            } catch (JSONException e) {
                AppLogger.logException(TAG, e);
            }
        }
    }
    /**
     * Loads a live Smack message; fromJson is cleared so a reused processor does not keep the JSON
     * flag.
     */
    public void setPackage( Message message,boolean isDelayed, boolean forwarded) {
        fromJson = false;
        this.message = message;
        this.isDelayed = isDelayed;
        this.isForwarded = forwarded;
    }
    @Override
    public String getTaskId() {
        return processorId;
    }

    @Override
    public void run() {
        // Nothing is done, not even a receipt, when either the context or the message is missing.
        final Context context = contextProvider.getContext();
        if (context != null && message != null) {
            Date stamp = null;

            final String packetId = message.getStanzaId();
            String from = message.getFrom();
            String to = message.getTo();
            Message.Type messageType = message.getType();
            // The enum name is the type string handed to NotificationProcessor.
            String type = messageType.name();
            String body = message.getBody();
            //Get server stamp
            SenderTimestampExtension sendTime = SenderTimestampExtension.fromStanza(message);
            if(sendTime!=null) {
                stamp = new Date(Long.valueOf(sendTime.getTimestamp()) );
            }
            else {
                stamp = extractStamp(message);
                if(stamp==null)
                {
                    StampExtension xStamp = StampExtension.fromStanza(message);
                    if(xStamp!=null)
                        stamp = xStamp.getDate();
                    if(stamp==null) {
                        TimeSync timeSync = TimeSync.getInstance();
                        long currentTime = timeSync.getCurrentTime();
                        stamp = new Date(currentTime);
                    }

                }
            }
            AppLogger.logDebug("XMPP_Package_Receiver", "package body: " + body + " package from: " + from + " package id: " + packetId +
                    " package to: " + to + " date_offline " + stamp);
            // Messages without a sender are dropped, and so are types at or after error, because
            // compareTo follows the declaration order of Message.Type.
            if (Validator.isEmpty(from) || messageType.compareTo(Message.Type.error) >= 0){
                return;
            }

            String cleanFrom = AppUtils.getCleanConfId(from);

            // The four paths are exclusive. A message addressed to the current jid gets nothing
            // here. A friend's message whose body lacks not_dlc gets a receipt with makeDelivery
            // true and no further processing, and a friend's message with no body falls to the
            // later checks. Chat-state and delivery-receipt stanzas are consumed by
            // UnifiedMessageReceiver, and everything else gets the full handling below.
            if (Validator.equals(to, ChatService.getCurrentJid()) ){
                //Do nothing for receipt
            } else if (ContactManager.getInstance().isFriend(AppUtils.getCleanConfId(from)) && body!=null && !body.contains("not_dlc")) {
                //Support delivery receipt for friend
                checkAndHandleReceipt(context, message, from, packetId, ChatService.getCurrentJid(), true);

            } else if (UnifiedMessageReceiver.handleChatStateExtensions(context, message,cleanFrom)
                    || UnifiedMessageReceiver.handleDeliveryReceipt(context, message,from)){
                //Process message delivery or read receipt we do nothing here

            } else {
                AppLogger.logInfo("UnifiedMessageReceiver","checkAndHandleReceipt-Done");
                // A null body skips everything below, including any receipt. If ChatMessage
                // throws, jcMsg stays null, dispatch is skipped and only the final receipt check
                // runs.
                ChatMessage jcMsg = null;
                if (body!=null) {
                    try {
                        String filter = AppConfig.HOLDER_VALUE_F;
                        body.replaceAll(filter, "");
                        jcMsg = new ChatMessage(true, body, null);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }

                    // When the sender is NO_ID_WITH_SUFFIX, the jid from the parsed message
                    // replaces from for all later uses; cleanFrom was computed earlier and keeps
                    // the original value.
                    if (from.equals(ApiConstants.NO_ID_WITH_SUFFIX) && jcMsg != null)
                        from = jcMsg.jid;
                    //Check promotion message
                    (new PromotionPushHandler()).handlePush(context, body);

                    //Check room message. If from room, we do get real Jid
                    if (MucHelper.isMucJid(cleanFrom)){
                        // Room messages are attributed to the occupant's real jid; if it cannot be
                        // resolved, the message is dropped without a receipt.
                        String realJid = MucHelper.getRealJid(cleanFrom);
                        if (realJid == null){
                            return;
                        }
                        //Support ack deliver for Conference room
                        if (!realJid.equals(ChatService.getCurrentJid()) && !SettingsCache.isMucAckDisabled()){
                            // An ack is sent for other occupants' room messages unless acks are
                            // disabled in settings, and only while a connection exists.
                            XMPPTCPConnection connection = ConnectionManager.getInstance(context).getConnection();
                            if (connection != null){
                                MucAckManager ackManager = MucAckManager.getInstanceFor(connection);
                                ackManager.sendMucAck(packetId, AppConfig.HOLDER_VALUE_B);
                            }
                        }
                        //Ignore delete message of room
                        if (DeletedMessageStore.getInstance(context).isDeleted(packetId))
                            return;
                    }

                    //Check for duplicated
                    boolean valid = ContactDatabase.getInstance(context).isMessageNotExists(packetId);
                    // A packet id that is already stored marks a duplicate, which only gets a
                    // receipt with makeDelivery false and no processing. A new identity-exchange
                    // add from a sender that already has an incoming request is also skipped, and
                    // then no receipt is sent at all.
                    if(!valid) {
                        checkAndHandleReceipt(context, message, from, packetId, ChatService.getCurrentJid(), false);
                    }
                    //Ignore duplicate issue of iden_exchange_add
                    else if(!body.contains("iden_xchange_add") || !ContactDatabase.getInstance(context).hasIncomingRequestFrom(cleanFrom)){
                        if (jcMsg != null) {
                            AppLogger.logDebug(TAG, "jcMsg: "+jcMsg.getJson());
                            // Types fall into three groups. Those that break continue to
                            // performAction and notification. Those that return finish here
                            // without the final receipt. Unknown types become 0, which skips
                            // performAction but still reaches the receipt.
                            int msgType = jcMsg.getType();
                            switch (msgType) {
                                case ChatMessage.TEXT_CODE:
                                    break;
                                case ChatMessage.NDG_CODE:
                                case ChatMessage.RECEIPT_CODE:
                                case ChatMessage.IDEN_XCHANGE_ERROR_CODE:
                                case ChatMessage.INV_MSISDN_CODE:
                                    break;
                                case ChatMessage.BRO_CODE:
                                case ChatMessage.BROADCAST_IMG_CODE:
                                case ChatMessage.AVATAR_CODE:
                                    String jid = AppUtils.getCleanConfId(jcMsg.jid);
                                    // The profile refresh runs on the background pool, and the
                                    // message itself is never passed to performAction.
                                    BackgroundExecutor.submitToPool(new ContactRemovalTask(this, jid, context));
                                    return;
                                case ChatMessage.IMG_CODE:
                                case ChatMessage.LOCATION_CODE:
                                case ChatMessage.VCARD_CODE:
                                case ChatMessage.AUDIO_CODE:
                                case ChatMessage.VIDEO_CODE:
                                case ChatMessage.BROADCAST_LOCATION_CODE:
                                case ChatMessage.BROADCAST_VCARD_CODE:
                                case ChatMessage.BROADCAST_AUDIO_CODE:
                                case ChatMessage.BROADCAST_VIDEO_CODE:
                                    break;
                                case ChatMessage.IDEN_XCHANGE_ADD_CODE:
                                case ChatMessage.IDEN_XCHANGE_APPROVE_CODE:
                                    // Identity requests that HttpIdentityExchangeHelper already
                                    // marks as handled are dropped, so the same packet id is not
                                    // acted on twice.
                                    if (HttpIdentityExchangeHelper.isRequestHandled(packetId)){
                                        AppLogger.logDebug(TAG, "Class(UM_processor) - Method(run) - Line(962): "+"Already handle friend request: "+packetId);
                                        return;
                                    }
                                    break;
                                case ChatMessage.KEY_ERR_CODE:
                                    // On a key error, the sender's RSA key is fetched again, this
                                    // message's status is set to 00, and pending messages are
                                    // resent on the current connection if any remain; the message
                                    // then continues to performAction.
                                    ServerApi.fetchRsaKey(context, AppUtils.getCleanConfId(jcMsg.jid));
                                    ContactDatabase.getInstance(context).updateMessageStatus(packetId, "00");
                                    ResendPendingMsgProcessor resendProcessor = new ResendPendingMsgProcessor(context);
                                    resendProcessor.refreshPending();
                                    if (resendProcessor.hasPending()) {
                                        resendProcessor.startResend(ConnectionManager.getInstance(contextProvider.getContext()).getConnection(), ChatService.getCurrentJid());
                                    }
                                    break;
                                case ChatMessage.DLC_CODE:
                                    // The packet id is recorded before the removal is handled, so
                                    // a repeat delivery of the same removal is ignored.
                                    if (!HttpIdentityExchangeHelper.isRequestHandled(packetId)){
                                        HttpIdentityExchangeHelper.trackHandledRequest(packetId);
                                        ContactManager contactManager = ContactManager.getInstance();
                                        Contact contact = contactManager.findById(AppUtils.getCleanConfId(jcMsg.jid));
                                        handleRemovedByContact(contact, context);
                                    }
                                    return;

                                case ChatMessage.DPN_CODE:
                                case ChatMessage.EAC_CHANGED_CODE:
                                case ChatMessage.EAC_RESET_CODE:
                                    String jidTerm = AppUtils.getCleanConfId(jcMsg.jid);
                                    // The sender's vCard is reapplied on the background pool with
                                    // no other processing.
                                    BackgroundExecutor.submitToPool(new ContactRemovalSilentTask(this, jidTerm, context));
                                    return;
                                // The last email account is reset, and two local broadcasts are
                                // sent: the plain reset-email intent and RESET_EMAIL_ACTION
                                // through LocalBroadcastHelper.
                                case ChatMessage.INV_EMAIL_ACCOUNT_CODE:
                                    //Reset application data
                                    EmailUtils.resetAccount(context, DatabaseHelper.getInstance(context).getLastAccountId());
                                    Intent resetEmail = new Intent("reset-email");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(resetEmail);
                                    LocalBroadcastHelper.getInstance().sendBroadcast(context, MainActivity.RESET_EMAIL_ACTION,null);
                                    return;
                                case ChatMessage.GROUP_ADD_CODE:
                                    // Room events use the key MUC_N plus the packet id for their
                                    // own duplicate check, separate from the message check above.
                                    // A notification is considered only when the occupant list
                                    // holds the current activation secret, and it is addressed as
                                    // roomJid/from plus HOLDER_VALUE_E.
                                    boolean isNewRoomEvent = ContactDatabase.getInstance(context).isMessageNotExists("MUC_N" + packetId);
                                    if (isNewRoomEvent) {
                                        MucHelper.handleRoomMessage(context, jcMsg, packetId, stamp);
                                        //Handle for notification
                                        if (jcMsg.occupants.contains(com.rensario.encchat.settings.AppSettings.getActivationSecret())){
                                            //Handle push notification message
                                            NotificationProcessor notify = NotificationProcessor.getInstance();
                                            if (notify.isNotificationNeeded(msgType, jcMsg.roomJid + "/" + from + AppConfig.HOLDER_VALUE_E
                                                    , AppSettings.debugMode, AppSettings.currentUser)) {
                                                notify.initWithTimestamp(packetId, from, to, type, jcMsg.getJson(), stamp, 0);
                                                notify.postNotificationEvent();
                                            }
                                            return;
                                        }
                                    }
                                    return;
                                case ChatMessage.GROUP_LEFT_CODE:
                                case ChatMessage.GROUP_KICK_CODE:
                                case ChatMessage.GROUP_NAME_CHANGED_CODE:
                                case ChatMessage.GROUP_LOGO_CHANGED_CODE:
                                    // These room changes are applied once per MUC_N key and never
                                    // post a notification.
                                    isNewRoomEvent = ContactDatabase.getInstance(context).isMessageNotExists("MUC_N" + packetId);
                                    if (isNewRoomEvent) {
                                        MucHelper.handleRoomMessage(context, jcMsg, packetId, stamp);
                                    }
                                    return;
                                case ChatMessage.GROUP_CREATE_CODE:
                                    // A new room creation is applied and may post a notification
                                    // for the sender; every path here returns without a receipt.
                                    isNewRoomEvent = ContactDatabase.getInstance(context).isMessageNotExists("MUC_N" + packetId);
                                    if (isNewRoomEvent) {
                                        MucHelper.handleRoomMessage(context, jcMsg, packetId, stamp);
                                        //Handle push notification message
                                        NotificationProcessor notify = NotificationProcessor.getInstance();
                                        if (notify.isNotificationNeeded(msgType, from, AppSettings.debugMode, AppSettings.currentUser)){
                                            notify.initWithTimestamp(packetId, from, to, type, jcMsg.getJson(), stamp, 0);
                                            notify.postNotificationEvent();
                                            return;
                                        }
                                    }
                                    return;
                                case ChatMessage.SECURITY_CODE:
                                    // Call signalling is filtered by age and code, and the message
                                    // then still goes through performAction like a normal type.
                                    handleDelayedCallMessage(context, body, stamp);
                                    break;
                                // Numeric codes 1001, 1002, 1003 and 1005 each go to one helper
                                // and return without a receipt.
                                case 1001:
                                    handleAccountInactive(context, jcMsg);
                                    return;
                                case 1002:
                                    updateContactMasking(jcMsg);
                                    return;
                                case 1003:
                                    removeContactInfo(jcMsg);
                                    return;
                                case 1005:
                                    updateContactMsisdn(jcMsg);
                                    return;
                                default:
                                    // Setting msgType to zero skips performAction below but still
                                    // allows the final receipt.
                                    msgType = 0;
                                    break;
                            }
                            if (stamp == null)
                                stamp = new Date();
                            if (msgType != 0) {
                                // userId is the sender without HOLDER_VALUE_E and without anything
                                // from the first slash on; for example, alice/phone becomes alice.
                                String userName = from.replace(AppConfig.HOLDER_VALUE_E, "");
                                String userId;
                                if (userName.contains("/")){
                                    int endIndex = userName.indexOf("/");
                                    userId = userName.substring(0, endIndex);
                                } else {
                                    userId = userName;
                                }
                                // Messages whose sender id equals the activation secret are not
                                // acted on, but the refresh broadcast below still goes out.
                                if (!userId.equals(com.rensario.encchat.settings.AppSettings.getActivationSecret())) {
                                    BooleanFlag flag = new BooleanFlag();
                                    // The incoming-request state is read before performAction
                                    // runs, so the notification check below sees the state from
                                    // before this message was applied.
                                    boolean hasIncomingRequest = ContactDatabase.getInstance(context).hasIncomingRequest(userId);
                                    // performAction sets flag.enabled, which gates the
                                    // notification below.
                                    UnifiedMessageReceiver.performAction(context, msgType, jcMsg, packetId, from, body, stamp, isDelayed, isForwarded, flag, fromJson);

                                    if (com.rensario.encchat.settings.AppSettings.getActivationSecret().equals(userName)) {
                                        //If from myself ignore notification
                                        return;
                                    }
                                    NotificationProcessor curNotify = NotificationProcessor.getInstance();
                                    if (flag.enabled && curNotify.isNotificationNeeded(msgType, from, AppSettings.debugMode, AppSettings.currentUser)) {
                                        //Check for contact state
                                        boolean emptyRequest = ContactDatabase.getInstance(context).hasEmptyRequest(userId);
                                        // A sender id containing HOLDER_VALUE_F is treated as
                                        // having an empty request.
                                        if (userId.contains(AppConfig.HOLDER_VALUE_F))
                                            emptyRequest = true;
                                        //Check for contact existed and empty request
                                        if (!ContactManager.getInstance().isFriend(userId)
                                                && (emptyRequest || msgType == ChatMessage.IDEN_XCHANGE_APPROVE_CODE || (msgType == ChatMessage.IDEN_XCHANGE_ADD_CODE && !hasIncomingRequest))) {
                                            // A notification is posted only for non-friends that
                                            // have an empty request, send an approval, or send an
                                            // add without a prior incoming request. The source
                                            // type is 0 for live messages, 1 for delayed ones, and
                                            // 2 when sendDate parses to a positive number; for
                                            // example, sendDate 5 gives 2 even when isDelayed is
                                            // true.
                                            int messageSourceType = isDelayed ? 1 : 0;
                                            if (!Validator.isEmpty(jcMsg.sendDate) && Integer.valueOf(jcMsg.sendDate) > 0) {
                                                messageSourceType = 2;
                                            }
                                            //Handle push notification message
                                            curNotify.initWithTimestamp(packetId, from, to, type, body, stamp, messageSourceType);
                                            curNotify.postNotificationEvent();
                                        }
                                    }
                                }

                                // Every handled nonzero type broadcasts XMPP_REFRESH_ACTION,
                                // including messages whose sender id matched the activation
                                // secret.
                                LocalBroadcastHelper.getInstance().sendBroadcast(context, MainActivity.XMPP_REFRESH_ACTION,null);
                            }
                        }

                        // Types that break, unknown types and unparsable bodies all end here,
                        // where a receipt is queued if one was requested, with makeDelivery false.
                        checkAndHandleReceipt(context, message, from, packetId, ChatService.getCurrentJid(), false );
                    }

                }
            }
        }
    }
}
