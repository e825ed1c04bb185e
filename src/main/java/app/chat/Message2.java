/*
 * Holds one message's raw fields and lazily turns them into display text. getFormattedText builds
 * and caches a CharSequence from cachedText, which buildDefaultText fills by message type, with
 * media types, MUC and GROUP codes and plain text taking separate branches. The parsed ChatMessage
 * payload exists only once content is set, and both text caches persist until refreshText clears
 * them. getTimestamp and getTimeLabel read the timestamp string, and getTimeLabel creates the
 * ConversationTime lazily.
 */
package app.chat;

import android.content.Context;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.SystemMessageFormatter;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.ui.pro.ConversationTime;

public class Message2 {

    /**
     * Created only by getTimeLabel; until then getTimestamp cannot fall back to it.
     */
    private ConversationTime timeInfo;
    private String senderJid;
    private String statusCode;
    private String content;
    /**
     * Plain text from buildDefaultText; the text field holds its formatted form, and refreshText
     * refills this one and empties that one.
     */
    private String cachedText;
    private CharSequence text;
    private String recipient;
    private String chatJid;
    private boolean outgoing;
    /**
     * Starts true; the media branches set it true, the default branch sets it false, and the MUC
     * and GROUP branches leave it unchanged.
     */
    private boolean textDirty = true;
    private boolean fromGroupMember = false;
    private ChatMessage payload;
    private String timestamp;
    /**
     * Read when the class loads, so the application instance must exist before Message2 is first
     * used.
     */
    private final static Context appContext = KryptoApplication.getInstance().getApplicationContext();

    Message2(MessageBuilder builder) {
        senderJid = builder.senderJid;
        statusCode = builder.statusCode;
        content = builder.content;
        recipient = builder.recipient;
        outgoing = builder.outgoing;
        chatJid = builder.chatJid;
        // Empty content leaves payload null, and buildDefaultText, buildText and isAttachment all
        // call payload.getType(), so they throw until setContent runs.
        if (Validator.isNotEmpty(content)) {
            payload = new ChatMessage(true, content,null);
        }
        timestamp = builder.timestamp;
        // Decided once here; a later setSenderJid does not update it.
        if (MucHelper.isMucJid(senderJid)) {
            fromGroupMember = true;
        }
    }
    /**
     * Looks up the conversation by chatJid and casts it to GroupConversation, so a non-group
     * conversation under that id throws ClassCastException, while a missing one passes null to the
     * formatter.
     */
    private String buildAttachmentText(ChatMessage payload) {
        GroupConversation groupConversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(chatJid);
        return SystemMessageFormatter.getInstance(appContext).getMessageText(senderJid,payload,groupConversation);
    }
    /**
     * Falls back to buildDefaultText when cachedText is empty and keeps that result for later
     * calls.
     */
    private CharSequence buildText(ChatContext emoji) {

        if (Validator.isEmpty(cachedText)) {
            cachedText = buildDefaultText();
        }
        // Only the first line is shown; types 2 and 960 use display mode 502, all others 501
        if (cachedText.contains("\n")) {
            if (payload.getType() == ChatMessage.NDG_CODE || payload.getType() == ChatMessage.SIP_LOCAL_CODE) {
                return emoji.formatText(cachedText.split("\n")[0], null, 502);
            }
            else {
                return emoji.formatText(cachedText.split("\n")[0], null, 501);
            }
        }
        else {
            if (payload.getType() == ChatMessage.NDG_CODE || payload.getType() == ChatMessage.SIP_LOCAL_CODE) {
                return emoji.formatText(cachedText, null, 502);
            }
            else {
                return emoji.formatText(cachedText, null, 501);
            }
        }
    }
    private boolean isSystemStatus() {
        // A null statusCode matches none of the three values, so it counts as not a system status.
        return "-1".equals(statusCode) || "-2".equals(statusCode) || "00".equals(statusCode);
    }
    /**
     * For outgoing messages, status -1, -2 or 00 picks one string and anything else picks another.
     * For incoming messages, group senders get their number prefixed, and other senders get a
     * plain received string. buildAudioText and buildVideoText follow the same four cases.
     */
    private String buildImageText() {
        textDirty = true;
        if (outgoing) {
            if (isSystemStatus()) {
                return appContext.getResources().getString(R.string.image_message);
            }
            else {
                return appContext.getResources().getString(R.string.message_sentImage);
            }
        } else {
            if (fromGroupMember) {
                return getSenderName() + appContext.getResources().getString(R.string.message_someoneSentImage);
            } else {
                return appContext.getResources().getString(R.string.message_receivedImage);
            }
        }
    }
    private String buildAudioText() {
        textDirty = true;
        if (outgoing) {
            if (isSystemStatus()) {
                return appContext.getResources().getString(R.string.audio_message);
            }
            else {
                return appContext.getResources().getString(R.string.message_sentAudio);
            }
        } else {
            if (fromGroupMember) {
                return getSenderName() + appContext.getResources().getString(R.string.message_someoneSentAudio);
            } else {
                return appContext.getResources().getString(R.string.message_receivedAudio);
            }
        }
    }
    private String buildVideoText() {
        textDirty = true;
        if (outgoing) {
            if (isSystemStatus()) {
                return appContext.getResources().getString(R.string.video_message);
            }
            else {
                return appContext.getResources().getString(R.string.message_sentVideo);
            }
        } else {
            if (fromGroupMember) {
                return getSenderName() + appContext.getResources().getString(R.string.message_someoneSentVideo);
            } else {
                return appContext.getResources().getString(R.string.message_receivedVideo);
            }
        }
    }
    /**
     * Image, audio and video codes get the fixed strings above, the MUC and GROUP codes go to
     * buildAttachmentText, and anything else returns the payload's own display text.
     */
    private String buildDefaultText() {
        switch (payload.getType()) {
            case ChatMessage.IMG_CODE:
            case ChatMessage.BROADCAST_IMG_CODE:
            case ChatMessage.IMG_LIST_CODE:
            case ChatMessage.IMG_LIST_FILE_CODE:
                return buildImageText();
            case ChatMessage.AUDIO_CODE:
            case ChatMessage.BROADCAST_AUDIO_CODE:
            case ChatMessage.AUDIO_LIST_CODE:
            case ChatMessage.AUDIO_LIST_FILE_CODE:
                return buildAudioText();
            case ChatMessage.VIDEO_CODE:
            case ChatMessage.BROADCAST_VIDEO_CODE:
            case ChatMessage.VIDEO_C_CODE:
            case ChatMessage.VIDEO_LIST_CODE:
            case ChatMessage.VIDEO_LIST_FILE_CODE:
                return buildVideoText();
            case ChatMessage.MUC_NEW_CHAT_CODE:
            case ChatMessage.MUC_NEW_JOIN_CODE:
            case ChatMessage.GROUP_ADD_CODE:
            case ChatMessage.GROUP_LEFT_CODE:
            case ChatMessage.GROUP_KICK_CODE:
            case ChatMessage.GROUP_CREATE_CODE:
            case ChatMessage.GROUP_NAME_CHANGED_CODE:
            case ChatMessage.GROUP_LOGO_CHANGED_CODE:
            case ChatMessage.MUC_CHANGE_ADMINS_CODE:
                    return buildAttachmentText(payload);
            default:
                // This is the only branch that clears textDirty.
                textDirty = false;
                return payload.getDisplayText();
        }
    }

