/*
 * Manages multi-user chat rooms. It creates rooms and invites members through MucProcessor, joins
 * and rejoins rooms from the server and local conversation lists, and applies incoming room event
 * messages (add, create, leave, kick, rename, logo, admin change) to DbFacade, ContactDatabase,
 * the ConversationListManager model and the group key manager. Room ids are given the
 * AppConfig.HOLDER_VALUE_F suffix before database writes, and member jids get HOLDER_VALUE_E where
 * keys are exchanged. Most entry points are static; the instance methods use the jid, inviteList
 * and members fields set by the constructors and createRoom. handleMemberLeft and leaveRoom share
 * one static lock, and the refreshing flag is set while refreshAllRooms walks the server's room
 * list.
 */
package com.rensario.encchat.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.crypto.keystore.MucKeyManager;
import com.rensario.crypto.keystore.MucKeyMode;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.util.ColorPalette;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.util.JidDisplayNameResolver;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.ec.encchat.util.file.FileCleaner;
import com.rensario.ec.encchat.util.img.ImageGrabUtil;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.update.GroupUpdateType;
import com.rensario.encchat.settings.AppSettings;

import enc.dallas.krypto.activation.AccountStatus;

import app.chat.GroupConversation;
import app.chat.GroupMember;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;

public class MucHelper {
  private static final String TAG = "MUCHelper";
  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  public static final int STATUS_OK = 0;
  /**
   * Compared against createRoom's resultKey; that key is returned as a one-element array, the same
   * as any other nonzero key.
   */
  public static final int STATUS_NOT_ALLOWED = 4046;
  /**
   * Prefix for locally generated ids of room event messages, followed by a message id, a
   * millisecond timestamp or a member jid.
   */
  public static final String NEUTRAL_ID_PREFIX = "MUC_N";
  /**
   * Set true while refreshAllRooms loops over the server rooms and set false again before
   * rejoinRooms runs.
   */
  public static boolean refreshing = false;
  Context context;
  /**
   * Static, so one callback is shared by every instance and replaced by each setListener call.
   */
  static ProcessCallback listener;
  /**
   * Makes handleMemberLeft and leaveRoom run one at a time, so a member-left update and a room
   * teardown never interleave.
   */
  private static final Object mucLock = new Object();
  /**
   * Passed as the third MucProcessor argument by createRoom, sendRoomInfo, sendRoomMessage and
   * updateRoomInfo; callers in this class pass a room title or an empty string.
   */
  private String jid;
  /**
   * Set only by the three-argument constructor and handed to MucProcessor.createRoom; it is null
   * on instances built with the two-argument constructor.
   */
  private ArrayList<String> inviteList;
  /**
   * Filled only when createRoom reaches its success branch, so getMembers returns null before
   * that.
   */
  private ArrayList<String> members;

  /**
   * Constructor for room creation: inviteList holds the jids that createRoom sends to the server.
   */
  public MucHelper(Context act, String jid, ArrayList<String> inviteList){
    this.context = act;
    this.jid = jid;
    this.inviteList = inviteList;
  }

  /**
   * Constructor for joining or refreshing an existing room; inviteList stays null here.
   */
  public MucHelper(Context act, String jid) {
    this.context = act;
    this.jid = jid;
  }

  public static void setListener(ProcessCallback listener){
    MucHelper.listener = listener;
  }

