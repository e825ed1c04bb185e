/*
 * Builds notification text and titles for one private-chat message, and NoticeHolder stores it as
 * JSON. The full constructor stamps an id and records the sender and message. It also copies
 * eleven localized fragments into fields serialized under dpm_ keys, so a notice restored through
 * the empty constructor keeps the strings captured at creation. getMessageText and getTitle each
 * pick a fragment by the message's type code. getRoomName and getSenderName both return the
 * sender's display name, and getRoomJid returns null.
 */
package com.rensario.encchat.notification;

import com.google.gson.annotations.SerializedName;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.emoji.ChatContext;

public class PrivateMessageNotice implements Notice {

    @SerializedName("id")
    private String notificationId = null;
    @SerializedName("senderJid")
    private String senderJid;
    @SerializedName("isXMPP")
    private boolean xmppFlag;
    @SerializedName("displayName")
    private String senderName;
    @SerializedName("jcMsg")
    private ChatMessage message;
    @SerializedName("messageMode")
    private int messageMode;
    @SerializedName("notiTime")
    private long notiTime;
    @SerializedName("msgId")
    private String messageId;

    @SerializedName("dpm_nudge")
    private String nudgeText = "";
    @SerializedName("dpm_img")
    private String imgText = "";
    @SerializedName("dpm_audio")
    private String audioText = "";
    @SerializedName("dpm_video")
    private String videoText = "";
    @SerializedName("dpm_sticker")
    private String stickerText = "";
    @SerializedName("dpm_gift")
    private String giftText = "";
    @SerializedName("dpm_vcf")
    private String vcfText = "";
    @SerializedName("dpm_loc")
    private String locText = "";
    @SerializedName("dpm_req")
    private String reqText = "";
    @SerializedName("dpm_app")
    private String appText = "";
    @SerializedName("dpm_message")
    private String messageText = "";

    /**
     * Gson uses this on restore: the field initializers run first, then the JSON values replace
     * them.
     */
    public PrivateMessageNotice() {
    }