    private String getSenderName() {
        return ContactManager.getInstance().getOrCreateContact(KryptoApplication.getInstance().getApplicationContext(), senderJid).getNumber();
    }

    public long getTimestamp() {
        // A set timestamp string wins and must be numeric, or Long.valueOf throws
        // NumberFormatException. Without one, the ConversationTime from getTimeLabel is used, and
        // without that the current time, so the value can change between calls.
        return timestamp != null ? Long.valueOf(timestamp): timeInfo != null ? timeInfo.getTimestamp() : System.currentTimeMillis();
    }

    public CharSequence getFormattedText(ChatContext chatContext) {
        // The cached text is reused while it is non-empty; the empty string set by refreshText
        // makes this rebuild it.
        if (Validator.isEmpty(text)) {
            text = buildText(chatContext);
        }
        return text;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setStatusCode(String status) {
        this.statusCode = status;
    }
    public String getChatJid() {
        return chatJid;
    }

    /**
     * Always rebuilds payload, even for empty content, but leaves cachedText and text alone; call
     * refreshText for the new content to show.
     */
    public void setContent(String content) {
        this.content = content;
        payload = new ChatMessage(true, content,null);
    }
    public String getSenderJid() {
        return senderJid;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }
    public String getStatusCode() {
        return statusCode;
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }
    public boolean isOutgoing() {
        return outgoing;
    }
    public boolean isFromGroupMember() {
        return this.fromGroupMember;
    }
    public boolean isTextDirty() {
        return textDirty;
    }
    public String getContent() {
        return content;
    }
    /**
     * Recomputes cachedText immediately and empties text, so the next getFormattedText formats the
     * new value.
     */
    public void refreshText() {
        cachedText = buildDefaultText();
        text = "";
    }
    public String getTimeLabel() {
        // Built once from the timestamp string; a later setTimestamp does not refresh the label.
        if (timeInfo == null) {
            timeInfo = new ConversationTime(timestamp);
        }
        return timeInfo.getSummary();
    }
    public boolean isAttachment() {
        // Lists the same MUC and GROUP codes as buildDefaultText except MUC_CHANGE_ADMINS_CODE,
        // which returns false here.
        switch (payload.getType()) {
            case ChatMessage.MUC_NEW_CHAT_CODE:
            case ChatMessage.MUC_NEW_JOIN_CODE:
            case ChatMessage.GROUP_ADD_CODE:
            case ChatMessage.GROUP_LEFT_CODE:
            case ChatMessage.GROUP_KICK_CODE:
            case ChatMessage.GROUP_CREATE_CODE:
            case ChatMessage.GROUP_NAME_CHANGED_CODE:
            case ChatMessage.GROUP_LOGO_CHANGED_CODE:
                return true;
            default:
                return false;
        }
    }

}