  /**
   * Adds memberJids to an existing room with MucProcessor.addMember on the current connection.
   * Only when addMember succeeds does it broadcast REFRESH_STATUS_ACTION with the room jid and the
   * MUC update flag, so receivers can refresh that room. The boolean from addMember is returned
   * unchanged.
   */
  public static boolean inviteToRoom(Context context, String mucID, String inviterName, ArrayList<String> memberJids, String inviterJid) {
    boolean success = false;
    XMPPTCPConnection chatServiceConnection = ConnectionManager.getInstance(context).getConnection();
    MucProcessor mucProcessor = new MucProcessor(chatServiceConnection, context, "", mucID);
    success = mucProcessor.addMember(inviterName, mucID, memberJids, inviterJid);

    if(success) {
      Bundle options = new Bundle();
      options.putString("KEY_JID", mucID);
      options.putBoolean("KEY_BOOLEAN_MUC_UPDATE", true);
      LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.REFRESH_STATUS_ACTION, options);
    }
  return success;
  }

  /**
   * Returns the text before the first slash: "room@host/nick" gives "room@host", a jid without a
   * slash is returned whole, and null stays null.
   */
  public static String getBareJid(String jid) {
    return jid == null ? null : jid.split("/")[0];
  }

  /**
   * "room@host/alice" gives "alice". A jid with no slash makes the index 1 lookup throw; that is
   * caught and logged, and null is returned.
   */
  public static String getRealJid(String jid) {
    String realJid = null;
    if (jid != null) {
      try {
        // the real jid is the resource part of the room occupant jid
        realJid = jid.split("/")[1];
        // replace removes every occurrence of HOLDER_VALUE_E, not just a trailing one.
        if (realJid.contains(AppConfig.HOLDER_VALUE_E)) {
          realJid = realJid.replace(AppConfig.HOLDER_VALUE_E, "");
        }
      } catch (Exception e) {
        AppLogger.logError(TAG, "getRealJid:e:" + e);
      }
    }
    return realJid;
  }

  /**
   * Joins a room only if the local group conversation exists, lists the activation secret among
   * its active members, and the connection is both connected and authenticated. Returns true
   * whenever those checks pass, whether or not a join was needed. Returns false for an unknown
   * room, a non-member, an unusable connection, or any exception.
   */
  public static boolean quickJoinRoom(Context context, XMPPConnection chatServiceConnection, String jid, String mucID) {
    try {
      GroupConversation groupConv = (GroupConversation) ConversationListManager.getInstance().findConversationById(jid);
      if (groupConv != null && groupConv.getActiveMemberJids().contains(AppSettings.getActivationSecret())) {
        String roomName = groupConv.getTitle();
        // The conversation's owner jid serves as the joinRoomByJid password; rejoinRooms passes
        // the same value through sendRoomMessage.
        String password = groupConv.getOwnerJid();
        if (context != null && chatServiceConnection != null && chatServiceConnection.isConnected() && chatServiceConnection.isAuthenticated()) {
          MucProcessor processor = new MucProcessor(chatServiceConnection, context, roomName, jid);
          // An already joined room, or one with no owner jid, is skipped, yet the method still
          // returns true.
          if (!processor.isJoined() && password != null) {
            processor.joinRoomByJid(password);
          }
          return true;
        }
      }
    } catch (Exception e) {
      AppLogger.logError(TAG, "quickJoinRoom:e:"+e);
    }
    return false;
  }

  /**
   * Adds jidList to an existing room. The return value is the count from
   * MucProcessor.getBlockedCount, or 9100 if anything throws. Only a count of exactly 1000
   * continues: blocked jids are filtered out, and the rest go through database activation, colour
   * assignment, a group key update and three background tasks.
   */
  public static int syncRoomMembers(Context context, String mucJid, String[] jidList, ArrayList<String> memberJids, String currentJid) {
    int status = 9100;
    ArrayList<String> jidR = new ArrayList<>(Arrays.asList(jidList));
    try {
      // Cuts the id at its first HOLDER_VALUE_F and appends exactly one, so an id that already has
      // the suffix keeps a single one.
      String hackMucJid = getCleanConfId(mucJid)+AppConfig.HOLDER_VALUE_F;
      int blockedCount = MucProcessor.getBlockedCount(context, jidList, hackMucJid);
      // The count becomes the return value, so callers see what getBlockedCount reported unless an
      // exception later replaces it with 9100.
      status = blockedCount;
      if(blockedCount == 1000) {

        // Blocked jids come back with HOLDER_VALUE_E attached; they are stripped in place so
        // removeAll can match the plain jids in jidR. With jidList {a, b} and blocked {b+E}, jidR
        // becomes {a}.
        String[] blockedJids = MucProcessor.getBlockedJids(context, jidList, hackMucJid);
        if (blockedJids != null && blockedJids.length >= 0) {
          // strip the suffix from blocked jids
          int idx = 0;
          for (String jid : blockedJids) {
            blockedJids[idx] = jid.replace(AppConfig.HOLDER_VALUE_E, "");
            idx++;
          }
          jidR.removeAll(new ArrayList<>(Arrays.asList(blockedJids)));

          // jidList is reassigned to the filtered array, so every step below sees only allowed
          // jids.
          jidList = jidR.toArray(new String[jidR.size()]);
        }

        // If every jid was blocked, nothing is set up and no broadcast is sent, but 1000 is still
        // returned.
        if (jidList.length > 0) {
          startRoomSetup(jidList, mucJid, context);
          // The caller's memberJids list is modified: the new jids are appended before
          // sendUpdateKey reads the full list.
          Collections.addAll(memberJids, jidList);
          // The key update runs on the calling thread with the complete membership before the
          // invite and sync threads start; those two threads have no order between them.
          sendUpdateKey(memberJids, mucJid, context);
          startInviteThread(memberJids, jidList, mucJid, currentJid, context);
          startSyncThread(jidList, mucJid, context);
          Bundle options = new Bundle();
          options.putString("KEY_JID", mucJid);
          options.putBoolean("KEY_BOOLEAN_MUC_UPDATE", true);
          LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.REFRESH_STATUS_ACTION, options);
        }
      }
    } catch (Exception xmppe) {
      AppLogger.logException(TAG, xmppe);
      xmppe.printStackTrace();
      status = 9100;
    }
    return status;
  }

  /**
   * Creates a room through MucProcessor.createRoom(inviteList) and reads the JSON result. When
   * resultKey is 0, it parses the member and blocked lists, adds the current jid, creates the
   * group key, configures the room, sends invitations and starts GroupCreateTask. It returns
   * {code, roomJid, message}: "1000" with a null message when nobody was blocked, or "9004" with
   * the names of blocked contacts. A nonzero key returns a one-element array with that key, and
   * Smack, XMPP error or JSON exceptions return {"0"}, so check the length before reading index 1.
   */
  public String[] createRoom() {
    // The processor starts without a room jid; the room jid returned to the caller is read from it
    // only after createRoom.
    String roomJidPassed = null;
    try {
      MucProcessor mucProcessor = new MucProcessor(ConnectionManager.getInstance(context).getConnection(), context, jid, roomJidPassed);
      JSONObject createResult = mucProcessor.createRoom(inviteList);
      AppLogger.logDebug(TAG, "createRoom api result: "+createResult.toString());
      // optInt yields 0 when "resultKey" is missing or not numeric, so such a result takes the
      // success branch.
      int resultKey = createResult.optInt("resultKey");

      if (resultKey == Integer.valueOf("0")) {
        // getString throws if either list key is missing; the JSONException catch then returns
        // {"0"}.
        String blockedJidList = createResult.getString("BLOCKED_JID_LIST");
        String memberJidList = createResult.getString("MEMBERJIDLIST");
        members = new ArrayList<>();
        // The members are copied into a new ArrayList because parseJidList can return a fixed-size
        // Arrays.asList view, and the current jid is appended next.
        members.addAll(parseJidList(memberJidList));
        List<String> blockedP = parseJidList(blockedJidList);

        if (members.size() >= 0) {
          // member jidList should include current jid as well
          members.add(ChatService.getCurrentJid());
          // The group key is created for the full member list, creator included, before the room
          // is configured and the invitations go out.
          MucKeyManager mucKeyManager = new MucKeyManager(context, MucKeyMode.CREATEGROUP, mucProcessor.getRoomJid());
          mucKeyManager.setMemberList(members);
          mucKeyManager.run();
          mucProcessor.configureRoom();
          mucProcessor.inviteMembers(members);
          // GroupCreateTask gets the same members list object that getMembers returns, and it runs
          // on its own thread.
          Thread sendRoomSyncThread = new Thread(new GroupCreateTask(this, mucProcessor, members));
          sendRoomSyncThread.start();
          // Blocked contacts don't stop creation; the room exists and the message only reports who
          // could not be added.
          if (blockedP.size() > 0) {
            String errorMsg = describeUnauthorized(blockedP);
            return new String[]{Integer.toString(9004), mucProcessor.getRoomJid(), errorMsg};
          }
          return new String[]{Integer.toString(1000), mucProcessor.getRoomJid(), null};
        } else {
          String errorMsg = describeUnauthorized(blockedP);
          return new String[]{Integer.toString(1200), mucProcessor.getRoomJid(), errorMsg};
        }
      } else if (resultKey == STATUS_NOT_ALLOWED) {
        return new String[]{Integer.toString(resultKey)};
      } else {
        return new String[]{Integer.toString(resultKey)};
      }
    } catch (SmackException e) {
      AppLogger.logException(TAG, e);
      return new String[]{Integer.toString(0)};
    } catch (XMPPException.XMPPErrorException e) {
      AppLogger.logException(TAG, e);
      return new String[]{Integer.toString(0)};
    } catch (JSONException e) {
      AppLogger.logException(TAG, e);
      return new String[]{Integer.toString(0)};
    }
  }

  /**
   * Builds an English list of the blocked contacts' display names and appends the
   * add_member_notAuthorized string. For example, A alone gives "A", A and B give "A and B", and
   * A, B and C give "A, B and C", each followed by that string. Each id is first cleaned with
   * AppUtils.getCleanConfId and then looked up in ContactManager.
   */
  private String describeUnauthorized(List<String> blockedP) {
    String callerId;
    String errorMsg = "";
    String cantAdd = context.getResources().getString(R.string.add_member_notAuthorized);
    for(int i = 0; i < blockedP.size(); i++){
      callerId = ContactManager.getInstance().findById(AppUtils.getCleanConfId(blockedP.get(i))).getDisplayName();
      // Entries whose display name is null or empty add nothing to the text.
      if(callerId != null && !callerId.isEmpty()) {
      if(i == 0){
        errorMsg += callerId;
      }else if(i != blockedP.size()-1){
        errorMsg += ", "+ callerId;
      }else{
        errorMsg += " and "+ callerId;
      }
      }
    }
    errorMsg += cantAdd;
    return errorMsg;
  }

  /**
   * Splits on commas without trimming, so "a,b" gives [a, b]. When Validator.isNotBlank rejects
   * the input, a new empty ArrayList is returned; otherwise the list is a fixed-size view over the
   * split array.
   */
  private List<String> parseJidList(String jids) {
    return Validator.isNotBlank(jids) ? Arrays.asList(jids.split(",")) : new ArrayList<String>();
  }

  /**
   * Returns null until createRoom succeeds; afterwards it is the list that GroupCreateTask also
   * holds.
   */
  public ArrayList<String> getMembers() {
    return members;
  }

  /**
   * Removes every HOLDER_VALUE_F from the group jid and appends one, then joins the room with the
   * full GroupConversation. replaceAll treats that value as a regular expression. Nothing happens
   * when there is no connection or it is offline, and join errors are only logged, so the caller
   * can't tell whether the join worked.
   */
  public void sendRoomInfo(Context context, GroupConversation roomInfo) {
    String mucId = roomInfo.getGroupJid();
    mucId = mucId.replaceAll(AppConfig.HOLDER_VALUE_F, "");
    mucId += AppConfig.HOLDER_VALUE_F;
    ConnectionManager connectionManager = ConnectionManager.getInstance(context);
    if (connectionManager.getConnection() != null && connectionManager.isOnline()) {
      MucProcessor mucProcessor = new MucProcessor(connectionManager.getConnection(), context, jid, mucId);
      try {
        mucProcessor.joinRoom(roomInfo);
      } catch (Exception xmppe) {
        AppLogger.logException(TAG, xmppe);
      }
    }
  }

  /**
   * Uses the same id normalisation and connection check as sendRoomInfo, but joins through
   * joinRoomByJid with messageId. rejoinRooms passes the conversation's owner jid here.
   */
  public void sendRoomMessage(Context context, String mucId, String messageId) {
    mucId = mucId.replaceAll(AppConfig.HOLDER_VALUE_F, "");
    mucId += AppConfig.HOLDER_VALUE_F;
    ConnectionManager connectionManager = ConnectionManager.getInstance(context);
    if (connectionManager.getConnection() != null && connectionManager.isOnline()) {
      MucProcessor mucProcessor = new MucProcessor(connectionManager.getConnection(), context, jid, mucId);
      try {
        mucProcessor.joinRoomByJid(messageId);
      } catch (Exception xmppe) {
        AppLogger.logException(TAG, xmppe);
      }
    }
  }

  /**
   * For each locally stored group conversation where the activation secret is an active member,
   * rejoins the room and recomputes member colours. refreshAllRooms calls it after its server
   * pass.
   */
  private static void rejoinRooms(Context context) {
    List<GroupConversation> retrieveRooms = ConversationListManager.getInstance().getGroupConversations();
    for (GroupConversation groupConv : retrieveRooms) {
      if (groupConv.isMemberActive(AppSettings.getActivationSecret())) {
        MucHelper mucHelper = new MucHelper(context, groupConv.getTitle());
        mucHelper.sendRoomMessage(context, groupConv.getGroupJid(), groupConv.getOwnerJid());
        MucHelper.updateRoomRecord(context, groupConv.getGroupJid());
      }
    }
  }

  @SuppressLint("SimpleDateFormat")
  public static void refreshAllRooms(Context context) {
    refreshing = true;
    ArrayList<GroupConversation> allMyRooms = MucProcessor.getChatRooms(context);
    if (allMyRooms != null) {
      for (int i = 0; i < allMyRooms.size(); i ++) {
        GroupConversation conversation = allMyRooms.get(i);
        if(conversation.getActiveMemberJids().contains(AppSettings.getActivationSecret())) {
          GroupConversation gConversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(conversation.getGroupJid());
          if (gConversation == null) {
            // The millisecond string becomes msgID, which joinRoomIfMember uses for the join event
            // id, for example "MUC_N" + "12345".
            joinRoomIfMember(conversation, context, new Date(TimeSync.getInstance().getServerTime()), String.valueOf(System.currentTimeMillis()));
          } else {
            MucHelper mucHelper = new MucHelper(context, conversation.getTitle());
            mucHelper.sendRoomInfo(context, conversation);
          }
        }
      }
    }
    refreshing = false;
    rejoinRooms(context);
  }

  /**
   * Marks the jids active in the conference tables and recomputes colours on the calling thread,
   * then runs MucCreateTask on a new thread.
   */
  private static void startRoomSetup(String[] jidList, String mucJid, Context mContext) {

    DbFacade.activateConferenceMembers(mContext, mucJid, new ArrayList<>(Arrays.asList(jidList)));
    MucHelper.updateRoomRecord(mContext, mucJid);
    Thread startsetupThread = new Thread(new MucCreateTask(jidList, mContext, mucJid));
    startsetupThread.start();
  }

  /**
   * GroupAddMembersTask gets both the newly added jids and the full member list that sendUpdateKey
   * used.
   */
  private static void startInviteThread(ArrayList<String> members, String[] jidList, String mucJid, String currentJid, Context mContext) {
    (new Thread(new GroupAddMembersTask(jidList, mContext, mucJid, currentJid, members))).start();
  }

  /**
   * MucInviteTask receives only the newly added jids.
   */
  private static void startSyncThread(String[] jidList, String mucJid, Context mContext) {
    Thread startSyncThread = new Thread(new MucInviteTask(mContext, mucJid, jidList));
    startSyncThread.start();
  }

  /**
   * Synchronized on the class, so calls from refreshAllRooms and handleRoomMessage run one at a
   * time. It acts only when the current jid is an active member and insertConference returns true.
   * Then it joins the room, preloads its image, activates members, assigns colours, resets the
   * conference, writes the creation message, resolves member names and, when needed, a join event
   * for this user.
   */
  private static synchronized void joinRoomIfMember(GroupConversation groupConv, Context context, Date currentServerDate, String msgID) {
    String groupName = groupConv.getTitle();
    MessageCodec mCodec = MessageCodec.getInstance(context);
    // The stored room name is the MessageCodec-encoded title, not the plain one.
    String prevRoomName = mCodec.encode(groupName);
    ArrayList<String> members = groupConv.getActiveMemberJids();
    if(members.contains(ChatService.getCurrentJid())) {
        String mucId = groupConv.getGroupJid();
        // contains checks for the suffix anywhere in the id; it is appended only when absent.
        mucId = mucId.contains(AppConfig.HOLDER_VALUE_F) ? mucId : mucId+AppConfig.HOLDER_VALUE_F;
        // All further setup happens only when insertConference returns true.
        if(DbFacade.insertConference(context, mucId, groupConv.getOwnerJid(), prevRoomName, groupConv.getThumbnail(), groupConv.getLastMessageTimestamp(), groupConv.getDescription(),"")) {
            MucHelper mucHelper = new MucHelper(context, groupName);
            mucHelper.sendRoomInfo(context, groupConv);

            ImageGrabUtil.getInstance().preloadImage(context, mucId, groupConv.getDisplayName(), true);
            DbFacade.activateConferenceMembers(context, mucId, groupConv.getActiveMemberJids());
            MucHelper.updateRoomRecord(context, mucId);
            DbFacade.resetConferenceOther(context, mucId);
            // SimpleDateFormat is not thread-safe, so a new one is built on each call.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            try {
                // When the conversation's thumbnail value parses with DATE_FORMAT, it replaces the
                // server date for the creation and join events; any other value keeps
                // currentServerDate as passed.
                Date regDate = dateFormat.parse(groupConv.getThumbnail());
                currentServerDate = regDate;
            } catch (ParseException pe) {
                // keep the given date
            }

            // The description is passed as teamLeader, so when it is non-null it becomes the actor
            // jid of the creation message.
            initCreateRoom(context, mucId, groupConv.getDescription(), currentServerDate, groupConv.getTitle());
            for (int i = 0; i < members.size(); i++) {
                String jidToGet = members.get(i);
                // Display names are resolved only for members other than the current user for whom
                // DbFacade.hasEmptyRequest is false.
                if (!DbFacade.hasEmptyRequest(context, jidToGet)) {
                    if (!jidToGet.equals(ChatService.getCurrentJid())) {
                      new JidDisplayNameResolver(context).getDisplayName(jidToGet, true);
                    }
                }
            }
            // A join event for this user is recorded only when the description differs from the
            // activation secret; msgID "12345" gives the id "MUC_N12345".
            if(!AppSettings.getActivationSecret().equals(groupConv.getDescription())){
              String neutralID = NEUTRAL_ID_PREFIX + msgID;
                recordRoomEvent(context, mucId, AppSettings.getActivationSecret(), neutralID, currentServerDate);
            }
        }
    }
  }

  /**
   * Writes the room creation message (MUC_NEW_CHAT_CODE) with the encoded group name, dated
   * regDate or the current server time if regDate is null. The actor is teamLeader when it is
   * non-null, otherwise the current jid. A room whose actor is not the current jid (compared
   * ignoring case) triggers a latest-key fetch. It ends by broadcasting XMPP_REFRESH_ACTION with
   * UPDATE_DELIVERED false so chat views can reload.
   */
  public static void initCreateRoom(Context context, String mucUnique,
                                    String teamLeader, Date regDate, String groupName) {
    AppLogger.logInfo(TAG, "initCreateMUC confId: " + mucUnique);
    AppLogger.logInfo(TAG, "initCreateMUC realJid: " + teamLeader);
    String realJid = ChatService.getCurrentJid();
    if (teamLeader != null) {
      realJid = teamLeader;
    }
    Date createDate = regDate == null ? new Date(TimeSync.getInstance().getServerTime()) : regDate;
    AppLogger.logInfo(TAG, "initCreateMUC:jid:" + realJid);
    ChatMessage chatMessage = ChatMessage.createMucMessage(ChatMessage.MUC_NEW_CHAT_CODE, mucUnique, realJid, "", "", MessageCodec.getInstance(context).encode(groupName));
    // The message id is "MUC_N" plus the current milliseconds, which differs from the id of any
    // join event recorded for the same room.
    DbFacade.insertMessageAt(context, mucUnique, NEUTRAL_ID_PREFIX + System.currentTimeMillis(), "03", "", chatMessage.getJson(), false,
        createDate, realJid, "", "");
    // rooms created by someone else need the latest group key
    if (!realJid.equalsIgnoreCase(ChatService.getCurrentJid())) {
      // The key is requested for the room jid held by the new message and fetched on the calling
      // thread.
      new MucKeyManager(context, MucKeyMode.GET_LATEST_KEY, chatMessage.roomJid).run();
    }
    Bundle options = new Bundle();
    options.putString("JID", mucUnique);
    options.putBoolean("UPDATE_DELIVERED", false);
    LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.XMPP_REFRESH_ACTION, options);
  }

  /**
   * Acts only when the server room's description differs from the local one. If the server
   * description equals the activation secret, the member named by the old local description is
   * marked left when still active, and a MUC_CHANGE_ADMINS_CODE message is stored with adminJid as
   * its id. In every differing case, the local group is updated through setGroupTitle with the
   * server description, and a CHANGE_ADMIN event is sent. handleRoomMessage passes its message id
   * as adminJid.
   */
  private static void handleAdminChange(Context context, String roomJid, String adminJid, Date date) {
    GroupConversation xmppRoom = MucProcessor.getChatRoom(context, roomJid);
    GroupConversation currentConversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(roomJid);
    if(xmppRoom != null && currentConversation != null && !xmppRoom.getDescription().equals(currentConversation.getDescription())){
      if(AppSettings.getActivationSecret().equals(xmppRoom.getDescription())) {
        GroupMember member = currentConversation.getGroupMember(currentConversation.getDescription());
        if(member.isActive()){
          markMemberLeft(context, roomJid, member, date);
        }
        ChatMessage send = ChatMessage.createMucMessage(ChatMessage.MUC_CHANGE_ADMINS_CODE, roomJid, "", adminJid, "",null);
        DbFacade.insertMessageAt(context, roomJid, adminJid, "03", "03", send.getJson(), false,
            date, "", "", "");
      }
      ConversationListManager.getInstance().setGroupTitle(currentConversation, xmppRoom.getDescription());
      ConversationListManager.getInstance().notifyMemberEvent(GroupUpdateType.CHANGE_ADMIN, adminJid, roomJid);
    }
  }

  /**
   * Deactivates the member in the conference table, stores a left message and updates the model.
   * The stored message and the model call each build their own "MUC_N" + milliseconds id.
   */
  private static void markMemberLeft(final Context context, final String roomJid,
                                  GroupMember member, Date date) {
      DbFacade.deactivateConference(context, roomJid, member.getJid());

      String neutralID = NEUTRAL_ID_PREFIX + System.currentTimeMillis();

      MucHelper.sendMemberLeft(context, roomJid, member.getJid(), neutralID, date);
      ConversationListManager.getInstance().memberLeft(roomJid, member.getJid(), NEUTRAL_ID_PREFIX + System.currentTimeMillis());
  }

  /**
   * Stores a MUC_NEW_JOIN_CODE event for targetJid and adds it to the model under neutralId. A
   * null date is replaced by the current server time, and "1" is passed as the last
   * insertMessageAt argument. The message is built with roomJid as given, but the database and
   * model use the suffixed id.
   */
  public static void recordRoomEvent(Context context, String roomJid, String targetJid, String neutralId, Date date) {
    ChatMessage chatMessage = ChatMessage.createMucMessage(ChatMessage.MUC_NEW_JOIN_CODE, roomJid, targetJid, neutralId, "", null);
    String timeNever = "";
    if (date == null) {
      date = new Date(TimeSync.getInstance().getServerTime());
      timeNever = "1";
    }
    String conversationId = roomJid.contains(AppConfig.HOLDER_VALUE_F) ? roomJid : roomJid+AppConfig.HOLDER_VALUE_F;
    DbFacade.insertMessageAt(context, conversationId, neutralId, "0", "03", chatMessage.getJson(), false, date, targetJid, "", timeNever);
    ConversationListManager.getInstance().addMember(conversationId, targetJid, neutralId);
  }

  /**
   * Loads the conference accounts for the suffixed id, gives them colours with
   * ColorPalette.assignColors and writes them back; it is called after membership changes so new
   * members get colours.
   */
  public static void updateRoomRecord(Context context, String roomId) {
    String roomIdF = roomId.contains(AppConfig.HOLDER_VALUE_F) ? roomId : roomId+AppConfig.HOLDER_VALUE_F;
    DbFacade.updateConferenceColors(context, ColorPalette.assignColors(ContactDatabase.getInstance(context).getConferenceAccounts(roomIdF)));
  }

  /**
   * Reconciles local membership with the server copy of the room. Local active members missing on
   * the server are deactivated: local {a, b, c} and server {a, c} deactivate b. Then the title is
   * updated, the server's members are activated, and the model's members are reloaded from the
   * database. If this user is still active, the room image is preloaded, the room is joined with
   * server time, the latest key is fetched, colours are reassigned and the conference is reset.
   * Otherwise the room is left.
   */
  private static void refreshRoomMembers(Context context, String mucJid) {
    GroupConversation xmppRoom = MucProcessor.getChatRoom(context, mucJid);
    GroupConversation currentConversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(mucJid);
    if(xmppRoom != null && currentConversation != null){
      ArrayList<String> kickedMembers = currentConversation.getActiveMemberJids();
      kickedMembers.removeAll(xmppRoom.getActiveMemberJids());
      for(int i = 0; i < kickedMembers.size(); i++){
        DbFacade.deactivateConference(context, mucJid, kickedMembers.get(i));
      }
      GroupConversation modelGroup = (GroupConversation) ConversationListManager.getInstance().findConversationById(mucJid);
      modelGroup.setTitle(xmppRoom.getTitle());
      DbFacade.activateConferenceMembers(context, xmppRoom.getGroupJid(), xmppRoom.getActiveMemberJids());
      // Members are read through the application instance's context, not the context passed in.
      modelGroup.setMembers(ContactDatabase.getInstance(KryptoApplication.getInstance()).getGroupMembers(mucJid));
      if(modelGroup.isMemberActive(AppSettings.getActivationSecret())) {
        ImageGrabUtil.getInstance().preloadImage(context, mucJid, xmppRoom.getDisplayName(), true);
        MucHelper mucHelper = new MucHelper(context, "");
        mucHelper.updateRoomInfo(context, xmppRoom);

        MucKeyManager mucKeyManager = new MucKeyManager(context, MucKeyMode.GET_LATEST_KEY, mucJid);
        mucKeyManager.run();

        MucHelper.updateRoomRecord(context, mucJid);
        DbFacade.resetConferenceOther(context, mucJid);
      }else{
        disconnectRoom(context, mucJid);
      }
    }
  }

  /**
   * Leaves the XMPP room only; local database rows and files are untouched. With no connection
   * nothing happens, and leave errors are only logged.
   */
  public static void disconnectRoom(Context context, String roomJid) {
    XMPPTCPConnection chatServiceConnection = ConnectionManager.getInstance(context).getConnection();
    if (chatServiceConnection != null) {
      MucProcessor mucProcessor = new MucProcessor(chatServiceConnection, context, "", roomJid);
      try {
        mucProcessor.leaveRoom();
      } catch (Exception xmppe) {
        AppLogger.logException(TAG, xmppe);
      }
    }
  }

  /**
   * Normalises the id like sendRoomInfo, but joins through joinRoomServerTime; refreshRoomMembers
   * calls it once membership has been reconciled.
   */
  private void updateRoomInfo(Context context, GroupConversation roomInfo) {
    String mucJid = roomInfo.getGroupJid();
    mucJid = mucJid.replaceAll(AppConfig.HOLDER_VALUE_F, "");
    mucJid += AppConfig.HOLDER_VALUE_F;
    ConnectionManager connectionManager = ConnectionManager.getInstance(context);
    if (connectionManager.getConnection() != null && connectionManager.isOnline()) {
      MucProcessor mucProcessor = new MucProcessor(connectionManager.getConnection(), context, jid, mucJid);
      try {
        mucProcessor.joinRoomServerTime(roomInfo);
      } catch (Exception xmppe) {
        AppLogger.logException(TAG, xmppe);
      }
    }
  }

  /**
   * Under mucLock, membership is reconciled with the server before the left message is stored, so
   * the database and model already match the server when the event appears.
   */
  private static void handleMemberLeft(Context context, String mucJid, String memberJid, String neutralID, Date date) {
    synchronized (mucLock) {
      AppLogger.logInfo("MUC neutral message", "Handle member was left.");
      refreshRoomMembers(context, mucJid);
      MucHelper.sendMemberLeft(context, mucJid, memberJid, neutralID, date);
    }
  }

  /**
   * Stores a GROUP_LEFT_CODE message for senderJid under the suffixed id and marks the member left
   * in the model with the same neutralID.
   */
  public static void sendMemberLeft(Context context, String conversationId, String senderJid, String neutralID, Date date) {
    ChatMessage chatMessage = ChatMessage.createMucMessage(ChatMessage.GROUP_LEFT_CODE, conversationId, senderJid, neutralID, "", null);
    String conversationIdF = conversationId.contains(AppConfig.HOLDER_VALUE_F) ? conversationId : conversationId+AppConfig.HOLDER_VALUE_F;
    DbFacade.insertMessageAt(context, conversationIdF, neutralID,"03" , "03", chatMessage.getJson(), false, date, senderJid, "", "");
    ConversationListManager.getInstance().memberLeft(conversationIdF, senderJid, neutralID);
  }

  /**
   * handleRoomMessage passes its message id as memberJid, so the event id is "MUC_N" + message id,
   * and the removed member is targetJid. Unlike handleMemberLeft, this runs without mucLock.
   */
  private static void handleMemberRemoved(Context context, String mucJid, String memberJid, Date date, String targetJid) {
    refreshRoomMembers(context, mucJid);
    MucHelper.sendMemberRemoved(context, mucJid, targetJid, NEUTRAL_ID_PREFIX + memberJid, date);
  }

  /**
   * A null date is replaced by the current server time and flagged with "1", as in
   * recordRoomEvent; the model records the member as kicked.
   */
  public static void sendMemberRemoved(Context context, String conversationId, String senderJid, String neutralID, Date date) {
    String conversationIdF = conversationId.contains(AppConfig.HOLDER_VALUE_F) ? conversationId : conversationId+AppConfig.HOLDER_VALUE_F;
    ChatMessage chatMessage = ChatMessage.createMucMessage(ChatMessage.GROUP_KICK_CODE, conversationIdF, senderJid, neutralID, null, null);
    String timeNever = "";
    if(date == null){
      date = new Date(TimeSync.getInstance().getServerTime());
      timeNever = "1";
    }
    DbFacade.insertMessageAt(context, conversationIdF, neutralID, "03", "", chatMessage.getJson(), false, date, senderJid, "", timeNever);
    ConversationListManager.getInstance().memberKicked(conversationIdF, senderJid, neutralID);
  }

  /**
   * Appends HOLDER_VALUE_E to each jid in a new list, leaving the caller's list unchanged: ["a",
   * "b"] becomes ["a"+E, "b"+E]. A MucHelperCallback in UPDATEKEY mode then runs on the calling
   * thread.
   */
  private static void sendUpdateKey(ArrayList<String> members, String roomId, Context context) {
    ArrayList<String> memberList = new ArrayList<>();
    for (String jid : members) {
      memberList.add(jid + AppConfig.HOLDER_VALUE_E);
    }
    MucKeyManager mucKeyManager = new MucHelperCallback(context, MucKeyMode.UPDATEKEY, roomId);
    mucKeyManager.setMemberList(memberList);
    mucKeyManager.run();
  }

  /**
   * Copies in 1 KB chunks until read returns 0 or -1. The nested finally blocks close the output
   * before the input, even when a read or write throws.
   */
  private static void copyFile(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    try {
      OutputStream out = new FileOutputStream(dst);
      try {
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /**
   * Decodes an incoming room event and dispatches it by message type; JSON that fails to parse is
   * logged and ignored. HOLDER_VALUE_E markers and all whitespace are removed from "occupants"
   * before splitting on commas, so "a, b" gives [a, b]. The sender jid is cleaned with
   * AppUtils.getCleanConfId, and types not listed below are ignored.
   */
  public static void handleRoomMessage(Context context, ChatMessage chatMessage, String msgId, Date currentServerDate) {
    int msgType = chatMessage.getType();
    JSONObject incomingMsg;
    try {
      incomingMsg = new JSONObject(chatMessage.getJson());
    } catch (JSONException ex) {
      AppLogger.logException(TAG, ex);
      return;
    }
    List<String> occupantsList = Arrays.asList(incomingMsg.optString("occupants").replace(AppConfig.HOLDER_VALUE_E, "").replaceAll("\\s", "").split(","));
    String senderJid = AppUtils.getCleanConfId(incomingMsg.optString("sender_jid"));
    String roomJid = incomingMsg.optString("room_jid");
    String iconUrl = incomingMsg.optString("room_logo_url");
    String groupName = incomingMsg.optString("room_name");
    switch (msgType) {
      case ChatMessage.GROUP_ADD_CODE:
      case ChatMessage.GROUP_CREATE_CODE:
          GroupConversation chatRoom = (GroupConversation) ConversationListManager.getInstance().findConversationById(roomJid);
          // The sending key is fetched on this thread before any join or member update for both
          // add and create messages.
          MucKeyManager keyManager = new MucKeyManager(context, MucKeyMode.GETKEY_FORSENDING, roomJid);
          keyManager.run();
          // A room unknown locally is fetched from the server and set up only if this user is a
          // member; for a known room, a create message does nothing more than the key fetch and
          // image preload.
          if (chatRoom == null) {
              chatRoom = MucProcessor.getChatRoom(context, roomJid);
              if (chatRoom != null) {
                joinRoomIfMember(chatRoom, context, currentServerDate, msgId);
              }
          } else {
              if (msgType == ChatMessage.GROUP_ADD_CODE) {
                  // only process room name change if an update type
                  if (Validator.isNotBlank(groupName)) {
                      ContactDatabase.getInstance(context).updateConferenceName(roomJid, groupName);
                  }
                  addRoomMembers(context, roomJid, msgId, currentServerDate, occupantsList);
              }
          }
          ImageGrabUtil.getInstance().preloadImage(context, roomJid, iconUrl, true);
        break;
      case ChatMessage.GROUP_LEFT_CODE:
        // member was left
        handleMemberLeft(context, roomJid, AppUtils.getCleanConfId(occupantsList.get(0)), msgId, currentServerDate);
        break;
      case ChatMessage.GROUP_KICK_CODE:
        // member was removed
        AppLogger.logInfo("MUC neutral message", "Handle member was removed.");
        // The first occupant is the removed member; msgId goes into the memberJid parameter and
        // becomes the event id.
        handleMemberRemoved(context, roomJid, msgId, currentServerDate, AppUtils.getCleanConfId(occupantsList.get(0)));
        break;
      case ChatMessage.GROUP_NAME_CHANGED_CODE:
        // room name was changed
        ContactDatabase.getInstance(context).updateConferenceName(roomJid, groupName);
        DbFacade.insertMessageAt(context, roomJid, msgId, "0", "03", chatMessage.getJson(), false, currentServerDate, senderJid, "", "");
        ConversationListManager.getInstance().renameRoom(roomJid, MessageCodec.getInstance(context).decode(groupName), msgId);
        break;
      case ChatMessage.GROUP_LOGO_CHANGED_CODE:
        // room logo was changed
        AppLogger.logDebug(TAG, "mode_muc_grp_logo_change");
        DbFacade.insertMessageAt(context, roomJid, msgId, "0", "03", chatMessage.getJson(), false, currentServerDate, senderJid, "", "");
        ContactDatabase.getInstance(context).updateConferenceThumbnail(roomJid, iconUrl);
        ConversationListManager.getInstance().updateGroupImage(roomJid, iconUrl);
        ImageGrabUtil.getInstance().preloadImage(context, roomJid, iconUrl, true);
        ConversationListManager.getInstance().notifyMemberEvent(GroupUpdateType.UPDATE_GROUP_PHOTO, msgId, roomJid);
        break;
      case ChatMessage.MUC_CHANGE_ADMINS_CODE:
        // group admin was changed
        MucHelper.handleAdminChange(context, roomJid, msgId, currentServerDate);
        break;
      default:
        break;
    }
  }

  /**
   * Reconciles membership with the server first, then records a join event for every occupant in
   * order.
   */
  private static void addRoomMembers(Context context, String mucUnique, String senderJidFull, Date currentServerDate, List<String> occupantsList) {
    refreshRoomMembers(context, mucUnique);
    // the first event reuses the incoming message id, later ones get fresh ids
    for(String jid : occupantsList){
      // For example, two occupants get "MUC_N" + msgId and then "MUC_N" + the current
      // milliseconds + "_" + the previous occupant jid.
      MucHelper.recordRoomEvent(context, mucUnique, jid, NEUTRAL_ID_PREFIX+senderJidFull, currentServerDate);
      senderJidFull = System.currentTimeMillis() + "_" + jid;
    }
  }

  /**
   * Builds the full path under external storage, DataAccessUtil.ROOT_DIR and the "EncChat Images/"
   * folder. The file is copied to the same path plus ".jpg", and that copy is uploaded for the
   * room. If the copy fails, the upload uses the original path and file name.
   */
  public static void sendRoomImage(final Context context, String mucUnique,String occupants, final String path,
                                   boolean isFromCamera, ArrayList<String> modelGroupMembers) {
    String filePath = Environment.getExternalStorageDirectory()
        + DataAccessUtil.ROOT_DIR
        + new ImageItem("EncChat Images/", path).getFullPath();
    String newFileNameWithExt;
    if (filePath.endsWith("enc") || filePath.endsWith("")) {
      File fOld = new File(filePath);
      File fNew = new File(filePath + ".jpg");
      try {
        copyFile(fOld, fNew);
        filePath = filePath + ".jpg";
        newFileNameWithExt = path + ".jpg";
      } catch (IOException ex) {
        AppLogger.logException(TAG, ex);
        newFileNameWithExt = path;
      }
    } else {
      newFileNameWithExt = path;
    }
    final GroupPhotoUploadCallback photoUploadCallback = new GroupPhotoUploadCallback(context, newFileNameWithExt, filePath, mucUnique, isFromCamera, context, mucUnique, modelGroupMembers, occupants);
    // The upload and its handling of members and occupants happen in GroupPhotoUploadCallback.
    photoUploadCallback.startUpload(3);
  }

  /**
   * True when the jid contains HOLDER_VALUE_F anywhere; null gives false.
   */
  public static boolean isMucJid(String jid) {
    boolean x = false;
    try {
      if(jid != null && jid.contains(AppConfig.HOLDER_VALUE_F)) {
        x = true;
      }
    } catch (Exception e) {
      AppLogger.logError(TAG, "isMucChecker:e:"+e);
    }
    return x;
  }

  /**
   * Cuts at the first HOLDER_VALUE_F when it occurs after position 0, so "room1"+F gives "room1".
   * An id without the suffix, or starting with it, is returned unchanged, and null stays null.
   */
  public static String getCleanConfId(String id) {
    String jid = id;
    try {
      if(id != null) {
        int idx = id.indexOf(AppConfig.HOLDER_VALUE_F);
        if (idx > 0) {
          jid = id.substring(0, idx);
        }
      }
    } catch (Exception e) {
      AppLogger.logError(TAG, "getCleanConfId:e:"+e);
    }
    return jid;
  }

  /**
   * Under mucLock, asks the server to remove the room using the account's masking id and returns
   * false if the server reports an error. Otherwise it starts GroupLeaveTask when this user is
   * still active, deletes the room's conference rows, keyring, messages and files, and finally
   * leaves the XMPP room. Any exception returns false, and deletions already done stay done.
   */
  public static boolean leaveRoom(Context context, String mucJid) {
      synchronized (mucLock) {
    AppLogger.logDebug(TAG, "LeaveMUCRoom mucJid: " + mucJid);
    XMPPTCPConnection chatServiceConnection = ConnectionManager.getInstance(context).getConnection();
    MucProcessor mucProcessor = new MucProcessor(chatServiceConnection, context, "", mucJid);

    try {
      String result = ServerApi.requestKillRoom(context, mucJid, AccountStatus.loadFromPreferences(context).getMaskingId());
      JsonResultHandler rs = new JsonResultHandler(result);
      if (rs.hasError()) {
        return false;
      } else {

        // get existing modelGroup
        GroupConversation fab = (GroupConversation) ConversationListManager.getInstance().findConversationById(mucJid);
        // The remaining members (without this user) and this user's jid with HOLDER_VALUE_E go to
        // GroupLeaveTask, which runs at the same time as the deletions below.
        ArrayList<String> members = fab.getActiveMemberJids();
        members.remove(ChatService.getCurrentJid());
        ArrayList<String> mInv = new ArrayList<>();
        mInv.add(ChatService.getCurrentJid()+AppConfig.HOLDER_VALUE_E);
        if(fab.isMemberActive(ChatService.getCurrentJid())) {
          Thread sendGroupKey = new Thread(new GroupLeaveTask(context, mucJid, fab, members, mInv));
          sendGroupKey.start();
        }

        DbFacade.markConferenceDeleted(context, mucJid);
        DbFacade.deleteConferenceAccount(context, mucJid);
        DbFacade.deleteConference(context, mucJid);
        DbFacade.deleteKeyringByMucJid(context, mucJid);
        DbFacade.deleteMessagesBySenderJid(context, mucJid);
        new FileCleaner(context, mucJid).deleteAllConversationFiles();

        // Each file id stored for the room is deleted one at a time; a null or empty list skips
        // this.
        List<String> getLogKeys = DbFacade.getFileIdsBySender(context, mucJid);
        if (getLogKeys != null && getLogKeys.size() > 0) {
          for (int i = 0; i < getLogKeys.size(); i++) {
            String key = getLogKeys.get(i);
            DbFacade.deleteFilesById(context, key);
          }
        }
        // The XMPP leave comes last, after all local data for the room has been removed.
        mucProcessor.leaveRoom();

      }
    } catch (Exception xmppe) {
      AppLogger.logException(TAG, xmppe);
      return false;
    }
    return true;
        }
  }

}
