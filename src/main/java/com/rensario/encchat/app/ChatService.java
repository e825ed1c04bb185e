/*
 * Runs as a sticky background service that ties together the chat connection, account alarms and
 * remote clients. onCreate wires up receivers, contact observers, a keep-alive heartbeat,
 * self-destruct checks and a 30-second timer that runs only while pending messages or pending file
 * messages exist. Bound clients talk through binder and receive state pushes from
 * callBackResponse, which fans out to every registered IRemoteServiceCallback. Static helpers
 * check network and XMPP connectivity, send stanzas, query a contact's last activity and parse
 * incoming payloads, sharing lastSeenMap and appContext as static state.
 */
package com.rensario.encchat.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;

import com.encchat.remote.IRemoteService;
import com.encchat.remote.IRemoteServiceCallback;
import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.ImageReceiveHelper;
import com.rensario.encchat.app.connection.AppSettings;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.ContactObserverManager;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.NudgeManager;
import com.rensario.encchat.q.contacts.ContactLooper;
import com.rensario.encchat.conversation.history.SelfDestructManager;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.xmpp.QuickProcess;
import enc.dallas.kryptonemail.account.AutoDownloadScheduler;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountOption;

public class ChatService extends Service {

    /**
     * Set in onCreate and read statically by hasConfiguredAccounts, so it is null until the
     * service has been created at least once.
     */
    static Context appContext;
    public static final String JID_KEY = "KEY_JID";
    public static final String IS_ONLINE_KEY = "KEY_BOOLEAN_STATUS_ISONLINE";
    public static final String STATUS_TEXT_KEY = "KEY_STATUS_TEXT";
    public static final String MUC_UPDATE_KEY = "KEY_BOOLEAN_MUC_UPDATE";
    public static final String DOODLE_KEY = "KEY_BOOLEAN_DOODLE";
    public static final String JCMSG_TYPE_KEY = "KEY_JCMSG_TYPE_INT";
    public static final String STATE_EXTRA = "STATE";
    public static final String JID_EXTRA = "JID";
    public final static String UPDATE_SENT_KEY = "UPDATE_SENT";
    public static final String MSG_ID_KEY = "MSG_ID";

    public static String NO_CONNECTION_ACTION = "NO_XMPP_CONNECTION";
    public static String SVC_THREAD_ACTION = "SVC_THREAD";
    public static String XMPP_REFRESH_ACTION = "CHAT_XMPP_REFRESH";
    public static String COMPOSING_ACTION = "CHAT_XMPP_COMPOSING";
    public static String BIND_LISTENER_REFRESH_ACTION = "CHAT_BIND_LISTENER_REFRESH";
    public static String REFRESH_STATUS_ACTION = "REFRESH_STATUS_MSG";
    public static String SERVICE_REFRESH_ACTION = "CHAT_SERVICE_RFRESH";
    public static String CONNECTIVITY_CHANGE_ACTION = "CONNECTIVITY_STATE_CHANGE";
    /**
     * Maps a jid to itself when getLastSeen saw zero idle seconds for it; onCreate replaces it
     * with an empty map.
     */
    public static HashMap<String, String> lastSeenMap = new HashMap<>();
    private static String cachedText;

    private static final String TAG = "ChatService";
    /**
     * A string literal is interned, so every instance of this class locks the same object, as does
     * any other code synchronizing on this literal.
     */
    private static final String SYNC_LOCK = "cbs";
    private static ContactLooper helper = null;
    private Timer backgroundTimer = null;
    private GcmKeepAlive connectionWatcher;

