/*
 * Keeps notices in arrival order, keyed by notification id, and groups them under conversation
 * keys for counting. The constructor parses a JSON array whose elements each hold a type tag under
 * T and the notice's own Gson JSON, as a string, under C. toJsonString writes the same shape back,
 * so private and group notices survive a round trip. notificationKeys fixes order and positions
 * and notificationMap resolves ids, so the two must always change together. keyIndex is filled by
 * addNotice and pruned by removeAt and clearAll.
 */
package com.rensario.encchat.notification;

import com.google.gson.Gson;
import com.rensario.encchat.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeHolder {

    ArrayList<String> notificationKeys = null;
    HashMap<String, Notice> notificationMap = null ;
    /**
     * Maps a conversation key, such as 20_ plus a room JID, to that conversation's room name; its
     * size is the conversation count.
     */
    private HashMap<String, String> keyIndex = new HashMap<String, String>();
    private String jsonText = null;

    private static final String TAG_TYPE = "T";
    private static final String TAG_CONTENT = "C";

    /**
     * A null or empty string gives an empty holder. Malformed JSON is logged, and the holder keeps
     * the elements read before the error.
     */
    public NoticeHolder(final String jsonStr) {
        this.jsonText = jsonStr;
        loadFromJson();
    }

    public static NoticeHolder create(String jsonStr) {
        return new NoticeHolder(jsonStr);
    }

    private void loadFromJson() {
        if (notificationKeys == null) {
            notificationKeys = new ArrayList<String>();
        }
        if (notificationMap == null) {
            notificationMap = new HashMap<String, Notice>();
        }
        if (this.jsonText != null && this.jsonText.length() > 0) {
            try {
                JSONArray sys_noti_ListObj = new JSONArray(this.jsonText);
                int count = sys_noti_ListObj.length();
                for (int i = 0; i < count; i++) {
                    JSONObject itemObj = sys_noti_ListObj.getJSONObject(i);
                    if (itemObj != null) {
                        // A missing T or C throws, which ends the loop at the catch below;
                        // elements added before that stay in the holder.
                        int type = itemObj.getInt(TAG_TYPE);
                        String content = itemObj.getString(TAG_CONTENT);
                        Gson gson = new Gson();
                        Notice notice = null;
                        // Only private and group tags are rebuilt; elements tagged 30, 40 or
                        // anything else are dropped without notice.
                        switch (type) {
                            case Notice.TYPE_PRIVATE:
                                notice = gson.fromJson(content, PrivateMessageNotice.class);
                                break;
                            case Notice.TYPE_GROUP:
                                notice = gson.fromJson(content, GroupMessageNotice.class);
                                break;
                            default:
                                notice = null;
                                break;
                        }
                        if (notice != null) {
                            this.addNotice(notice);
                        }
                    }
                }
                AppLogger.logDebug("NotificationHolderObject", "localInit:size:" + this.getCount());
            } catch (Exception e) {
                AppLogger.logError("NotificationHolderObject", "localInit:e:" + e);
            }
        }
    }

    public void removeAt(int position) {
        // position must be in range or ArrayList throws. The conversation key is read before
        // removal so the index can be pruned afterwards.
        Notice notice = notificationMap.get(notificationKeys.get(position));
        String key = notice.getType() + "_" + notice.getRoomJid();

        notificationMap.remove(notificationKeys.get(position));
        notificationKeys.remove(position);
        // The conversation key is kept while any remaining notice still maps to it.
        for (Notice other : notificationMap.values()) {
            if (key.equals(other.getType() + "_" + other.getRoomJid())) {
                return;
            }
        }
        keyIndex.remove(key);
    }

    public void addNotice(Notice notice) {
        // keyIndex is created with the holder, so getKeyCount and hasSingleNotice work before any
        // add.
        if (keyIndex == null) {
            keyIndex = new HashMap<String, String>();
        }
        if (notice != null) {
            String key = notice.getNotificationId();
            String indexKey;
            // A PrivateMessageNotice returns null from getRoomJid, so every private notice gets
            // the key 10_null and they all share one index entry. A group notice for room1 gets
            // 20_room1. Service and other types are keyed by message id instead.
            switch (notice.getType()) {
                case Notice.TYPE_GROUP:
                case Notice.TYPE_PRIVATE:
                    indexKey = notice.getType() + "_" + notice.getRoomJid();
                    keyIndex.put(indexKey, notice.getRoomName());
                    break;
                case Notice.TYPE_SERVICE:
                    indexKey = notice.getType() + "_" + notice.getMessageId();
                    keyIndex.put(indexKey, notice.getRoomName());
                    break;
                case Notice.TYPE_OTHER:
                    indexKey = notice.getType() + "_" + notice.getMessageId();
                    keyIndex.put(indexKey, notice.getRoomName());
                    break;
                default:
                    break;
            }

            // A repeated id is ignored, keeping the first notice and its position, although the
            // index entry above has already been written.
            if (!notificationMap.containsKey(key)) {
                notificationMap.put(key, notice);
                notificationKeys.add(key);
            }
        }
    }

    public boolean hasSingleNotice() {
        // Counts conversation keys, not notices: many notices in one room still count as single,
        // and an empty holder returns true.
        return keyIndex.size() <= 1;
    }

    public int getKeyCount() {
        return keyIndex.size();
    }

    /**
     * Returns null on an empty holder; on a non-empty one, an out-of-range idx throws from
     * ArrayList.
     */
    public Notice getNoticeAt(int idx) {
        Notice notice = null;
        if (this.notificationKeys != null && this.notificationKeys.size() > 0) {
            String key = this.notificationKeys.get(idx);
            notice = this.notificationMap.get(key);
        }
        return notice;
    }

    public int getCount() {
        int result = 0;
        if (this.notificationKeys != null) {
            result = this.notificationKeys.size();
        }
        return result;
    }

    public Notice getFirst() {
        Notice notice = null;
        if (this.notificationKeys != null && this.notificationKeys.size() > 0) {
            String key = this.notificationKeys.get(0);
            notice = this.notificationMap.get(key);
        }
        return notice;
    }


    /**
     * The most recently added notice, or null when the holder is empty.
     */
    public Notice getLast() {
        Notice notice = null;
        if (this.notificationKeys != null && this.notificationKeys.size() > 0) {
            String key = this.notificationKeys.get(this.notificationKeys.size() - 1);
            notice = this.notificationMap.get(key);
        }
        return notice;
    }

    /**
     * Returns [] for an empty holder and null if building the JSON throws.
     */
    public String toJsonString() {
        JSONArray sys_noti_ListObj = new JSONArray();
        if (this.notificationKeys != null && this.notificationMap != null) {
            try {
                int count = this.notificationKeys.size();
                for (int i = 0; i < count; i++) {
                    JSONObject itemObj = new JSONObject();
                    Gson gson = new Gson();
                    String key = this.notificationKeys.get(i);
                    Notice ntObj = this.notificationMap.get(key);
                    int messageType = 0;
                    String content = null;
                    if (ntObj != null) {
                        messageType = ntObj.getType();
                        if (ntObj instanceof PrivateMessageNotice) {
                            // Gson serializes the runtime (concrete) class, as Notice itself has no
                            // fields for Gson.
                            content = gson.toJson(ntObj);
                        } else if (ntObj instanceof GroupMessageNotice) {
                            content = gson.toJson(ntObj);
                        }
                        // Notices of any other class produce no content and are left out, so they
                        // are lost across a save and reload.
                        if (content != null) {
                            itemObj.put(TAG_TYPE, messageType);
                            itemObj.put(TAG_CONTENT, content);
                            sys_noti_ListObj.put(itemObj);
                        }
                    }
                }

                return sys_noti_ListObj.toString();

            } catch (Exception e) {
                AppLogger.logError("NotificationHolderObject", "convertToJsonString:e:" + e);
            }
        }
        return null;
    }

    /**
     * keyIndex is cleared as well, so getKeyCount reports no conversations afterwards.
     */
    public void clearAll() {
        this.notificationMap.clear();
        this.notificationKeys.clear();
        this.keyIndex.clear();
    }


}
