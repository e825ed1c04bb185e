/*
 * Display model for one conversation row: a text message, a date separator, a media range or the
 * last-marker. The public constructor parses the raw message into a ChatMessage, takes the
 * delivery state from its type and keeps its display text along with a cached hash. The static
 * factories build separators and media objects that skip this parsing. getFormattedText formats
 * the text lazily and formats again only when the content hash has changed, and loadImage hands
 * the object to ViewRefreshTask on a new thread.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.ui.pro.ConversationTime;

/**
 * Dumb object
 *  - for display purpose
 */
public class ConversationContentObject {
    public static final int DIRECTION_INBOUND = 301;
    public static final int DIRECTION_OUTBOUND = 302;
    public static final int DIRECTION_PENDING = 303;
    /*view type*/
    public static final int VIEW_DATE_SEPARATOR = 400;
    public static final int VIEW_AUDIO = 401;
    public static final int VIEW_TEXT = 402;
    public static final int VIEW_MEDIA = 403;
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_PENDING = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_DELIVERED = 2;
    public static final int MODE_COPY_RANGE = 801;
    /**
     * Indexed by statusIndex: 0 is pending, 1 sent and 2 delivered, matching the STATE_ constants.
     */
    private static final String[] statusLabels = {"Pending", "Sent", "Delivered"};
    public String msgId = null;
    public String remoteJid = null;
    private int direction = ConversationContentObject.DIRECTION_INBOUND;
    private int viewType = ConversationContentObject.VIEW_AUDIO;
    int deliveryState = 0;
    private String senderJid = "";
    private String realJid = "";
    private String fromMeFlag = "";
    private String statusCode = ""; //00 pending 01 sent 02 delivered
    private String data = "";
    private String timestamp = "";
    private String messageType = "";
    public boolean fromMe = false;
    private int rangeStart = 0;
    private int rangeEnd = 0;
    private int copyMode = 0;
    private String content = "";
    private int contentHash = 0;
    private CharSequence formattedText = null;
    private int formattedHash = 0;
    /**
     * -99 marks a status that parseStatus did not recognise or never ran for; getStatusLabel then
     * returns an empty label.
     */
    private int statusIndex = -99;
    private AppPreferences appCache = null;
    private ConversationTime owner = null;
    private ChatMessage cipherSession = null;

    private ConversationContentObject(){

    }

    public ConversationContentObject(Context context, String remoteId, String sjid, String mid, String senderRealJid, String fromMe,
                                     String status, String msg, String timestamp, String type, ConversationTime owner) {
        viewType = ConversationContentObject.VIEW_TEXT;
        // Sender ids that MucHelper.isMucJid accepts mark the row DIRECTION_PENDING; all others
        // are inbound.
        if (MucHelper.isMucJid(sjid))
            direction = ConversationContentObject.DIRECTION_PENDING;
        else
            direction = ConversationContentObject.DIRECTION_INBOUND;

        // appCache must be set before initSession, which reads the read status from it.
        appCache = AppPreferences.initInstance(context);
        remoteJid = remoteId;
        senderJid = sjid;
        msgId = mid;
        realJid = senderRealJid;
        fromMeFlag = fromMe;
        // Only the exact string "1" sets fromMe; null or any other value leaves it false.
        if (fromMe != null && fromMe.equals("1"))
            this.fromMe = true;
        statusCode = status;
        parseStatus();
        data = msg;
        this.timestamp = timestamp;
        messageType = type;
        this.owner = owner;
        // Runs last so that data is already stored; it also overwrites deliveryState and content.
        cipherSession = initSession(this.data);
    }


    public static ConversationContentObject createLastMarker() {
        ConversationContentObject marker = new ConversationContentObject();
        // Built by the private constructor, so the marker has no session, empty content and
        // statusIndex -99.
        marker.msgId = "LM";
        marker.direction = ConversationContentObject.DIRECTION_INBOUND;
        marker.viewType = ConversationContentObject.VIEW_DATE_SEPARATOR;
        return marker;
    }

    public static ConversationContentObject createFromMessage(Context cx, String senderJid,
                                                              String msgId, String fromMeStr, String statusCode, String data, String timestampt, ConversationTime owner) {
        return new ConversationContentObject(cx, null, senderJid, msgId, null, fromMeStr, statusCode, data, timestampt, null, owner);
    }

