/*
 * Drives a chat conversation list: a BaseAdapter that turns each ConversationContentData in a
 * shared static ConversationHolder into a row view. getView first maps each entry's message type
 * and direction to a view type with viewTypeFor, the same way getItemViewType does. It then
 * inflates the matching layout once per recycled view and caches its child views in a
 * ConversationViewHolder stored as the view's tag. Next it hands the entry to a per-type binder
 * object and attaches click and long-click listeners that capture the current message. Entries
 * whose send-date field carries a self-destruct timer are scheduled through SelfDestructHelper at
 * most once per message id, tracked in two parallel lists. The remaining methods add, reload,
 * update and delete entries in the holder, read rows from DbFacade where needed, and refresh the
 * list either directly or by posting to the UI thread.
 */
package com.rensario.encchat.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.conversation.history.SelfDestructHelper;
import com.rensario.encchat.conversation.history.SelfDestructMessage;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.ImageReceiveHelper;
import app.chat.GroupConversation;
import app.chat.GroupMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is per instance, but messages, selectedMessage and the language fields are static, so
 * building a second adapter replaces the list that every existing adapter reads.
 */
public class ConversationAdapter extends BaseAdapter
{
    /**
     * Shared by all instances: the constructor and setMessages overwrite it, and every list
     * operation in this class goes through it. It may be null before any adapter is built; most
     * readers then return null, zero or false.
     */
    public static ConversationHolder messages;
    /**
     * Last entry handed to logMessage; overwritten each time a self-destruct timer is scheduled.
     */
    public static ConversationContentData selectedMessage;
    /**
     * View type ids. getItemViewType returns only these values or -1, and getViewTypeCount returns
     * 21 so the largest id, TYPE_CALL_OUT at 20, stays below the count; a new id above 20 needs
     * that count raised.
     */
    public static final int TYPE_OUT = 0;
    public static final int TYPE_IN = 1;
    public static final int TYPE_NEUTRAL = 2;
    public static final int TYPE_LOAD_MORE = 3;
    /**
     * Ids 4 to 7 are not assigned, so the count of 21 includes some empty slots.
     */
    public static final int TYPE_LOC_IN = 8;
    public static final int TYPE_LOC_OUT = 9;
    public static final int TYPE_CONTACT_IN = 10;
    public static final int TYPE_CONTACT_OUT = 11;

    public static final int TYPE_AUDIO_IN = 12;
    public static final int TYPE_AUDIO_OUT = 13;
    public static final int TYPE_IMAGE_IN = 14;
    public static final int TYPE_IMAGE_OUT = 15;
    public static final int TYPE_VIDEO_IN = 16;
    public static final int TYPE_VIDEO_OUT = 17;
    public static final int TYPE_NEUTRAL_2 = 18;
    public static final int TYPE_CALL_IN = 19;
    public static final int TYPE_CALL_OUT = 20;


    /**
     * Static, so it holds whatever the most recently constructed adapter loaded.
     */
    private static AppPreferences settings;
    /**
     * Stays null until a non-empty code is read. Because it is static, a later adapter whose
     * setting is empty keeps the code an earlier adapter stored.
     */
    private static String languageCode;
    private static Locale locale = null;

    private LayoutInflater inflater;
    /**
     * One listener instance serves every action and retry button; getView writes the row position
     * into each button's id before attaching it.
     */
    View.OnClickListener clickListener = new ConversationClickListener(this);
    Activity activity;
    /**
     * Passed through to the binders that getView creates for each row.
     */
    private boolean isMuc = false;
    /**
     * Conversation id: it becomes the sender of entries created by addMessage, is passed on by the
     * media retry paths, and is the key loadMessage uses to find the conversation store.
     */
    String senderJid = "";
    /**
     * May be null. loadMessage looks it up on first need; reloadMessage skips the group member
     * handling while it is null.
     */
    private GroupConversation conversationStore;
    private ChatContext chatHelper = null;

    public static final String TAG = "ConversationAdapter_v3";

    boolean isEnabled = false;
    /**
     * Parallel lists kept aligned by index: entry i of timerIds is the row position and entry i of
     * timerMsgIds the message id for which a timer was scheduled. Entries are only appended in
     * this class, never removed.
     */
    private ArrayList<Integer> timerIds;
    private ArrayList<String> timerMsgIds;

    /**
     * Size in sp units, applied to the main text view of each newly inflated row.
     */
    private int textSize;

    /**
     * Stores the activity for inflation, window size and database calls, and sets the app-wide
     * static state: the shared message holder and the language locale.
     */
    public ConversationAdapter(Activity activity,
                               final ConversationHolder messages,
                               final boolean isMuc, String senderJid,
                               GroupConversation conversationStore)
    {
        settings = AppPreferences.initInstance(activity.getApplicationContext());
        // An empty code leaves languageCode untouched, so it may still hold a code stored by an
        // earlier adapter.
        if(!settings.getLanguageCode().isEmpty())
        {
            languageCode = settings.getLanguageCode();
        }

        // Falls back to the device default only while no language code has ever been stored.
        locale = (languageCode != null) ? new Locale(languageCode) : Locale.getDefault();
        Resources res = activity.getResources();
        res.getDisplayMetrics();
        // Writes the chosen locale into the configuration object held by the activity's Resources.
        res.getConfiguration().locale = locale;

        inflater=activity.getLayoutInflater();
        this.activity=activity;
        // Replaces the static list for every adapter instance, not just this one.
        ConversationAdapter.messages = messages;
        this.isMuc = isMuc;
        this.senderJid = senderJid;
        // Created once per adapter and passed to every text row binder.
        chatHelper = new ChatContext(activity);
        this.conversationStore = conversationStore;
        timerIds = new ArrayList<>();
        timerMsgIds = new ArrayList<>();

        // Read once; rows inflated later keep this size even if the setting changes while the
        // adapter lives.
        textSize = AppPreferences.initInstance(activity).getSysFont();
    }