    public PrivateMessageNotice(String senderJid, String senderName, ChatMessage message, long notiTime, boolean isXmpp, String messageId, int messageMode) {
        // getType() is 10, so an id is 10_ followed by the creation time in milliseconds.
        notificationId = getType() + "_" + System.currentTimeMillis();
        this.senderJid = senderJid;
        this.senderName = senderName;
        this.message = message;
        this.notiTime = notiTime;
        // Stored inverted: an isXmpp of true stores false, so shouldNotify returns false for that
        // notice, and an isXmpp of false makes it return true.
        this.xmppFlag = !isXmpp;
        this.messageId = messageId;
        this.messageMode = messageMode;


        nudgeText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_nudge);
        imgText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_img);
        audioText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_audio);
        videoText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_video);
        stickerText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_sticker);
        giftText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_gift);
        vcfText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_vcf);
        locText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_loc);
        reqText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_req);
        appText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_app);
        // messageText is read only by getTitle, for text messages; getMessageText shows the text
        // itself.
        messageText = KryptoApplication.getInstance().getResources().getString(R.string.message_dpm_message);


    }

    public int getType() {
        return TYPE_PRIVATE;
    }


    /**
     * Returns null when there is no message or when its type is unlisted. With hasSenderPrefix,
     * each media phrase is the sender name, a space and the fragment; without it, only the
     * fragment remains.
     */
    public String getMessageText(ChatContext chatContext, boolean hasSenderPrefix) {
        String text = null;
        if (message != null) {
            switch (message.getType()) {
                case ChatMessage.TEXT_CODE:
                // BRO_CODE and the BROADCAST_ media codes share the phrases of their plain
                // counterparts.
                case ChatMessage.BRO_CODE:
                    // Only the first line is kept. Example: sender Bob, text "a\nb" gives "Bob: a"
                    // with the prefix and "a" without it.
                    text = hasSenderPrefix ? (message.getDisplayText().contains("\n") ? senderName + ": " + message.getDisplayText().split("\n")[0] : senderName + ": " + message.getDisplayText()) : (message.getDisplayText().contains("\n") ? message.getDisplayText().split("\n")[0] : message.getDisplayText());
                    break;
                case ChatMessage.NDG_CODE:
                    text = hasSenderPrefix ? (senderName + " " + nudgeText) : nudgeText;
                    break;
                case ChatMessage.IMG_CODE:
                case ChatMessage.BROADCAST_IMG_CODE:
                    text = hasSenderPrefix ? (senderName + " " + imgText) : imgText;
                    break;

                case ChatMessage.SKETCH_CODE:
                    text = hasSenderPrefix ? (senderName + " " + stickerText) : stickerText;
                    break;
                case ChatMessage.LOCATION_CODE:
                    text = hasSenderPrefix ? (senderName + " " + locText) : locText;
                    break;


                case ChatMessage.AUDIO_CODE:
                case ChatMessage.BROADCAST_AUDIO_CODE:
                    text = hasSenderPrefix ? (senderName + " " + audioText) : audioText;
                    break;
                case ChatMessage.VIDEO_CODE:
                case ChatMessage.BROADCAST_VIDEO_CODE:
                    text = hasSenderPrefix ? (senderName + " " + videoText) : videoText;
                    break;
                case ChatMessage.IDEN_XCHANGE_ADD_CODE:
                    text = hasSenderPrefix ? (senderName + " " + reqText) : reqText;
                    break;
                case ChatMessage.IDEN_XCHANGE_APPROVE_CODE:
                    text = hasSenderPrefix ? (senderName + " " + appText) : appText;
                    break;
                case ChatMessage.VCARD_CODE:
                case ChatMessage.OFFICIAL_ACCOUNT_RCM_CODE:
                    text = hasSenderPrefix ? (senderName + " " + vcfText) : vcfText;
                    break;
                case ChatMessage.GIFT_RECEIPT_CODE:
                    text = hasSenderPrefix ? (senderName + " " + giftText) : giftText;
                    break;

                // no notification text for other message types
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * Returns the raw message content and ignores the flag. It returns null when there is no
     * message, and any exception from getContent is logged and also gives null.
     */
    public String getDisplayMessage(boolean b) {
        try {
            if (message != null)
                return message.getContent();
        } catch (Exception e) {
            AppLogger.logError("Notice_ntObj", "getDisplayMessage:e:" + e);
        }
        return null;
    }

    public int getMessageMode() {
        return messageMode;
    }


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
        return xmppFlag;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderName() {
        return senderName;
    }

    @Override
    public String getTitle() {

        // Returns null when senderName is null, even if a message exists. Otherwise a listed type
        // gives the sender, a space and a fragment. No message, or an unlisted type, falls back to
        // new_msgs_from directly followed by the name.
        if (senderName != null) {
            if (message != null) {
                switch (message.getType()) {
                    case ChatMessage.TEXT_CODE:
                    case ChatMessage.BRO_CODE:
                        return senderName + " " + messageText;
                    case ChatMessage.NDG_CODE:
                        return senderName + " " + nudgeText;
                    case ChatMessage.IMG_CODE:
                    case ChatMessage.BROADCAST_IMG_CODE:
                        return senderName + " " + imgText;
                    case ChatMessage.SKETCH_CODE:
                        return senderName + " " + stickerText;
                    case ChatMessage.LOCATION_CODE:
                        return senderName + " " + locText;
                    case ChatMessage.AUDIO_CODE:
                    case ChatMessage.BROADCAST_AUDIO_CODE:
                        return senderName + " " + audioText;
                    case ChatMessage.VIDEO_CODE:
                    case ChatMessage.BROADCAST_VIDEO_CODE:
                        return senderName + " " + videoText;
                    case ChatMessage.IDEN_XCHANGE_ADD_CODE:
                        return senderName + " " + reqText;
                    case ChatMessage.IDEN_XCHANGE_APPROVE_CODE:
                        return senderName + " " + appText;
                    case ChatMessage.VCARD_CODE:
                    case ChatMessage.OFFICIAL_ACCOUNT_RCM_CODE:
                        return senderName + " " + vcfText;
                    case ChatMessage.GIFT_RECEIPT_CODE:
                        return senderName + " " + giftText;
                    default:
                        break;
                }
            }
            return KryptoApplication.getInstance().getResources().getString(R.string.new_msgs_from) + senderName;
        }
        return null;
    }

    /**
     * Same value as getSenderJid.
     */
    public String getSender() {
        return senderJid;
    }

    @Override
    public String getRoomName() {
        // The sender's name stands in for a room name in private chats.
        return senderName;
    }

    @Override
    public String getSenderJid() {
        return senderJid;
    }

    @Override
    public String getRoomJid() {
        // Always null, which is why NoticeHolder files every private notice under 10_null.
        return null;
    }
}