    public static ConversationContentObject createDateSeparator(ConversationTime lastTime) {
        ConversationContentObject marker = new ConversationContentObject();
        // The separator's content is the date, so getFormattedText renders the date string.
        marker.updateHash(lastTime.date);
        marker.direction = ConversationContentObject.DIRECTION_INBOUND;
        marker.viewType = ConversationContentObject.VIEW_DATE_SEPARATOR;
        marker.deliveryState = ConversationContentObject.DIRECTION_INBOUND;
        // The current time in milliseconds keeps separator ids for the same date distinct, unless
        // two are created within the same millisecond.
        marker.msgId = "DATE:" + System.currentTimeMillis() + ":" + lastTime.date;
        return marker;
    }

    public static ConversationContentObject createMedia(String msgId, String remoteId, int rangeStart, int rangeEnd, String cached) {
        ConversationContentObject media = new ConversationContentObject();
        media.msgId = msgId;
        media.direction = ConversationContentObject.DIRECTION_INBOUND;
        media.viewType = ConversationContentObject.VIEW_MEDIA;
        media.rangeStart = rangeStart;
        media.rangeEnd = rangeEnd;
        // copyRangeFrom copies only from objects that carry this mode.
        media.copyMode = MODE_COPY_RANGE;
        return media;
    }

    private ChatMessage initSession(String data) {
        ChatMessage session = new ChatMessage(true, data, appCache.getReadStatus());
        // The session type becomes deliveryState, which ViewRefreshTask checks to decide whether
        // to prepare media.
        deliveryState = session.getType();
        updateHash(session.getDisplayText());
        return session;
    }

    private void updateHash(String hash) {
        content = hash;
        // The hash is cached so that getFormattedText can detect changed content without comparing
        // strings.
        contentHash = content.hashCode();
    }

    private void parseStatus() {
        try {
            if (statusCode != null) {
                // Both "00" and "-1" count as pending; a null or unknown code leaves statusIndex
                // unchanged.
                if (statusCode.equals("00") || statusCode.equals("-1"))
                    statusIndex = ConversationContentObject.STATE_PENDING;
                else if (statusCode.equals("01"))
                    statusIndex = ConversationContentObject.STATE_SENT;
                else if (statusCode.equals("02"))
                    statusIndex = ConversationContentObject.STATE_DELIVERED;
            }
        } catch (Exception ex) {
        }
    }

    final void prepareMedia() {
    }

    public CharSequence getFormattedText(ChatContext formatter) {
        if (formatter != null) {
            // Formats on first use, and again whenever the content hash differs from the hash last
            // formatted. A null formatter just returns the cached value, which is null if nothing
            // has been formatted yet.
            if (formattedText == null) {
                formattedHash = getContentText().hashCode();
                formattedText = formatter.format(getContentText());
            } else if (formattedHash != contentHash) {
                formattedHash = getContentText().hashCode();
                formattedText = formatter.format(getContentText());
            }
        }
        return formattedText;
    }

    public void setStatusIndex(int index) {
        statusIndex = index;
    }

    private String getContentText() {
        return content;
    }

    /**
     * Refreshes the image view from a new Thread
     *
     * @param activity
     * @param imageView
     */


    public void loadImage(Activity activity, ImageView imageView) {
        ViewRefreshTask loader = new ViewRefreshTask(this, activity, imageView);
        new Thread(loader).start();
    }

    public void copyRangeFrom(ConversationContentObject otherObject) {
        // Copies the range only when the source was built with MODE_COPY_RANGE; otherwise this
        // object is left unchanged.
        switch (otherObject.copyMode) {
            case MODE_COPY_RANGE:
                this.rangeStart = otherObject.rangeStart;
                this.rangeEnd = otherObject.rangeEnd;
                break;
        }
    }

    public int getDirection() { return direction; }
    public int getViewType() { return viewType; }
    public int getDeliveryState() { return deliveryState; }
    public String getSenderJid() { return senderJid; }
    public String getMsgId() { return msgId; }
    public String getFromMeFlag() { return fromMeFlag; }
    public String getStatusCode() { return statusCode; }
    public String getData() { return data; }
    public String getTimestamp() { return timestamp; }

    public String getStatusLabel() {
        String label = "";
        // Any statusIndex other than the three states, including -99, yields an empty string.
        switch (statusIndex) {
            case STATE_PENDING:
                label = statusLabels[0];
                break;
            case STATE_SENT:
                label = statusLabels[1];
                break;
            case STATE_DELIVERED:
                label = statusLabels[2];
                break;
        }
        return label;
    }

    @Override
    public String toString() {
        return "[ConversationContentObject:"
                + senderJid + ":"
                + msgId + ":"
                + remoteJid + ":"
                + content + ":"
                + direction + ":"
                + viewType + ":"
                + deliveryState
                + "]";
    }

}