    /**
     * Maps a stored message type and direction to a view type. Unlisted types return -1.
     */
    private int viewTypeFor(final int messageType, final boolean fromMe)
    {
        // Stays -1 for any type not listed below, which getView renders as a blank row without
        // binding.
        int viewType = -1;

        switch (messageType)
        {
            // text messages
            case ChatMessage.TEXT_CODE:
            case ChatMessage.BRO_CODE:
            {
                // Example: a TEXT_CODE entry with fromMe true gives TYPE_OUT (0); with fromMe
                // false it gives TYPE_IN (1). BRO_CODE maps the same way.
                viewType = (fromMe) ? TYPE_OUT : TYPE_IN;
                break;
            }

            // image messages
            case ChatMessage.IMG_CODE:
            case ChatMessage.BROADCAST_IMG_CODE:
            case ChatMessage.DDL_IMG_CODE:
            case ChatMessage.IMG_LIST_CODE:
            case ChatMessage.IMG_LIST_FILE_CODE:
            {
                viewType = (fromMe) ? TYPE_IMAGE_OUT : TYPE_IMAGE_IN;
                break;
            }

            // location messages
            case ChatMessage.LOCATION_CODE:
            case ChatMessage.BROADCAST_LOCATION_CODE:
                viewType = (fromMe) ? TYPE_LOC_OUT : TYPE_LOC_IN;
                break;

            // contact cards
            case ChatMessage.VCARD_CODE:
            case ChatMessage.BROADCAST_VCARD_CODE:
                viewType = (fromMe) ? TYPE_CONTACT_OUT : TYPE_CONTACT_IN;
                break;

            // voice messages
            case ChatMessage.AUDIO_CODE:
            case ChatMessage.BROADCAST_AUDIO_CODE:
            case ChatMessage.AUDIO_LIST_CODE:
            case ChatMessage.AUDIO_LIST_FILE_CODE:
            {
                viewType = (fromMe) ? TYPE_AUDIO_OUT : TYPE_AUDIO_IN;
                break;
            }

            // video messages
            case ChatMessage.VIDEO_CODE:
            case ChatMessage.BROADCAST_VIDEO_CODE:
            case ChatMessage.VIDEO_C_CODE:
            case ChatMessage.VIDEO_C_FILE_CODE:
            case ChatMessage.VIDEO_LIST_CODE:
            case ChatMessage.VIDEO_LIST_FILE_CODE:
            {
                viewType = (fromMe) ? TYPE_VIDEO_OUT : TYPE_VIDEO_IN;
                break;
            }

            // neutral notices
            case ChatMessage.MUC_NEW_CHAT_CODE:
            case ChatMessage.MUC_NEW_JOIN_CODE:
            case ChatMessage.GROUP_ADD_CODE:
            case ChatMessage.GROUP_LEFT_CODE:
            case ChatMessage.GROUP_KICK_CODE:
            case ChatMessage.GROUP_CREATE_CODE:
            case ChatMessage.GROUP_NAME_CHANGED_CODE:
            case ChatMessage.GROUP_LOGO_CHANGED_CODE:
            case ChatMessage.MUC_CHANGE_ADMINS_CODE:
                // Group notices get one view type whatever fromMe says, since both directions use
                // the same neutral layout.
                viewType = TYPE_NEUTRAL_2;
                break;

            // call history
            case ChatMessage.SIP_LOCAL_CODE:
                // Only SIP_LOCAL_CODE maps to the call layouts; direction picks TYPE_CALL_OUT (20)
                // or TYPE_CALL_IN (19).
                viewType = (fromMe) ? TYPE_CALL_OUT : TYPE_CALL_IN;
                break;


            default:
                break;
        }
        return viewType;
    }

    /**
     * Wraps a ChatMessage in a row entry stamped with the current time from TimeStampFormatter,
     * status "00", the given realJid and self-destruct flag. Returns null when message is null.
     * _transferredBytes is copied only when it is not -1, so -1 means keep the entry's default
     * byte count.
     */
    public static ConversationContentData createMessage(String msgId,  ChatMessage message,
                                                        String senderJid,
         boolean fromMe, String realJid, boolean isSelfDestruct, int _transferredBytes)
    {
        ConversationContentData contentData = null;
        String createdTime = "";
        if(message != null)
        {
            createdTime =  TimeStampFormatter.getInstance().nowAsDateTime();
            contentData = new ConversationContentData(msgId, message, createdTime, senderJid, "00", true, false, fromMe, realJid, isSelfDestruct);

            if(_transferredBytes != -1)
                contentData.transferredBytes = _transferredBytes;
        }
        return contentData;
    }

    /**
     * Short form without realJid or byte count: realJid is the empty string, and status becomes
     * "01" for self-destruct entries and "00" otherwise, so isSelfDestructPending can accept "01"
     * entries later.
     */
    public static ConversationContentData createMessage(String msgId, ChatMessage message,
                                                        String senderJid, boolean fromMe, boolean isSelfDestruct)
    {
        ConversationContentData contentData = null;
        String createdTime = "";
        if(message != null)
        {
            createdTime =  TimeStampFormatter.getInstance().nowAsDateTime();
            String status = (isSelfDestruct ? "01" : "00");
            contentData = new ConversationContentData(msgId, message, createdTime, senderJid, status, true, false, fromMe, "", isSelfDestruct);

        }
        return contentData;
    }

    /**
     * Current time in milliseconds reduced modulo Integer.MAX_VALUE, so the result always fits an
     * int and is not negative while the clock reads a positive value. The value wraps about every
     * 24.8 days; example: 2,147,483,650 ms gives 3.
     */
    public static int timeBasedId()
    {
        return (int) (System.currentTimeMillis() % 2147483647L);
    }


    /**
     * Returns null when no holder is set; range checking of position is left to
     * ConversationHolder.getMessageAt.
     */
    public ConversationContentData getMessage(int position)
    {
        ConversationContentData data = null;

        if (messages != null)
            data = messages.getMessageAt(position);
        return data;
    }

    /**
     * Null for a null id or a missing holder; otherwise whatever the holder's id lookup returns.
     */
    public ConversationContentData getMessageById(String msgId)
    {
        ConversationContentData data = null;

        if(msgId != null && messages != null)
            data = messages.getMessageById(msgId);

        return data;
    }

    @Override
    public int getCount() {
        // An unset holder reports an empty list, so the list view shows nothing rather than
        // failing.
        return (messages != null) ? messages.size() : 0; //0 if empty
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids, so ids shift whenever entries are added or removed above a
        // row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay greater than every id getItemViewType can return. The -1 returned for unmapped
        // types is Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not recycle those rows.
        return 21;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null entry, or one that is neither outgoing, system nor received, falls back to
        // TYPE_OUT. This choice must match the one at the start of getView, because getView trusts
        // that a recycled convertView carries the holder fields for this type.
        int viewType = TYPE_OUT;

        ConversationContentData message = getMessage(position);
        if (message != null)
        {
            if(message.isOutgoing())
            {
                viewType = viewTypeFor(message.getMessageType(),
                        message.isFromMe());
            } else
            {
                // Example: a non-outgoing system entry becomes the load-more row (3); a
                // non-outgoing received entry becomes the plain neutral row (2).
                if(message.isSystem())
                {
                    viewType = TYPE_LOAD_MORE; // โหลดข้อความเพิ่ม
                } else if(message.isReceived())
                {
                    viewType = TYPE_NEUTRAL;
                }
            }

        }
        return viewType;
    }