    /**
     * Remote clients registered here are notified by callBackResponse; onDestroy kills the list.
     */
    final RemoteCallbackList<IRemoteServiceCallback> callbacks = new RemoteCallbackList<IRemoteServiceCallback>();
    final IRemoteService.Stub binder = new ChatServiceBinder(this);
    /**
     * Registered through LocalBroadcastHelper for SERVICE_REFRESH_ACTION in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver refreshReceiver = new IncomingMessageReceiver(
            this);

    /**
     * Parses jcMsg into a ChatMessage and returns it for every type; only nudges and group events
     * cause side effects, and xmppMsg and sentTimestamp are used only for group events.
     */
    public static ChatMessage processIncomingMessage(Context context, final String jid, String jcMsg, String xmppMsg, Date sentTimestamp) {
        AppLogger.logInfo(TAG, "processIncomingMessage_jcMsg:context:" + context + ":" + jcMsg);

        ChatMessage message = new ChatMessage(true, jcMsg, null);
        final int type = message.getType();

        switch (type) {
            case ChatMessage.NDG_CODE:
                NudgeManager.getInstance().receiveNudge(jid, context);
                break;
            // Where default sits does not matter in a Java switch, so any type without a case,
            // including ordinary text, simply reaches the return.
            default:
                break;
            // group chat events are only handled for room jids
            case ChatMessage.GROUP_ADD_CODE:
            case ChatMessage.GROUP_LEFT_CODE:
            case ChatMessage.GROUP_KICK_CODE:
            case ChatMessage.GROUP_CREATE_CODE:
            case ChatMessage.GROUP_NAME_CHANGED_CODE:
            case ChatMessage.GROUP_LOGO_CHANGED_CODE:
                // A null jid or one without the literal prefix skips the room handling but still
                // gets the parsed message back.
                if (jid != null && jid.startsWith("-999")) {
                    MucHelper.handleRoomMessage(context, message, xmppMsg, sentTimestamp);
                }
                break;
        }
        return message;
    }

    public static String getCurrentJid() {
        return com.rensario.encchat.settings.AppSettings.getActivationSecret();
    }

    public static String getCurrentJid(Context context) {
        // The context is ignored; the result matches the no-argument form.
        return getCurrentJid();
    }

    final void callBackResponse(int state, int nid, String m) {
        // RemoteCallbackList allows one open broadcast at a time and beginBroadcast throws if
        // another is still open, so the lock keeps concurrent callers from overlapping.
        synchronized (SYNC_LOCK) {
            final int length = callbacks.beginBroadcast();
            for (int i = 0; i < length; i++) {
                final IRemoteServiceCallback callback = callbacks
                        .getBroadcastItem(i);

                try {
                    callback.onNotify(state, nid, m);
                } catch (RemoteException e) {
                    AppLogger.logError(TAG, "callBackResponse: " + e);
                }
            }
            // Must follow every beginBroadcast, or the next broadcast would fail.
            callbacks.finishBroadcast();
        }
    }


    public static void sendCompose(Context context, Message msg) {
        // When not connected the stanza is dropped without any log.
        if (isXmppConnected(context)) {

            XMPPTCPConnection connection = ConnectionManager.getInstance(context).getConnection();
            try {
                connection.sendStanza(msg);
            } catch (SmackException.NotConnectedException e) {
                AppLogger.logError(TAG, "sendCompose: " + e);
            }
        }
    }

    public static boolean isContactOnline(Context context, String jid) {

        // The boolean comes straight from ConnectionManager.sendPresence; no presence is read back
        // here.
        return ConnectionManager.getInstance(context).sendPresence(jid);
    }

    public static boolean hasLastSeenEntry(String jid) {

        // True only for jids that getLastSeen last found with zero idle seconds and has not
        // removed since.
        boolean hasEntry = (lastSeenMap != null && lastSeenMap.containsKey(jid));

        return hasEntry;
    }

