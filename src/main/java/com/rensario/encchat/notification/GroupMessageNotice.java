/*
 * Builds notification text and titles for one group-chat message, and NoticeHolder stores it as
 * JSON. The full constructor stamps an id and records the sender, room and message. It also copies
 * localized fragments from the application resources into fields that Gson serializes, so a notice
 * restored through the empty constructor renders with the strings captured when it was created.
 * getMessageText picks a phrase by the message's type code, and getTitle names the room.
 */
package com.rensario.encchat.notification;

import com.google.gson.annotations.SerializedName;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.emoji.ChatContext;

public class GroupMessageNotice implements Notice {

    /**
     * Set only by the full constructor or by an id value in restored JSON.
     */
    @SerializedName("id")
    private String notificationId = null;
    @SerializedName("senderJid")
    private String senderJid;
    @SerializedName("displayName")
    private String senderName;
    @SerializedName("jcMsg")
    private ChatMessage message;
    @SerializedName("messageMode")
    private int messageMode;
    @SerializedName("notiTime")
    private long notiTime;
    @SerializedName("mucJid")
    private String roomJid;
    @SerializedName("mucName")
    private String roomName;
    @SerializedName("msgId")
    private String messageId;
    @SerializedName("isFromGCM")
    private boolean fromGcm = false;
    @SerializedName("myJid")
    private String myJid;
    /**
     * Empty until the full constructor or restored JSON fills them; with them empty, the media and
     * nudge phrases shrink to the bare sender name.
     */
    @SerializedName("dpm_muc_nudge")
    private String nudgeText = "";
    @SerializedName("dpm_muc_img")
    private String imgText = "";
    @SerializedName("dpm_muc_audio")
    private String audioText = "";
    @SerializedName("dpm_muc_video")
    private String videoText = "";
    @SerializedName("dpm_muc_sticker")
    private String stickerText = "";
    @SerializedName("dpm_muc_vcf")
    private String vcfText = "";
    @SerializedName("dpm_muc_loc")
    private String locText = "";

    /**
     * Gson uses this when NoticeHolder restores a notice: the field initializers run first, then
     * the JSON values replace them.
     */
    public GroupMessageNotice() {
    }