    /**
     * Works in three steps: choose the view type exactly as getItemViewType does, inflate and
     * cache child views when convertView is null or reuse the holder from its tag, then bind the
     * entry with a type-specific binder and attach listeners. The NewApi suppression covers
     * Display.getSize, which is guarded by the SDK check below.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int viewType = TYPE_OUT;
        ConversationViewHolder holder = null;

        ConversationContentData message = getMessage(position);


        if (message != null)
        {
            if (message.isOutgoing())
            {
                viewType = viewTypeFor(message.getMessageType(), message.isFromMe());
            } else
            {
                if(message.isSystem())
                {
                    viewType = ConversationAdapter.TYPE_LOAD_MORE; // โหลดข้อความเพิ่ม
                } else if(message.isReceived())
                {
                    viewType = ConversationAdapter.TYPE_NEUTRAL;
                }
            }
        }

        // Every bind of a group notice row starts a new UpdateBadgeRunnable thread, including each
        // rebind while the list scrolls.
        if(viewType == TYPE_NEUTRAL_2)
        {
            Thread thread = new Thread(new UpdateBadgeRunnable(this, message));
            thread.start();
        }

        // Unmapped types share one blank layout. Its holder keeps viewHolderState -1, and no
        // binding or listener code follows for it.
        if (viewType == -1)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.conversation_normal_blank, parent, false);
                holder = new ConversationViewHolder();
                holder.viewHolderState = viewType;
                convertView.setTag(holder);
            } else
            {
                holder = (ConversationViewHolder) convertView.getTag();
            }
        }
        else
        {
            if (convertView == null)
            {
                holder = new ConversationViewHolder();

                // fall back to type 31 when the stored message type is not numeric
                if(message != null) {
                    try {
                        // Called only for its exception: a type string that fails integer parsing
                        // is replaced with 31 on the entry before any layout is chosen.
                        Integer.valueOf(message.getMsgType());
                    } catch (NumberFormatException nfe) {
                        message.setMsgType(String.valueOf(31));
                    }
                }

                // Each case inflates the layout for its type and looks up only the child views
                // that layout uses. Holder fields left null are skipped by the null checks in the
                // binding and listener code below.
                switch (viewType)
                {



                    case TYPE_LOAD_MORE:
                        convertView = inflater.inflate(
                                R.layout.conversation_neutral_loadmore, parent,
                                false);// 3
                        holder.footerText = (TextView) convertView.findViewById(R.id.timeStampTV);
                        // Attached only when the row is inflated; a recycled load-more row keeps
                        // the listener it already has.
                        holder.footerText.setOnClickListener(new SendClickListener(this));

                        break;
                    case TYPE_IN:
                        convertView = inflater.inflate(R.layout.conversation_normal_in, parent, false);// 1
                        holder.headerText = (TextView) convertView.findViewById(R.id.msg_in);
                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.imageStatusIn);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_in);
                        holder.textBubble = (LinearLayout) convertView.findViewById(R.id.ll_inMsgHolder);
                        holder.quoteText = (TextView) convertView.findViewById(R.id.inMUCNick);
                        holder.selfDestructText = (TextView) convertView.findViewById(R.id.tv_tag_decrypted);
                        holder.lockStatusIcon = (ImageView) convertView.findViewById(R.id.iv_sendbysms);

                        break;
                    case TYPE_OUT:
                        convertView = inflater.inflate(R.layout.conversation_normal_out, parent, false);// 0
                        holder.headerText = (TextView) convertView.findViewById(R.id.msg_out);
                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.ImageStatusOut);
                        holder.timeText = (TextView) convertView.findViewById(R.id.status);
                        holder.mediaBubble = (LinearLayout) convertView.findViewById(R.id.ll_outMsgHolder);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_out);
                        holder.selfDestructText = (TextView) convertView.findViewById(R.id.tv_tag_decrypted);
                        holder.lockStatusIcon = (ImageView) convertView.findViewById(R.id.iv_sendbysms);


                        break;

                    case TYPE_IMAGE_IN:
                        convertView = inflater.inflate(R.layout.conversation_normal_image_in, parent, false);// 14

                        holder.progressBar = (ProgressBar) convertView
                                .findViewById(R.id.progressBar_in_percentage);

                        holder.sizeText = (TextView) convertView
                                .findViewById(R.id.file_cancel_in);
                        holder.retryButton = (Button) convertView
                                .findViewById(R.id.buttonImgRetry);// retry button
                        holder.bubbleContainer = (LinearLayout) convertView
                                .findViewById(R.id.llPb_in);// llPb_in

                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.mainIV);

                        holder.textBubble = (LinearLayout) convertView
                                .findViewById(R.id.ll_inMsgHolder);

                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.imageStatusIn);

                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_in);
                        holder.quoteText = (TextView) convertView.findViewById(R.id.inMUCNick);
                        holder.selfDestructText = (TextView) convertView.findViewById(R.id.tv_tag_decrypted);
                        holder.dateText  = (TextView)convertView.findViewById(R.id.labelAction);
                        holder.loadingView = (LoadingView) convertView.findViewById(R.id.loadingIV);// Loading
                        break;
                    case TYPE_IMAGE_OUT:
                        convertView = inflater.inflate(R.layout.conversation_normal_image_out, parent, false);// 15

                        holder.progressBar = (ProgressBar) convertView
                                .findViewById(R.id.progressBar_out_percentage);

                        holder.sizeText = (TextView) convertView
                                .findViewById(R.id.file_cancel_out);
                        holder.retryButton = (Button) convertView
                                .findViewById(R.id.buttonImgRetry);// retry button
                        holder.bubbleContainer = (LinearLayout) convertView
                                .findViewById(R.id.llPb_out);// llPb_out

                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.mainIV);



                        holder.mediaBubble = (LinearLayout) convertView
                                .findViewById(R.id.ll_outMsgHolder);

                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.ImageStatusOut);
                        holder.timeText = (TextView) convertView.findViewById(R.id.status);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_out);
                        holder.selfDestructText = (TextView) convertView.findViewById(R.id.tv_tag_decrypted);
                        holder.readIcon = (ImageView) convertView.findViewById(R.id.iv_sending_error);
                        holder.loadingView = (LoadingView) convertView.findViewById(R.id.loadingIV);// Loading
                        break;

                    case TYPE_VIDEO_IN:
                        // Video rows reuse the incoming image layout. The thumbnail is preset to
                        // the video icon at inflation, before any binder runs.
                        convertView = inflater.inflate(R.layout.conversation_normal_image_in, parent, false);// 16

                        holder.progressBar = (ProgressBar) convertView
                                .findViewById(R.id.progressBar_in_percentage);

                        holder.sizeText = (TextView) convertView
                                .findViewById(R.id.file_cancel_in);
                        holder.retryButton = (Button) convertView
                                .findViewById(R.id.buttonImgRetry);// retry button
                        holder.bubbleContainer = (LinearLayout) convertView
                                .findViewById(R.id.llPb_in);// llPb_in

                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.mainIV);
                        holder.thumbIcon.setImageResource(R.drawable.chat_bubble_icon_video);
                        holder.mediaBubble = (LinearLayout) convertView
                                .findViewById(R.id.ll_outMsgHolder);

                        holder.textBubble = (LinearLayout) convertView
                                .findViewById(R.id.ll_inMsgHolder);
                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.imageStatusIn);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_in);
                        holder.quoteText = (TextView) convertView.findViewById(R.id.inMUCNick);
                        holder.selfDestructText = (TextView) convertView.findViewById(R.id.tv_tag_decrypted);
                        holder.dateText  = (TextView)convertView.findViewById(R.id.labelAction);
                        holder.loadingView = (LoadingView) convertView.findViewById(R.id.loadingIV);// Loading
                        break;
                    case TYPE_VIDEO_OUT:
                        // Outgoing video rows likewise reuse the outgoing image layout.
                        convertView = inflater.inflate(R.layout.conversation_normal_image_out, parent, false);// 17

                        holder.progressBar = (ProgressBar) convertView
                                .findViewById(R.id.progressBar_out_percentage);

                        holder.sizeText = (TextView) convertView
                                .findViewById(R.id.file_cancel_out);

                        holder.retryButton = (Button) convertView
                                .findViewById(R.id.buttonImgRetry);// retry button
                        holder.bubbleContainer = (LinearLayout) convertView
                                .findViewById(R.id.llPb_out);// llPb_out

                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.mainIV);

                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.ImageStatusOut);
                        holder.timeText = (TextView) convertView.findViewById(R.id.status);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_out);
                        holder.selfDestructText = (TextView) convertView.findViewById(R.id.tv_tag_decrypted);
                        holder.mediaBubble = (LinearLayout) convertView.findViewById(R.id.ll_outMsgHolder);
                        holder.readIcon = (ImageView) convertView.findViewById(R.id.iv_sending_error);
                        holder.loadingView = (LoadingView) convertView.findViewById(R.id.loadingIV);// Loading
                        break;

                    case TYPE_AUDIO_IN:
                        convertView = inflater.inflate(R.layout.conversation_normal_audio_in, parent,
                                false);// 12

                        holder.sizeText = (TextView) convertView
                                .findViewById(R.id.file_cancel_in);
                        holder.playIcon = (ImageView) convertView
                                .findViewById(R.id.audio_play_in);// audio_play_in = play
                        holder.timeLabel = (TextView) convertView
                                .findViewById(R.id.txt_time_in);//  Duration label
                        holder.retryButton = (Button) convertView
                                .findViewById(R.id.buttonImgRetry);// retry button
                        holder.progressBar = (ProgressBar) convertView
                                .findViewById(R.id.audio_progress_bar);
                        holder.bubbleContainer = (LinearLayout) convertView
                                .findViewById(R.id.llPb_in);// llPb_in
                        holder.audioContainer = (LinearLayout) convertView
                                .findViewById(R.id.ll_play_in); // ll_play_in

                        holder.textBubble = (LinearLayout) convertView
                                .findViewById(R.id.ll_inMsgHolder);

                        // thumbIcon points at the same play button as playIcon, so the picture
                        // width cap and the attachment listeners further down also apply to that
                        // button.
                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.audio_play_in);// audio_play_in = play
                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.imageStatusIn);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_in);
                        holder.quoteText = (TextView) convertView.findViewById(R.id.inMUCNick);
                        holder.selfDestructText = (TextView) convertView.findViewById(R.id.tv_tag_decrypted);
                        holder.loadingView = (LoadingView) convertView.findViewById(R.id.loadingIV);// Loading
                        break;

                    case TYPE_AUDIO_OUT:
                        convertView = inflater.inflate(R.layout.conversation_normal_audio_out,
                                parent, false);// 13

                        holder.progressBar = (ProgressBar) convertView
                                .findViewById(R.id.progressBar_out_percentage);
                        holder.sizeText = (TextView) convertView
                                .findViewById(R.id.file_cancel_out);
                        holder.playIcon = (ImageView) convertView
                                .findViewById(R.id.audio_play_out);// audio_play_out = play
                        holder.timeLabel = (TextView) convertView
                                .findViewById(R.id.txt_time_out); //  Duration label
                        holder.retryButton = (Button) convertView
                                .findViewById(R.id.buttonImgRetry);// retry button
                        // This second lookup is the one holder.progressBar keeps for outgoing
                        // audio rows.
                        holder.progressBar = (ProgressBar) convertView
                                .findViewById(R.id.audio_progress_bar);
                        holder.bubbleContainer = (LinearLayout) convertView
                                .findViewById(R.id.llPb_out);// llPb_out
                        holder.audioContainer = (LinearLayout) convertView
                                .findViewById(R.id.ll_play_out); // ll_play_out

                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.audio_play_out);// audio_play_out = play

                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.ImageStatusOut);
                        holder.timeText = (TextView) convertView.findViewById(R.id.status);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_out);
                        holder.mediaBubble = (LinearLayout) convertView.findViewById(R.id.ll_outMsgHolder);
                        holder.selfDestructText = (TextView) convertView.findViewById(R.id.tv_tag_decrypted);
                        holder.readIcon = (ImageView) convertView.findViewById(R.id.iv_sending_error);
                        break;

                    case TYPE_LOC_IN:
                        convertView = inflater.inflate(R.layout.conversation_normal_loc_in, parent,
                                false);// 8

                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.mapIV);// mapIV

                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.imageStatusIn);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_in);
                        holder.quoteText = (TextView) convertView.findViewById(R.id.inMUCNick);
                        break;

                    case TYPE_LOC_OUT:
                        convertView = inflater.inflate(R.layout.conversation_normal_loc_out, parent,
                                false);// 9

                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.mapIV);

                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.ImageStatusOut);
                        holder.timeText = (TextView) convertView.findViewById(R.id.status);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_out);
                        break;

                    case TYPE_CONTACT_IN:
                        convertView = inflater.inflate(R.layout.conversation_normal_contact_in, parent,
                                false);// 10

                        holder.actionButton = (Button) convertView.findViewById(R.id.btn_contact_card);
                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.imageStatusIn);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_in);
                        holder.quoteText = (TextView) convertView.findViewById(R.id.inMUCNick);
                        break;

                    case TYPE_CONTACT_OUT:
                        convertView = inflater.inflate(R.layout.conversation_normal_contact_out, parent,
                                false);// 11

                        holder.actionButton = (Button) convertView.findViewById(R.id.btn_contact_card);
                        holder.avatarIcon = (ImageView) convertView.findViewById(R.id.ImageStatusOut);
                        holder.timeText = (TextView) convertView.findViewById(R.id.status);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_out);
                        break;

                    case TYPE_CALL_IN:
                        convertView = inflater.inflate(R.layout.conversation_call_in, parent,
                                false);// 19

                        // Call rows keep their icon in thumbIcon, so they also receive the 70%
                        // width cap and the attachment listeners.
                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.mapIV);

                        holder.durationLabel = (TextView) convertView
                                .findViewById(R.id.txtStatusCall);

                        holder.textBubble = (LinearLayout) convertView
                                .findViewById(R.id.ll_inMsgHolder);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_in);
                        break;

                    case TYPE_CALL_OUT:
                        convertView = inflater.inflate(R.layout.conversation_call_out, parent,
                                false);// 20

                        holder.thumbIcon = (ImageView) convertView
                                .findViewById(R.id.mapIV);
                        holder.durationLabel = (TextView) convertView
                                .findViewById(R.id.txtStatusCall);
                        holder.mediaBubble = (LinearLayout) convertView
                                .findViewById(R.id.ll_outMsgHolder);
                        holder.footerText = (TextView) convertView.findViewById(R.id.timestamp_out);
                        break;

                    // Both neutral types share one layout and fill only nameText.
                    case TYPE_NEUTRAL:
                    case TYPE_NEUTRAL_2:
                        convertView = inflater.inflate(R.layout.conversation_neutral, parent, false);// 2, 18
                        holder.nameText = (TextView) convertView
                                .findViewById(R.id.mainTV);
                        break;


                }

                // Only rows with a main message text view get the preference font size, and it is
                // applied once per inflation rather than on every bind.
                if (holder.headerText != null)
                {

                    holder.headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }

                // Records which view type this holder was built for.
                holder.viewHolderState = viewType;
                convertView.setTag(holder);
            } else
            {
                // Relies on the list passing back a convertView that was built for the same view
                // type, which is why getItemViewType must reach the same choice as above.
                holder = (ConversationViewHolder) convertView.getTag();
            }

            //Set the max width of the attached photos
            if ((holder != null) && (holder.thumbIcon != null)) {
                int displayWidth;
                Point size = new Point();

                WindowManager wm = activity.getWindowManager();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
                {
                    wm.getDefaultDisplay().getSize(size);
                    displayWidth = size.x;
                }
                else
                {
                    displayWidth = wm.getDefaultDisplay().getWidth();  // deprecated
                }
                // Caps the picture at 70% of the screen width, recomputed on every bind; a
                // 1080-pixel-wide display gives a 756-pixel limit.
                holder.thumbIcon.setMaxWidth((int)(displayWidth * 0.7));
            }


            if (message != null)
            {
                // Only outgoing entries reach the per-type binders here; received and system
                // entries are bound at the end with ContentBinder.
                if (message.isOutgoing())
                {
                    final int messageType = message.getMessageType();

                    switch (messageType)
                    {
                        // text messages
                        case ChatMessage.TEXT_CODE:
                        case ChatMessage.BRO_CODE:
                        {
                            // True only for BRO_CODE; passed to the binder as its variant flag.
                            final boolean variant = (messageType == ChatMessage.BRO_CODE);
                            // The status changes below run only while the entry is not yet marked
                            // loaded.
                            if (!message.isLoaded())
                            {
                                if (message.isFromMe())
                                {
                                    // Own messages with status "01" start a
                                    // ResolveContactNameRunnable thread.
                                    if ("01".equals(message.status))
                                    {
                                        new Thread(new ResolveContactNameRunnable(this, message)).start();
                                    }
                                }
                                else
                                {
                                    // Incoming status "00" is switched to "03" before
                                    // DeleteUnsentRunnable starts, so the check just below sees
                                    // "03" in the same pass. Example: an incoming "00" entry whose
                                    // send-date has no '#' starts both DeleteUnsentRunnable and
                                    // ResolveNameRunnable.
                                    if ("00".equals(message.status))
                                    {
                                        message.status = "03";
                                        new Thread(new DeleteUnsentRunnable(this, message)).start();
                                    }
                                    if ("03".equals(message.status) && !message.getMessage().sendDate.contains("#"))
                                    {
                                        new Thread(new ResolveNameRunnable(this, message)).start();
                                    }
                                }
                            }

                            // Timers are tracked by message id in timerMsgIds, so each message
                            // schedules at most one self-destruct timer for the life of this
                            // adapter. The scan continues after a match, but the result is the
                            // same.
                            if (isSelfDestructPending(message))
                            {
                                // check whether timer is already set for this message
                                boolean _set = true;
                                for (int i = 0; i < timerIds.size(); i++)
                                {
                                    final Integer id = timerIds.get(i);
                                    if (TextUtils.equals(message.msgId, timerMsgIds.get(i)))
                                    {
                                        _set = false;
                                    }
                                }
                                // set a timer for this message
                                if (_set)
                                {
                                    // logMessage reads the entry back by position, so it must run
                                    // while position still points at this entry.
                                    logMessage(position);
                                    // Position and id are appended together so the two lists stay
                                    // aligned by index.
                                    timerIds.add(position);
                                    timerMsgIds.add(message.msgId);
                                }
                            }
                            // Bound after the status changes above, so the binder sees the updated
                            // status.
                            new ContentItemBinder(activity, holder, message, variant, chatHelper, isMuc);
                            break;
                        }

                        // image messages
                        case ChatMessage.IMG_CODE:
                        case ChatMessage.BROADCAST_IMG_CODE:
                        case ChatMessage.DDL_IMG_CODE:
                        case ChatMessage.IMG_LIST_CODE:
                        case ChatMessage.IMG_LIST_FILE_CODE:
                        {
                            final boolean variant = (messageType == ChatMessage.BROADCAST_IMG_CODE);
                            // Image binding is started before the timer check, whatever the
                            // outcome of that check.
                            new MediaSaveTask(this, activity, holder, message, variant, isMuc);
                            long saveTime = message.getMessage().messageTime;
                            // Media entries additionally need a positive message time before a
                            // timer is considered.
                            if (position >= 0 && isSelfDestructPending(message) && saveTime > 0)
                            {
                                // check whether timer is already set for this message
                                boolean _set = true;
                                for (int i = 0; i < timerIds.size(); i++)
                                {
                                    final Integer id = timerIds.get(i);
                                    if (TextUtils.equals(message.msgId, timerMsgIds.get(i)))
                                    {
                                        _set = false;
                                    }
                                }
                                // set a timer for this message
                                if (_set)
                                {
                                    logMessage(position);
                                    timerIds.add(position);
                                    timerMsgIds.add(message.msgId);
                                }
                            }
                            break;
                        }

                        case ChatMessage.LOCATION_CODE:
                        case ChatMessage.BROADCAST_LOCATION_CODE:
                            // The flag tells the binder which of the two location codes it has.
                            // Location rows never schedule a self-destruct timer.
                            new MediaDownloadTask(this, activity, holder, message, messageType == ChatMessage.BROADCAST_LOCATION_CODE, isMuc);
                            break;

                        case ChatMessage.VCARD_CODE:
                        case ChatMessage.BROADCAST_VCARD_CODE:
                            // Contact cards are bound without any self-destruct handling.
                            new ContactBubbleBinder(activity, holder, message, messageType == ChatMessage.BROADCAST_VCARD_CODE, isMuc);
                            break;

                        // voice messages
                        case ChatMessage.AUDIO_CODE:
                        case ChatMessage.BROADCAST_AUDIO_CODE:
                        case ChatMessage.AUDIO_LIST_CODE:
                        case ChatMessage.AUDIO_LIST_FILE_CODE:
                        {
                            final boolean variant = (messageType == ChatMessage.BROADCAST_AUDIO_CODE);
                            // The raw messageType is passed too, since four audio codes share this
                            // case.
                            new MediaUploadTask(this, activity, holder, message, variant, messageType, isMuc);
                            long time = message.getMessage().messageTime;
                            if (position >= 0 && isSelfDestructPending(message) && time > 0)
                            {
                                // check whether timer is already set for this message
                                boolean _set = true;
                                for (int i = 0; i < timerIds.size(); i++)
                                {
                                    final Integer id = timerIds.get(i);
                                    if (TextUtils.equals(message.msgId, timerMsgIds.get(i)))
                                    {
                                        _set = false;
                                    }
                                }
                                // set a timer for this message
                                if (_set)
                                {
                                    logMessage(position);
                                    timerIds.add(position);
                                    timerMsgIds.add(message.msgId);
                                }
                            }
                            break;
                        }

                        // video messages
                        case ChatMessage.VIDEO_CODE:
                        case ChatMessage.BROADCAST_VIDEO_CODE:
                        case ChatMessage.VIDEO_C_CODE:
                        case ChatMessage.VIDEO_C_FILE_CODE:
                        case ChatMessage.VIDEO_LIST_CODE:
                        case ChatMessage.VIDEO_LIST_FILE_CODE:
                        {
                            final boolean variant = (messageType == ChatMessage.BROADCAST_VIDEO_CODE);
                            // As with audio, the raw messageType is passed so the binder can tell
                            // the six video codes apart.
                            new MessageActionTask(this, activity, holder, message, variant, messageType, isMuc);
                            long time = message.getMessage().messageTime;
                            if (position >= 0 && isSelfDestructPending(message) && time > 0)
                            {
                                // check whether timer is already set for this message
                                boolean _set = true;
                                for (int i = 0; i < timerIds.size(); i++)
                                {
                                    final Integer id = timerIds.get(i);
                                    if (TextUtils.equals(message.msgId, timerMsgIds.get(i)))
                                    {
                                        _set = false;
                                    }
                                }
                                // set a timer for this message
                                if (_set)
                                {
                                    logMessage(position);
                                    timerIds.add(position);
                                    timerMsgIds.add(message.msgId);
                                }
                            }
                            break;
                        }

                        // neutral notices
                        case ChatMessage.MUC_NEW_CHAT_CODE:
                        case ChatMessage.MUC_NEW_JOIN_CODE:
                        case ChatMessage.GROUP_ADD_CODE:
                        case ChatMessage.GROUP_LEFT_CODE:
                        case ChatMessage.GROUP_KICK_CODE:
                        case ChatMessage.GROUP_CREATE_CODE:
                        case ChatMessage.GROUP_NAME_CHANGED_CODE:
                        case ChatMessage.GROUP_LOGO_CHANGED_CODE:
                        case ChatMessage.MUC_CHANGE_ADMINS_CODE:
                        {
                            // Group notices only render their text; renderText is used here, while
                            // received entries at the end use bindContent.
                            ContentBinder binder = new ContentBinder(holder, message);
                            binder.renderText();
                            break;
                        }

                        // call history
                        case ChatMessage.SIP_LOCAL_CODE:
                        {
                            // First bind of a call entry: the expiry time is written to the
                            // database and the entry is marked loaded so this runs once; incoming
                            // calls also move to status "03".
                            if (!message.isLoaded())
                            {
                                DbFacade.updateExpireTime(activity, message.msgId);
                                message.markLoaded();
                                if (!message.isFromMe())
                                    message.status = "03";

                            }
                            // Unlike the text case, this thread starts on every bind of a call
                            // row, loaded or not.
                            Thread thread = new Thread(new DeleteUnsentRunnable(this, message));
                            thread.start();

                            if (isSelfDestructPending(message))
                            {
                                // A send-date without '#' is replaced with the delete time read
                                // from the database before the timer is scheduled.
                                if (!message.getMessage().sendDate.contains("#"))
                                {
                                    message.getMessage().sendDate = DbFacade.getMessageDeleteTime(activity, message.msgId);
                                }

                                boolean _set = true;
                                for (int i = 0; i < timerIds.size(); i++)
                                {
                                    final Integer id = timerIds.get(i);
                                    if (TextUtils.equals(message.msgId, timerMsgIds.get(i)))
                                    {
                                        _set = false;
                                    }
                                }
                                // set a timer for this message
                                if (_set)
                                {
                                    logMessage(position);
                                    timerIds.add(position);
                                    timerMsgIds.add(message.msgId);
                                }
                            }

                            // Always bound with variant false, since call history has no broadcast
                            // code here.
                            new CallBubbleBinder(activity, holder, message, false, messageType, isMuc);
                            break;
                        }

                        default:
                            break;
                    }
                    // Listeners are rebuilt on every bind so each captures the entry now shown in
                    // the recycled row rather than an earlier one.
                    if ((holder != null))
                    {
                        if (holder.textBubble != null)
                        {
                            // Text bubbles get a NoOpClickListener for clicks and a long-click
                            // listener tied to this entry.
                            holder.textBubble.setOnClickListener(new NoOpClickListener(this));
                            holder.textBubble.setOnLongClickListener(new BubbleLongClickListener(this, message));
                        }
                        if (holder.mediaBubble != null)
                        {
                            // Media bubbles get both a click and a long-click listener tied to
                            // this entry.
                            holder.mediaBubble.setOnClickListener(new BubbleClickListener(this, message));
                            holder.mediaBubble.setOnLongClickListener(new AttachmentLongClickListener(this, message));
                        }
                        if (holder.actionButton != null)
                        {
                            holder.actionButton.setOnLongClickListener(new TextLongClickListener(this, message));
                        }
                        if (holder.headerText != null)
                        {
                            holder.headerText.setOnLongClickListener(new SelectLongClickListener(this, message));
                            // The touch listener is created per bind but takes only the adapter,
                            // not the entry.
                            holder.headerText.setOnTouchListener(new ChatTouchListener(this));
                        }
                    }
                }
                else if ((holder != null) && message.isReceived())
                {
                    // Received entries are bound with bindContent and system entries with
                    // onRecycle, both through the same ContentBinder constructor.
                    ContentBinder binder = new ContentBinder(holder, message);
                    binder.bindContent();
                } else if ((holder != null) && message.isSystem())
                {


                    ContentBinder binder = new ContentBinder(holder, message);
                    binder.onRecycle();
                }

            }

            // Runs for every mapped row, whichever branch bound it above.
            if(holder != null)
            {
                if (holder.actionButton != null)
                {
                    // Overwrites the button's view id with the row position on every bind, so the
                    // shared clickListener sees the current row after recycling.
                    holder.actionButton.setId(position);
                    holder.actionButton.setOnClickListener(clickListener);
                }
                if (holder.retryButton != null)
                {
                    holder.retryButton.setId(position);
                    holder.retryButton.setOnClickListener(clickListener);
                }
                if (holder.thumbIcon != null)
                {
                    // Attached to every row that has thumbIcon, which includes image, video,
                    // audio, location and call rows.
                    holder.thumbIcon.setOnClickListener(new AttachmentClickListener(this, message));
                    holder.thumbIcon.setOnLongClickListener(new LongPressMenuListener(this, message));
                }
            }
        }
        return( convertView );
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Same as the base call, plus one log line per refresh.
        AppLogger.logInfo(TAG, "notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    public void setMessages(ConversationHolder messages)
    {
        // Replaces the shared holder for every adapter without refreshing the list.
        ConversationAdapter.messages = messages;
    }

    public void notifyOnUiThread(Activity activity)
    {
        // Posts a RefreshRunnable to the activity's UI thread, for updates that arrive on other
        // threads; a null activity does nothing.
        if(activity != null)
            activity.runOnUiThread(new RefreshRunnable(this));
    }

    public void onChanged() {
    }

    public void onMessageAdded(ConversationContentData message) {
    }

    /**
     * Looks the entry up by id, marks it retryable with transfer status 0 and refreshes on the UI
     * thread. An unknown id changes nothing and triggers no refresh.
     */
    public void startSelfDestruct(String sender, Activity activity)
    {
        final ConversationContentData msg = messages.getMessageById(sender);
        if (msg != null) {
            msg.setRetryable(true);
            msg.setTransferStatus(0);
            notifyOnUiThread(activity);
        }
    }

