/*
 * Builds the long-press menu for one message and maps the user's choice back to a fixed option
 * order. The constructor computes the visible labels once and records in enabledOptions which of
 * the four slots (save media, copy, forward, delete) are shown. getItems returns those labels, and
 * adjustIndex turns a tapped position into a slot number using the same flags. Delete is always
 * present.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.R;
import com.rensario.encchat.action.MediaSaver;
import com.rensario.encchat.chat.ChatMessage;

import java.util.ArrayList;

class MessageMenuBuilder {
    final ConversationActivity_v3 activity;
    /**
     * Slot flags in the order save media, copy, forward, delete. buildItems fills them during
     * construction, so adjustIndex can rely on them afterwards.
     */
    boolean[] enabledOptions;
    private ArrayList<String> items;
    private ConversationContentData message;
    private MediaSaver media;

    public MessageMenuBuilder(ConversationActivity_v3 activity, ConversationContentData message, MediaSaver media) {
        this.activity = activity;
        enabledOptions = new boolean[]{false, false, false, false};
        this.message = message;
        this.media = media;
        this.items = buildItems();
    }

    /**
     * Returns an empty string, meaning no save entry, when the media already has a saved path or
     * is neither image nor video. If both checks pass, the video label wins because it is assigned
     * last.
     */
    private String mediaLabel(MediaSaver media) {
        int labelRes = -1;
        if (!media.hasSavedPath()) {
            if (media.isImage()) labelRes = R.string.chat_save_image;
            if (media.isVideo()) labelRes = R.string.chat_save_video;
        }
        return labelRes > -1 ? activity.getResources().getString(labelRes) : "";
    }

    private boolean canForward(ConversationContentData data) {
        if (hasContentId(data)) return false;
        boolean isTextType = data.message.type == ChatMessage.TEXT_CODE;
        boolean isSelected = data.isSelected();
        boolean isSynced = data.isFromDb();
        // Never forwards when a content id is present. Text messages are always forwarded; other types
        // only when neither selected nor synced.
        return isTextType || !isSelected && !isSynced;
    }

    /**
     * Copies in list order, so positions in the returned array match the choices adjustIndex
     * receives.
     */
    private String[] toStringArray(ArrayList<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    private ArrayList<String> buildItems() {
        String copy = activity.getResources().getString(R.string.chat_longclick_copy);
        String forward = activity.getResources().getString(R.string.chat_longclick_forward);
        String delete = activity.getResources().getString(R.string.chat_longclick_delete);

        ArrayList<String> items = new ArrayList<String>();

        // Labels are added in slot order, which adjustIndex relies on when it skips hidden slots.
        String mediaLabel = mediaLabel(media);
        if (!mediaLabel.isEmpty()) {
            enabledOptions[0] = true;
            items.add(mediaLabel);
        }

        if (isCopyable(message)) {
            enabledOptions[1] = true;
            items.add(copy);
        }

        if (canForward(message)) {
            enabledOptions[2] = true;
            items.add(forward);
        }

        items.add(delete);
        enabledOptions[3] = true;
        return items;
    }

    private boolean isCopyable(ConversationContentData data) {
        if (hasContentId(data)) return false;
        return data.message.type == ChatMessage.TEXT_CODE;
    }

    private boolean hasContentId(ConversationContentData data) {
        String msgId = data.getMessage().messageId;
        // A null, empty or "0" id all count as having no content id.
        return !(msgId == null || msgId.isEmpty() || msgId.equals("0"));
    }

    // Maps a position in the shown menu back to the full option order.
    public int adjustIndex(int choice) {
        // Each hidden slot at or below the running index shifts it up by one. E.g. with save and
        // forward hidden and copy shown, the menu is [copy, delete]. Choice 1 becomes 2; copy is
        // shown, so nothing changes; forward is hidden and 2 > 1, so it becomes 3, which is
        // delete.
        int index = choice;
        if (!this.enabledOptions[0]) {
            index = index + 1;
        }
        if (!this.enabledOptions[1] && index > 0) {
            index = index + 1;
        }
        return (this.enabledOptions[2] || index <= 1) ? index : index + 1;
    }

    public String[] getItems() {
        // Returns a fresh array on each call, built from the list made in the constructor.
        return toStringArray(this.items);
    }
}
