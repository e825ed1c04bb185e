package com.rensario.encchat.contact;

import app.chat.ContactConversation;
import app.chat.Conversation;
import app.chat.GroupConversation;
import app.chat.GroupMember;
import app.chat.Message2;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.conversation.ConversationContentData;
import com.rensario.encchat.model.update.ConversationUpdate;
import com.rensario.encchat.model.update.ConversationUpdateType;
import com.rensario.encchat.model.update.GroupUpdate;
import com.rensario.encchat.model.update.GroupUpdateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * This class holds the static instance of the conversation list contents
 */

public class ConversationListManager extends ListenerBroadcaster {

	/**
	 * Created lazily by getInstance. resetInstance clears only this field, not the static list.
	 */
	private static ConversationListManager instance;
	private static final Object conversationsLock = new Object();

	/**
	 * Static and ordered newest first: new and moved conversations go to index 0. Mutations happen
	 * under conversationsLock.
	 */
	private static final ArrayList<Conversation> conversations = new ArrayList<>();

	/**
	 * Read once, when the class is initialised. Codes 01 to 03 index this array directly, so it
	 * needs at least four entries.
	 */
	private static final String[] statusTexts = KryptoApplication.getInstance().getResources().getStringArray(R.array.msg_status_array);

	/**
	 * Private singleton constructor - this class does not allow public instantiation.
	 * Grab the singleton instance using #getInstance().
	 */
	private ConversationListManager() {
		// The database is read only if the static list is empty, so an instance created after
		// resetInstance keeps the existing list.
		if(conversations.isEmpty()){
			loadConversations();
		}
	}