    /**
     * Marks the entry with the given id as cancelled with status, then refreshes on the UI thread.
     * Expects messages to be set and to hold the id, since the lookup result is used directly.
     */
    public void updateMessageData(String sender, String status, Activity activity)
    {
        final ConversationContentData msg = messages.getMessageById(sender);
        msg.markAsCancelled(status);

        notifyOnUiThread(activity);
    }

    /**
     * Same pattern as updateMessageData, marking the entry failed with content; status is only
     * written to the log.
     */
    public void updateFileFail(String refId, String status, String content, Activity activity)
    {
        AppLogger.logInfo(TAG, "updateFileFail refId: " + status );
        final ConversationContentData msg = messages.getMessageById(refId);
        msg.markAsFailed(content);

        notifyOnUiThread(activity);
    }

    /**
     * Packs the reference id, receiver and action mode into a JSONObject. A JSONException from put
     * is logged rather than thrown.
     */
    public void retrySendMedia(String mediaRefId,
                        String senderJid,
                        String msgId,
                        int action,
                                        String mediaKey,
                                        String progress)
    {
        AppLogger.logInfo(TAG, "retrySendMedia:" + msgId);
        JSONObject retryData = new JSONObject();
        try
        {

            retryData.put("refId", mediaRefId);
            retryData.put("receiverJid", senderJid);
            // mode is the action code chosen in retryMedia: 20 for image and video file lists, 10
            // for audio file lists.
            retryData.put("mode", action);
        }
        catch (JSONException e)
        {
            AppLogger.logError(TAG, "retrySendMedia e: " + e);
        }
    }

