/*
 * Builds and posts Android status-bar notifications for incoming private, group, service and
 * friend-request notices, and separately for emails, expiry and generic alerts. Chat-type notices
 * go through fireNotification, which picks a notification id from the notice type and message
 * code, appends the notice to the NoticeHolder kept for that id in the static holders map, and
 * renders an inbox-style summary of everything held under that id. cancelNotification removes the
 * posted notification and empties its holder, so the next notice starts a fresh summary. The
 * singleton also stages one NotificationRequest at a time: an init method fills it through
 * localInit, then postNotificationEvent hands it to a NotificationTask on the notification thread.
 * holders is assigned only in the private constructor, so getInstance must have run before
 * fireNotification or countByMode use it.
 */
package com.rensario.encchat.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.Validator;
import app.chat.Conversation;
import app.chat.GroupConversation;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.ui.screen.SplashScreen;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.utils.ThreadKey;
import com.rensario.encchat.utils.ThreadRegistry;
import enc.dallas.kryptonemail.model.EmailSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NotificationProcessor {
    private static final String TAG = "NotificationProcessor";
    /**
     * Ids passed to NotificationManager.notify; posting again under an id already on screen
     * replaces that notification, which is how successive chat notices merge into one updated
     * summary.
     */
    public static final int ID_CHAT = 722;
    public static final int ID_ALERT_732 = 732;
    public static final int ID_NOTICEBOARD_302 = 732;
    public static final int ID_NOTICEBOARD_300 = 734;
    public static final int ID_TIMELINE = 2291;
    public static final int ID_EMAIL = 742;
    public static final int ID_EXPIRY = 752;

    /**
     * These names match the JSON keys that initFromJson reads with literal strings.
     */
    public static final String EXTRA_FROM_JID = "FROM_JID";
    public static final String EXTRA_FROM_JNAME = "FROM_JNAME";
    public static final String EXTRA_TO_JID = "TO_JID";
    public static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";
    public static final String EXTRA_MESSAGE_TYPE = "MESSAGE_TYPE";
    public static final String EXTRA_MESSAGE = "MESSAGE";
    public static final String EXTRA_STAMP = "STAMP";
    public static final String EXTRA_ROOM_JID = "ROOM_JID";
    public static final String EXTRA_ROOM_NAME = "ROOM_NAME";

    /**
     * holders maps a notification id to the notices currently summarized under that id; the map is
     * static, but it is created in the constructor.
     */
    private static NotificationProcessor instance = null;
    private static HashMap<Integer, NoticeHolder> holders;

    /**
     * Taken from the application singleton when the class loads, so it does not depend on any
     * caller's context.
     */
    private static Context appContext = KryptoApplication.getInstance();
    private static Uri notificationSound;
    private static Bitmap largeIcon;

    /**
     * Only one pending request exists; each init call replaces it, so postNotificationEvent acts
     * on the latest one.
     */
    private NotificationRequest request = null;

    /**
     * Resets holders to an empty map, resolves the raw sound resource as an android.resource URI
     * and decodes the large icon once; every fireNotification call reuses them.
     */
    private NotificationProcessor() {
        holders = new HashMap<>();
        notificationSound = Uri.parse("android.resource://" + KryptoApplication.getInstance().getPackageName() + "/" + R.raw.krypto_note_register);
        largeIcon = BitmapFactory.decodeResource(KryptoApplication.getInstance().getResources(), R.drawable.icon_chats);
    }

    /**
     * Creates the singleton on first use and checks again under the class lock, so two threads
     * that both pass the first null check still build only one instance.
     */
    public static NotificationProcessor getInstance() {
        if (instance == null) {
            synchronized (NotificationProcessor.class) {
                if (instance == null) {
                    instance = new NotificationProcessor();
                }
            }
        }
        return instance;
    }


    /**
     * Decides whether to alert at all, chooses the notification id and the launch extras, records
     * the notice in that id's holder, then builds a summary of up to ten held notices and posts it
     * under the chosen id.
     */
    protected static void fireNotification(final Context cx, Notice notice) {
        SettingsPreference settingsPreference = new SettingsPreference(cx);
        boolean notifyNotification = true;
        boolean isWithSound = false;


        // A notice without a room jid is direct: it alerts only if the sender's contact is
        // verified, and it plays sound only if sound is enabled and the contact is online. Group
        // notices use the conversation's locked and starred flags in the same roles.
        if (notice.getRoomJid() == null) {
            Contact qCContact = ContactManager.getInstance().findById(notice.getSenderJid());

            boolean isVerifiedContact = qCContact.isVerified();

            isWithSound = settingsPreference.isNotificationSound() ? qCContact.isOnline() : false;

            notifyNotification = isVerifiedContact;
        } else {
            GroupConversation conversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(notice.getRoomJid() + AppConfig.HOLDER_VALUE_F);

            boolean isVerifiedRoom = conversation.isLocked();

            isWithSound = settingsPreference.isNotificationSound() ? conversation.isStarred() : false;

            notifyNotification = isVerifiedRoom;

        }

        AppLogger.logDebug(TAG,"Class(NotificationProcessor) - Method(fireNotification) - Line(721): isAlert: " + notifyNotification + ", isSound: " + isWithSound);

        // A suppressed alert can still play the sound through RingtoneManager. The method then
        // returns before the notice reaches a holder, so suppressed notices never count toward
        // later summaries.
        if (!notifyNotification) {
            if (isWithSound) {
                RingtoneManager.getRingtone(cx, notificationSound).play();
            }
            return;
        }

        int xNoticeBoardId = ID_TIMELINE;

        // Turning off status-bar notifications only clears this flag. The notice is still added to
        // its holder below, and only the final build is skipped, so the notice still counts in the
        // next visible summary.
        if (!settingsPreference.isStatusBarNotification())
            notifyNotification = false;

        AppLogger.logDebug(TAG,"NotificationProcessor -- fireNotification: ");

        ChatContext chatContext = new ChatContext(cx);
        String unreadCount = "0";

        NotificationManager nm = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);

        String ticker = notice.getTitle();
        String contentTitle = notice.getSenderName();
        String contentText;

        // Any non-zero message mode replaces the real text with the notif_new_message resource
        // string, here and in the summary lines.
        if (notice.getMessageMode() != 0) {
            contentText = cx.getResources().getString(R.string.notif_new_message);
        } else {
            contentText = notice.getMessageText(chatContext, false);
        }

        // These extras travel on the intent to SplashScreen and tell it which screen to open for
        // this notice.
        Bundle extras = new Bundle();
        ArrayList<Conversation> listConvo = ConversationListManager.getInstance().getConversations();

        // Each branch sets the notification id and the extras. Private and group branches also
        // return early when the target conversation is the one open in ConversationActivity_v3.
        switch (notice.getType()) {
            case Notice.TYPE_PRIVATE: {
                // The approve code and the add code each get their own noticeboard id; every other
                // private code shares the chat id with group messages.
                switch (notice.getMessageCode()) {
                    case ChatMessage.IDEN_XCHANGE_APPROVE_CODE: { // noticeboard
                        extras.putBoolean("START_NOTICEBOARD", true);
                        extras.putInt("MODE", notice.getMessageCode());
                        xNoticeBoardId = ID_NOTICEBOARD_302;
                        break;
                    }
                    case ChatMessage.IDEN_XCHANGE_ADD_CODE: { // noticeboard
                        extras.putBoolean("START_NOTICEBOARD", true);
                        extras.putInt("MODE", notice.getMessageCode());
                        xNoticeBoardId = ID_NOTICEBOARD_300;
                        break;
                    }
                    default: {
                        extras.putBoolean("START_CONVERSATION", true);
                        extras.putString("JID", notice.getSenderJid());
                        xNoticeBoardId = ID_CHAT;
                        break;
                    }
                }
                extras.putString("DISPLAY_NAME", notice.getRoomName());
                // Scans every conversation without stopping, so the last match wins. The count
                // stays "0" when nothing matches.
                for (int i = 0; i < listConvo.size(); i++) {
                    if (listConvo.get(i).getLastMessageTime().equals(notice.getSenderJid())) {
                        unreadCount = listConvo.get(i).getUnreadCount();
                    }
                }
                extras.putString("Unread", unreadCount);
                // Returns before the holder is touched when that conversation is already on
                // screen, so its messages do not pile up in the summary. IDEN_XCHANGE_ADD_CODE notices are
                // exempt and always proceed.
                if (notice.getSenderJid().equals(ConversationActivity_v3.currentJid)
                        && notice.getMessageCode() != ChatMessage.IDEN_XCHANGE_ADD_CODE)
                    return;
                break;
            }
            case Notice.TYPE_GROUP: {
                // Appends HOLDER_VALUE_F only when it is missing, so the key has the same form as
                // the ids passed to findConversationById above.
                String cleanRoomJid = notice.getRoomJid();
                if (!cleanRoomJid.contains(AppConfig.HOLDER_VALUE_F)) {
                    cleanRoomJid += AppConfig.HOLDER_VALUE_F;
                }
                AppLogger.logDebug("Notification MUC","20");
                extras.putBoolean("START_CONVERSATION", true);
                extras.putString("JID", cleanRoomJid);
                extras.putString("DISPLAY_NAME", notice.getRoomName());
                // Unlike the private branch, this loop stops at the first matching conversation.
                for (int i = 0; i < listConvo.size(); i++) {
                    if (listConvo.get(i).getLastMessageTime().equals(cleanRoomJid)) {
                        unreadCount = listConvo.get(i).getUnreadCount();
                        AppLogger.logDebug(TAG,"unread count MUC 2 " + unreadCount);
                        break;
                    }
                }
                extras.putString("Unread", unreadCount);
                AppLogger.logDebug(TAG,"unread count MUC 3 " + unreadCount);
                xNoticeBoardId = ID_CHAT;
                // The open-conversation check compares the raw room jid, not cleanRoomJid.
                if (notice.getRoomJid().equals(ConversationActivity_v3.currentJid)) return;
                break;
            }
            // Service notices open the timeline at the given message id and do not check which
            // conversation is open.
            case Notice.TYPE_SERVICE: {
                xNoticeBoardId = ID_TIMELINE;
                extras.putBoolean("START_TIMELINE", true);
                extras.putBoolean("TL_NOTIFICATION", true);
                extras.putString("MSG_ID", notice.getMessageId());
                extras.putString("JID", notice.getSenderJid());
                extras.putInt("MODE", notice.getMessageCode());
                break;
            }
            // Friend requests share the noticeboard id used by the add code and get a ticker built
            // from the notice's room name.
            case Notice.TYPE_OTHER: {
                xNoticeBoardId = ID_NOTICEBOARD_300;
                ticker = "New friend request from " + notice.getRoomName();
                extras.putBoolean("START_NOTICEBOARD", true);
                extras.putInt("MODE", notice.getMessageCode());
                break;
            }
        }

        // Creates the holder on first use. The new notice is appended before counting, so the
        // count includes it.
        NoticeHolder notificationHolderObject = getHolder(xNoticeBoardId);
        notificationHolderObject.addNotice(notice);
        int mHoldertSize = notificationHolderObject.getCount();

        AppLogger.logDebug(TAG,"Class(NotificationProcessor) - Method(fireNotification) - Line(728): notificationHolderObject size: " + mHoldertSize);

        // For chat and noticeboard ids, the raw holder size is replaced by countByMode, which
        // counts only held notices whose own id maps back to this id. For example, a 734 holder
        // with one private add-code notice and two TYPE_OTHER notices counts 1, because
        // getNotificationId returns -1 for TYPE_OTHER.
        if (xNoticeBoardId == ID_CHAT || xNoticeBoardId == ID_NOTICEBOARD_300 || xNoticeBoardId == ID_NOTICEBOARD_302) {
            mHoldertSize = countByMode(xNoticeBoardId);
        }

        // Blank ticker or title falls back to a fixed app title.
        if (Validator.isBlank(ticker)) ticker = "One Krypto";
        if (Validator.isBlank(contentTitle)) contentTitle = "One Krypto";
        // Blank text becomes the count plus new_msg for exactly one notice, otherwise the count
        // plus new_msgs.
        if (Validator.isBlank(contentText)) {
            contentText = mHoldertSize + (mHoldertSize == 1 ? KryptoApplication.getInstance().getResources().getString(R.string.new_msg) : KryptoApplication.getInstance().getResources().getString(R.string.new_msgs));
        }
        // Several notices override the single-notice title and text with the fixed title and
        // "count + new_msgs".
        if (mHoldertSize > 1) {
            contentTitle = "One Krypto";
            contentText = mHoldertSize + KryptoApplication.getInstance().getResources().getString(R.string.new_msgs);
        }

        // count distinct conversations among the held notices
        int mQueueCount = 0;
        Notice heldNotice;
        for (int i = 0; i < mHoldertSize; i++) {
            heldNotice = notificationHolderObject.getNoticeAt(i);
            boolean willAdd = false;
            if (heldNotice.getRoomJid() != null) {
                for (int k = 0; k < i; k++) {
                    if (notificationHolderObject.getNoticeAt(i).getRoomJid().equals(notificationHolderObject.getNoticeAt(k).getRoomJid())) {
                        willAdd = true;
                        break;
                    }
                }
            } else {
                for (int k = 0; k < i; k++) {
                    if (notificationHolderObject.getNoticeAt(i).getSenderJid().equals(notificationHolderObject.getNoticeAt(k).getSenderJid()) && notificationHolderObject.getNoticeAt(k).getRoomJid() == null) {

                        willAdd = true;
                        break;
                    }
                }
            }
            if (!willAdd) mQueueCount++;
        }

        // SAME_CONVERSATION is true exactly when all counted notices come from one conversation.
        if (mQueueCount == 1) {
            extras.putBoolean("SAME_CONVERSATION", true);
        } else {
            extras.putBoolean("SAME_CONVERSATION", false);
        }

        // The action is unique per call. Intents that differ in action are not equal, so
        // getActivity with flags 0 creates a new PendingIntent carrying these extras instead of
        // reusing an earlier one with stale extras.
        Intent intent = new Intent(cx, SplashScreen.class);
        intent.setAction("CN:" + System.currentTimeMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtras(extras);

        PendingIntent contentIntent = PendingIntent.getActivity(cx, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(cx);

        // The green lights set here are overwritten after build by the blue 500/500 values
        // assigned to the notification fields.
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(R.drawable.icon_chats_2);
        builder.setLights(Color.GREEN, 300, 1500);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(ticker);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // With several notices from one conversation, the expanded view is titled with this
        // notice's room name. With several conversations, it shows a fixed title and "N
        // new_msg_from M conversations".
        if (mHoldertSize > 1) {
            if (mQueueCount == 1) {
                inboxStyle.setBigContentTitle(notice.getRoomName());
                inboxStyle.setSummaryText(mHoldertSize + KryptoApplication.getInstance().getResources().getString(R.string.new_msgs));
            } else {
                inboxStyle.setBigContentTitle("One Krypto");
                inboxStyle.setSummaryText(mHoldertSize + KryptoApplication.getInstance().getResources().getString(R.string.new_msg_from) + mQueueCount + KryptoApplication.getInstance().getResources().getString(R.string.conversations));
            }
        } else {
            // A single notice titles the expanded view with its room name, or with the Notice
            // string for friend requests.
            switch (notice.getType()) {
                case Notice.TYPE_PRIVATE:
                case Notice.TYPE_GROUP:
                case Notice.TYPE_SERVICE: {
                    inboxStyle.setBigContentTitle(notice.getRoomName());
                    break;
                }
                case Notice.TYPE_OTHER: {
                    inboxStyle.setBigContentTitle(KryptoApplication.getInstance().getResources().getString(R.string.Notice));
                    break;
                }
            }
            inboxStyle.setSummaryText(mHoldertSize + KryptoApplication.getInstance().getResources().getString(R.string.new_msg));
        }
        // show at most the last ten notices, newest first
        for (int i = mHoldertSize - 1; i >= mHoldertSize - 10 && i >= 0; i--) {
            heldNotice = notificationHolderObject.getNoticeAt(i);
            if (heldNotice.getMessageMode() != 0) {
                inboxStyle.addLine(cx.getResources().getString(R.string.notif_new_message));
            } else {
                inboxStyle.addLine(heldNotice.getMessageText(chatContext, (mQueueCount != 1)));
            }
        }
        builder.setStyle(inboxStyle);

        builder.setPriority(Notification.PRIORITY_HIGH);

        Notification notification = null;

        // When the alert is off, nothing is built and the method returns, but the notice stays
        // held.
        if (notifyNotification)
            notification = builder.build();

        if (notification == null) return;

        // The notification is dismissed when tapped. The custom sound is attached only when
        // isWithSound allowed it; vibration is always added.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (notificationSound != null && isWithSound) notification.sound = notificationSound;

        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 500;
        notification.ledOffMS = 500;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Replaces any notification already posted under this id, so the summary updates in place.
        nm.notify(xNoticeBoardId, notification);
    }

    /**
     * With title "EMAIL", appends list to the emails saved by EmailNoticeStore and summarizes all
     * of them. Any other title produces a failed sign-in alert built from text and msg. Both
     * return at once when status-bar notifications are off.
     */
    public static void fireEmailNotification(Context cx, List<EmailSummary> list, String id, String title, int msg, String text) {

        AppLogger.logDebug(TAG,"NotificationProcessor -- fireEmailNotification: ");

        SettingsPreference settingsPreference = new SettingsPreference(cx);

        if (!settingsPreference.isStatusBarNotification())
            return;

        int number = 0;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(cx);
        EmailNoticeStore ens = new EmailNoticeStore(cx);
        String contentTitle = "";
        String contentText = "";
        String ticker = "";

        List<EmailSummary> listEmail = ens.loadEmailList();

        // A missing stored list starts empty. number is the total saved, so it covers every stored
        // email, not only this call's list.
        if (title.equals("EMAIL")) {
            if (listEmail == null)
                listEmail = new ArrayList<EmailSummary>();
            else
                AppLogger.logDebug("SIZE OF listEmailJson", "" + listEmail.size());
            for (EmailSummary item : list) {
                listEmail.add(item);
            }
            ens.saveEmailList(listEmail);
            number = listEmail.size();

        }

        // On the sign-in path number stays 0, and msg reaches SplashScreen as the notification
        // extra.
        if (!title.equals("EMAIL")) {
            contentTitle = "Failed Sign-in " + text;
            Intent intent = new Intent(cx, SplashScreen.class);
            intent.setAction("CN:" + System.currentTimeMillis());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("notification", msg);
            builder.setContentIntent(PendingIntent.getActivity(cx, 0, intent, PendingIntent.FLAG_ONE_SHOT));
            contentText = text;
            ticker = text;
        } else {
            // One stored email shows its sender and subject; any other count shows the total with
            // new_emails.
            if (number == 1) {
                contentTitle = listEmail.get(0).getSender();
                contentText = listEmail.get(0).getSubject();
                ticker = "One Krypto";
            }
            else {
                contentTitle = "One Krypto";
                contentText = number + cx.getResources().getString(R.string.new_emails);
                ticker = "One Krypto";
            }

            Intent intent = new Intent(cx, SplashScreen.class);
            // The second setAction replaces ACTION_MAIN with the unique "CN:" action, so only the
            // launcher category remains from these calls.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction("CN:" + System.currentTimeMillis());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle extras = new Bundle();
            extras.putInt("notification", 0);
            extras.putInt("numberOfEmail", number);
            if (number == 1) {
                AppLogger.logDebug("EMAIL_ID_MAINACTIVITY", id);
                // id must be a decimal integer here; otherwise Integer.valueOf throws
                // NumberFormatException.
                extras.putInt("emailId", Integer.valueOf(id));

            }
            intent.putExtras(extras);
            builder.setContentIntent(PendingIntent.getActivity(cx, 0, intent, PendingIntent.FLAG_ONE_SHOT));

        }

        builder.setLargeIcon(BitmapFactory.decodeResource(cx.getResources(), R.drawable.icon_chats));
        builder.setSmallIcon(R.drawable.icon_chats_2);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(ticker);

        NotificationManager nm = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);

        // count distinct senders among the stored emails
        int mQueueCount = 0;
        EmailSummary emailSummary;
        boolean willAdd = false;
        for (int i = 0; i < number; i++) {
            emailSummary = listEmail.get(i);
            willAdd = false;
            for (int k = 0; k < i; k++) {
                emailSummary = listEmail.get(i);
                if (emailSummary.getSender().equals(listEmail.get(k).getSender())) {
                    willAdd = true;
                    break;
                }
            }
            if (!willAdd) mQueueCount++;
        }
        // willAdd is reused after the loop and now means "all emails share one sender".
        if (mQueueCount > 1) willAdd = false;
        else willAdd = true;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        if (title.equals("EMAIL")) {

            AppLogger.logDebug("SIZE OF LIST EMAIL", "" + listEmail.size());
            if (number > 1) {
                if (willAdd) {
                    inboxStyle.setBigContentTitle(listEmail.get(0).getSender());
                    inboxStyle.setSummaryText(number + cx.getResources().getString(R.string.new_emails));
                } else {
                    inboxStyle.setBigContentTitle("One Krypto");
                    inboxStyle.setSummaryText(number + cx.getResources().getString(R.string.new_emails_from) + mQueueCount + cx.getResources().getString(R.string.conversations));
                }
            }
            else {
                inboxStyle.setBigContentTitle(listEmail.get(0).getSender());
                inboxStyle.setSummaryText(number + cx.getResources().getString(R.string.new_email));
            }
            // For a single sender, each line shows only the subject; otherwise each line is
            // prefixed with its sender. Every stored email is added.
            for (EmailSummary item : listEmail) {
                if (willAdd)
                    inboxStyle.addLine(item.getSubject());
                else
                    inboxStyle.addLine(item.getSender() + ": " + item.getSubject());
            }
            builder.setStyle(inboxStyle);
            // High priority is set only on the email path and only from API 16 on.
            if (Build.VERSION.SDK_INT >= 16)
                builder.setPriority(Notification.PRIORITY_HIGH);

        }
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        Uri sound = null;

        // Sound follows the user setting, while vibration and the blue LED are always applied.
        boolean setSound = new SettingsPreference(cx).isNotificationSound();
        sound = Uri.parse("android.resource://" + cx.getPackageName() + "/" + R.raw.krypto_note_register);

        if (setSound)
            notification.sound = sound;

        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 500;
        notification.ledOffMS = 500;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Posted under ID_EMAIL, replacing the previous email summary.
        nm.notify(ID_EMAIL, notification);

    }

    /**
     * Replaces request with a new one for a single incoming message. isGroup is derived from
     * whether roomjid is non-null, and the ID argument is stored as messageMode.
     */
    private void localInit(String id, String jid, String jname, int type, String message, String stamp, String roomjid, String roomname, boolean isAlert, int ID) {

        AppLogger.logDebug(TAG,"localInit:" + id + ":" + jid + ":" + jname + ":" + type + ":" + message + ":" + stamp + ":" + roomjid + ":" + roomname + ":" + isAlert);

        boolean isRoomNotification = (roomjid != null);

        request = new NotificationRequest();
        request.jid = jid;
        request.defaultName = jname;
        request.messageType = type;
        request.payload = message;
        request.messageId = id;
        request.roomJid = roomjid;
        request.roomName = roomname;
        request.fromGcm = isAlert;
        request.isGroup = isRoomNotification;
        request.notiTime = System.currentTimeMillis();
        request.myJid = ChatService.getCurrentJid();
        request.messageMode = ID;
    }

    /**
     * Returns false only for the four listed download and receipt codes and true for every other
     * type.
     */
    public static boolean isNotifiableType(int messageType) {
        boolean res = true;
        switch (messageType) {
            case ChatMessage.DIRECT_DOWNLOAD_CODE:
            case ChatMessage.DDL_BG_CODE:
            case ChatMessage.DDL_HS_CODE:
            case ChatMessage.RECEIPT_CODE:
                res = false;
                break;
        }
        return res;
    }

    /**
     * Creates a holder from "{}" the first time an id is used and keeps it in holders for later
     * calls.
     */
    private static NoticeHolder getHolder(final int id) {
        NoticeHolder holder = holders.get(id);
        if (holder == null) {
            AppLogger.logDebug(TAG,"Class(NotificationProcessor) - Method(fireNotification) - Line(887): notificationHolderObject for " + id + " is null, init new one");
            holder = new NoticeHolder("{}");
            holders.put(id, holder);
        }
        return holder;
    }

    /**
     * Does nothing when holders was never created or no holder exists for id. The holder stays in
     * the map, emptied.
     */
    private void clearHolder(final int id) {
        if (holders != null) {
            NoticeHolder holder = holders.get(id);
            if (holder != null) {
                holder.clearAll();
            }
        }
    }

    /**
     * @return number of notifications of a specific mode
     */
    private static int countByMode(final int mode) {

        // Any exception while reading the holder is printed and the count reached so far is
        // returned. A missing holder gives 0.
        int count = 0;

        try {

            NoticeHolder holder = holders.get(mode);

            if (holder == null) {
                AppLogger.logDebug(TAG,"Class(NotificationProcessor) - Method(countByMode) - Line(948): notificationHolderObject is null!");
            } else {
                int size = holder.getCount();

                for (int i = 0; i < size; i++) {
                    if (getNotificationId(holder.getNoticeAt(i)) == mode) {
                        count++;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Mirrors the private and group id choice in fireNotification. Service, other and null notices
     * give -1, so countByMode never counts them.
     */
    private static int getNotificationId(Notice notice) {
        int result = -1;
        if (notice != null) {
            switch (notice.getType()) {
                case Notice.TYPE_PRIVATE:
                    if (notice.getMessageCode() == ChatMessage.IDEN_XCHANGE_APPROVE_CODE) {
                        result = ID_NOTICEBOARD_302;
                    } else if (notice.getMessageCode() == ChatMessage.IDEN_XCHANGE_ADD_CODE) {
                        result = ID_NOTICEBOARD_300;
                    } else {
                        result = ID_CHAT;
                    }
                    break;
                case Notice.TYPE_GROUP: {
                    result = ID_CHAT;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Cancels the posted notification first, then clears its holder, so a later notice under this
     * id is not summarized with the dismissed ones.
     */
    public void cancelNotification(final int id) {
        NotificationManager nm = (NotificationManager) (KryptoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
        nm.cancel(id);
        clearHolder(id);
    }

    // Expiry Date
    public void fireExpireNotification(Context cx, String message) {

        AppLogger.logDebug(TAG,"NotificationProcessor -- ExpireDateNotification:");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(cx);

        String contentTitle = "";

        contentTitle = message;

        builder.setLargeIcon(BitmapFactory.decodeResource(cx.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.icon_chats_2);
        builder.setContentTitle(contentTitle);
        builder.setPriority(Notification.PRIORITY_LOW);

        Intent intent = new Intent(cx, SplashScreen.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction("CN:" + System.currentTimeMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SplashScreen receives 111 as the notification extra, the same value used by
        // fireGenericNotification.
        intent.putExtra("notification", 111);

        builder.setContentIntent(PendingIntent.getActivity(cx, 0, intent, PendingIntent.FLAG_ONE_SHOT));
        NotificationManager nm = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        builder.setStyle(inboxStyle);

        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Uri sound = Uri.parse("android.resource://" + cx.getPackageName() + "/" + R.raw.krypto_note_register);

        notification.sound = sound;

        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 500;
        notification.ledOffMS = 500;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        nm.notify(ID_EXPIRY, notification);

    }

    /**
     * With status-bar notifications on, posts a full low-priority alert under ID_ALERT_732 and
     * attaches the sound only if sound is enabled. With them off but sound on, posts a bare
     * notification that carries only the sound under the same id.
     */
    public void fireGenericNotification(Context cx, String tile, String text) {

        SettingsPreference settingsPreference = new SettingsPreference(cx);

        if (settingsPreference.isStatusBarNotification()) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(cx);

            builder.setLargeIcon(BitmapFactory.decodeResource(cx.getResources(), R.drawable.icon_chats));
            builder.setSmallIcon(R.drawable.icon_chats_2);
            builder.setContentTitle(tile);
            builder.setContentText(text);
            builder.setPriority(Notification.PRIORITY_LOW);

            Intent intent = new Intent(cx, SplashScreen.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction("CN:" + System.currentTimeMillis());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("notification", 111);

            builder.setContentIntent(PendingIntent.getActivity(cx, 0, intent, PendingIntent.FLAG_ONE_SHOT));
            NotificationManager nm = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(text);

            builder.setStyle(inboxStyle);

            Notification notification = builder.build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Uri sound = null;

            boolean setSound = new SettingsPreference(cx).isNotificationSound();
            sound = Uri.parse("android.resource://" + cx.getPackageName() + "/" + R.raw.krypto_note_register);

            if (setSound)
                notification.sound = sound;

            notification.defaults |= Notification.DEFAULT_VIBRATE;

            notification.ledARGB = 0xff0000ff;
            notification.ledOnMS = 500;
            notification.ledOffMS = 500;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            nm.notify(ID_ALERT_732, notification);
        } else if (settingsPreference.isNotificationSound()) {
            Uri sound = Uri.parse("android.resource://" + cx.getPackageName() + "/" + R.raw.krypto_note_register);
            NotificationManager nm = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(cx);
            builder.setSound(sound);
            nm.notify(ID_ALERT_732, builder.build());
        }
    }

    /**
     * Missing string keys come back from optString as empty strings, while the room keys default
     * to null, so a JSON without ROOM_JID gives a direct request. Parse errors are logged and
     * leave request unchanged. isAlert is true here.
     */
    public void initFromJson(String json, final int ID) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String fromJid = jsonObject.optString("FROM_JID");
                String jName = jsonObject.optString("FROM_JNAME");
                String msgId = jsonObject.optString("MESSAGE_ID");
                String msgType = jsonObject.optString("MESSAGE_TYPE");
                String msgText = jsonObject.optString("MESSAGE");
                String stamp = jsonObject.optString("STAMP");
                String roomJid = jsonObject.optString("ROOM_JID", null);
                String roomName = jsonObject.optString("ROOM_NAME", null);
                localInit(msgId, AppUtils.getCleanConfId(fromJid), jName, getMessageType(msgType), msgText, stamp, roomJid, roomName, true, ID);
            } catch (Exception e) {
                AppLogger.logError(TAG, "init:e:" + e);
            }
        }
    }

    /**
     * json is both the createMucMessage argument and the room jid passed to localInit, so the
     * request is marked as a group. The request is staged only when createMucMessage returns a
     * message, with type 0 and the message's JSON as payload.
     */
    public void initFromPayload(String id, String jid, String json, String stamp, final int ID) {
        ChatMessage chatMessage = ChatMessage.createMucMessage(ChatMessage.MUC_NEW_CHAT_CODE,json,ChatService.getCurrentJid(),id,"",null);
        if (chatMessage != null) {
            localInit(id, jid, null,0,chatMessage.getJson(), stamp,json,null,true, ID);
        }
    }

    /**
     * used to convert type string names to numbers
     */
    private int getMessageType(String raw) {
        return ChatMessage.typeFromName(raw);
    }

    /**
     * Parses msgText into a ChatMessage to find the type, the real sender and the room, then
     * stages the request through localInit with isAlert false.
     */
    public void initWithTimestamp(String notificationId, String fromJid, String fromName, String msgType, String msgText, Date timeStamp, final int ID) {

        AppLogger.logDebug(TAG,"init:" + notificationId + ":" + fromJid + ":" + fromName + ":" + msgType + ":" + msgText + ":" + timeStamp);

        String id = notificationId;

        // create timestamp
        String stamp = "";
        // A given timestamp is formatted as "yyyy-MM-dd HH:mm:ss" in the US locale; null uses the
        // formatter's current time.
        if (timeStamp != null) {
            stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", TimeStampFormatter.LOCALE_US).format(timeStamp);
        } else {
            stamp = TimeStampFormatter.getInstance().nowAsDateTime();
        }

        // check muc jid
        boolean isGroup = MucHelper.isMucJid(fromJid);


        // parse message text
        ChatMessage chatMessage = new ChatMessage(true, msgText, null);
        // Group-event codes force group handling even when fromJid is not a MUC jid. Timeline like
        // and comment codes replace the id with the message's tlId.
        switch (chatMessage.getType()) {
            case ChatMessage.MUC_NEW_CHAT_CODE:
            case ChatMessage.GROUP_ADD_CODE:
            case ChatMessage.GROUP_LEFT_CODE:
            case ChatMessage.GROUP_KICK_CODE:
            case ChatMessage.GROUP_CREATE_CODE:
                // group message types
                isGroup = true;
                break;
            case ChatMessage.TL_LIKE_CODE:
            case ChatMessage.TL_COMMENT_CODE:
                // timeline messages carry their own id
                id = chatMessage.tlId;
                break;
        }
        int type = chatMessage.type;

        String jid = null;
        String room_jid = null;
        String room_name = null;

        // parse sender / room
        if (isGroup) {
            // The sender falls back to fromJid when no real jid can be extracted. A room jid
            // carried in the message takes precedence over the one derived from fromJid.
            jid = MucHelper.getRealJid(fromJid);
            if (Validator.isEmpty(jid)) {
                jid = fromJid;
            }
            room_jid = MucHelper.getCleanConfId(fromJid);

            if (!Validator.isEmpty(chatMessage.roomJid)) {
                room_jid = MucHelper.getCleanConfId(chatMessage.roomJid);
            }

            room_name = chatMessage.roomName;
            // Without a name in the message, the title of the stored group conversation is used.
            // Any lookup failure is printed and leaves room_name null. A name carried in the
            // message is decoded through MessageCodec.
            if (Validator.isBlank(room_name)) {
                try {
                    GroupConversation conversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(room_jid + AppConfig.HOLDER_VALUE_F);
                    room_name = conversation.getTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                room_name = MessageCodec.getInstance(appContext).decode(room_name);
            }
        } else {
            jid = AppUtils.getCleanConfId(fromJid);
        }

        // locally init with this notification request
        localInit(id, jid, null, type, msgText, stamp, room_jid, room_name, false, ID);
    }

    /**
     * Returns false for every type not listed. For listed types, the jid is first reduced to its
     * room part (a MUC jid R/nick becomes R) or cleaned. The result is true for the add code, when
     * showAll is false, when no conversation is open, or when the open one differs. With showAll
     * true and currentJid R, a message from R/nick returns false.
     */
    public boolean isNotificationNeeded(int type, String fromJid, boolean showAll, String currentJid) {
        switch (type) {
            case ChatMessage.TEXT_CODE:
            case ChatMessage.NDG_CODE:
            case ChatMessage.BRO_CODE:
            case ChatMessage.IMG_CODE:
            case ChatMessage.LOCATION_CODE:
            case ChatMessage.VCARD_CODE:
            case ChatMessage.AUDIO_CODE:
            case ChatMessage.VIDEO_CODE:
            case ChatMessage.BROADCAST_IMG_CODE:
            case ChatMessage.BROADCAST_LOCATION_CODE:
            case ChatMessage.BROADCAST_VCARD_CODE:
            case ChatMessage.BROADCAST_AUDIO_CODE:
            case ChatMessage.BROADCAST_VIDEO_CODE:
            case ChatMessage.IDEN_XCHANGE_ADD_CODE:
            case ChatMessage.IDEN_XCHANGE_APPROVE_CODE:
            case ChatMessage.GROUP_ADD_CODE:
            case ChatMessage.GROUP_LEFT_CODE:
            case ChatMessage.GROUP_KICK_CODE:
            case ChatMessage.GROUP_CREATE_CODE:
                if (MucHelper.isMucJid(fromJid)) {
                    String isAvailable[] = fromJid.split("/");
                    fromJid = isAvailable[0];
                } else {
                    fromJid = AppUtils.getCleanConfId(fromJid);
                }

                if (type == ChatMessage.IDEN_XCHANGE_ADD_CODE || (!showAll || currentJid == null || !currentJid.equals(fromJid))) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Posts the staged request to the notification thread only for the listed types; a null
     * request or any other type does nothing. request is not cleared, so calling again posts the
     * same request again.
     */
    public void postNotificationEvent() {

        if (request != null) {
            switch (request.messageType) {
                case ChatMessage.TEXT_CODE:
                case ChatMessage.NDG_CODE:
                case ChatMessage.BRO_CODE:
                case ChatMessage.IMG_CODE:
                case ChatMessage.VIDEO_CODE:
                case ChatMessage.BROADCAST_IMG_CODE:
                case ChatMessage.VCARD_CODE:
                case ChatMessage.AUDIO_CODE:
                case ChatMessage.LOCATION_CODE:
                case ChatMessage.BROADCAST_LOCATION_CODE:
                case ChatMessage.BROADCAST_VIDEO_CODE:
                case ChatMessage.GROUP_ADD_CODE:
                case ChatMessage.GROUP_KICK_CODE:
                case ChatMessage.GROUP_LEFT_CODE:
                case ChatMessage.ENCRYPTED_CODE:
                case ChatMessage.GROUP_CREATE_CODE:
                case ChatMessage.BROADCAST_VCARD_CODE:
                case ChatMessage.IDEN_XCHANGE_ADD_CODE:
                case ChatMessage.IDEN_XCHANGE_APPROVE_CODE:
                case ChatMessage.BROADCAST_AUDIO_CODE:
                    ThreadRegistry.getThread(ThreadKey.NOTIFICATION).post(new NotificationTask(appContext, request));
                    break;
            }
        }
    }

}