	/**
	 * Returns the singleton instance of ConversationListManager.
	 *
	 * @return the singleton instance of ConversationListManager
	 */
	public static ConversationListManager getInstance() {
		if (instance == null) {
			synchronized(ConversationListManager.class) {
				if (instance == null) {
					instance = new ConversationListManager();
				}
			}
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Maps a message status code to its display text
	 *
	 * @param messageCode - the status code of the message
	 * @return - the status text, null for "00" and empty for unknown codes
	 */
	public String getMessageStatusText(String messageCode) {
		String result = "";
		if (messageCode != null && messageCode.length() > 0) {
			switch (messageCode) {
				case "00":
					result = null;
					break;
				case "01":
					result = statusTexts[1];
					break;
				case "02":
					result = statusTexts[2];
					break;
				case "03":
					result = statusTexts[3];
					break;
			}
		}
		return result;
	}


	/**
	 * Refreshes the text of the last message of every conversation
	 */
	public void refreshAllInfo() {
		synchronized(conversationsLock) {
			for (int i = 0; i < conversations.size(); i++) {
				conversations.get(i).getMessage().refreshText();
			}
		}
	}


	/**
	 * Computes the unread count of a conversation after receiving the given message
	 */
	private String computeUnreadCount(Conversation conv, Message2 message) {
		// Counts are strings. Empty or the literal "null" is read as 0, and attachments keep the
		// normalised value unchanged.
		String unreadCount = conv.getUnreadCount();
		if(Validator.isEmpty(unreadCount) || "null".equals(unreadCount)){
			unreadCount= "0";
		}
		if(!message.isAttachment()){
			if(!message.isOutgoing()) {
				if(Validator.isEmpty(unreadCount)){
					unreadCount= "1";
				}else if("00".equals(message.getStatusCode())){
					// Only an incoming message with status 00 increments the count, for example
					// "4" becomes "5". A non-numeric count throws NumberFormatException.
					int count = Integer.parseInt(unreadCount);
					unreadCount= String.valueOf(++count);
				}else{
					unreadCount= String.valueOf(Integer.parseInt(unreadCount));
				}
			}else{
				// An outgoing message resets the unread count to 0.
				unreadCount= "0";
			}
		}
		return unreadCount;
	}

	/**
	 * Updates the conversation in list for the specified chat with a new message,
	 * or adds a new conversation if none exists yet.
	 * Also notifies any listeners of the change
	 *
	 * @param senderId - unique chat id
	 * @param msg      - the new message to display
	 */
	public void upsertConversation(String senderId, Message2 msg) {
		synchronized(conversationsLock) {
			for (int i = 0; i < conversations.size(); i++) {
				Conversation conv = conversations.get(i);
				// Conversations are keyed by getLastMessageTime, the same key findConversationById
				// and clearMessageCount use.
				if (conv.getLastMessageTime().equals(senderId)) {
					// When a conversation already exists, it is updated in place and nothing is
					// added.
					applyConversationUpdate(conv, msg);
					return;
				}
			}
			// For MUC ids the group comes from the database. If none is found, nothing is added
			// and no listener is notified.
			if(MucHelper.isMucJid(senderId)){
				GroupConversation conversation = ContactDatabase.getInstance(KryptoApplication.getInstance().getApplicationContext()).getGroupChat(msg, senderId);
				if(null != conversation) {
					// prependConversation overwrites this count.
					conversation.setUnreadCount("");
					prependConversation(conversation);
				}
			}else {
				Conversation conv = new ContactConversation(msg, ContactManager.getInstance().findById(senderId));
				conv.setUnreadCount("");
				prependConversation(conv);
			}
		}
	}

	/**
	 * Moves the conversation to the top if the message is not older than its current one,
	 * otherwise only updates its unread count
	 */
	private void applyConversationUpdate(Conversation conv, Message2 msg) {
		final String count = computeUnreadCount(conv,msg);
		// Equal timestamps count as newer, so a message with the same time still replaces the
		// shown one and moves the conversation up.
		if (conv.getMessage().getTimestamp() <= msg.getTimestamp()) {
			conv.setUnreadCount(count);
			conv.setMessage(msg);
			// Rotating the prefix up to and including conv by one moves conv to index 0 and keeps
			// the others in order, for example [A,B,C,D] with C becomes [C,A,B,D].
			Collections.rotate(conversations.subList(0, conversations.indexOf(conv) + 1), 1);
			conversations.set(0, conv);
			notifyConversationUpdate(conv.getLastMessageTime(), ConversationUpdateType.UPDATE_NEW_CONVERSATION);
		} else {
			// An older message never replaces the shown one. Listeners hear of it only if
			// updateUnreadCount reports a change.
			boolean updatedCount = conv.updateUnreadCount(count);
			if (updatedCount) {
				notifyConversationUpdate(conv.getLastMessageTime(), ConversationUpdateType.UPDATE_NEW_CONVERSATION);
			}
		}
	}

	/**
	 * Unread starts at 1 only for an incoming, non-attachment message whose status is not 03. The
	 * caller must hold conversationsLock, and no duplicate check is made.
	 */
	private void prependConversation(Conversation conv) {
		Message2 msg = conv.getMessage();
		boolean unread = (!msg.isOutgoing())
				&& (!msg.isAttachment())
				&& (!"03".equals(msg.getStatusCode()));
		final String count = unread ? "1" : "0";
		conv.setUnreadCount(count);
		conversations.add(0, conv);
		notifyConversationUpdate(conv.getLastMessageTime(), ConversationUpdateType.UPDATE_NEW_CONVERSATION);
	}

	/**
	 * Send notification that the specified conversation has changed
	 */
	private void notifyConversationUpdate(final String jid, ConversationUpdateType updateType) {
		// Listeners run synchronously inside the broadcaster's lock and, for most callers here,
		// inside conversationsLock as well.
		final ConversationUpdate update = new ConversationUpdate();
		update.setType(updateType);
		update.setJid(jid);
		notifyListeners(update);
	}

	/**
	 * Gets current conversation list
	 *
	 * @return - an array list of conversations
	 */
	public ArrayList<Conversation> getConversations() {
		// Returns the live shared list itself, not a copy.
		return conversations;
	}

	/**
	 * Remove conversation from list
	 *
	 * @param conversation the conversation to delete from list
	 */
	public void removeConversation(Conversation conversation) {
		if (conversation != null) {
			synchronized(conversationsLock) {
				// Listeners are told of the deletion even if the conversation was not in the list.
				conversations.remove(conversation);
				notifyConversationUpdate(conversation.getLastMessageTime(), ConversationUpdateType.DELETE_CONVERSATION);
			}
		}
	}

	/**
	 * Reload the conversation list from the message database
	 */
	public ArrayList<Conversation> loadConversations() {
		synchronized(conversationsLock) {
			// Clears first, so the list then holds exactly the database chat list. No listener is
			// notified of the reload.
			conversations.clear();
			ContactDatabase
					.getInstance(KryptoApplication.getInstance().getApplicationContext())
					.getChatList().forEach(conv -> {
						conversations.add(conv);
					});
			return conversations;
		}
	}


	/**
	 * Store group owner for created group
	 *
	 * @param conversation - the group conversation
	 * @param adminJid     - group creator user id
	 */
	public void setGroupTitle(final GroupConversation conversation, String adminJid) {
		synchronized(conversationsLock) {
			// The owner is saved to the database and mirrored into the conversation's description.
			// No event is sent.
			ContactDatabase.getInstance(KryptoApplication.getInstance().getApplicationContext()).setConferenceOwner(conversation.getGroupJid(), adminJid);
			conversation.setDescription(adminJid);
		}
	}


	/**
	 * Updates delivery and read status of specified message in list
	 *
	 * @param msg the updated message status flags
	 */
	public void updateMessageStatus(Message2 msg) {
		synchronized(conversationsLock) {
			// This status event goes out on every call, even when no listed conversation matches.
			ConversationUpdate updatedStatus = new ConversationUpdate();
			updatedStatus.setType(ConversationUpdateType.UPDATE_MESSAGE_STATUS);
			updatedStatus.setName(msg.getRecipient());
			updatedStatus.setJid(msg.getChatJid());
			updatedStatus.setMessage(msg.getStatusCode());
			notifyListeners(updatedStatus);

			for (int i = 0; i < conversations.size(); i++) {
				Conversation conv = conversations.get(i);
				if (conv.getLastMessageTime().equals(msg.getChatJid())) {
					final Message2 conv_msg = conv.getMessage();
					// Only the shown last message is updated, matched by recipient. The loop stops
					// at the first match.
					if (conv_msg.getRecipient().equals(msg.getRecipient())) {
						conv_msg.setStatusCode(msg.getStatusCode());
						notifyConversationUpdate(conv.getLastMessageTime(), ConversationUpdateType.UPDATE_MESSAGE_STATUS_CHAT_LIST);
						break;
					}
				}
			}
		}
	}


	/**
	 * Add member to group conversation
	 *
	 * @param groupId               - unique group id
	 * @param messageToUserToSend   - id to add
	 * @param messageToGroupDisplay - message to add as notification for this event
	 */
	public void addMember(String groupId, String messageToUserToSend, String messageToGroupDisplay) {
		synchronized (conversationsLock) {
			// groupId must name a group conversation already in the list. Otherwise the cast or
			// the addMember call throws.
			final GroupConversation groupConv = (GroupConversation) findConversationById(groupId);
			String deviceId = ContactDatabase.getInstance(KryptoApplication.getInstance().getApplicationContext()).getConferenceColor(groupId, messageToUserToSend);
			final GroupMember member = new GroupMember(messageToUserToSend, deviceId, true);
			groupConv.addMember(member);
			notifyMemberEvent(GroupUpdateType.ADD_MEMBER, messageToGroupDisplay, groupId);
		}
	}


	/**
	 * Remove kicked member from group conversation
	 *
	 * @param groupId         - unique group id
	 * @param memberToRemove  - id of the member to remove
	 * @param textForReceiver - message to add as notification for this event
	 */
	public void memberKicked(String groupId, String memberToRemove, String textForReceiver) {
		// Members are only flagged inactive, never removed from the map. The event is sent even if
		// the group or member was not found.
		markMemberInactive(groupId, memberToRemove);
		notifyMemberEvent(GroupUpdateType.KICK_MEMBER, textForReceiver, groupId);
	}

	/**
	 * Remove member who left from group conversation
	 *
	 * @param groupId    - unique group id
	 * @param removeJid  - id of the member who left
	 * @param textToShow - message to add as notification for this event
	 */
	public void memberLeft(String groupId, String removeJid, String textToShow) {
		// Same as memberKicked, but sends MEMBER_LEFT.
		markMemberInactive(groupId, removeJid);
		notifyMemberEvent(GroupUpdateType.MEMBER_LEFT, textToShow, groupId);
	}


	/**
	 * flag specified group member as no longer active member of group
	 *
	 * @param groupId  - unique group id
	 * @param memberId - unique member id
	 */
	private void markMemberInactive(String groupId, String memberId) {
		synchronized (conversationsLock) {
			final GroupConversation groupConv = (GroupConversation) findConversationById(groupId);
			// A missing group or member is ignored.
			if (groupConv != null) {
				final Map<String, GroupMember> members = groupConv.getMembers();
				final GroupMember memberToDelete = members.get(memberId);
				if (memberToDelete != null) {
					memberToDelete.setActive(false);
				}
			}
		}
	}


	/**
	 * Updates the last message content of the specified conversation
	 *
	 * @param roomId     - the id to find the message for
	 * @param textToShow - the new message content
	 */
	public void setConversationLabel(String roomId, String textToShow) {
		synchronized(conversationsLock) {
			// Lookup goes by the last message's recipient, not by the getLastMessageTime key.
			Message2 msg = findConversationInfo(roomId);
			if (msg != null) {
				msg.setContent(textToShow);
				msg.refreshText();
				notifyConversationUpdate(msg.getChatJid(), ConversationUpdateType.UPDATE_NEW_CONVERSATION);
			}
		}
	}


	/**
	 * Updates the last message of the specified conversation with data from db
	 *
	 * @param chatJid        - unique chat id
	 * @param ConversationContentData - data from db for specified unique id
	 */
	public void updateRoomInfo(String chatJid, ConversationContentData ConversationContentData) {
		synchronized(conversationsLock) {
			// Only the shown message changes. The list is not reordered, even if the timestamp
			// moves.
			Message2 msg = findConversationInfo(chatJid);
			if (msg != null) {
				msg.setRecipient(ConversationContentData.getMsgId());
				// Only fromMeValue "1" marks the message outgoing. Any other value, including
				// null, means incoming.
				msg.setOutgoing("1".equals(ConversationContentData.fromMeValue));
				msg.setTimestamp(ConversationContentData.getTimeStamp());
				msg.setContent(ConversationContentData.data);
				msg.setStatusCode(ConversationContentData.status);
				msg.setSenderJid(ConversationContentData.realJid);
				msg.refreshText();
				notifyConversationUpdate(msg.getChatJid(), ConversationUpdateType.UPDATE_NEW_CONVERSATION);
			}
		}
	}

	/**
	 * Finds last message for specified conversation if there are existing messages
	 *
	 * @param sender_id - the id to find the message for
	 * @return - last sent message in this conversation from list or null if doesnt have a message in list yet
	 */
	public Message2 findConversationInfo(String sender_id) {
		// Not synchronized itself; the callers in this class hold conversationsLock. sender_id must not be
		// null.
		for (int i = 0; i < conversations.size(); i++) {
			if (sender_id.equals(conversations.get(i).getMessage().getRecipient())) {
				return conversations.get(i).getMessage();
			}
		}
		return null;
	}

	/**
	 * Finds conversation we have messages for
	 *
	 * @param sender_id - the id to find the conversation for
	 * @return - conversation from list or null if doesnt have a message in list yet
	 */
	public Conversation findConversationByPeer(String sender_id) {
		for (int i = 0; i < conversations.size(); i++) {
			if (sender_id.equals(conversations.get(i).getMessage().getRecipient())) {
				return conversations.get(i);
			}
		}
		return null;
	}

	/**
	 * Remove conversation by id
	 *
	 * @param id - the id to find the conversation for
	 */
	public void removeConversationById(String id) {
		synchronized(conversationsLock) {
			Conversation conv = findConversationByPeer(id);
			// id must match a listed conversation. With no match, conv is null and the notify call
			// throws NullPointerException.
			conversations.remove(conv);
			notifyConversationUpdate(conv.getLastMessageTime(), ConversationUpdateType.DELETE_CONVERSATION);
		}
	}

	/**
	 * Finds conversation by id with jid supplied
	 *
	 * @param roomId - the id to find the conversation for
	 * @return - retrieved conversation or null if not in list
	 */
	public Conversation findConversationById(String roomId) {
		// Monitors are re-entrant, so callers already holding conversationsLock can call this. The first match
		// in list order wins.
		synchronized(conversationsLock) {
			for (Conversation conv : conversations) {
				if (conv.getLastMessageTime().equals(roomId)) {
					return conv;
				}
			}
			return null;
		}
	}

	/**
	 * Updates name of conversation by id with jid supplied
	 *
	 * @param roomId   - unique group id
	 * @param newName  - new name for the group
	 * @param chatText - message to add as notification for this event
	 */
	public void renameRoom(String roomId, String newName, String chatText) {
		synchronized(conversationsLock) {
			// roomId must name a listed group conversation. Otherwise the cast or setTitle throws.
			GroupConversation groupConv = (GroupConversation) findConversationById(roomId);
			groupConv.setTitle(newName);
			notifyMemberEvent(GroupUpdateType.UPDATE_ROOM_NAME, chatText, roomId);
		}
	}

	/**
	 * Send notification that group membership or detail has changed
	 *
	 * @param type             - kind of group change
	 * @param messageToDisplay - notification message to show
	 * @param groupId          - unique group id
	 */
	public void notifyMemberEvent(GroupUpdateType type, String messageToDisplay, String groupId) {
		// Changes no state and only broadcasts. The display text travels in the name field.
		final GroupUpdate update = new GroupUpdate();
		update.setType(type);
		update.setName(messageToDisplay);
		update.setGroupId(groupId);
		notifyListeners(update);
	}


	/**
	 * Updates the image of the group conversation with groupId
	 *
	 * @param groupId  - the groupId to search for
	 * @param newImage - the new group image
	 * @return - true if the group conversation was found
	 */
	public boolean updateGroupImage(String groupId, String newImage) {
		synchronized(conversationsLock) {
			final GroupConversation tempConv = (GroupConversation) findConversationById(groupId);
			boolean imageUpdated = false;
			if (tempConv != null) {
				// The new image is stored through setDisplayName. UPDATE_IMAGE is sent only when
				// the group is found.
				tempConv.setDisplayName(newImage);
				notifyConversationUpdate(tempConv.getLastMessageTime(),ConversationUpdateType.UPDATE_IMAGE);
				imageUpdated = true;
			}
			return imageUpdated;
		}
	}



	/**
	 * Notifies listeners that the conversation list should be reset
	 */
	public void resetConversations() {
		// The jid is null for this event, and the list itself is not cleared.
		notifyConversationUpdate(null,ConversationUpdateType.RESET_CONVERSATION);
	}

	/**
	 * Reset message count on conversation
	 *
	 * @param chatId - the id to update the message count for
	 */
	public void clearMessageCount(String chatId) {
		synchronized(conversationsLock) {
			for (int i = 0; i < conversations.size(); i++) {
				Conversation conv = conversations.get(i);
				if (conv.getLastMessageTime().equals(chatId)) {
					// Unlike applyConversationUpdate, this notifies whether or not
					// updateUnreadCount reports a change.
					conv.updateUnreadCount("");
					notifyConversationUpdate(conv.getLastMessageTime(),ConversationUpdateType.UPDATE_MESSAGE_COUNT);
					break;
				}
			}
		}
	}

	/**
	 * get current list of group conversations
	 ** @return - array list of group conversations known about
	 */
	public ArrayList<GroupConversation> getGroupConversations() {
		ArrayList<GroupConversation> groupConvs = new ArrayList<GroupConversation>();
		synchronized(conversationsLock) {
			for (int i = 0; i < conversations.size(); i++) {
				final Conversation conv = conversations.get(i);
				// Every conversation whose key contains the marker must be a GroupConversation, or
				// the cast throws ClassCastException.
				if(conv.getLastMessageTime().contains(AppConfig.HOLDER_VALUE_F)){
					groupConvs.add((GroupConversation)conv);
				}
			}
		}
		// A new list, unlike getConversations, but its elements are the shared conversation
		// objects.
		return groupConvs;
	}

}