    /**
     * Walks backward from the entry before start down to index 1 and points the conversation's
     * room info at the first entry not listed in DeletedMessageStore. Example: start 5 checks
     * indices 4, 3, 2 and 1; index 0 is never checked. If no entry qualifies, or start is 1 or
     * less, the conversation entry is removed.
     */
    private void updatePreviousStatus(final int start, String sender)
    {
        int index = start;

        while (index > 1)
        {
            index--;
            final ConversationContentData message = messages.getMessageAt(index);
            if (!DeletedMessageStore.getInstance(activity).isDeleted(message.getMsgId()))
            {
                // the previous message is still valid, update roomInfo
                ConversationListManager.getInstance().updateRoomInfo(sender, message);
                // Stops at the newest surviving entry, so older entries are not looked at.
                return;
            }
        }
        // no valid message left, remove roomInfo
        ConversationListManager.getInstance().removeConversationById(sender);
    }

    public void onStop() {
    }

    /**
     * Appends and refreshes in one step, calling notifyDataSetChanged directly rather than through
     * notifyOnUiThread. Returns false without touching anything when no holder is set.
     */
    public boolean appendMessage(final ConversationContentData message)
    {
        boolean success = false;
        if (messages != null) {
            messages.append(message);
            notifyDataSetChanged();
            success = true;
        }
        return success;
    }

