/*
 * Keeps a conversation's messages in display order. orderedIds holds the sequence, messages maps
 * each id to its data, and add, rename and removal each update both. Rows read from a cursor as
 * key-value maps go through parseMessage and add, which inserts a date separator whenever a new
 * message's date differs from the previous one. lastSenderJid holds the timestamp of the last
 * appended entry.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.ui.pro.ConversationTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ordered collection of conversation messages keyed by message id
 */
public class ConversationHolder {
    public static final String KEY_MSG_ID = "MSG_ID";
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_FORMATTED_TIME = "FORMATTEDTIME";
    public static final String KEY_ID = "ID";
    public static final String KEY_SENDER_JID = "SENDER_JID";
    public static final String KEY_FROM_ME = "FROM_ME";
    public static final String KEY_STATUS = "STATUS";
    public static final String KEY_DATA = "DATA";
    public static final String KEY_TIMESTAMP = "TIMESTAMP";
    public static final String KEY_MSG_TYPE = "MSG_TYPE";
    public static final String KEY_REAL_JID = "REAL_JID";
    public static final String KEY_FILE_ID = "FILE_ID";
    public static final String KEY_IS_SMS = "IS_SMS";
    private ArrayList<String> orderedIds = new ArrayList<String>();
    private HashMap<String, ConversationContentData> messages = new HashMap<>();
    private String lastSenderJid;

    /**
     * Transforms a HashMap<String,String> into a ConversationContentData
     */
    public static ConversationContentData parseMessage(HashMap<String, String> kv) {
        ConversationContentData data = null;
        if (kv != null) {
            String tmpMsgId = kv.get(KEY_MSG_ID);
            String type = kv.get(KEY_TYPE);
            String tmpFormattedTime = kv.get(KEY_FORMATTED_TIME);
            String tmpId = kv.get(KEY_ID);
            String tmpSenderJid = kv.get(KEY_SENDER_JID);
            String tmpFromMe = kv.get(KEY_FROM_ME);
            String tmpStatus = kv.get(KEY_STATUS);
            String tmpData = kv.get(KEY_DATA);
            String tmpTimeStamp = kv.get(KEY_TIMESTAMP);
            String tmpMsgType = kv.get(KEY_MSG_TYPE);
            String tmpRealJid = kv.get(KEY_REAL_JID);
            String tmpFileId = kv.get(KEY_FILE_ID);
            String tmpFileName = kv.get("FILE_NAME");
            String tempIS_SMS = kv.get(KEY_IS_SMS);
            // Only the presence of FILE_DELETED matters, not its value; it is stored through
            // setSelected.
            boolean isDeletedIntent = kv.containsKey("FILE_DELETED");
            boolean isSmsIntent = false;
            // Only an IS_SMS value of exactly "1" marks the message as SMS.
            if (tempIS_SMS != null && tempIS_SMS.equals("1")) {
                isSmsIntent = true;
            }
            data = new ConversationContentData(tmpMsgId, type, tmpFormattedTime, tmpId,
                    tmpSenderJid, tmpFromMe, tmpStatus, tmpData, tmpTimeStamp, tmpMsgType, tmpRealJid, true, tmpFileId, isSmsIntent);
            data.setContent(tmpFileName);
            data.setSelected(isDeletedIntent);
            // A missing TIMER becomes an empty sendDate, which the row binders treat as no timer.
            if (data.getMessage() != null) {
                if (kv.get("TIMER") != null) {
                    data.getMessage().sendDate = kv.get("TIMER");
                } else {
                    data.getMessage().sendDate = "";
                }
                try {
                    // A missing or non-numeric TIMEREAD makes parseLong throw, and the current
                    // time in milliseconds is used instead.
                    data.getMessage().messageTime = Long.parseLong(kv.get("TIMEREAD"));
                } catch (Exception ex) {
                    data.getMessage().messageTime = System.currentTimeMillis();
                }
            }
        }
        return data;
    }

    /**
     * Adds a date separator when the message falls on another date than the last one
     */
    private void addDateSeparatorIfNeeded(ConversationContentData contentObject) {
        ConversationTime contentTime = new ConversationTime(contentObject.timeStamp);
        ConversationTime lastTime = new ConversationTime(lastSenderJid);
        // No separator precedes the first message, because lastSenderJid is still null then; later
        // messages get one when their date differs from the date of the last stored timestamp.
        if (lastSenderJid != null && !contentTime.isSameDate(lastTime.date)) {
            ConversationContentData dateData = new ConversationContentData(
                    KEY_MSG_ID, "1", contentTime.date, String.valueOf(System.currentTimeMillis() / 1000000) + "-" + contentTime.date,
                    KEY_SENDER_JID, KEY_FROM_ME, KEY_STATUS, KEY_DATA, KEY_TIMESTAMP, KEY_MSG_TYPE, KEY_REAL_JID, true, KEY_FILE_ID, false);
            // append stores the separator directly, so it gets no separator check of its own and
            // comes before the message in orderedIds.
            append(dateData);
        }
    }

