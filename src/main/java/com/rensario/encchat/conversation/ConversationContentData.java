/*
 * Holds the state of one conversation row: the parsed ChatMessage, its direction, delivery status,
 * media transfer progress, call outcome and cached display text. Each constructor resets every
 * field to a default, copies its arguments, then derives flags through the parse methods, ending
 * with processTypeAndMsgType. That step must run last because it reads fromDb and may rewrite
 * msgId and formattedTime. Afterwards setStatus re-parses the status, and updateMedia and the mark
 * methods move the transfer state. startTimingIfFirst, consumeCount and isTimedOut share the
 * timing fields for a 5-second timeout check.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.SystemMessageFormatter;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.ui.pro.ConversationTime;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import app.chat.GroupConversation;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationContentData {
    /**
     * Results of getCallStatusCode, derived from the message's SIP status.
     */
    public static final int CALL_CANCELLED = 504;
    public static final int CALL_FAILED = 503;
    public static final int CALL_MISSED = 501;
    public static final int CALL_SUCCESS = 502;
    /**
     * Labels indexed 0 to 3 by parseStatus, so the chat_msg resource needs at least four entries;
     * it is read once when the class loads.
     */
    public static final String[] CHAT_MESSAGES;
    /**
     * STATUS_FAILED equals the statusCode parseStatus sets for "-2"; STATUS_UNKNOWN is the
     * unresolved value of callStatusCode.
     */
    public static final int STATUS_FAILED = -2;
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final String TAG = "ConversationContentData";
    /**
     * Stays -1 until getCallStatusCode resolves it, then holds one of the CALL_ codes.
     */
    private int callStatusCode;
    public String content;
    public int bytesDone;
    public int bytesTotal;
    /**
     * Group passed to SystemMessageFormatter; null until bindMessage is given a group.
     */
    private GroupConversation mediaCache;
    private boolean bound;
    private boolean fromDb;
    private String displayName;
    private String displayMsg;
    private boolean fromMe;
    /**
     * System text produced by bindMessage or renderInto; null before either runs.
     */
    private CharSequence renderedText;
    public CharSequence formattedText;
    public String formattedTime;
    private ConversationTime mediaInfo;
    private boolean loaded;
    /**
     * Progress key of the last changed updateMedia call, used to detect repeated updates.
     */
    private String lastUpdateKey;
    public ChatMessage message;
    public String mediaKey;
    private boolean mediaPending;
    public String msgId;
    private int mucStatus;
    public String msgType;
    /**
     * outgoing, received and system are set from type "0", "1" and "2"; at most one is true, and
     * all stay false for any other type.
     */
    private boolean outgoing;
    private boolean received;
    private boolean retryable;
    public boolean selected;
    public String senderJid;
    private boolean sentBySms;
    private boolean system;
    public String status;
    /**
     * 0 to 4 for the known delivery codes and -2 after failure; see parseStatus.
     */
    private int statusCode;
    private String statusText;
    public String timeStamp;
    public String type;
    /**
     * Number of consumeCount calls; startTimingIfFirst starts the timer only while this is 0.
     */
    private int timesCounted;
    /**
     * Time of the last timing start or progress update, -1 until set; isTimedOut ignores negative
     * values.
     */
    private long timerStart;
    private boolean timing;
    /**
     * Transfer state code; 30 to 33 and 40 to 42 count as active in isTransferActive.
     */
    public int transferStatus;
    /**
     * -1 after a reset, 0 while a transfer is active, otherwise the last total given to
     * updateMedia.
     */
    public long transferredBytes;
    public boolean waiting;
    public long waitStartTime;
    public String data;
    public String realJid;
    public String recordId;
    public String fromMeValue;
    public boolean read;

    static {
        CHAT_MESSAGES = KryptoApplication.getInstance().getResources().getStringArray(R.array.chat_msg);
    }

    /**
     * Builds a row from a live message. With isOutgoing the row is outgoing (type "0") and its status
     * is parsed. Otherwise it is received (type "1"), its status is left unparsed, and
     * processTypeAndMsgType replaces msgId with formattedTime.
     */
    public ConversationContentData(String msgId, ChatMessage message, String formattedTime, String senderJid, String status, boolean isFromMe, boolean isFromDb, boolean isOutgoing, String mediaKey, boolean isSentBySms) {
        selected = false;
        fromMe = true;
        statusText = "";
        statusCode = 0;
        fromDb = false;
        formattedText = null;
        mediaInfo = null;
        outgoing = false;
        received = false;
        system = false;
        transferredBytes = -1L;
        mediaPending = false;
        bytesDone = 0;
        bytesTotal = 0;
        displayName = null;
        transferStatus = 0;
        lastUpdateKey = null;
        retryable = false;
        sentBySms = false;
        mucStatus = 0;
        waitStartTime = -1L;
        waiting = false;
        callStatusCode = -1;
        displayMsg = null;
        timerStart = -1L;
        timing = false;
        timesCounted = 0;
        bound = false;
        renderedText = null;
        loaded = false;
        read = false;
        this.msgId = msgId;
        this.message = message;
        this.formattedTime = formattedTime;
        this.senderJid = senderJid;
        this.status = status;
        // This constructor skips parseData, parseFromMe and parseTimeStamp. So fromMe comes
        // straight from the flag, retryable can only be set by parseStatus, and mediaInfo stays
        // null.
        fromDb = isFromDb;
        fromMe = isFromMe;
        this.mediaKey = mediaKey;
        sentBySms = isSentBySms;
        if (isOutgoing) {
            type = "0";
            parseStatus();
        } else {
            type = "1";
        }
        processTypeAndMsgType();
    }

    /**
     * Builds a row from a type and message type alone, with an empty ChatMessage and empty ids.
     * Because data, fromMeValue and timeStamp stay null, parseData leaves the message alone and
     * fromMe ends false. parseStatus on the empty status changes nothing.
     */
    public ConversationContentData(String type, String msgType, String formattedTime) {
        selected = false;
        fromMe = true;
        statusText = "";
        statusCode = 0;
        fromDb = false;
        formattedText = null;
        mediaInfo = null;
        outgoing = false;
        received = false;
        system = false;
        transferredBytes = -1L;
        mediaPending = false;
        bytesDone = 0;
        bytesTotal = 0;
        displayName = null;
        transferStatus = 0;
        lastUpdateKey = null;
        retryable = false;
        sentBySms = false;
        mucStatus = 0;
        waitStartTime = -1L;
        waiting = false;
        callStatusCode = -1;
        displayMsg = null;
        timerStart = -1L;
        timing = false;
        timesCounted = 0;
        bound = false;
        renderedText = null;
        loaded = false;
        read = false;
        this.type = type;
        this.msgType = msgType;
        this.formattedTime = formattedTime;
        msgId = "";
        message = new ChatMessage();
        senderJid = "";
        status = "";
        mediaKey = "";
        parseData();
        parseFromMe();
        parseStatus();
        parseTimeStamp();
        processTypeAndMsgType();
    }

    /**
     * Builds a row from stored column values; data is parsed into a fresh ChatMessage, and a
     * fromMeValue of "1" marks the user's own message.
     */
    public ConversationContentData(String msgId, String type, String formattedTime, String recordId, String senderJid, String fromMeValue, String status, 
            String data, String timeStamp, String msgType, String realJid, boolean isFromDb, String mediaKey, boolean isSentBySms) {
        selected = false;
        fromMe = true;
        statusText = "";
        statusCode = 0;
        fromDb = false;
        formattedText = null;
        mediaInfo = null;
        outgoing = false;
        received = false;
        system = false;
        transferredBytes = -1L;
        mediaPending = false;
        bytesDone = 0;
        bytesTotal = 0;
        displayName = null;
        transferStatus = 0;
        lastUpdateKey = null;
        retryable = false;
        sentBySms = false;
        mucStatus = 0;
        waitStartTime = -1L;
        waiting = false;
        callStatusCode = -1;
        displayMsg = null;
        timerStart = -1L;
        timing = false;
        timesCounted = 0;
        bound = false;
        renderedText = null;
        loaded = false;
        read = false;
        this.msgId = msgId;
        this.type = type;
        this.formattedTime = formattedTime;
        this.recordId = recordId;
        this.senderJid = senderJid;
        this.fromMeValue = fromMeValue;
        this.status = status;
        this.data = data;
        this.timeStamp = timeStamp;
        this.msgType = msgType;
        this.realJid = realJid;
        fromDb = isFromDb;
        this.mediaKey = mediaKey;
        sentBySms = isSentBySms;
        // parseStatus runs after parseData, so a "-2" status makes the row retryable even for
        // types parseData cleared it for.
        parseData();
        parseFromMe();
        parseStatus();
        parseTimeStamp();
        processTypeAndMsgType();
    }

    /**
     * Parses the stored data string into a new ChatMessage. List and file media types start
     * retryable and every other type does not. A null data keeps the existing message and flag.
     */
    private void parseData() {
        if (data != null) {
            message = new ChatMessage(true, data, null);
            switch (message.type) {
                case ChatMessage.IMG_LIST_FILE_CODE:
                case ChatMessage.AUDIO_LIST_FILE_CODE:
                case ChatMessage.VIDEO_C_FILE_CODE:
                case ChatMessage.VIDEO_LIST_FILE_CODE:
                    retryable = true;
                    break;
                default:
                    retryable = false;
                    break;
            }
        }
    }

    private void parseFromMe() {
        if (fromMeValue != null && fromMeValue.equals("1")) {
            fromMe = true;
        } else {
            fromMe = false;
        }
    }

    /**
     * Maps status strings to statusCode and a label. "-2" becomes -2 and retryable with no label,
     * and "00" and "-1" both become 0. "01" to "03" map to 1 to 3 with their labels, and "05"
     * becomes 4 with no label. Null or any other string, such as "04", keeps the previous code,
     * label and retryable flag.
     */
    private void parseStatus() {
        if (status != null) {
            if (status.equals("-2")) {
                statusCode = -2;
                statusText = "";
                retryable = true;
            } else {
                if (status.equals("00") || status.equals("-1")) {
                    statusCode = 0;
                    statusText = CHAT_MESSAGES[0];
                    return;
                }
                if (status.equals("01")) {
                    statusCode = 1;
                    statusText = CHAT_MESSAGES[1];
                    return;
                }
                if (status.equals("02")) {
                    statusCode = 2;
                    statusText = CHAT_MESSAGES[2];
                    return;
                }
                if (status.equals("03")) {
                    statusCode = 3;
                    statusText = CHAT_MESSAGES[3];
                    return;
                }
                if (status.equals("05")) {
                    statusCode = 4;
                    statusText = "";
                    return;
                }
            }
        }
    }

    private void parseTimeStamp() {
        // timeStamp may be null here, as in the type-only constructor.
        mediaInfo = new ConversationTime(timeStamp);
    }

    private void processTypeAndMsgType() {
        AppLogger.logInfo("ConversationContentData", (new StringBuilder()).append("processTypeAndMsgType:type:").append(type).toString());
        // For a received row (type "1"), msgId takes the unformatted time. A row not loaded from
        // the database then has formattedTime rewritten as a medium date. Rows from the database
        // keep formattedTime as given.
        if (type != null) {
            if (type.equals("0")) {
                outgoing = true;
                system = false;
                received = false;
            } else if (type.equals("1")) {
                outgoing = false;
                system = false;
                received = true;
                msgId = formattedTime;
                if (!fromDb) {
                    formattedTime = TimeStampFormatter.getInstance().dateTimeToMediumDate(formattedTime);
                }
            } else if (type.equals("2")) {
                outgoing = false;
                system = true;
                received = false;
            }
        }
        // Compares the string "310" with msgType, so a null or other msgType leaves the encryption
        // flag unchanged.
        if (message != null && String.valueOf(310).equals(msgType)) {
            message.isEncrypted = true;
        }
    }

    private CharSequence buildText() {
        // mediaCache is null until bindMessage has received a group.
        String displayText = SystemMessageFormatter.getInstance(KryptoApplication.getInstance()).getMessageText(realJid, message, mediaCache);
        return new ContactNameFormatter(KryptoApplication.getInstance()).format(displayText);
    }

    // ---- public methods ----

    public String getDisplayName() {
        // Falls back to the message's refId on first use; updateMedia later overwrites it with the
        // transfer name.
        if (displayName == null) {
            displayName = message.refId;
        }
        return displayName;
    }

    public void startWaiting() {
        // Does not set waitStartTime; callers use setWaitStartTime, and stopWaiting resets it to
        // -1.
        waiting = true;
    }

    public void stopWaiting() {
        waiting = false;
        waitStartTime = -1L;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public long getWaitStartTime() {
        return waitStartTime;
    }

    public boolean isBound() {
        return bound;
    }

    public CharSequence getRenderedText() {
        return renderedText;
    }

    public String getDisplayMsg() {
        // Cached only once a value is found. An unrecognised SIP status leaves displayMsg null, so
        // the lookup repeats on the next call. A null message or sipStatus throws inside the try;
        // the exception is logged and null is returned.
        if (displayMsg == null) {
            try {
                ChatMessage msg = getMessage();
                if (msg.sipStatus.equals("sip_ms")) {
                    displayMsg = KryptoApplication.getInstance().getResources().getString(R.string.missed);
                } else if (msg.sipStatus.equals("sip_s")) {
                    // A successful call shows the SIP URL instead of a label.
                    displayMsg = msg.sipUrl;
                } else if (msg.sipStatus.equals("sip_f")) {
                    displayMsg = KryptoApplication.getInstance().getResources().getString(R.string.no_answer);
                } else if (msg.sipStatus.equals("sip_rej")) {
                    displayMsg = KryptoApplication.getInstance().getResources().getString(R.string.rejected);
                } else if (msg.sipStatus.equals("sip_c")) {
                    displayMsg = KryptoApplication.getInstance().getResources().getString(R.string.cancelled);
                }
            } catch (Exception e) {
                AppLogger.logError("ConversationContentData", (new StringBuilder()).append("getDisplayMsg:e:").append(e).toString());
            }
        }
        return displayMsg;
    }

    public int getCallStatusCode() {
        // Resolved once. Any status other than missed, success or failed, including "sip_rej",
        // yields CALL_CANCELLED. If reading the message throws, the code stays -1 and the lookup
        // repeats next time.
        if (callStatusCode == STATUS_UNKNOWN) {
            try {
                ChatMessage msg = getMessage();
                if (msg.sipStatus.equals("sip_ms")) {
                    callStatusCode = CALL_MISSED;
                } else if (msg.sipStatus.equals("sip_s")) {
                    callStatusCode = CALL_SUCCESS;
                } else if (msg.sipStatus.equals("sip_f")) {
                    callStatusCode = CALL_FAILED;
                } else if (msg.sipStatus.equals("sip_c")) {
                    callStatusCode = CALL_CANCELLED;
                } else {
                    callStatusCode = CALL_CANCELLED;
                }
            } catch (Exception e) {
                AppLogger.logError("ConversationContentData", (new StringBuilder()).append("getDisplayMsg:e:").append(e).toString());
            }
        }
        return callStatusCode;
    }

    public boolean isFromDb() {
        return fromDb;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isSentBySms() {
        return sentBySms;
    }

    public void markLoaded() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public CharSequence getFormattedText(ChatContext chatContext) {
        // The first call with a non-null context formats and caches the text. A null context
        // returns the cached value, possibly null, without formatting.
        if (formattedText == null && chatContext != null) {
            formattedText = chatContext.format(getMessageText());
            return formattedText;
        } else {
            return formattedText;
        }
    }

    /**
     * For group system events (creation, joins, leaves, kicks, renames, logo and admin changes)
     * with a non-null group, stores the group and renders the system text through
     * SystemMessageFormatter and ContactNameFormatter. bound is set even when nothing was
     * rendered.
     */
    public void bindMessage(GroupConversation groupChat, Activity activity) {
        if (groupChat != null) {
            mediaCache = groupChat;
            StringBuilder sb = new StringBuilder();
            ChatMessage chatmessage = message;
            if (chatmessage != null) {
                switch (chatmessage.getType()) {
                    case ChatMessage.MUC_NEW_CHAT_CODE:
                    case ChatMessage.MUC_NEW_JOIN_CODE:
                    case ChatMessage.GROUP_ADD_CODE:
                    case ChatMessage.GROUP_LEFT_CODE:
                    case ChatMessage.GROUP_KICK_CODE:
                    case ChatMessage.GROUP_CREATE_CODE:
                    case ChatMessage.GROUP_NAME_CHANGED_CODE:
                    case ChatMessage.GROUP_LOGO_CHANGED_CODE:
                    case ChatMessage.MUC_CHANGE_ADMINS_CODE:
                        JSONObject json = new JSONObject();
                        try {
                            json = new JSONObject(message.getJson());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            AppLogger.logException("ConversationContentData", e1);
                        }
                        String systemText = SystemMessageFormatter.getInstance(activity).getMessageText(realJid, chatmessage, groupChat);
                        renderedText = new ContactNameFormatter(activity).format(systemText);
                        break;
                    default:
                        break;
                }
            }
        }
        bound = true;
    }

    public void setMediaInfo(ConversationTime conversationtime) {
        mediaInfo = conversationtime;
    }

    public void setContent(String s) {
        content = s;
    }

    public void setSelected(boolean flag) {
        selected = flag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTransferStatus(int i) {
        transferStatus = i;
    }

    public void renderInto(TextView textview) {
        // Rebuilds the text and writes it word by word, copying each word's styled span from
        // renderedText. A later word's span comes from its first occurrence via indexOf, so in "ok
        // ok" both words copy the first span. Words are rejoined with one space each, so "a  b"
        // splits into "a", "", "b" and comes out unchanged. Trailing whitespace is dropped, and
        // leading whitespace gives an empty first word.
        renderedText = buildText();
        if (renderedText != null) {
            String[] temp = renderedText.toString().split("\\s");
            textview.setText(renderedText.subSequence(0, temp[0].length()));
            for (int i = 1; i < temp.length; i++) {
                textview.append(" ");
                String word = temp[i];
                int start = renderedText.toString().indexOf(word);
                int end = word.length() + start;
                textview.append(renderedText.subSequence(start, end));
            }
        }
    }

    /**
     * Records progress as done of total. It returns false when the update key equals the
     * previous one, so callers can skip redundant redraws.
     */
    public boolean updateMedia(int done, int total, String name, int status) {
        boolean hasChanged = true;
        // While timing, each update restarts the timer, so isTimedOut measures 5 seconds since the
        // last progress.
        if (timing) {
            timerStart = System.currentTimeMillis();
        }
        // When total is 100, the done value is not stored and bytesDone keeps its previous value.
        if (total != 100) {
            bytesDone = done;
        }
        bytesTotal = total;
        displayName = name;
        transferStatus = status;
        // This is 0 while a transfer is active and total otherwise.
        transferredBytes = isTransferActive() ? 0L : total;
        // A done value of 100 clears retryable whatever the total.
        if (done == 100) {
            retryable = false;
        }
        // The key holds done, total, name and status apart, so a change in any of them counts as changed.
        String key = (new StringBuilder()).append(done).append(':').append(total).append(':').append(name).append(':').append(status).toString();
        // For example, updateMedia(50, 200, "a.jpg", 30) called twice builds "50:200:a.jpg:30"
        // both times. The second call returns false and keeps the stored key.
        if (lastUpdateKey != null) {
            if (lastUpdateKey.equals(key)) {
                hasChanged = false;
            }
        }
        if (hasChanged) {
            lastUpdateKey = key;
        }
        AppLogger.logInfo("ConversationContentData", (new StringBuilder()).append("updateMedia:").append(getProgressPercentage()).append(":").append(isTransferActive()).append(":").append(hasChanged).toString());
        return hasChanged;
    }

    public boolean isTimedOut(long now) {
        // True only while timing, with a set timerStart and more than 5000 ms elapsed. With
        // timerStart 1000, now 6000 gives false and now 6001 gives true.
        boolean timedOut = false;
        if (timing) {
            if (timerStart < 0L) {
                timedOut = false;
            } else if (now - timerStart > 5000L) {
                timedOut = true;
            }
        }
        return timedOut;
    }

    public String getContent() {
        return content;
    }

    public void setMsgType(String typeStr) {
        msgType = typeStr;
    }

    public void setRetryable(boolean flag) {
        retryable = flag;
    }

    public void setMucStatus(int status) {
        AppLogger.logInfo("ConversationContentData", (new StringBuilder()).append("updateMUCData:").append(status).toString());
        mucStatus = status;
    }

    public void setWaitStartTime(long time) {
        waitStartTime = time;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgId(String id) {
        msgId = id;
    }

    public ConversationTime getMediaInfo() {
        return mediaInfo;
    }

    public boolean markAsFailed(String text) {
        // Puts the row into a failed, retryable state. One of one byte gives 100 percent, and
        // transferStatus 0 is inactive. The message is rebuilt with ChatMessage.createAudio from
        // the old type, refId, sendDate and encryption flag, but with the new text. Always returns
        // true.
        status = "-2";
        bytesDone = 1;
        bytesTotal = 1;
        transferStatus = 0;
        retryable = true;
        statusCode = -2;
        message = ChatMessage.createAudio(message.type, message.refId, text, message.sendDate, message.isEncrypted);
        return true;
    }

    public int getMessageType() {
        return message != null ? message.getType() : 0;
    }

    public boolean markAsCancelled(String text) {
        // Sets transferStatus 30, which isTransferActive counts as active, and a total of 34,
        // leaving bytesDone as it was. statusCode becomes -1, and the message is rebuilt with the
        // new text as in markAsFailed.
        status = "-1";
        bytesTotal = 34;
        transferStatus = 30;
        retryable = false;
        statusCode = -1;
        message = ChatMessage.createAudio(message.type, message.refId, text, message.sendDate, message.isEncrypted);
        return true;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setStatus(String s) {
        AppLogger.logInfo("ConversationContentData", (new StringBuilder()).append("updateStatus:status:").append(s).toString());
        status = s;
        parseStatus();
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public String getMessageText() {
        return message != null ? message.getDisplayText() : "";
    }

    public String getStatusText() {
        return statusText;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMediaDisplayName() {
        // Falls back to the raw timeStamp only when mediaInfo is null, as after the live-message
        // constructor unless setMediaInfo was called.
        return mediaInfo != null ? mediaInfo.getDateString() : timeStamp;
    }

    public ConversationTime getMediaInfoAlt() {
        return mediaInfo;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public boolean isReceived() {
        return received;
    }

    public boolean isSystem() {
        return system;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isTransferActive() {
        // Only these seven codes count as active; 0, set by markAsFailed, does not.
        switch (transferStatus) {
            case 30:
            case 31:
            case 32:
            case 33:
            case 40:
            case 41:
            case 42:
                return true;
            default:
                return false;
        }
    }

    public int getProgressPercentage() {
        // Integer percentage: 17 done of 34 gives 50. A bytesTotal of 0 throws
        // ArithmeticException, which is logged, and 0 is returned.
        int percent = 0;
        try {
            percent = bytesDone * 100 / bytesTotal;
        } catch (Exception e) {
            AppLogger.logError("ConversationContentData", (new StringBuilder()).append("getProgressPercentage:e:").append(e).toString());
        }
        return percent;
    }

    public String toString() {
        return (new StringBuilder()).append("[msgId:").append(msgId).append(",type:").append(type).append(",formattedTime:").append(formattedTime).append(",id:").append(recordId).append(",senderJid:").append(senderJid).append(",fromMe:").append(fromMeValue).append(",status:").append(status).append(",data:").append(data).append(",timeStamp:").append(timeStamp).append(",msgType:").append(msgType).append(",isFromDB:").append(fromDb).append(",realJid:").append(realJid).append(",isSentBySMS:").append(sentBySms).append("]").toString();
    }

    public String getRealJid() {
        return realJid;
    }

    public String getContactName() {
        // Looks up the name for realJid through ContactManager, creating a contact entry when none
        // exists.
        return ContactManager.getInstance().getOrCreateContact(KryptoApplication.getInstance().getApplicationContext(), realJid).getName();
    }

    public int getMucStatus() {
        return mucStatus;
    }

    public void resetDuration() {
        transferredBytes = -1L;
    }

    public int consumeCount() {
        // Stops timing and returns the count before incrementing, so the first call returns 0;
        // from then on startTimingIfFirst no longer restarts the timer.
        timing = false;
        return timesCounted++;
    }

    public boolean startTimingIfFirst() {
        // Turns timing on in every case, but sets timerStart only before the first consumeCount.
        // Later calls keep the old start time and return false.
        timing = true;
        if (timesCounted < 1) {
            timerStart = System.currentTimeMillis();
            return true;
        }
        return false;
    }
}
