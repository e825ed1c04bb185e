/*
 * Holds per-conversation state: the latest message, a display name, the last message time, a
 * pinned flag and an unread count, with subclasses supplying the title.
 */
package app.chat;

import com.rensario.encchat.app.Validator;

public class Conversation {
    private Message2 message;
    private String displayName;
    private String lastMessageTime;
    private boolean pinned = false;
    private String unreadCount;

    public Conversation(Message2 message, boolean pinned, String lastMessageTime) {
        this.message = message;
        this.pinned = pinned;
        this.lastMessageTime = lastMessageTime;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }
    public void setMessage(Message2 message) {
        this.message = message;
    }

    /**
     * Base default; the contact and group subclasses both override it.
     */
    public String getTitle() {
        return "";
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isPinned() {
        return pinned;
    }
    /**
     * Turns empty input or the literal string "null" into "0", stores it, and returns true only
     * when it differs from the stored count. The count starts null, so the first call always
     * returns true; stored "3" followed by null gives "0" and true, and a second null then gives
     * false. setUnreadCount skips this normalization.
     */
    public boolean updateUnreadCount(String newUnreadCount) {
        boolean changed = false;
        if (Validator.isEmpty(newUnreadCount) ||
                Validator.equals(newUnreadCount,"null")) {
            newUnreadCount = "0";
        }
        if (!newUnreadCount.equals(unreadCount)) {
            changed = true;
            unreadCount = newUnreadCount;
        }
        return changed;
    }
    public String getUnreadCount() {
        return unreadCount;
    }

    public Message2 getMessage() {
        return message;
    }

    public String getDisplayName() {
        return displayName;
    }
}