    public int size() {
        int i = orderedIds != null ? orderedIds.size() : 0;
        return i;
    }

    public int indexOfMsgId(String msgId) {
        // lastIndexOf gives the latest position of the id; an unknown or null id gives -1.
        return containsMsgId(msgId) ? orderedIds.lastIndexOf(msgId) : -1;
    }

    public ConversationContentData getMessageAt(int index) {
        // The index must be within 0 to size()-1, or ArrayList throws IndexOutOfBoundsException.
        String key = orderedIds.get(index);
        return messages.get(key);
    }

    public void setMessageAt(int index, ConversationContentData newMsg) {
        String key = orderedIds.get(index);
        messages.put(key, newMsg);
    }

    /**
     * Add ConversationContentData into messages
     *
     * @return true if the message is new
     */
    public boolean add(ConversationContentData contentObject) {
        boolean added = false;
        if (contentObject != null) {
            String msgIdKey = contentObject.getMsgId();

            // A duplicate id keeps its position and returns false, but the cached object is still
            // replaced below, so adding it again updates the message in place.
            if (!messages.containsKey(msgIdKey)) { //NEW MESSAGE
                addDateSeparatorIfNeeded(contentObject);
                // Set after the separator check so that the check compares against the previous
                // message.
                lastSenderJid = contentObject.timeStamp;
                orderedIds.add(msgIdKey);
                added = true;
            }
            messages.put(msgIdKey, contentObject);//CACHE
        }
        return added;
    }

    public boolean updateMsgId(String oldMsgId, String newMsgId) {
        if (messages != null && oldMsgId != null && newMsgId != null && messages.containsKey(oldMsgId)) {
            try {
                //UPDATE CHILD
                int index = orderedIds.lastIndexOf(oldMsgId);
                // The new id takes the old id's position in the order, and the data object is
                // re-keyed and given its new id.
                orderedIds.set(index, newMsgId);
                //UPDATE PARENT
                ConversationContentData msgData = messages.get(oldMsgId);
                msgData.setMsgId(newMsgId);
                messages.put(newMsgId, msgData);
                //CLEAR OLD KEY IN PARENT
                messages.remove(oldMsgId);
                return true;
            } catch (Exception ex) {
                // Any failure is logged and reported as false.
                AppLogger.logError("ConversationHolderObject", "updateMsgId:e:" + ex);
            }
        }
        return false;
    }

    /**
     * Retrieve the ConversationContentData for the given id
     *
     * @return null if no value is found
     */
    public ConversationContentData getMessageById(String msgKey) {
        ConversationContentData latestData = null;
        if (messages != null) {
            latestData = messages.get(msgKey);
        }
        return latestData;
    }

    public void append(ConversationContentData message) {
        lastSenderJid = message.timeStamp;
        orderedIds.add(message.msgId);
        messages.put(message.msgId, message);
    }

    public boolean addFromMap(HashMap<String, String> contentFromCursor) {
        return add(parseMessage(contentFromCursor));
    }

    public ConversationContentData findByRemoteId(String remoteId) {
        if (messages != null) {
            // Scans every message for a matching mediaKey; with several matches, which one is
            // returned depends on HashMap iteration order.
            ConversationContentData[] contentDatas = messages.values().toArray(new ConversationContentData[]{});
            for (int i = 0; i < messages.size(); i++) {
                if (contentDatas[i].mediaKey != null && contentDatas[i].mediaKey.equals(remoteId)) {
                    return contentDatas[i];
                }
            }
        }
        return null;
    }

    public void removeMessage(String msgId) {
        if (msgId != null && messages != null) {
            if (messages.remove(msgId) != null) {
                // The order list is changed only when the id was present in the map, so both
                // structures stay in step.
                orderedIds.remove(msgId);
            }
        }
    }

    public boolean containsMsgId(String msgId) {
        return msgId == null || messages == null ? false : messages.containsKey(msgId);
    }

    @Override
    public String toString() {
        return "[" + size() + "]";
    }
}