    /**
     * Creates the entry with this adapter's senderJid as sender, then appends and refreshes.
     */
    public boolean addMessage(final String id, final ChatMessage msg, final boolean fromMe, final String realJid, final boolean isSelfDestruct, int transferredBytes)
    {
        final ConversationContentData newMsg = createMessage(id, msg, senderJid, fromMe, realJid, isSelfDestruct, transferredBytes);
        return appendMessage(newMsg);
    }


    /**
     * Short form: status "01" or "00" from isSelfDestruct, and no realJid.
     */
    public boolean addMessage(final String id, final ChatMessage msg, final boolean fromMe, final boolean isSelfDestruct)
    {
        final ConversationContentData newMsg = createMessage(id, msg, senderJid, fromMe, isSelfDestruct);
        return appendMessage(newMsg);
    }

    /**
     * Returns whatever ConversationHolder.updateMsgId(sender, group) reports; a null argument or a
     * missing holder gives false without calling it.
     */
    public boolean containsMessage(String sender, String group)
    {
        boolean ret = false;
        if(sender != null && group != null && messages != null)
        {
            ret = messages.updateMsgId(sender, group);
        }
        return ret;
    }

    /**
     * Re-reads a message from the database once its id is present in the holder, then adds the
     * result. The loop checks up to 20 times with no pause between checks; if the id never
     * appears, or msgKey is null, it returns true without loading anything.
     */
    public boolean reloadMessage(String msgKey, boolean snapshot)
    {
        boolean ret = true;
        final int iterations = 20; // give up retrieve message after N iterations
        int i = 0;
        if(msgKey != null)
        {
            while (i != iterations)
            {
                if (hasMessageId(msgKey))
                {
                    // Fetched only after the id check passes, so each call makes at most one
                    // database read.
                    HashMap<String, String> msgMap = DbFacade.getMessageDetails(activity, msgKey);
                    if (messages != null)
                    {
                        // snapshot true parses the row here so the member level and store binding
                        // are applied before adding; false passes the raw map to addFromMap.
                        if (snapshot)
                        {
                            ConversationContentData message = ConversationHolder.parseMessage(msgMap);
                            if (message != null)
                            {
                                String realJid = message.getRealJid();
                                if (realJid != null && conversationStore != null)
                                {
                                    // A sender no longer among the members keeps the default level.
                                    GroupMember groupMember = conversationStore.getGroupMember(realJid);
                                    if (groupMember != null)
                                    {
                                        final int level = groupMember.getLevel();
                                        message.setMucStatus(level);
                                    }
                                    // Binding to the group store happens once per entry; isBound
                                    // skips it on later reloads.
                                    boolean badgeSet = message.isBound();
                                    if (!badgeSet)
                                    {
                                        message.bindMessage(conversationStore, activity);
                                    }
                                }
                                ret = messages.add(message);
                            }
                            // A map that fails to parse leaves ret at its initial true.
                            return ret;
                        }
                        return messages.addFromMap(msgMap);
                    }
                }
                i++;
            }
        }
        return ret;
    }