    /**
     * Returns the last seen time in millis, 0 if the contact is online,
     * -1 on error and -2 if there is no result.
     */
    public static long getLastSeen(Context context, String jid) {
        long lastSeenMillis = 0;
        if (isXmppConnected(context)) {
            try {
                XMPPTCPConnection connection = ConnectionManager.getInstance(context).getConnection();
                LastActivityManager lM = LastActivityManager.getInstanceFor(connection);
                // The query goes to the jid with AppConfig.HOLDER_VALUE_E appended, while
                // lastSeenMap is keyed by the bare jid.
                LastActivity lastActivity = lM.getLastActivity(jid + AppConfig.HOLDER_VALUE_E);

                if (lastActivity != null) {
                    AppLogger.logInfo(TAG, "IQ:TYPE ROBIN a.lastActivity :" + lastActivity.lastActivity);
                    long seconds = lastActivity.lastActivity;
                    // Zero idle seconds is treated as online: the jid is recorded and 0 is
                    // returned. Any other value is not online, so the jid's record is dropped.
                    if (seconds == 0) {
                        lastSeenMap.put(jid, jid);
                        return lastSeenMillis;
                    }
                    lastSeenMap.remove(jid);

                    // The server reports idle time in seconds. Example: 120 idle seconds at
                    // current time T gives T - 120000 ms, which is the value returned.
                    long diffMillis = System.currentTimeMillis() - seconds * 1000;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(diffMillis);
                    Date lastSeenDate = calendar.getTime();

                    // The formatted text is only logged; callers get the raw millis.
                    String lastSeen = TimeStampFormatter.formatRelativeDate(lastSeenDate.getTime());

                    AppLogger.logInfo(TAG, "last seen on :" + lastSeen);

                    return lastSeenDate.getTime();
                }
            } catch (Exception e) {
                // Any exception during the lookup or formatting maps to -1.
                AppLogger.logError(TAG, "getLastSeen: " + e);
                return -1;
            }
        }
        // Reached both when XMPP is not connected and when the lookup returned null.
        return -2;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        isConnected = (info != null && info.isConnected());
        return isConnected;
    }

