/*
 * Wraps one XMPP multi-user chat room and the app server's room API. The static methods talk only
 * to the server and local database: they fetch and parse rooms, rename, leave, and query blocked
 * members. An instance holds the connection, room jid, a random room password and the resolved
 * MultiUserChat in the shared chat field. For a new room, createRoom must run first so roomJid is
 * set before configureRoom and inviteMembers use it; existing rooms are entered through the join
 * methods. Notices to other members go out on background threads through the task classes.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import app.chat.GroupConversation;
import app.chat.GroupConversationBuilder;
import app.chat.GroupMember;
import app.muc.api.MucApiManager;
import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import enc.dallas.krypto.activation.AccountStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MucProcessor {

    public static final String TAG = "MUCProcessor";
    /**
     * Random per instance. The same value goes to the server in createRoom, into the local record,
     * and into the room secret in configureRoom, so those calls must run on one instance.
     */
    public String password;
    public String roomName;
    public GroupConversation room;
    /**
     * Shared with KickParticipantTask, which replaces it from another thread; it is null until a
     * room jid is known.
     */
    MultiUserChat chat;
    XMPPConnection connection;
    Context context;
    String roomJid;
    /**
     * The current user's jid with AppConfig.HOLDER_VALUE_E appended; it is the occupant nickname
     * in create and in every join.
     */
    private String nickname;

    public MucProcessor(XMPPConnection connection, Context context, String roomName, String roomJid) {
        this.connection = connection;
        this.context = context;

        this.nickname = ChatService.getCurrentJid();
        this.nickname = nickname + AppConfig.HOLDER_VALUE_E;
        this.roomName = roomName;
        // MD5 hex of a random code, so each instance gets a fresh room password.
        password = AppUtils.md5Hex(String.valueOf(AppUtils.randomCode()));
        this.roomJid = roomJid;
        // With an empty room jid (a room not yet created), chat stays null until createRoom sets
        // roomJid and configureRoom or inviteMembers resolves it.
        if (!Validator.isEmpty(roomJid)) {
            MultiUserChatManager mgr = MultiUserChatManager.getInstanceFor(connection);
            chat = mgr.getMultiUserChat(roomJid);
        }
    }

    /**
     * Fetches one room and parses the first CHATROOMS entry. Returns null on a server error or
     * malformed JSON, and also when the array is empty, because getJSONObject(0) then throws
     * JSONException.
     */
    public static GroupConversation getChatRoom(Context context, String roomJid) {

        String r = ServerApi.requestRoomInfo(context, roomJid);
        AppLogger.logDebug(TAG, "getChatRooms by roomJid: " + r);

        JsonResultHandler rp = new JsonResultHandler(r);
        if (!rp.hasError()) {
            try {

                JSONArray chatRooms = rp.json.getJSONArray("CHATROOMS");

                JSONObject chatRoom = chatRooms.getJSONObject(0);
                return parseChatRoom(context, chatRoom);


            } catch (JSONException e) {
                AppLogger.logError(TAG, "getChatRooms:e:" + e);
            }
        }
        return null;
    }

    /**
     * Builds a GroupConversation from one server entry: the room jid gets AppConfig.HOLDER_VALUE_F
     * appended and the name is decoded with MessageCodec. A missing required key throws
     * JSONException, which is logged and yields a null result.
     */
    private static GroupConversation parseChatRoom(Context context, JSONObject chatRoom) {
        GroupConversation mucRoom = null;
        try {
            JSONObject room = chatRoom.getJSONObject("ROOM");

            // HISTORY is optional; without it the last-update value stays empty and is still
            // passed to convertTimeZone.
            JSONObject history = null;
            String last_updated_at = "";
            if (chatRoom.has("HISTORY")) {
                history = chatRoom.getJSONObject("HISTORY");
                last_updated_at = history.optString("updated_at");

            }

            String roomJid = room.getString("room_id");
            String roomName = room.getString("name");
            String pass = room.getString("password");
            String owner = room.getString("owner_jid");
            String url = room.getString("url");
            String ts = room.getString("create_timestamp");

            String creationDateTime = TimeStampFormatter.getInstance().utcToLocalDateTime(ts);
            String lastDate = TimeStampFormatter.getInstance().convertTimeZone(last_updated_at, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss");

            JSONArray members = chatRoom.getJSONArray("MEMBERS");


            HashMap<String, GroupMember> participants = new HashMap<>();
            if (members.length() > 0) {

                // Members are keyed by jid with AppConfig.HOLDER_VALUE_E removed, so entries
                // differing only by that suffix collapse into one. For example, "alice" plus the
                // suffix becomes the key "alice".
                for (int j = 0; j < members.length(); j++) {
                    JSONObject chatMember = members.getJSONObject(j);
                    String companyAlias = chatMember.getString("jid");
                    companyAlias = companyAlias.replace(AppConfig.HOLDER_VALUE_E, "");
                    participants.put(companyAlias, new GroupMember(companyAlias, "", true));
                }

            }

            String subject = MessageCodec.getInstance(context).decode(roomName);

            // The builder takes the server values as they stand: the password goes into owner jid,
            // the owner jid into description, and the creation time into both thumbnail and first
            // timestamp. joinRoom later passes getOwnerJid as the join password, and
            // SystemMessageFormatter compares the description against the current user.
            mucRoom = new GroupConversationBuilder(roomJid + AppConfig.HOLDER_VALUE_F, subject)
                    .setOwnerJid(pass).setDescription(owner).setThumbnail(creationDateTime)
                    .setFirstMessageTimestamp(creationDateTime).build(null);
            mucRoom.setDisplayName(url);
            // The server's room carries no Encrypt setting: it is the stored group's (ticked when none is stored).
            GroupConversation stored = ContactDatabase.getInstance(context).getGroupChat(null, roomJid);
            mucRoom.setArchived(stored == null || stored.isArchived());


            mucRoom.setLastMessageTimestamp(lastDate);
            mucRoom.setMembers(participants);
        } catch (JSONException ex) {
            AppLogger.logError(TAG, "getChatRooms:e:" + ex);
        }
        return mucRoom;
    }

   
    /**
     * Maps jids to their masking IDs from the contact database and joins them with commas. The
     * loop builds a leading comma and strips it, so ["a","b"] with IDs "m1","m2" gives "m1,m2";
     * null or empty input gives an empty string.
     */
    private static String encodeJidList(String[] jids, Context context) {

        String encoded = "";

        if (jids != null && jids.length > 0)
        {
            ContactDatabase messageDatabase = ContactDatabase.getInstance(context);
            for (String jid : jids) {
                encoded = encoded + "," + messageDatabase.getMaskingIdByJid(jid);
            }

            encoded = encoded.substring(1);
        }
        return encoded;
    }

    /**
     * Fetches all rooms (null room jid) and parses each one. Returns null on error, on malformed
     * JSON or when the server lists no rooms, and keeps a null parse result as an entry.
     */
    public static ArrayList<GroupConversation> getChatRooms(Context context) {

        try {
            String r = ServerApi.requestRoomInfo(context,null);
            AppLogger.logDebug(TAG, "getChatRooms: "     + r);
            JsonResultHandler rp = new JsonResultHandler(r);
            if (!rp.hasError()) {
                JSONArray chatRooms = rp.json.getJSONArray("CHATROOMS");
                ArrayList<GroupConversation> mucRooms = new ArrayList<>();

                if (chatRooms.length() > 0) {

                    for (int i = 0; i < chatRooms.length(); i++) {

                        JSONObject chatRoom = chatRooms.getJSONObject(i);
                        GroupConversation mucRoom = parseChatRoom(context, chatRoom);
                        mucRooms.add(mucRoom);
                    }
                    return mucRooms;
                }
            }
        } catch (JSONException e) {
            AppLogger.logError(TAG, "getChatRooms:e:" + e);
        }


        return null;
    }

    /**
     * Removes each blocked jid, after getCleanConfId, from the given list in place and returns
     * that same list. remove drops only the first match, and a blank blockedJids leaves the list
     * as it was; for example, members [a,b,c] with "b" gives [a,c].
     */
    private ArrayList<String> excludeBlockedMembers(String blockedJids, ArrayList<String> members) {

        String[] blockedJidList;
        if (Validator.isNotBlank(blockedJids)) {
            // blacklisted members:
            blockedJidList = blockedJids.split(",");
            if (blockedJidList.length > 0) {
                List<String> blockedMembers = Arrays.asList(blockedJidList);
                for (String blockedJid : blockedMembers) {

                    // remove blocked IDs:
                    blockedJid = AppUtils.getCleanConfId(blockedJid);

                    if (members.contains(blockedJid)) {
                        // remove from the list
                        members.remove(blockedJid);
                    }
                }
            }
        }
        return members;
    }

    /**
     * Removes activeMember from the room on the server by masking ID. The ID comes from the
     * account preferences when the member is the current user and from the contact database
     * otherwise; owner is only logged.
     */
    public static boolean leaveChatRoom(Context c, String owner, String activeMember, String roomJid, String userId) {
        AppLogger.logDebug(TAG, "LeaveChatRoom:" + owner + ":" + activeMember + ":" + roomJid);
        String maskingId;
        if (activeMember.equals(ChatService.getCurrentJid(c))) {
            maskingId = AccountStatus.loadFromPreferences(c).getMaskingId();
        } else {
            maskingId = DbFacade.getContactByJid(c, activeMember).get("MASKING_ID");
        }

        String r = ServerApi.requestKillRoom(c, roomJid, maskingId);
        JsonResultHandler rp = new JsonResultHandler(r);
        if (rp.hasError()) {
            // On an error, true is returned only when STATUS_CODE is "9065"; any other or missing
            // code gives false.
            int statusCode = rp.json.optString("STATUS_CODE", "-2").equals("9065") ? 9065 : -2;
            return statusCode == 9065;
        } else {
            ConversationListManager chatListManager = ConversationListManager.getInstance();
            GroupConversation g = (GroupConversation) chatListManager.findConversationById(roomJid);
            // On success, when isMemberActive holds for the activation secret, a "not_grp_kick"
            // notice naming the member with the HOLDER_VALUE_E suffix is sent with an empty owner
            // list.
            if (g.isMemberActive(AppSettings.getActivationSecret())) {
                ArrayList<String> owners = new ArrayList<>();
                ArrayList<String> members = new ArrayList<>();
                members.add(activeMember + AppConfig.HOLDER_VALUE_E);
                ServerApi.createRoomWithMembers(c, roomJid, userId, owners, members, "not_grp_kick", null);
            }
            return true;
        }
    }

    /**
     * Renames the room on the server with the MessageCodec-encoded subject. On success the member
     * notice runs on a new thread and true returns without waiting for it; owner is only logged.
     */
    public static boolean updateRoomName(Context context, String owner, String roomJid, String subject, ArrayList<String> recipients) {
        AppLogger.logDebug(TAG, "UpdateMucName:" + roomJid + " : " + subject);
        String encodedSubject = MessageCodec.getInstance(context).encode(subject);

        String r = ServerApi.requestRoomRename(context, roomJid, encodedSubject);
        JsonResultHandler rp = new JsonResultHandler(r);
        if (rp.hasError()) {
            return false;
        } else {
            ChangeRoomNameTask chanRoomName = new ChangeRoomNameTask(context, roomJid, subject, recipients);

            Thread thread = new Thread(chanRoomName);
            thread.start();
            return true;
        }

    }


    /**
     * Sends the recipients' masking IDs to the server and splits BLOCKED_JID_LIST on commas,
     * returning null on error. A missing list yields a one-element array holding an empty string,
     * since optString gives "" and "".split(",") returns [""].
     */
    public static String[] getBlockedJids(Context c, String[] recipients, String groupChatRoomName) {

        String[] blockedJidList = null;

        String r = ServerApi.requestMemberUpdate(c, groupChatRoomName, encodeJidList(recipients, c));

        new JsonResultHandler(r);
        JsonResultHandler rp = new JsonResultHandler(r);
        if (!rp.hasError()) {
            JSONObject json = rp.getJson();
            if (json != null) {
                String blockedJids = json.optString("BLOCKED_JID_LIST");

                blockedJidList = blockedJids.split(",");
            }
        }
        return blockedJidList;

    }

    /**
     * Makes the same member-update request as getBlockedJids, so calling both contacts the server
     * twice. Returns the error status code, or 1000 when there is no error.
     */
    public static int getBlockedCount(Context c, String[] recipients, String groupChatRoomName) {

        String r= ServerApi.requestMemberUpdate(c, groupChatRoomName, encodeJidList(recipients, c));
        JsonResultHandler rp = new JsonResultHandler(r);
        if (rp.hasError()) {

            return rp.getStatusCode();
        } else {
            return 1000;
        }
    }


    /**
     * Creates the room on the server with the encoded name and this instance's password. On
     * success it sets roomJid, drops blocked recipients and stores the room and its members
     * locally. A missing ROOMJID or BLOCKED_JID_LIST makes getString throw JSONException out to
     * the caller.
     */
    private JSONObject createRoomOnServer(ArrayList<String> recipients) throws JSONException {


        String encodedRoomSubject = MessageCodec.getInstance(context).encode(roomName);
        AppLogger.logDebug(TAG, "createRoomSatayAPI encode room name: >>" + encodedRoomSubject + "<<");
        String r = ServerApi.requestRoomInvite(context, recipients, encodedRoomSubject, password);
        JsonResultHandler rp = new JsonResultHandler(r);

        JSONObject jsonResponse = new JSONObject();
        if (rp.hasError()) {
            // resultKey holds the status code as an int on error but the string "0" on success.
            jsonResponse.put("resultKey", rp.getStatusCode());

        } else {
            jsonResponse.put("resultKey", "0");
            String newHostJid = rp.json.getString("ROOMJID");
            String excludedRecipients = rp.json.getString("BLOCKED_JID_LIST");
            jsonResponse.put("BLOCKED_JID_LIST", excludedRecipients);
            // Overwrites the field, so configureRoom and inviteMembers afterwards address the new
            // room.
            roomJid = newHostJid + AppConfig.HOLDER_VALUE_F;

            // drop the members that the server reported as blocked
            recipients = excludeBlockedMembers(excludedRecipients, recipients);
            StringBuilder sb = new StringBuilder("");
            ArrayList<String> roomMembers = new ArrayList<>();
            // Builds the comma-joined list and a copy for the database. With recipients [a,c],
            // MEMBERJIDLIST becomes "a,c", and roomMembers then gets the current jid added.
            for (int i = 0; i < recipients.size(); i++) {
                roomMembers.add(recipients.get(i));
                if (i != recipients.size() - 1) {
                    sb.append(recipients.get(i)).append(",");
                } else {
                    sb.append(recipients.get(i));
                }
            }
            jsonResponse.put("MEMBERJIDLIST", sb.toString());
            roomMembers.add(ChatService.getCurrentJid());

            String currentTime = TimeStampFormatter.getInstance().nowAsDateTime();
            // Both timestamp arguments get the same current time.
            DbFacade.insertConference(context, roomJid, password, encodedRoomSubject, currentTime, currentTime, ChatService.getCurrentJid(), "0");
            DbFacade.activateConferenceMembers(context, roomJid, roomMembers);

            MucHelper.updateRoomRecord(context, roomJid);
        }

        return jsonResponse;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Re-resolves chat from roomJid, appends HOLDER_VALUE_E to any jid lacking it and invites each
     * one. A NotConnectedException is logged and the loop moves on to the next member.
     */
    public void inviteMembers(ArrayList<String> members) {

        MultiUserChatManager mgr = MultiUserChatManager.getInstanceFor(connection);
        chat = mgr.getMultiUserChat(roomJid);
        for (String u : members) {
            if (!u.contains(AppConfig.HOLDER_VALUE_E)) {
                u = u + AppConfig.HOLDER_VALUE_E;
            }
            try {
                chat.invite(u, null);
            } catch (SmackException.NotConnectedException e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    /**
     * Removes member from the room. The XMPP kick starts on its own thread and is not awaited;
     * then the server removal runs with the member's masking ID. Only on server success is the
     * member deactivated locally, a removal message sent and the notice thread started, and the
     * return value reflects the server result alone.
     */
    public boolean addMember(String member, String roomJid, ArrayList<String> currentMembers, String rejoinOwner) {
        boolean b = false;

        String memberJid;
        if (!member.contains(AppConfig.HOLDER_VALUE_E)) {
            memberJid = member + AppConfig.HOLDER_VALUE_E;
        } else {
            memberJid = member;
        }

        // The kick task resolves the room from the roomJid field, whereas the server request and
        // notices below use the roomJid parameter.
        KickParticipantTask kickTask = new KickParticipantTask(this, memberJid);
        Thread thread = new Thread(kickTask);
        thread.start();


        String maskingId = DbFacade.getContactByJid(context, AppUtils.getCleanConfId(member)).get("MASKING_ID");

        String r = ServerApi.requestKillRoom(context, roomJid, maskingId);

        JsonResultHandler rp = new JsonResultHandler(r);
        if (rp.hasError()) {
            b = false;
        } else {

            // The local record and the notice use the jid with HOLDER_VALUE_E removed. The message
            // id is "MUC_N" plus the current milliseconds, and its date comes from TimeSync.
            DbFacade.deactivateConference(context, roomJid, memberJid.replace(AppConfig.HOLDER_VALUE_E, ""));


            MucHelper.sendMemberRemoved(context, roomJid, memberJid.replace(AppConfig.HOLDER_VALUE_E, ""), "MUC_N" + System.currentTimeMillis(), new Date(TimeSync.getInstance().getCurrentTime()));

            ArrayList<String> recipients = new ArrayList<>();
            recipients.add(memberJid);


            // The containment test uses member as given but adds the cleaned jid, and the caller's
            // list is changed in place before KickNotifyTask gets it.
            if (!currentMembers.contains(member)) {
                String cleanJid = AppUtils.getCleanConfId(member);
                currentMembers.add(cleanJid);
            }

            KickNotifyTask kickNotifyTask = new KickNotifyTask(this, roomJid, rejoinOwner, currentMembers, recipients);

            Thread threadRemove = new Thread(kickNotifyTask);
            threadRemove.start();

            b = true;
        }


        return b;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public JSONObject createRoom(ArrayList<String> recipients) throws JSONException {

        return createRoomOnServer(recipients);

    }

    /**
     * Joins with the password held in getOwnerJid and no replayed history (max stanzas 0), then
     * sends AppConfig.HOLDER_VALUE_B to the room with an ack over the application's shared
     * connection. With no last message date it takes joinRoomByJid, which does the same but skips
     * everything when chat is null.
     */
    public void joinRoom(GroupConversation g) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException {

        DiscussionHistory history = new DiscussionHistory();
        Date lastMessageDate = g.getLastMessageDate();
        if (lastMessageDate != null) {
            AppLogger.logDebug(TAG, "doJoin, set since " + lastMessageDate.getTime() + " / " + lastMessageDate.toString());
            history.setMaxStanzas(0);
            chat.join(nickname, g.getOwnerJid(), history, SmackConfiguration.getDefaultPacketReplyTimeout());

            MucApiManager api = MucApiManager.getInstance(ConnectionManager.getInstance(KryptoApplication.getInstance()).getConnection());
            api.sendWithAck(roomJid, AppConfig.HOLDER_VALUE_B);

        } else {
            joinRoomByJid(g.getOwnerJid());
        }


    }

    /**
     * Does nothing when chat is null, that is, when the instance had no room jid and nothing has
     * resolved the room yet.
     */
    public void joinRoomByJid(String ownerJid) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        if (chat != null) {
            DiscussionHistory history = new DiscussionHistory();
            history.setMaxStanzas(0);
            chat.join(nickname, ownerJid, history, SmackConfiguration.getDefaultPacketReplyTimeout());

            MucApiManager api = MucApiManager.getInstance(ConnectionManager.getInstance(KryptoApplication.getInstance()).getConnection());
            api.sendWithAck(roomJid, AppConfig.HOLDER_VALUE_B);

        }


    }

    /**
     * Asks the server to replay messages since the parsed last message timestamp; unlike joinRoom,
     * this branch sends no HOLDER_VALUE_B message afterwards. Without a timestamp it falls back to
     * joinRoomByJid, which joins with no history.
     */
    public void joinRoomServerTime(GroupConversation g) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException {

        DiscussionHistory history = new DiscussionHistory();
        Date lastMessageDate = g.parseLastMessageTimestamp();
        if (lastMessageDate != null) {

            AppLogger.logDebug(TAG, "doJoinServerTime, set since " + lastMessageDate.getTime() + " / " + lastMessageDate.toString());
            history.setSince(lastMessageDate);

            chat.join(nickname, g.getOwnerJid(), history, SmackConfiguration.getDefaultPacketReplyTimeout());
        } else {

            joinRoomByJid(g.getOwnerJid());
        }


    }

    /**
     * Creates the room on the XMPP server under roomJid with this nickname. It then submits a
     * non-public, persistent configuration whose name is the room jid and whose secret is this
     * instance's password, so roomJid must already be set, normally by createRoom.
     */
    public void configureRoom() throws SmackException, XMPPException.XMPPErrorException {
        MultiUserChatManager mgr = MultiUserChatManager.getInstanceFor(connection);

        chat = mgr.getMultiUserChat(roomJid);

        chat.create(nickname);

        Form form = chat.getConfigurationForm();
        Form submitForm = form.createAnswerForm();

        submitForm.setAnswer("muc#roomconfig_publicroom", false);

        submitForm.setAnswer("muc#roomconfig_roomname", roomJid);
        submitForm.setAnswer("muc#roomconfig_roomsecret", password);
        submitForm.setAnswer("muc#roomconfig_persistentroom", true);

        chat.sendConfigurationForm(submitForm);

    }

    public void leaveRoom() {
        try {
            chat.leave();
        } catch (SmackException.NotConnectedException e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * False when no room was ever resolved.
     */
    public boolean isJoined() {
        return chat != null ? chat.isJoined() : false;
    }
}