    public void logReload(final String msgKey)
    {
        // Only logs; nothing is loaded.
        AppLogger.logInfo(TAG, "reloadByMsgId: " + msgKey);
    }

    public boolean hasMessageId(String msgId)
    {
        return (messages != null) && (messages.containsMsgId(msgId));
    }

    /**
     * Loads one message row by key and adds it to the holder. With inflate true the row is parsed
     * here, the sender's member level and store binding are applied, and the parsed entry is
     * added; with inflate false the raw map goes to addFromMap. Returns true when msgKey is null,
     * no holder is set, the row is missing or empty, or parsing yields null.
     */
    public boolean loadMessage(String msgKey, boolean inflate)
    {
        boolean success = true;
        if(msgKey != null) {
            HashMap<String, String> msgMap = DbFacade.getMessageDetails(activity, msgKey);

            if ((messages != null) && (msgMap != null) && (!msgMap.isEmpty()))
            {
                if (inflate)
                {
                    ConversationContentData message = ConversationHolder.parseMessage(msgMap);
                    boolean badgeSet = false;
                    if (message != null)
                    {
                        if(conversationStore == null)
                        {
                            // Cached in the field so later loads skip this lookup; the result is
                            // cast to GroupConversation.
                            conversationStore = (GroupConversation) ConversationListManager.getInstance().findConversationById(senderJid);
                        }

                        String contJid = message.getRealJid();
                        if (contJid != null && conversationStore != null)
                        {
                            GroupMember groupMember = conversationStore.getGroupMember(contJid);
                            if(groupMember != null)
                            {
                                final int status = groupMember.getLevel();
                                message.setMucStatus(status);
                            }

                             badgeSet = message.isBound();
                            if (!badgeSet)
                            {
                                message.bindMessage(conversationStore, activity);
                            }
                        }

                        success = messages.add(message);
                    }
                } else {
                    success = messages.addFromMap(msgMap);
                }
            }
        }
        return success;
    }

    /**
     * Form with retry off, so the database fallback in the full form is never reached and the null
     * activity is never used.
     */
    public boolean updateFileProgressBar(String id,
                                         final int progressPercent,
                                         final int statusCode,
                                         String mediaRefId,
                                         int mediaProgressStatus)
    {
        return updateFileProgressBar(id, progressPercent, statusCode, mediaRefId, mediaProgressStatus, false, null);
    }