    private void registerConnectivityReceiver() {
        // The receiver gets this service and listens for system connectivity-change broadcasts; a
        // new one is registered on each onCreate.
        ConnectivityReceiver networkChangedReceiver = new ConnectivityReceiver(this);
        IntentFilter networkStateIntentFilter = new IntentFilter();
        networkStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkChangedReceiver, networkStateIntentFilter);
    }

    public static boolean isXmppConnected(Context context) {

        // Reflects ConnectionManager's own online flag, not the device network; isNetworkConnected
        // covers that.
        return ConnectionManager.getInstance(context).isOnline();
    }

    /**
     * Runs BackgroundProcessTask on a daemon timer, first after 30 s and then every 30 s at a
     * fixed rate; a timer started earlier is cancelled first. Nothing is scheduled when
     * hasConfiguredAccounts is false, and backgroundTimer then keeps its previous value.
     */
    private void startBackgroundProcessing() {
        AppLogger.logInfo(TAG, "backgroundLiteProcessing");

        if (hasConfiguredAccounts()) {
            if (backgroundTimer != null)
                backgroundTimer.cancel();
            backgroundTimer = new Timer(true);
            backgroundTimer.scheduleAtFixedRate(
                    new BackgroundProcessTask(this), 30000, 30000);
        }

    }

    /**
     * Acts only when ConnectionManager is OFFLINE or DISCONNECTED; in any other state it logs and
     * returns. With no pending messages it cancels the timer, otherwise it runs a QuickProcess,
     * calling onDone before start.
     */
    final void stopBackgroundIfIdle(Context context) {
        ConnectionManager cm = ConnectionManager.getInstance(context);
        ConnectionState s = cm.getConnectionState();

        if (s == ConnectionState.OFFLINE || s == ConnectionState.DISCONNECTED) {
            // everything disconnected => we can close the connection forms the
            // background
        } else {
            AppLogger.logInfo(TAG, "ConnectionManager still active => Exit");
            return;
        }

        if (!hasConfiguredAccounts()) {

            backgroundTimer.cancel();
        } else {
            QuickProcess qp = new QuickProcess(context);
            qp.onDone();
            qp.start();
        }
    }

    /**
     * True when DbFacade reports at least one pending message or pending file message; no account
     * table is read here, and appContext must already be set.
     */
    private boolean hasConfiguredAccounts() {
        ArrayList<HashMap<String, String>> unread = DbFacade.getPendingMessages(appContext);
        ArrayList<HashMap<String, String>> read = DbFacade.getPendingFileMessages(appContext);
        return unread.size() != 0 || read.size() != 0;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every bind receives the same stub, which holds this service.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logDebug(TAG, "onCreate: start");
        // Must come before startBackgroundProcessing below, since hasConfiguredAccounts reads this
        // static field.
        appContext = this;
        lastSeenMap = new HashMap<>();
        AppSettings.getInstance().setUserName(AppPreferences.initInstance(appContext).getCountryCode());
        AppSettings.getInstance().setNickname(AppPreferences.initInstance(appContext).getSessionPassword());
        DatabaseHelper db = DatabaseHelper.getInstance(appContext);
        // -1 means no account is stored, and then no alarm is started or cancelled.
        int accountId = db.getLastAccountId();
        if (accountId != -1) {
            AccountOption accountOption = db.getAccountOptions(accountId);
            if (accountOption != null) {
                String accountLabel = accountOption.getAccountLabel();
                AutoDownloadScheduler scheduler = new AutoDownloadScheduler(appContext);
                long interval = scheduler.intervalFor(accountLabel);
                scheduler.startSessionAlarm(appContext, interval);
                // The account's notify-on-send option chooses between starting auto-download and
                // cancelling the Wi-Fi alarm.
                if (accountOption.getNotifyOnSend())
                    scheduler.startAutoDownload(600000);//600000 = 10 mnt  = 10 * 60 * 1000;
                else
                    scheduler.cancelWifiAlarm();
            }
        }
        registerConnectivityReceiver();

        connectionWatcher = new GcmKeepAlive(appContext);
        // One heartbeat goes out at creation; onStartCommand sends more only while the connection
        // is OFFLINE.
        connectionWatcher.sendHeartbeat();

        ContactObserverManager manager = new ContactObserverManager(appContext);
        manager.unregisterObserver();
        manager.registerObserver();

        helper = new ContactLooper(appContext);
        LocalBroadcastHelper.getInstance().
                registerReceiver(appContext, refreshReceiver, SERVICE_REFRESH_ACTION, null);
        // Starts the timer only if pending messages exist at this moment; otherwise a later
        // onStartCommand flagged FROM_MAIN_ACTIVITY tries again.
        startBackgroundProcessing();

        SelfDestructManager.init(appContext);
        SelfDestructManager.startChecker();

    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, "onDestroy");

        // helper is static, so stopping and clearing it affects the one looper shared across the
        // process.
        if (helper != null) {
            helper.stopLooper();
        }
        helper = null;
        if (callbacks != null) {
            // kill unregisters every callback and leaves the list unable to accept new ones.
            callbacks.kill();
        }
        if (backgroundTimer != null)
            backgroundTimer.cancel();
        backgroundTimer = null;
        ImageReceiveHelper.releaseSender();

        LocalBroadcastHelper.getInstance().unregisterReceiver(this, refreshReceiver);
        super.onDestroy();
        // Sent after super.onDestroy as the very last step, with a plain action string and no
        // extras.
        sendBroadcast(new Intent("NEVER_BE_KILLED"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY below lets the system restart the service with a null intent, hence the
        // null check.
        if (intent != null) {
            AppLogger.logDebug(TAG, "Class(ChatService) - Method(onStartCommand) - Line(140): " + intent.getBooleanExtra("FROM_MAIN_ACTIVITY", false));
            // startBackgroundProcessing cancels any earlier timer before scheduling, so repeated
            // starts do not stack timers.
            if (intent.getBooleanExtra("FROM_MAIN_ACTIVITY", false))
                startBackgroundProcessing();
        }

        if (connectionWatcher != null) {
            // The heartbeat is resent only in the OFFLINE state, not for DISCONNECTED.
            if (ConnectionManager.getInstance(this).getConnectionState() == ConnectionState.OFFLINE) {
                connectionWatcher.sendHeartbeat();
            }
        }
        return START_STICKY;
    }

}
