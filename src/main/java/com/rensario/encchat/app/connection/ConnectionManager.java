/*
 * Keeps one process-wide XMPP client connection over TCP and drives it through connect, login,
 * reconnection and shutdown. requestState either acts at once or posts a ConnectTask or
 * DisconnectTask to the connectionQueue LooperThread. There doConnect builds the connection when
 * none exists, connects and logs in; on success it starts listeners, sends presence and resends
 * stored messages. Failures go through scheduleReconnection, which posts a ReconnectTask on the
 * shared reconnection thread after reconnectDelayMs; that task asks for ONLINE again, up to
 * MAX_RECONNECT_ATTEMPTS tries. Every state change passes through setConnectionState, which tells
 * the registered listener, if any, and sends a local broadcast.
 */
package com.rensario.encchat.app.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.ResendPendingMsgProcessor;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.utils.GlobalNotifyActivity;
import com.rensario.encchat.utils.LooperThread;
import com.rensario.encchat.utils.ThreadKey;
import com.rensario.encchat.utils.ThreadRegistry;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BuildFlags;

import app.settings.SettingsCache;
import app.stamp.StampProvider;
import app.timestamp.SenderTimestampProvider;
import muc.ack.MucAckManager;
import muc.receipt.BlockedReceiptProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sm.predicates.ForEveryStanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;
import org.jivesoftware.smackx.muc.provider.MUCAdminProvider;
import org.jivesoftware.smackx.muc.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectionManager {
    static final String TAG = ConnectionManager.class.getSimpleName();

    /**
     * Reply timeout in milliseconds used once the session is authenticated; during connect and
     * login a 5000 ms timeout is set instead, so a slow server is waited on only briefly while
     * connecting.
     */
    private static final long PACKET_REPLY_TIMEOUT = 60000L;
    /**
     * Cap on reconnectCount: when scheduleReconnection sees 10 attempts it gives up with
     * DISCONNECTED and resets the count. requestState also compares Smack's reconnectDelaySeconds
     * against this number.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 10;

    static {
        // Process-wide defaults, applied when the class loads and so before any connection is
        // built, giving every XMPPTCPConnection stream management with resumption; initConnection
        // sets the same again on its own instance.
        XMPPTCPConnection.setUseStreamManagementDefault(true);
        XMPPTCPConnection.setUseStreamManagementResumptiodDefault(true);
    }

    /**
     * Application context, used for preferences, broadcasts, system services and the pending and
     * failed message holders.
     */
    Context context;

    /**
     * Starts OFFLINE and is changed only through setConnectionState, so the listener and the
     * broadcast stay in step with it.
     */
    private ConnectionState connectionState = ConnectionState.OFFLINE;
    /**
     * Last target passed to requestState; it only feeds the comparison there.
     */
    private ConnectionState requestedState = ConnectionState.OFFLINE;
    private ConnectionStateListener connectionStateListener;

    private final Object threadLock = new Object();

    /**
     * Reason shown in the state-change log after a DISCONNECTED; cleared whenever the state moves
     * to ONLINE or CONNECTING.
     */
    private String disconnectReason;

    /**
     * Null until initConnection builds it, and set back to null by disconnect() or a failed
     * connect so the next doConnect builds a fresh one. DisconnectTask reads it directly.
     */
    XMPPTCPConnection connection;

    /**
     * Seconds until Smack's own reconnection, as reported to ConnectionEventListener; -1 means
     * none is pending. While it is 0 to 9, requestState(ONLINE) does nothing.
     */
    int reconnectDelaySeconds = -1;
    private int connectAttempts = 0;

    /**
     * Null until the first connection is built and again after disconnect(), so callers of
     * getMessageSender can receive null.
     */
    private XmppStreamHandler messageSender;
    private String username;
    private String password;
    /**
     * Reconnection attempts since the last successful login; incremented by ReconnectTask and
     * reset on login or when the cap is hit.
     */
    int reconnectCount = 0;
    /**
     * Delay before the next ReconnectTask fires; ReconnectTask overwrites it with
     * getReconnectDelay(), so the doubling accumulates.
     */
    long reconnectDelayMs = 10000L;
    private Thread connectingThread;

    private static ConnectionManager instance;

    /**
     * Keeps the application context, which lives as long as the process, instead of the caller's
     * context.
     */
    private ConnectionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Stamps the current time as last-seen on every contact whose id is a key of
     * ChatService.lastSeenMap and saves it; keys with no matching contact are skipped.
     * ConnectionEventListener calls this when the connection closes, normally or on error.
     */
    final void updateReadTimes(){
        for (Map.Entry entry : ChatService.lastSeenMap.entrySet()){
            Contact updateContact = ContactManager.getInstance().findById(entry.getKey().toString());
            if (updateContact != null){
                updateContact.setLastSeen(System.currentTimeMillis());
                persistMessage(updateContact);
            }
        }
    }

    /**
     * Copies the stored credentials from preferences into AppSettings and then reads username and
     * password back from there, so AppSettings and the login call agree.
     */
    private void loadCredentials() {
        AppPreferences prefs = AppPreferences.initInstance(context);
        AppSettings.getInstance().setUserName(prefs.getCountryCode());
        AppSettings.getInstance().setNickname(prefs.getSessionPassword());

        username = AppSettings.getInstance().getUserName();
        password = AppSettings.getInstance().getNickname();
    }

    /**
     * Logs in on the already connected connection, with AppSettings.KEY_NICKNAME as resource.
     * Transport and I/O failures ask for a reconnection. An XMPP error whose message contains
     * bad-auth triggers an account-status broadcast; other XMPP errors are dropped here, and
     * doConnect then notices the missing authentication.
     */
    private void loginAccount() {
        loadCredentials();
        AppLogger.logDebug(TAG,"Authenticating with username: " + username);
        try {
            connection.login(username, password, AppSettings.KEY_NICKNAME);
        } catch (SmackException | IOException e) {
            AppLogger.logException(TAG, e);
            // This runs while the state is still CONNECTING, so scheduleReconnection only clears
            // authenticated; doConnect schedules the actual retry afterwards.
            scheduleReconnection();
        } catch (XMPPException e) {
            // Catch granular errors
            if (e.getMessage() != null && e.getMessage().contains("bad-auth")) {
                LocalBroadcastHelper.getInstance().sendBroadcast(context, "BRC_ACCOUNT_STATUS_CHECK", null);
            }
        }
    }

    /**
     * True only with a live, authenticated connection; a null connection gives false.
     */
    private boolean isSessionReady() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * Lazy singleton, synchronized so two threads cannot build two managers; only the first
     * caller's context is used, and later ones are ignored.
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    /**
     * Shared thread from ThreadRegistry on which ReconnectTask runs; cancelReconnectTask empties
     * it.
     */
    private LooperThread reconnectionScheduler = ThreadRegistry.getThread(ThreadKey.XMPP_RECONNECTION);

    private void scheduleTask(long delay) {
        AppLogger.logDebug(TAG, "Class(ConnectionManager) - Method(" + "createAndScheduleTask"+ ") - Line(" +232+ "): Schedule reconnection in: " + delay);

        // Clearing first keeps at most one ReconnectTask pending, however often failures are
        // reported; a new one is then posted after delay milliseconds.
        reconnectionScheduler.removeAll();

        reconnectionScheduler.postDelayed(new ReconnectTask(this), delay);


    }



    private void persistMessage(Contact contact){
        ContactManager.getInstance().updateLastSeen(contact);
    }

    /**
     * Tracks the thread doing a connect. If one is already tracked, it is interrupted and given up
     * to 50 ms to end before being replaced. The new thread is stored in finally, so it is set
     * even when join is interrupted.
     */
    private void updateConnectingThread(Thread thread) {
        synchronized (threadLock) {
            if (connectingThread == null) {
                connectingThread = thread;
            } else {
                try {
                    AppLogger.logDebug(TAG, "updateConnectingThread: old thread is still running, killing it.");
                    connectingThread.interrupt();
                    connectingThread.join(50);
                } catch (InterruptedException e) {
                    AppLogger.logDebug(TAG, "updateConnectingThread: failed to join(): " + e);
                } finally {
                    connectingThread = thread;
                }
            }
        }
    }



    /**
     * Records the root cause as the disconnect reason by following the cause chain to its end,
     * then sets DISCONNECTED; e.g. an IOException wrapping a SocketException yields the
     * SocketException's message.
     */
    private void onDisconnected(Throwable cause) {
        AppLogger.logError(TAG, "onDisconnected: " + cause);

        cause.printStackTrace();

        while (cause.getCause() != null) {
            cause = cause.getCause();
        }

        disconnectWithReason(cause.getLocalizedMessage());
    }

    /**
     * Changes the state only when it currently is DISCONNECTED.
     */
    private void setStateIfDisconnected(ConnectionState state) {
        if (connectionState != ConnectionState.OFFLINE && connectionState == ConnectionState.DISCONNECTED) {
            setConnectionState(state);
        }
    }

    /**
     * Sole writer of connectionState, synchronized on the manager. ONLINE and CONNECTING always
     * clear the reason and cancel queued reconnections, even when the state is unchanged. The
     * listener and the broadcast fire only on a real change, so repeated calls with the same state
     * are silent.
     */
    synchronized void setConnectionState(ConnectionState state) {
        if (state == ConnectionState.ONLINE || state == ConnectionState.CONNECTING) {
            disconnectReason = null;
            cancelReconnectTask();
        }

        if (state != connectionState) {
            AppLogger.logDebug(TAG, "Update Connection State: " + connectionState + " -> " + state + " (" + disconnectReason + ")");
            connectionState = state;

            if (connectionStateListener != null) {
                AppLogger.logDebug(TAG, "Notified connection state listener");

                connectionStateListener.onStateChanged(state);
            } else {
                AppLogger.logDebug(TAG, "mConnectionStateListener is null");
            }

            broadcastState();
        }
    }

    private void disconnectWithReason(String reason) {
        // The reason must be set before the state change, because the change log reads it.
        disconnectReason = reason;
        setConnectionState(ConnectionState.DISCONNECTED);
    }

    /**
     * Queue on which ConnectTask and DisconnectTask run one after another, off the caller's
     * thread.
     */
    LooperThread connectionQueue = new LooperThread("ConnectionQueue");

    /**
     * Does nothing when isNetworkAvailable is false. Otherwise it drops any connect or disconnect
     * still waiting, so repeated requests collapse into one ConnectTask.
     */
    private void startConnecting() {
        if (this.isNetworkAvailable()) {
            connectionQueue.removeAll();
            connectionQueue.post(new ConnectTask(this));
        }
    }

    private void clearConnectingThread() {
        synchronized (threadLock) {
            connectingThread = null;
        }
    }

    /**
     * Cleared at the start of every scheduleReconnection and set again on login, or when the state
     * is already ONLINE.
     */
    boolean authenticated = true;

    /**
     * Decides what to do after a failure. Below 10 attempts and with the option flag off, an
     * ONLINE state is only confirmed and the count reset. A CONNECTING state does nothing, because
     * the running connect reports its own result. Any other state posts a ReconnectTask after
     * reconnectDelayMs. At the cap, or with the flag on, it gives up with DISCONNECTED; e.g. count
     * 10 gives DISCONNECTED and the count goes back to 0.
     */
    final void scheduleReconnection() {
        AppLogger.logDebug(TAG, "Class(ConnectionManager) - Method(" + "scheduleReconnection"+ ") - Line(" +203+ "): Begin");

        authenticated = false;
        if (reconnectCount < MAX_RECONNECT_ATTEMPTS && !SettingsCache.getOptionFlag()) {
            if (getConnectionState() == ConnectionState.ONLINE) {
                authenticated = true;
                // The state is the same, so there is no broadcast; this call only cancels queued
                // reconnections.
                setConnectionState(ConnectionState.ONLINE);
                reconnectCount = 0;
            } else if (getConnectionState() != ConnectionState.CONNECTING) {
                scheduleTask(reconnectDelayMs);
            }
        } else {
            setConnectionState(ConnectionState.DISCONNECTED);
            reconnectCount = 0;

        }
    }

    /**
     * Doubles the current delay on every third attempt. Because ReconnectTask stores the result
     * back, a start of 10000 ms gives 10000 for attempts 1 and 2, 20000 for 3 to 5, 40000 for 6 to
     * 8 and 80000 for 9.
     */
    final long getReconnectDelay() {
        if (reconnectCount != 0 && reconnectCount % 3 == 0) { // every third attempt
            return 2 * reconnectDelayMs; // double interval
        }
        return reconnectDelayMs;
    }

    /**
     * Drops queued connects and queues a graceful DisconnectTask, which runs after any task
     * already executing on the queue.
     */
    private void goOffline() {
        connectionQueue.removeAll();
        connectionQueue.post(new DisconnectTask(this));
    }

    /**
     * Runs at once on the caller's thread. instantShutdown closes the socket without a closing
     * stream or an unavailable presence, unlike DisconnectTask. Reconnection tasks are cancelled
     * first so none reopens the connection during the shutdown.
     */
    private void disconnectNow() {
        cancelReconnectTask();

        setConnectionState(ConnectionState.DISCONNECTING);

        if (connection != null) {
            connection.instantShutdown();
        }

        setConnectionState(ConnectionState.DISCONNECTED);
    }

    /**
     * Removes every pending ReconnectTask; called on authentication, on ONLINE or CONNECTING
     * transitions and before disconnecting.
     */
    final void cancelReconnectTask() {

        reconnectionScheduler.removeAll();
    }

    /**
     * Builds the connection only when none exists, so an existing connection, with its listener,
     * message handler and providers, is reused across reconnects. TLS is required and compression
     * is on. The initial presence is off because onAuthenticated sends its own encoded presence.
     */
    private synchronized void initConnection() {

        AppLogger.logDebug(TAG, "Init connection");
        if (connection == null) {
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                    .setHost(AppSettings.KEY_SESSION)
                    .setPort(Integer.parseInt(AppSettings.KEY_TOKEN)).setServiceName(AppSettings.KEY_USER)
                    .setDebuggerEnabled(com.rensario.encchat.app.AppSettings.debugMode)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setSendPresence(false)
                    .setCompressionEnabled(true)
                    .setUsernameAndPassword(AppPreferences.initInstance(context).getCountryCode(),
                                            AppPreferences.initInstance(context).getSessionPassword());
            // From API 14 the platform CA store is used by name with no file. Older versions load
            // a BKS file from the javax.net.ssl.trustStore property or, if that is unset,
            // cacerts.bks under java.home.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                builder.setKeystoreType("AndroidCAStore");
                builder.setKeystorePath(null);
            } else {
                builder.setKeystoreType("BKS");
                String path = System.getProperty("javax.net.ssl.trustStore");
                if (path == null) {
                    path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" + File.separator + "cacerts.bks";
                }
                builder.setKeystorePath(path);
            }

            connection = new XMPPTCPConnection(builder.build());
            connection.setUseStreamManagementDefault(true);
            connection.setUseStreamManagementResumptiodDefault(true);
            // Stream management asks the server to acknowledge every stanza, so unacknowledged
            // ones can be resent on resumption.
            connection.addRequestAckPredicate(ForEveryStanza.INSTANCE);
            connection.setUseStreamManagement(true);
            connection.setUseStreamManagementResumption(true);
            // The message handler is tied to this connection and is replaced whenever a new
            // connection is built.
            messageSender = new XmppStreamHandler(connection, context);

            registerProviders();
        }
    }

    /**
     * Registers stanza parsers in Smack's global ProviderManager, keyed by element name and
     * namespace. A later registration for the same pair replaces the earlier one, so calling this
     * for each new connection leaves one parser per pair. Delay, receipt and timestamp elements
     * use this package's own parsers.
     */
    private void registerProviders() {
        ProviderManager.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
        ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
        ProviderManager.addExtensionProvider("stamp", "urn:xmpp:timestamp", new StampProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
        ProviderManager.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new BlockedReceiptProvider());
        ProviderManager.addExtensionProvider("sender_timestamp", "xmpp:custom:timestamp", new SenderTimestampProvider());
    }

    /**
     * Sends the current state under the key STATE as a local broadcast with
     * CONNECTIVITY_CHANGE_ACTION.
     */
    private void broadcastState() {
        Bundle state = new Bundle();
        state.putSerializable("STATE", connectionState);
        LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.CONNECTIVITY_CHANGE_ACTION, state);
        AppLogger.logDebug(TAG, "Broadcast new state: " + connectionState);
    }



    /**
     * Runs on connectionQueue through ConnectTask. CONNECTING is set first, which cancels queued
     * reconnections and turns failure reports inside connectToServer into no-ops; the outcome is
     * judged once afterwards. Always returns true.
     */
    final boolean doConnect() {
        AppLogger.logDebug(TAG, "Start doConnect");

        setConnectionState(ConnectionState.CONNECTING);

        connectAttempts = 0;

        initConnection();
        connectToServer();



        try {
            if (isSessionReady()) {
                onAuthenticated();
            } else {
                AppLogger.logDebug(TAG, "Connected but not authenticated");
                // The state must be DISCONNECTED before scheduleReconnection so that it actually
                // posts a ReconnectTask; while the state is CONNECTING it would do nothing. This
                // is also the path after connectToServer has discarded the connection.
                setConnectionState(ConnectionState.DISCONNECTED);
                scheduleReconnection();
            }
        } catch (IllegalStateException illegalStateException) {
            AppLogger.logException(TAG, illegalStateException);
            // An IllegalStateException thrown in the block above marks the connection DISCONNECTED
            // and requests a new connect at once. RECONNECT_NETWORK hits the switch's default case
            // and is only recorded. ONLINE then starts connecting because the state is
            // DISCONNECTED, unless Smack's own reconnection is counting down.
            disconnectWithReason(illegalStateException.getMessage());
            AppLogger.logDebug(TAG, illegalStateException.getMessage() + " Try to request online again");
            requestState(ConnectionState.RECONNECT_NETWORK);
            requestState(ConnectionState.ONLINE);
        }

        AppLogger.logDebug(TAG, "End doConnect");
        return true;
    }

    private void onAuthenticated() {
        DeliveryReceiptManager drm = DeliveryReceiptManager.getInstanceFor(connection);
        drm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
        // Replaces the 5000 ms timeout used while connecting.
        connection.setPacketReplyTimeout(PACKET_REPLY_TIMEOUT);
        startMessageServices();

        AppLogger.logDebug(TAG,"Connected and authenticated!");
        authenticated =true;

        setConnectionState(ConnectionState.ONLINE);

        cancelReconnectTask();

        // A successful login restarts the attempt budget at 0 of 10.
        reconnectCount = 0;

        sendDefaultPresence();

        MucAckManager.getInstanceFor(connection).feedbackFailedAcks(AppConfig.HOLDER_VALUE_B);

        // Room refresh failures are swallowed so pending and failed messages are still sent.
        try {
            MucHelper.refreshAllRooms(context);
        } catch (Exception e1) {
            // ignored
        }

        //processes pending messages.
        processPendingMessages();
        retryFailedMessages();
    }

    /**
     * Replays stored stanza strings through the message handler. Each entry is parsed and handled.
     * On success it is removed through the iterator; on a parse, I/O or Smack error it stays. The
     * remaining list is written back, so only the entries that failed are retried at the next
     * login.
     */
    private void retryFailedMessages(){
        FailedMessageHolder holder = new FailedMessageHolder(context);
        ArrayList<String> messages = holder.getMessages();

        for(Iterator<String> i = messages.iterator(); i.hasNext();){
            String item = i.next();

            Stanza stanza;

            try {
                stanza = PacketParserUtils.parseStanza(item);
                getMessageSender().handleMessage(stanza);

                i.remove();

                AppLogger.logDebug(TAG, "Class(ConnectionManager) - Method(" + "retryFailedIncomMsg"+ ") - Line(" +564+ "): After remove stanza: "+messages.size());

            } catch (XmlPullParserException | IOException | SmackException e) {
                AppLogger.logError(TAG, "Class(ConnectionManager) - Method(" + "retryFailedIncomMsg"+ ") - Line(" +566+ "): Error: "+e);
            }

        }

        holder.setMessages(messages);
    }

    /**
     * Reloads the pending-message list and starts resending over the current connection only when
     * something is pending, passing the stored country code.
     */
    private void processPendingMessages() {
        ResendPendingMsgProcessor pending = new ResendPendingMsgProcessor(context);
        pending.refreshPending();

        if (pending.hasPending()){
            pending.startResend(connection, AppPreferences.initInstance(context).getCountryCode());
        }
    }

    /**
     * Attaches message and invitation listeners after login; nothing happens when no handler has
     * been built.
     */
    private void startMessageServices() {
        if (messageSender != null) {
            messageSender.addListeners();

            messageSender.registerInvitationListener();
        }
    }

    private void stopMessageServices() {
        stopMessageSender();
    }

    private void stopMessageSender() {
        if (messageSender != null) {
            messageSender.removeListeners();
        }
    }

    /**
     * Connects the existing connection and logs in. A socket that is still open is shut down
     * first, so connect() starts from scratch. The event listener is added only once per
     * connection object; it is reset to null together with the connection, so the next connection
     * gets a listener of its own.
     */
    private void connectToServer() {
        try {
            if (connection.isConnected()) {
                AppLogger.logDebug(TAG, "Instant shut down connected connection!");
                connection.instantShutdown();
            }

            if (connectionListener == null) {
                connectionListener = new ConnectionEventListener(this);
                connection.addConnectionListener(connectionListener);
            }

            AppLogger.logDebug(TAG, "Try to contact server: " + connectAttempts + " time");

            // Short 5000 ms timeout for connect and login; onAuthenticated raises it afterwards.
            connection.setPacketReplyTimeout(5000);
            connection.connect();

            if (connection.isConnected()) {
                AppLogger.logDebug(TAG, "Connect successful in: " + connectAttempts + " time. Add listener!");

                if (!connection.isAuthenticated()) {
                    loginAccount();
                }
            } else {
                scheduleReconnection();
            }
        } catch (Exception e) {
            // A certificate rejected because of the device clock only shows a notification. The
            // connection is kept and no retry is scheduled here; doConnect then sees the missing
            // session and schedules one.
            if (e.toString().contains("Could not validate certificate: current time")) {
                GlobalNotifyActivity.showNotification(100, context.getString(R.string.date_inaccurate), 0);
            } else {
                // Any other failure discards the connection and its listener so the next doConnect
                // builds new ones. scheduleReconnection runs here while the state is CONNECTING,
                // so it defers to doConnect.
                connection.disconnect();
                connection = null;
                connectionListener = null;
                scheduleReconnection();
                AppLogger.logException(TAG, e);
            }
        }
    }

    private ConnectionListener connectionListener;

    /**
     * Graceful disconnect that also forgets the connection, handler and listener, so the next
     * initConnection builds everything anew; the state is not changed here.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
        connection = null;
        messageSender = null;
        connectionListener = null;
    }

    public void setConnectionStateListener(ConnectionStateListener connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }

    /**
     * Routes a requested target, and does nothing when the current state already equals it. ONLINE
     * starts a connect unless a connect is running or Smack reports a reconnection due in 0 to 9
     * seconds; e.g. reconnectingIn(5) makes ONLINE requests no-ops until reconnectionSuccessful
     * sets the value back to -1. DISCONNECTED shuts down at once, OFFLINE queues a graceful
     * shutdown, and other targets are only recorded.
     */
    public void requestState(ConnectionState target) {
        AppLogger.logDebug(TAG, "Request state: " + target + " from " + connectionState);
        requestedState = target;
        if (connectionState != requestedState) {
            switch (target) {
                case ONLINE:
                    if (reconnectDelaySeconds >= 0 && reconnectDelaySeconds < MAX_RECONNECT_ATTEMPTS) {
                        AppLogger.logDebug(TAG, "Request but skip by Reconnection Manager");
                    } else if (connectionState == ConnectionState.CONNECTING) {
                        AppLogger.logDebug(TAG, "Class(ConnectionManager) - Method(" + "requestState"+ ") - Line(" +292+ "): Current state is connecting, exit ...");
                    } else {
                        startConnecting();
                    }
                    break;
                case DISCONNECTED:
                    disconnectNow();
                    break;
                case OFFLINE:
                    goOffline();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes body to sendSubscribed and then to sendSubscribe on the handler, then sends the
     * default presence. Failures, including a missing handler, are logged and not rethrown.
     */
    public void sendMessage(String body) {
        try {
            getMessageSender().sendSubscribed(body);
            getMessageSender().sendSubscribe(body);

            sendDefaultPresence();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Sends an available presence whose status is the Base64 text, without line breaks, of the
     * given text's bytes in the platform default charset. Null or empty input falls back to
     * AppConfig.OK_AVAILABLE_TEXT. Returns false when sending throws, including when connection is
     * null.
     */
    public boolean sendPresence(String presenceShowState) {
        boolean success = true;
        String mAvailablePresenceText;

        if (presenceShowState == null || presenceShowState.equals("")) {
            mAvailablePresenceText = AppConfig.OK_AVAILABLE_TEXT;
        } else {
            mAvailablePresenceText= presenceShowState;
        }

        mAvailablePresenceText = Base64.encodeToString(mAvailablePresenceText.getBytes(), Base64.NO_WRAP);

        Presence presence = new Presence(Presence.Type.available);
        presence.setStatus(mAvailablePresenceText);

        try {
            connection.sendStanza(presence);
        } catch (Exception e) {
            success = false;
            AppLogger.logException(TAG, e);
        }

        return success;
    }

    public boolean sendDefaultPresence() {
        return sendPresence(AppConfig.OK_AVAILABLE_TEXT);
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    /**
     * Needs both the recorded state and a live authenticated session, so a stale ONLINE after a
     * silent drop reads as offline.
     */
    public boolean isOnline() {
        return connectionState == ConnectionState.ONLINE && isSessionReady();
    }

    /**
     * False whenever SettingsCache.getOptionFlag() is set, whatever the network; otherwise true
     * only for a connected active network.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        if (!SettingsCache.getOptionFlag()) {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            isAvailable = netInfo != null && netInfo.isConnected();
        }

        return isAvailable;
    }

    public XmppStreamHandler getMessageSender() {
        return messageSender;
    }


}