    /**
     * Applies a transfer progress update to the entry with this id. The activity parameter shadows
     * the field and is used only for the database fallback. Returns updateMedia's result, true
     * when the entry was missing but reloaded from the database, and false otherwise.
     */
    public boolean updateFileProgressBar(String id,
                                         final int progressPercent,
                                         final int statusCode,
                                         String mediaRefId,
                                         int mediaProgressStatus,
                                         boolean retry, Activity activity)
    {
        // progressPercent is logged as currentCount and statusCode as maxCount.
        AppLogger.logInfo(TAG, "updateFileProgressBar --msgId:" + id +
                " currentCount:" + progressPercent +
                " maxCount:" + statusCode +
                ":" + mediaRefId +
                ":" + mediaProgressStatus);

        boolean ret = false;
        final ConversationContentData msg = messages.getMessageById(id);

        switch (mediaProgressStatus)
        {
            // Status 11 resets the entry's duration before the progress values are applied.
            case 11:
            {
                if (msg != null)
                    msg.resetDuration();
                break;
            }
        }

        if (msg != null)
        {
            ret = msg.updateMedia(progressPercent, statusCode, mediaRefId, mediaProgressStatus);
        }
        else if(retry && messages != null)
        {
            // With retry on and the entry not in the holder, the row is read from the database and
            // appended; the method then returns true whatever addFromMap reports.
            HashMap<String, String> msgMap = DbFacade.getMessageDetails(activity, id);
            if(msgMap != null)
            {
                messages.addFromMap(msgMap);
                return true;
            }
        }
        return ret;
    }

    /**
     * Compares by reference, not equals, so only the very same instance matches. Returns -1 when
     * absent or when no holder is set; the scan is linear in the list size.
     */
    public int indexOf(final ConversationContentData message)
    {
        int index = -1;
        if(messages != null)
        {
            for (int i = 0; i < messages.size(); i++)
            {
                if (messages.getMessageAt(i) == message)
                {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Schedules a self-destruct for the entry at position through SelfDestructHelper and stores
     * that entry in selectedMessage. position must point at an existing entry, since the result of
     * getMessage is dereferenced without a check.
     */
    public void logMessage(int position)
    {
        String msgId = "";

        selectedMessage = getMessage(position);
        msgId = selectedMessage.msgId;
        String sendDate = selectedMessage.getMessage().sendDate;

        SelfDestructMessage sdm = new SelfDestructMessage();
        sdm.setPosition(String.valueOf(position));
        sdm.setMsgId(msgId);
        // Fields are copied under the SelfDestructMessage names: contact name as muc name, muc
        // status as muc colour, display name as media ref id.
        sdm.setMucName(selectedMessage.getContactName());
        sdm.setMucColor(String.valueOf(selectedMessage.getMucStatus()));
        sdm.setSenderJid(selectedMessage.senderJid);
        sdm.setMediaRefId(selectedMessage.getDisplayName());
        // Current time in the US locale and default time zone. It is joined as sendDate + "#" +
        // time, so a sendDate of "30" gives "30#" followed by this timestamp.
        String createdTime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", TimeStampFormatter.LOCALE_US).format(new Date());
        sdm.setFromMe(selectedMessage.fromMeValue);
        sdm.setTime(sendDate + "#" + createdTime);
        SelfDestructHelper.schedule(sdm);
    }

    public void onMessageRemoved(final ConversationContentData message)
    {

    }

    public void removeFromStore(String msgId)
    {
        // Removes from the in-memory holder only; the database row and the list view are left as
        // they are.
        messages.removeMessage(msgId);
    }

    /**
     * Removes the entry from the holder and its row from the database, updating the conversation
     * summary first when the deleted entry is the last one. Does not refresh the list view;
     * returns false only when no holder is set.
     */
    public boolean deleteMessage(final String msgId)
    {
        boolean ret = false;
        if(messages != null) {
            final int index = messages.indexOfMsgId(msgId);

            // deleting the last message changes the conversation's latest entry, which the chat
            // list finds by its last message's id (Message2's "recipient")
            if (index == messages.size() - 1)
            {
                updatePreviousStatus(index, msgId);
            }
            messages.removeMessage(msgId);

            // Runs after the in-memory removal, so the holder no longer shows the entry even
            // before the database call returns.
            DbFacade.deleteMessageById(activity, msgId);

            ret = true;
        }

        return ret;
    }

    /**
     * Reports whether an entry still has a self-destruct timer to run. It needs a numeric status
     * above zero ("01" and "03" pass, "00" fails), a send-date accepted by hasMediaKey, and a
     * send-date split on '#' whose first part is a positive integer followed by at least one more
     * part.
     */
    public boolean isSelfDestructPending(final ConversationContentData message) {
        boolean ret = false;
        // A non-numeric status throws NumberFormatException here, as does a non-numeric first part
        // below.
        if(Integer.parseInt(message.status) > 0)
        {
            String timer = message.getMessage().getSendDate();

            AppLogger.logDebug(TAG, "isUnexecutedMsgSelfDestruct timer: " + timer);
            boolean filter = hasMediaKey(message);
            if (filter)
            {
                String[] res = timer.split("#");
                // Example: "30#x" splits into "30" and "x" and is pending; "30" alone has one part
                // and "0#x" has a zero timer, so neither is.
                if (Integer.parseInt(res[0]) > 0 && res.length > 1) {
                    ret = true;
                    AppLogger.logInfo(TAG, "isUnexecutedMsgSelfDestruct true");
                }
            }
        }
        else
            AppLogger.logInfo(TAG, "isUnexecutedMsgSelfDestruct false");

        return ret;
    }

    /**
     * Checks only the entry's sendDate field: true when it is non-null, non-empty and not "0".
     */
    private boolean hasMediaKey(final ConversationContentData content) {
        boolean filter = false;
        final String key = content.getMessage().sendDate;
        if ((key != null) && (! key.isEmpty()) && ! key.equals("0"))
        {
            filter = true;
        }
        return filter;
    }

    /**
     * Retries a failed transfer according to the entry's type. Single image, audio, video and DDL
     * image entries are received again through ImageReceiveHelper; image, video-C and video list
     * file entries are resent with action 20 and audio list files with action 10; any other type
     * does nothing.
     */
    final void retryMedia(ConversationContentData data) {
        int action = 20;
        switch (data.getMessageType()) {
            // receive the media again
            case ChatMessage.IMG_CODE:
            case ChatMessage.AUDIO_CODE:
            case ChatMessage.VIDEO_CODE:
            case ChatMessage.DDL_IMG_CODE:
                data.setRetryable(false);
                new ImageReceiveHelper(activity, data.getMessage(), senderJid, data.msgId, data.mediaKey, data.getMessage().isEncrypted);
                // disable click of the button in advance

                notifyDataSetChanged();
                // Returns early so the resend path below is not also taken for these types.
                return;
            case ChatMessage.IMG_LIST_FILE_CODE:
            case ChatMessage.VIDEO_C_FILE_CODE:
            case ChatMessage.VIDEO_LIST_FILE_CODE:
                break;
            case ChatMessage.AUDIO_LIST_FILE_CODE:
                action = 10;
                break;
            default:
                // -1 marks types with no retry, including IMG_LIST_CODE, the broadcast codes and
                // every non-file list code.
                action = -1;
                break;
        }
        // retry the transfer
        if (action != -1)
            retrySendMedia(data.getDisplayName(),
                           senderJid,
                           data.msgId,
                           action,
                           data.mediaKey,
                           data.getMessage().sendDate);

    }
}