    public GroupMessageNotice(String senderJid, String senderName, ChatMessage message, long notiTime, String roomJid, String roomName, boolean fromGcm, String messageId, String myJid, int messageMode) {
        // getType() is 20 here, so an id is 20_ followed by the creation time in milliseconds. Two
        // notices made in the same millisecond get the same id, and NoticeHolder keeps only the
        // first of them.
        notificationId = getType() + "_" + System.currentTimeMillis();
        this.senderJid = senderJid;
        this.senderName = senderName;
        this.message = message;
        this.notiTime = notiTime;
        this.roomJid = roomJid;
        this.roomName = roomName;
        this.messageId = messageId;
        this.fromGcm = fromGcm;
        this.myJid = myJid;
        this.messageMode = messageMode;

        // Resolved once, through the application instance, which must already exist.
        nudgeText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_muc_nudge);
        imgText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_muc_img);
        audioText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_muc_audio);
        videoText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_muc_video);
        stickerText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_muc_sticker);
        vcfText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_muc_vcf);
        locText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_muc_loc);
    }

    public int getType() {
        return TYPE_GROUP;
    }

    /**
     * Returns null when there is no message or when its type has no case. withAuthor adds the room
     * name to the text, image, audio, video, invite, leave and removal phrases; the nudge,
     * location, contact card and sticker phrases ignore it.
     */
    public String getMessageText(ChatContext chatContext, boolean withAuthor) {
        String text = null;
        if (message != null) {
            switch (message.getType()) {
                case ChatMessage.TEXT_CODE:
                    // Only the first line of multi-line text is shown. Example: room Team, sender
                    // Ann, text "hi\nthere" gives "Team @ Ann: hi" with withAuthor and "Ann: hi"
                    // without it.
                    text = withAuthor ? (message.getDisplayText().contains("\n") ? roomName + " @ " + senderName + ": " + message.getDisplayText().split("\n")[0] : roomName + " @ " + senderName + ": " + message.getDisplayText()) : (message.getDisplayText().contains("\n") ? senderName + ": " + message.getDisplayText().split("\n")[0] : senderName + ": " + message.getDisplayText());
                    break;
                case ChatMessage.NDG_CODE:
                    // The fragment is appended directly, with no space after the sender name.
                    text = senderName + nudgeText;
                    break;
                case ChatMessage.IMG_CODE:
                    text = withAuthor ? roomName + ": " + senderName + imgText : senderName + imgText;
                    break;
                case ChatMessage.LOCATION_CODE:
                    text = senderName + locText;
                    break;
                case ChatMessage.VCARD_CODE:
                // OFFICIAL_ACCOUNT_RCM_CODE messages share the contact card phrase.
                case ChatMessage.OFFICIAL_ACCOUNT_RCM_CODE:
                    text = senderName + vcfText;
                    break;
                case ChatMessage.AUDIO_CODE:
                    text = withAuthor ? roomName + ": " + senderName + audioText : senderName + audioText;
                    break;
                case ChatMessage.VIDEO_CODE:
                    text = withAuthor ? roomName + ": " + senderName + videoText : senderName + videoText;
                    break;
                case ChatMessage.SKETCH_CODE:
                    text = senderName + stickerText;
                    break;
                case ChatMessage.MUC_NEW_CHAT_CODE:
                case ChatMessage.GROUP_ADD_CODE:
                case ChatMessage.GROUP_CREATE_CODE:
                    // New chat, add and create share one phrase. With withAuthor the room name
                    // ends it; without it a shorter invite phrase without the room is used.
                    text = withAuthor ? senderName + KryptoApplication.getInstance().getResources().getString(R.string.chat_invite_you_join) + roomName : senderName + KryptoApplication.getInstance().getResources().getString(R.string.chat_invite_join);
                    break;
                // When senderJid is null or equals myJid, control falls into the kick case. There
                // the first condition of the ternary is already false, so the phrases addressed to
                // the user are chosen whatever occupants holds.
                case ChatMessage.GROUP_LEFT_CODE:
                    // someone else has left the group
                    if (message.senderJid != null && !(message.senderJid.equals(myJid))) {
                        text = withAuthor ? senderName + KryptoApplication.getInstance().getResources().getString(R.string.message_hasleft) + " " + roomName : senderName + KryptoApplication.getInstance().getResources().getString(R.string.message_hasleft);
                        break;
                    }
                    // falls through
                case ChatMessage.GROUP_KICK_CODE:
                    // a member was removed by someone else, otherwise you were removed
                    text = message.senderJid != null && !message.senderJid.equals(myJid) && !message.occupants.equals(myJid)
                            ? (withAuthor ? senderName + KryptoApplication.getInstance().getResources().getString(R.string.message_wereRemovedFrom) + roomName : senderName + KryptoApplication.getInstance().getResources().getString(R.string.message_wasRemoved))
                            : (withAuthor ? KryptoApplication.getInstance().getResources().getString(R.string.message_removefrom) + roomName : KryptoApplication.getInstance().getResources().getString(R.string.message_youRemoved));
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * Always null for group notices; group text comes only from getMessageText.
     */
    public String getDisplayMessage(boolean b) {
        return null;
    }

    public int getMessageMode() {
        return messageMode;
    }

    /**
     * 0 when no message is attached.
     */
    public int getMessageCode() {
        if (message != null)
            return message.getType();

        return 0;

    }

    public long getNotiTime() {
        return notiTime;
    }

    public String getNotificationId() {
        return notificationId;
    }

    @Override
    public boolean shouldNotify() {
        // Notices from the empty constructor default fromGcm to false, so they notify unless the
        // restored JSON says otherwise.
        return !fromGcm;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns the room name, not senderName, so it matches getRoomName.
     */
    public String getSenderName() {
        return roomName;
    }

    public String getTitle() {
        // Tries the roomName field first, then the message's own roomName, each prefixed with the
        // new_msg_at string; with neither, it returns the generic new-message title.
        return roomName != null ? (KryptoApplication.getInstance().getResources().getString(R.string.new_msg_at) + roomName) : (message.roomName != null ? (KryptoApplication.getInstance().getResources().getString(R.string.new_msg_at) + message.roomName) : KryptoApplication.getInstance().getResources().getString(R.string.new_msg_caps));
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSenderJid() {
        return senderJid;
    }

    public String getRoomJid() {
        return roomJid;
    }
}
