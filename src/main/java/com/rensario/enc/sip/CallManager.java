/*
 * Singleton that gathers the call helpers of the SIP layer. It builds call ChatMessages, stores
 * them through DbFacade and broadcasts a refresh. It posts missed-call notifications and remembers
 * which notification id belongs to which jid so they can be cancelled. It also checks whether a
 * call may start, showing the matching dialog when it may not, copies raw sound and config
 * resources into app storage, and starts or stops ForegroundService. The small listener, runnable
 * and thread classes in this package handle dialog clicks and background work, and call back into
 * the package-private methods here.
 */
package com.rensario.enc.sip;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.ContextRef;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.notification.MissedCallStore;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.SplashScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import enc.dallas.krypto.activation.AccountStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public final class CallManager {

    /**
     * getInstance uses double-checked locking, which needs this field to be volatile so other
     * threads see a fully built instance.
     */
    private static volatile CallManager instance = null;
    private static final String TAG = "CallManager";

    /**
     * Holds the single call listener set by setListener; notifyListener calls its onCallAccepted
     * only when it is non-null.
     */
    private BaseCall listener;

    /**
     * Always the application context, so the singleton does not keep an activity alive.
     */
    final Context context;

    /**
     * Maps notification id to the jid it was posted for. showMissedCallNotification fills it and
     * cancelNotificationsFor empties it; it lives only in memory, unlike the MissedCallStore map.
     */
    private HashMap<Integer, String> notificationJids = new HashMap<Integer, String>();

    private CallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the tap action for a missed-call notification, which opens SplashScreen with the
     * conversation extras for jid. The action string is made unique with the current time, so each
     * notification gets its own PendingIntent and not a reused one carrying older extras. The
     * request code is the notification id.
     */
    private PendingIntent createCallPendingIntent(Context context, String jid, int requestCode) {
        Bundle bundle = buildCallBundle(context, jid);

        Intent intent = new Intent(context, SplashScreen.class);
        intent.setAction("CN:" + System.currentTimeMillis());
        // setFlags sets NEW_TASK, which a start from a notification needs, and addFlags then ORs
        // in CLEAR_TOP and SINGLE_TOP, so all three end up set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // xem lai co can khong?
        intent.putExtras(bundle);

        return PendingIntent.getActivity(context, requestCode, intent, 0);
    }

    /**
     * Holds the extras sent to SplashScreen: a start-conversation flag, the jid, an unread count
     * given as the string "0", and a same-conversation flag.
     */
    private Bundle buildCallBundle(Context context, String jid) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("START_CONVERSATION", true);
        bundle.putString("JID", jid);
        bundle.putString("Unread", "0");
        bundle.putBoolean("SAME_CONVERSATION", true);
        return bundle;
    }

    /**
     * Sets the shared look of call notifications. The light is green, on 300 ms and off 1500 ms.
     * The notification is not auto-cancelled on tap, so it stays until it is cancelled. High
     * priority is applied only from API 16 up, where notification priority exists.
     */
    private NotificationCompat.Builder buildCallNotificationBuilder(Context context, PendingIntent pendingIntent, String message) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.icon_incoming_call);
        notificationBuilder.setLights(0xFF00FF00, 300, 1500);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle("One Krypto");
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(message);
        notificationBuilder.setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= 16) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        return notificationBuilder;
    }

    /**
     * Creates the singleton lazily. The outer check skips the lock once the instance exists, and
     * the inner check inside the lock stops two threads from both creating one. A context passed
     * on any later call is ignored.
     */
    public static CallManager getInstance(Context context) {

        if (instance == null) {

            synchronized (CallManager.class) {

                if (instance == null) {

                    instance = new CallManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public BaseCall getListener() {
        return listener;
    }

    /**
     * Creates locally a call message between two parties
     *
     * @param number  the number of the other party
     * @param userMsg the message with call info
     */
    public ChatMessage createCall(String number, String userMsg) {

        // The message is marked encrypted before its own JSON is parsed back into it, so the
        // re-parsed fields see that flag.
        ChatMessage message = ChatMessage.createSipLocal(number, userMsg);
        message.isEncrypted = true;

        // A JSONException is only logged, and the message is still returned without the re-parse.
        try {
            // Parse the json to the concrete Message type
            message.parseJson(message.toJson().toString());
        } catch (JSONException e) {

            AppLogger.logException(TAG, e);
        }

        return message;
    }

    /**
     * Turns milliseconds into "mm:ss", or "hh:mm:ss" when the hour part is non-zero. Seconds,
     * minutes and hours are each padded to two digits, and hours are taken modulo 24, so whole
     * days are dropped. Example: 3,725,000 ms gives 5 s, 2 min and 1 h, so "01:02:05"; 65,000 ms
     * gives "01:05".
     */
    public String formatDuration(long duration) {

        int durInSecs = (int) (duration / 1000);
        String sec = String.valueOf(durInSecs % 60);
        String min = String.valueOf((int) (duration / 60000 % 60));
        String hr = String.valueOf((int) (duration / 3600000 % 24));

        if (Integer.parseInt(sec) < 10) {
            sec = "0" + sec;
        }
        if (Integer.parseInt(min) < 10) {
            min = "0" + min;
        }
        if (Integer.parseInt(hr) == 0) {

            return min + ":" + sec;

        } else {

            return (Integer.parseInt(hr) < 10 ? "0" + hr : hr) + ":" + min + ":" + sec;
        }
    }

    /**
     * Shows the already-on-a-call dialog. Its OnCallDialogListener has an empty onClick, so the OK
     * button adds no action of its own.
     */
    public void showOnCallDialog(Activity activity) {

        StatusDialogBuilder builder = new StatusDialogBuilder(activity, R.style.Theme_Krypto);

        builder.applyType(100);
        builder.setMessage(context.getResources().getString(R.string.on_a_call));
        builder.setNegativeButton(activity.getResources().getString(R.string.ok_button_ok), new OnCallDialogListener(this));
        builder.show();
    }

    /**
     * First saves the missed call to MissedCallStore. It then posts "<missed-call text> <name>"
     * under notificationId and records notificationId→jid for cancelNotificationsFor. The same id
     * is used as the PendingIntent request code, and posting again with an id already in use
     * replaces that notification.
     */
    public void showMissedCallNotification(Context context, int notificationId, String chatWithName, String jid) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        recordMissedCall(context, notificationManager, jid, notificationId);

        String message = new StringBuilder(context.getResources().getString(R.string.call_missed)).append(" ").append(chatWithName).toString();

        PendingIntent callIntent = createCallPendingIntent(context, jid, notificationId);

        Notification notification = buildCallNotificationBuilder(context, callIntent, message).build();

        // Replaces the builder's green light with blue at 500 ms on and 500 ms off.
        // FLAG_SHOW_LIGHTS is what makes these LED fields take effect.
        notification.ledARGB = 0xFF0000FF;
        notification.ledOnMS = 500;
        notification.ledOffMS = 500;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        AppLogger.logDebug(TAG, "createNotificationCall : notify id " + notificationId + "callerJid" + jid);

        notificationJids.put(notificationId, jid);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Does a read-modify-write of the stored jid→id map, so each jid keeps only the id of its
     * latest missed-call notification.
     */
    private void recordMissedCall(Context context, NotificationManager notificationManager, String jid, int requestCode) {

        MissedCallStore missedCallStore = MissedCallStore.getInstance(context);
        HashMap<String, Integer> missCalls = missedCallStore.loadMissCalls();

        missedCallStore.saveMissCalls(putIntoMap(missCalls, jid, requestCode));
    }

    public void loadCallerImage(Context context, String jid, ImageView identicon) {

        AppLogger.logDebug(TAG, "setCallImageProfile : jid " + jid);
        // If no contact matches the jid, the image view is left unchanged.
        Contact c = ContactManager.getInstance().findById(jid);

        if (c != null) {
            AvatarImageLoader avatarImageLoader = AvatarImageLoader.getInstance(context);
            avatarImageLoader.displayCallAvatar(c, identicon);
        }
    }

    public void setListener(BaseCall listener) {
        this.listener = listener;
    }

    /**
     * The button roles are swapped against their labels. The negative button is labelled OK and
     * runs ReAddConfirmListener, which may send a friend request. The positive button is labelled
     * Cancel and its listener does nothing.
     */
    public void showReAddFriendDialog(Contact contact, Activity activity) {

        StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(activity, R.style.Theme_Krypto);
        statusDialogBuilder.applyType(102);
        statusDialogBuilder.setMessage(activity.getResources().getString(R.string.re_add_friend));
        statusDialogBuilder.setNegativeButton(R.string.ok, new ReAddConfirmListener(this, activity, contact));
        statusDialogBuilder.setPositiveButton(R.string.cancel, new ReAddCancelListener(this));
        statusDialogBuilder.show();
    }

    /**
     * Stores the call message with store flag "1" and provider "05", and the refresh broadcast
     * always carries FROM_CALL.
     */
    public void sendCallRecord(ChatMessage chatMessage) {

        sendCallMessage(chatMessage, true, "05");
    }

    /**
     * Stores the message with store flag "0", using provider "00" on success and "03" on failure.
     */
    public void sendCallResult(ChatMessage chatMessage, boolean success) {

        if (success) {

            sendCallMessage(chatMessage, false, "00");

        } else {
            sendCallMessage(chatMessage, false, "03");
        }
    }

    /**
     * Inserts the message into the local database under a new id, using the TimeSync server time
     * as its sending time. It then sends XMPP_REFRESH_ACTION as a local broadcast carrying the
     * jid, the JSON and that same id, so listeners can match the stored row.
     */
    private void sendCallMessage(ChatMessage chatMessage, boolean storeToUser, String provider) {

        TimeSync ts = TimeSync.getInstance();
        long currentTimeInLong = ts.getServerTime();
        String sendingTime = String.valueOf(currentTimeInLong);
        // The id is built from device time, while sendingTime comes from the synchronized server
        // time.
        String id = new StringBuilder().append("call_").append(System.currentTimeMillis()).toString();

        DbFacade.insertMessageAt(context, chatMessage.isEncrypted, chatMessage.jid, id,
                storeToUser ? "1" : "0", provider, chatMessage.getJson(), false, new Date(),
                chatMessage.jid, sendingTime, "");

        Bundle bundle = new Bundle();
        // FROM_CALL is left out only for a message that is not stored and whose sipStatus is
        // "sip_ms"; every other message gets it set to true. When storeToUser is false, sipStatus
        // must be non-null for this check.
        if (!storeToUser && chatMessage.sipStatus.equals("sip_ms")) {

        } else {
            bundle.putBoolean("FROM_CALL", true);
        }

        bundle.putString("JID", chatMessage.jid);
        bundle.putBoolean("UPDATE_DELIVERED", false);
        bundle.putString("DATA", chatMessage.getJson());
        bundle.putString("MSG_ID", id);

        LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.XMPP_REFRESH_ACTION, bundle);
    }

    /**
     * Cancels every recorded notification whose jid matches contactAddress, ignoring case, and
     * drops it from the map. Removal goes through the iterator, so the map can change while it is
     * being walked. Returns at once when nothing is recorded.
     */
    public void cancelNotificationsFor(String contactAddress) {

        if (notificationJids == null || notificationJids.size() == 0) {

            return;
        }

        Iterator<Map.Entry<Integer, String>> i = notificationJids.entrySet().iterator();
        while (i.hasNext()) {

            Map.Entry<Integer, String> entry = i.next();
            if (entry.getValue().equalsIgnoreCase(contactAddress)) {

                //cancel the notification
                NotificationManager notificationManager = (NotificationManager) KryptoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(entry.getKey());

                //remove the notification from the list
                i.remove();
            }
        }
    }

    /**
     * Copies the linphone resources that are missing to the application local storage
     */
    void copyCallResources(String basePath, Context context) {

        // Each file is checked under basePath but written by name only into openFileOutput's
        // private files directory. The check and the copy therefore agree only when basePath is
        // that directory, which is what ResourceCopyThread passes.
        copyResourceIfMissing(context, R.raw.free4, basePath + "/free4.wav");
        copyResourceIfMissing(context, R.raw.ringback, basePath + "/ringback.wav");
        copyResourceIfMissing(context, R.raw.toy_mono, basePath + "/toy_mono.wav");
        String path = basePath + "/linphonerc";
        File f = new File(path);
        copyResourceIfMissing(context, R.raw.linphonerc, f.getName());
        copyResourceIfMissing(context, R.raw.lpconfig, basePath + "/lpconfig.xsd");
        copyResourceIfMissing(context, R.raw.rootca, basePath + "/rootca.pem");

    }

    /**
     * Copies only when no file exists at fileName, so an existing file is kept as it is. The copy
     * is written under f.getName(), which drops any directory part.
     */
    private void copyResourceIfMissing(Context ctx, int resource, String fileName) {

        File f = new File(fileName);
        if (!f.exists()) {

            copyRawResource(ctx, resource, f.getName());
        }
    }

    /**
     * Streams the raw resource in 8048-byte chunks into a private app file. MODE_PRIVATE replaces
     * any existing content. Errors in opening or copying are only logged.
     */
    private void copyRawResource(Context ctx, int id, String newFileNam) {

        try {

            FileOutputStream fOut = ctx.openFileOutput(newFileNam, Context.MODE_PRIVATE);
            InputStream is = ctx.getResources().openRawResource(id);
            byte[] buffer = new byte[8048];
            int size = 0;
            try {

                while ((size = is.read(buffer)) != -1) {
                    fOut.write(buffer, 0, size);
                }

                fOut.flush();
                fOut.close();
                is.close();

            } catch (IOException e) {

                AppLogger.logException(TAG, e);
            }
        } catch (FileNotFoundException e) {

            AppLogger.logException(TAG, e);
        }
    }

    public ChatMessage createCallFromId(String id) {

        // Goes through the same build, mark-encrypted and re-parse steps as createCall, but starts
        // from ChatMessage.createSipMs with the given id.
        ChatMessage message = ChatMessage.createSipMs(id);
        message.isEncrypted = true;

        try {
            // Parse the json to the concrete Message type
            message.parseJson(message.toJson().toString());
        } catch (JSONException e) {

            AppLogger.logException(TAG, e);
        }

        return message;
    }

    public ChatMessage createCallFromPayload(String json) {
        // Same steps as createCall, but starts from ChatMessage.createSipFailed with the given
        // JSON.
        ChatMessage message = ChatMessage.createSipFailed(json);
        message.isEncrypted = true;

        try {
            // Parse the json to the concrete Message type
            message.parseJson(message.toJson().toString());
        } catch (JSONException e) {

            AppLogger.logException(TAG, e);
        }

        return message;
    }

    public ChatMessage createCallFromJson(String json) {
        // Same steps as createCall, but starts from ChatMessage.createSipC with the given JSON.
        ChatMessage message = ChatMessage.createSipC(json);
        message.isEncrypted = true;

        try {
            // Parse the json to the concrete Message type
            message.parseJson(message.toJson().toString());
        } catch (JSONException e) {

            AppLogger.logException(TAG, e);
        }

        return message;
    }

    /**
     * Matches by fully qualified class name against the services that ActivityManager reports as
     * running.
     */
    public boolean isServiceRunning(Class<?> cls, Context ctx) {

        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stop request is delivered through startService as a command with the stop action.
     */
    public void stopForegroundService(Context context) {

        Intent intent = new Intent(context, ForegroundService.class);
        intent.setAction("com.enc.sip.action.stopforeground");
        context.startService(intent);
    }

    /**
     * Starts ForegroundService with the start action and extras for the display name, the jid and
     * the outgoing-free-call flag.
     */
    public void startForegroundCallService(String phoneNumber, String phoneNamePhoneFree, boolean isOutGoingFreeCall) {
        Intent startIntent = new Intent(context, ForegroundService.class);
        startIntent.setAction("com.enc.sip.action.startforeground");
        Bundle bundle = new Bundle();
        bundle.putString("NAME_FREE_CALL", phoneNamePhoneFree);
        bundle.putString("JID", phoneNumber);
        bundle.putBoolean("OUT_GOING_FREE_CALL", isOutGoingFreeCall);
        startIntent.putExtras(bundle);
        context.startService(startIntent);
    }

    public void startForegroundCallServiceWithFlag(String phoneNumber, String phoneNamePhoneFree, boolean isOutGoingFreeCall, boolean isFree) {
        Intent startIntent = new Intent(context, ForegroundService.class);
        startIntent.setAction("com.enc.sip.action.startforeground");
        Bundle bundle = new Bundle();
        bundle.putString("NAME_FREE_CALL", phoneNamePhoneFree);
        bundle.putString("JID", phoneNumber);
        bundle.putBoolean("OUT_GOING_FREE_CALL", isOutGoingFreeCall);
        startIntent.putExtras(bundle);
        context.startService(startIntent);
    }

    /**
     * Builds an ongoing notification that the user cannot clear (NO_CLEAR, ONGOING_EVENT) and
     * whose sound repeats while it is shown (INSISTENT). The request code is fixed at 101 with
     * flags 0, so a later call with an equal intent gets the existing PendingIntent, still
     * carrying its old extras.
     */
    public Notification buildNotification(int icon, String contentTitle, String contentText, Intent intent) {

        // setFlags replaces any flags the caller set on the intent, leaving only SINGLE_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 101, intent, 0);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .build();

        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_INSISTENT;

        return notification;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onCallAccepted();
        }
    }

    /**
     * Returns true when the call should be cancelled, not when it may go ahead. Checks run in
     * order and stop at the first that fails: unknown contact (logged, with no dialog), no
     * network, chat connection not ONLINE, contact PENDING, contact NEW_REQUEST, then any state
     * other than APPROVED. Each failure after the first shows its own dialog. Example: a PENDING
     * contact on a connected device gets the pending-approval dialog and a return of true.
     */
    public boolean checkCanCall(final ContextRef activityContext, String id) {

        boolean cancelCall = false;
        Contact contact = ContactManager.getInstance().findById(id);

        if (contact == null) {

            AppLogger.logError(TAG, "checkRelationshipStatus: contact is null: " + id);
            cancelCall = true;

        } else {

            // The context inside activityContext must be a SherlockFragmentActivity; any other
            // type throws ClassCastException here.
            com.actionbarsherlock.app.SherlockFragmentActivity activity = (com.actionbarsherlock.app.SherlockFragmentActivity) activityContext.getContext();

            if (!(Validator.isNetworkConnected(activity.getApplicationContext()))) {

                showNoConnectionDialog(activity);
                cancelCall = true;

            } else if (ConnectionManager.getInstance(activity).getConnectionState() != ConnectionState.ONLINE) {

                showNoXmppDialog(activity);
                cancelCall = true;

            } else if (contact.getState() == ContactState.PENDING) {

                showPendingApprovalDialog(activity);
                cancelCall = true;

            } else if (contact.getState() == ContactState.NEW_REQUEST) {

                showFriendApprovalDialog(contact, activity);
                cancelCall = true;

            } else if (contact.getState() != ContactState.APPROVED) {

                showReAddFriendDialog(contact, activity);
                cancelCall = true;
            }
        }

        return cancelCall;
    }

    public void showPendingApprovalDialog(Activity activity) {

        StatusDialogBuilder builder = new StatusDialogBuilder(activity, R.style.Theme_Krypto);
        builder.applyType(100);
        builder.setMessage(activity.getResources().getString(R.string.pending_for_approval_call));
        builder.setPositiveButton(R.string.ok, new EmptyClickListener(this));
        builder.show();
    }

    /**
     * The OK button runs XmppRetryDialogListener, which calls notifyListener, so a registered
     * BaseCall listener gets onCallAccepted.
     */
    public void showNoXmppDialog(Activity activity) {

        StatusDialogBuilder builder = new StatusDialogBuilder(activity, R.style.Theme_Krypto);
        builder.applyType(102);
        builder.setMessage(activity.getResources().getString(R.string.no_xmpp_call_again));
        builder.setPositiveButton(R.string.ok, new XmppRetryDialogListener(this));
        builder.show();
    }

    /**
     * The OK button uses NoConnectionDialogListener, whose onClick is empty.
     */
    public void showNoConnectionDialog(Activity activity) {

        StatusDialogBuilder builder = new StatusDialogBuilder(activity, R.style.Theme_Krypto);
        builder.applyType(102);
        builder.setMessage(activity.getResources().getString(R.string.no_connection_call_again));
        builder.setPositiveButton(R.string.ok, new NoConnectionDialogListener(this));
        builder.show();
    }

    /**
     * As in showReAddFriendDialog, the negative button is labelled OK and carries
     * FriendApprovalListener for the contact, and the positive button is labelled Cancel.
     */
    public void showFriendApprovalDialog(final Contact contact, Activity activity) {

        StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(activity, R.style.Theme_Krypto);
        statusDialogBuilder.applyType(100);
        statusDialogBuilder.setMessage(activity.getResources().getString(R.string.call_approval_friend_request));
        statusDialogBuilder.setNegativeButton(R.string.ok, new FriendApprovalListener(this, activity, contact));
        statusDialogBuilder.setPositiveButton(R.string.cancel, new DismissClickListener(this));
        statusDialogBuilder.show();
    }

    public void showFunctionDisabledDialog(Activity activity) {

        // Unlike the other dialogs, this builder gets the theme through a ContextThemeWrapper and
        // not as a style argument.
        StatusDialogBuilder builder = new StatusDialogBuilder(new ContextThemeWrapper(activity, R.style.Theme_Krypto));
        builder.applyType(100);
        builder.setMessage(context.getResources().getString(R.string.disable_function));
        builder.setNegativeButton(KryptoApplication.getInstance().getResources().getString(R.string.dialog_ok), new IgnoreClickListener(this));
        builder.show();
    }

    /**
     * Package-private so AddContactRunnable and FriendRequestResultRunnable in this package can
     * show this info dialog.
     */
    final void showConnectionRestoredMessage(Activity activity) {
        Validator.showInfoDialog(activity, R.string.has_connection_message);
    }

    final void showNoConnectionMessage(Activity activity) {
        Validator.showInfoDialog(activity, R.string.no_connection_message);
    }

    /**
     * Each call starts a new ResourceCopyThread, which copies into the app's files directory.
     */
    public void copyResourcesAsync(Context context) {
        new ResourceCopyThread(this, context).start();
    }

    /**
     * Must be called on the main thread, because it shows the loading screen before handing
     * AddContactRunnable to the pool. The runnable later passes that dialog to
     * Validator.postToActivity.
     */
    final void submitFriendRequest(Contact contact, Activity activity) {
        LoadingScreen dialog = new LoadingScreen(activity);
        dialog.enableCancel();
        dialog.showDialog();
        dialog.setCancelable(false);

        Runnable task = new AddContactRunnable(this, activity, contact, dialog);
        BackgroundExecutor.submitToPool(task);
    }

    /**
     * Builds "<maskingId>_<suffix>_<device millis>". Example: masking id "m1" and suffix "out" at
     * 1500000000000 ms give "m1_out_1500000000000". A null masking id is appended as "null".
     */
    public String generateCallId(String suffix) {

        AccountStatus accountStatus = AccountStatus.loadFromPreferences(context);
        String maskingId = accountStatus.getMaskingId();
        String id = new StringBuilder("").append(maskingId).append("_").append(suffix)
                .append("_").append(System.currentTimeMillis()).toString();
        return id;
    }

    /**
     * Uses the same loading-screen setup as submitFriendRequest, but runs FriendRequestRunnable,
     * which reports through FriendRequestCallback.
     */
    void requestFriendAddInBackground(Activity activity, Contact contact) {
        LoadingScreen dialog = new LoadingScreen(activity);
        dialog.enableCancel();
        dialog.showDialog();
        dialog.setCancelable(false);

        Runnable task = new FriendRequestRunnable(this, activity, dialog, contact);
        BackgroundExecutor.submitToPool(task);
    }

    public void showMissedCall(String send, String jid, int id) {
        SettingsPreference settings = SettingsPreference.getInstance(context);

        // When status-bar notifications are off, nothing is posted and recordMissedCall is skipped
        // too, so the missed call is not stored. getInstance returns this same singleton.
        if (settings.isStatusBarNotification()) {
            CallManager callNotification = CallManager.getInstance(context);
            callNotification.showMissedCallNotification(context, id, send, jid);
        }


    }

    /**
     * Creates the map if it is null, then sets contactId to id, replacing any earlier id. Every
     * branch ends in the same put: {a=3} with contactId a and id 7 gives {a=7}.
     */
    private HashMap<String, Integer> putIntoMap(HashMap<String, Integer> notifications, String contactId, int id) {

        if (notifications == null) {

            notifications = new HashMap<String, Integer>();
        }

        if (notifications.size() == 0) {

            notifications.put(contactId, id);
        } else {

            if (notifications.containsKey(contactId)) {

                notifications.remove(contactId);
                notifications.put(contactId, id);
            } else {
                notifications.put(contactId, id);
            }
        }

        return notifications;
    }
}
